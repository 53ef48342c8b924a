/*
 * Walks one wallet top-up under Robolectric through OpayGateway, the payment page and the wallet,
 * printing each step instead of asserting. The amount and the page's answer come from the
 * topup.amount and topup.answer properties, defaulting to 150.0 and SUCCESS. The page is built
 * from the very intent the gateway started, its JavaScript bridge receives the answer as JSON, and
 * the page's result goes back to the gateway.
 */
package com.drarovel.all_in_one

import android.os.Looper
import android.webkit.WebView
import com.drarovel.all_in_one.common.paymentGateways.OpayGateway
import com.google.gson.Gson
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import team.opay.business.cashier.sdk.R
import team.opay.business.cashier.sdk.api.OrderInfo
import team.opay.business.cashier.sdk.api.WebJsResponse
import team.opay.business.cashier.sdk.pay.PaymentWebActivity
import testing.TopUpHost
import testing.idleUntil
import unnamed.CashierResultBridge

/**
 * The start: a wallet top-up under Robolectric, the host's part and no more. Run it with
 * `mvn -q test -Dtest=TopUpStart [-Dtopup.amount=150.0] [-Dtopup.answer=SUCCESS|FAIL]`.
 */
@RunWith(RobolectricTestRunner::class)
class TopUpStart {

    @Test
    fun topUp() {
        val host = TopUpHost()
        val gateway = host.launch(OpayGateway::class.java, System.getProperty("topup.amount", "150.0"))
        println("toast after the status query: " + ShadowToast.getTextOfLatestToast())
        // TopUpHost.launch already waited for this request, so it is present.
        val started = shadowOf(gateway).nextStartedActivityForResult
        val orderInfo = started.intent.getSerializableExtra("order_info") as OrderInfo
        println("order ${orderInfo.orderNo} at the payment stand-in; PaymentWebActivity opens ${orderInfo.cashierUrl}")

        val page = Robolectric.buildActivity(PaymentWebActivity::class.java, started.intent).setup().get()
        val bridge = shadowOf(page.findViewById<WebView>(R.id.webAuth))
            .getJavascriptInterface("dispatchMessageToOPayClient") as CashierResultBridge
        val answer = WebJsResponse("clickResultOKBtn", System.getProperty("topup.answer", "SUCCESS"), orderInfo.orderNo)
        println("the page answers ${answer.orderStatus}")
        bridge.clickResultOKBtn(Gson().toJson(answer))
        // Idling lets the page act on the bridge call before its result code and intent are read.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(gateway).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        println("toast: " + ShadowToast.getTextOfLatestToast())
        // Counted so that a toast shown while waiting, such as the wallet's answer, is printed
        // only if one appears.
        val toasts = ShadowToast.shownToastCount()
        idleUntil { gateway.isFinishing }
        if (ShadowToast.shownToastCount() > toasts) println("toast: " + ShadowToast.getTextOfLatestToast())
        println("OpayGateway finishing: ${gateway.isFinishing}, result code: ${shadowOf(gateway).resultCode}")
        println("wallet balance at the stand-in: ${host.wallet.balance(TopUpHost.TOKEN)}")
        host.stop()
    }
}
