/*
 * Exercises PaymentWebActivity opened the way PaymentLauncher opens it, with a merchant_id extra
 * and an OrderInfo whose cashierUrl the WebView loads. Every opened page's controller is kept, so
 * all pages, including those opened in a loop, are destroyed after the test. The tests cover five
 * cases: the 30-second countdown that loads about:blank and shows the error layout, a failed
 * subresource that must not do so, an answer through the bridge, an empty answer, and the back
 * key, which reports the order as PENDING.
 */
package team.opay.business.cashier.sdk.pay

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import team.opay.business.cashier.sdk.R
import team.opay.business.cashier.sdk.api.OrderInfo
import team.opay.business.cashier.sdk.api.WebJsResponse
import unnamed.CashierResultBridge
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PaymentWebActivityTest {
    private val pages = mutableListOf<ActivityController<PaymentWebActivity>>()

    /** The page as PaymentLauncher starts it. */
    private fun open(): PaymentWebActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PaymentWebActivity::class.java)
            .putExtra("merchant_id", "M1")
            .putExtra("order_info", OrderInfo("2000000001", "https://cashier.example/pay/2000000001"))
        return Robolectric.buildActivity(PaymentWebActivity::class.java, intent).setup().also { pages.add(it) }.get()
    }

    @After
    fun closePages() = pages.forEach { it.destroy() }

    private fun bridge(page: PaymentWebActivity) = shadowOf(page.findViewById<WebView>(R.id.webAuth))
        .getJavascriptInterface("dispatchMessageToOPayClient") as CashierResultBridge

    /**
     * Every answer must leave RESULT_PAYMENT with a WebJsResponse under RESPONSE_DATA; any other
     * result code fails here.
     */
    private fun result(page: PaymentWebActivity): WebJsResponse {
        assertEquals(PaymentTask.RESULT_PAYMENT, shadowOf(page).resultCode)
        return shadowOf(page).resultIntent.getSerializableExtra(PaymentTask.RESPONSE_DATA) as WebJsResponse
    }

    @Test
    fun countdownEndingBeforeLoadShowsErrorLayoutEachTimePageOpens() = repeat(3) {
        val page = open()
        val webView = page.findViewById<WebView>(R.id.webAuth)
        assertEquals("https://cashier.example/pay/2000000001", shadowOf(webView).lastLoadedUrl)
        val errorLayout = page.findViewById<View>(R.id.errorLayout)!!
        assertEquals(View.GONE, errorLayout.visibility)
        // idleFor advances the paused main looper's clock by 30 s, so the countdown fires without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(View.VISIBLE, errorLayout.visibility)
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        // The blank page loading in full leaves the error layout shown.
        shadowOf(webView).webChromeClient!!.onProgressChanged(webView, 100)
        assertEquals(View.VISIBLE, errorLayout.visibility)
    }

    @Test
    fun failedSubresourceLeavesLoadedPageShown() {
        val page = open()
        val webView = page.findViewById<WebView>(R.id.webAuth)
        val icon = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse("https://cashier.example/favicon.ico")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The failed request is not for the main frame, so this error alone must not show the
        // error layout.
        shadowOf(webView).webViewClient.onReceivedError(webView, icon, null)
        // With progress at 100 before the 30 s elapse, the error layout must stay hidden
        // afterwards.
        shadowOf(webView).webChromeClient!!.onProgressChanged(webView, 100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(View.GONE, page.findViewById<View>(R.id.errorLayout)!!.visibility)
    }

    @Test
    fun bridgeAnswerSetsResultAndFinishes() {
        val page = open()
        // Idling after the call lets the page finish and set its result before the checks.
        assertTrue(bridge(page).clickResultOKBtn("""{"eventName":"clickResultOKBtn","orderStatus":"SUCCESS","orderNo":"2000000001"}"""))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.isFinishing)
        assertEquals("SUCCESS", result(page).orderStatus)
        assertEquals("2000000001", result(page).orderNo)
    }

    @Test
    fun emptyBridgeAnswerLeavesPageOpen() {
        val page = open()
        // An empty string carries no answer, so the page must stay open.
        bridge(page).clickResultCancelBtn("")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(page.isFinishing)
    }

    @Test
    fun backKeyReportsPendingOrder() {
        val page = open()
        // Calls onKeyDown directly; the result takes orderNo from the order_info extra and
        // merchantId from the merchant_id extra.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val response = result(page)
        assertEquals("KEYCODE_BACK", response.eventName)
        assertEquals("PENDING", response.orderStatus)
        assertEquals("2000000001", response.orderNo)
        assertEquals("M1", response.merchantId)
    }
}
