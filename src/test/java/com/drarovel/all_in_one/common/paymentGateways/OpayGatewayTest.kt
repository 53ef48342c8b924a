/*
 * Tests OpayGateway's whole top-up against a fresh TopUpHost without running the payment page.
 * pageAnswers hands the gateway the result PaymentWebActivity would return for a given order
 * status. A successful payment must credit the wallet, toast the new balance and finish with
 * RESULT_OK. A failed payment finishes with no top-up. A wallet answer with result 0 must reach
 * onFetchResultZero and leave the gateway open.
 */
package com.drarovel.all_in_one.common.paymentGateways

import android.app.Activity
import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import team.opay.business.cashier.sdk.api.WebJsResponse
import team.opay.business.cashier.sdk.pay.PaymentTask
import testing.TopUpHost
import testing.idleUntil
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class OpayGatewayTest {
    /**
     * Stored so that tearDown stops whatever host a test created, including one built without
     * launch.
     */
    private var host: TopUpHost? = null

    /** Records what the wallet call answers when its result is 0. */
    class RecordingGateway : OpayGateway() {
        var resultZero: String? = null

        override fun onFetchResultZero(methodname: String, fail: String) {
            resultZero = fail
        }
    }

    private fun <T : OpayGateway> launch(type: Class<T>, walletKnowsUser: Boolean = true): T {
        host = TopUpHost(walletKnowsUser)
        return host!!.launch(type)
    }

    /** What PaymentWebActivity hands back for the page's answer. */
    private fun pageAnswers(gateway: OpayGateway, orderStatus: String) {
        val page = shadowOf(gateway).nextStartedActivityForResult
        // receiveResult matches the started intent to route the result; the WebJsResponse carries
        // only orderStatus.
        shadowOf(gateway).receiveResult(page.intent, PaymentTask.RESULT_PAYMENT, Intent().putExtra(PaymentTask.RESPONSE_DATA, WebJsResponse(orderStatus = orderStatus)))
    }

    @After
    fun tearDown() {
        host?.stop()
    }

    @Test
    fun successfulPaymentAddsAmountToWalletAndFinishes() {
        val gateway = launch(OpayGateway::class.java)
        assertEquals("Order not found", ShadowToast.getTextOfLatestToast())
        val order = host!!.payments.orders().single()
        // The amount is converted to minor units: 150.0 × 100 = 15000.
        assertEquals(15000L, order["amount"].asJsonObject["total"].asLong)
        assertEquals("top-up-1", order["reference"].asString)
        pageAnswers(gateway, "SUCCESS")
        idleUntil { gateway.isFinishing }
        // BigDecimal equality counts scale, so the balance must read 150.0, not 150.
        assertEquals(BigDecimal("150.0"), host!!.wallet.balance(TopUpHost.TOKEN))
        assertEquals("Money added to wallet. Balance: 150.0", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(gateway).resultCode)
    }

    @Test
    fun amountWithCentsIsChargedInMinorUnits() {
        host = TopUpHost()
        host!!.launch(OpayGateway::class.java, "150.50")
        // 150.50 × 100 = 15050, so the cents survive the conversion.
        assertEquals(15050L, host!!.payments.orders().single()["amount"].asJsonObject["total"].asLong)
    }

    @Test
    fun failedPaymentFinishesWithoutTopUp() {
        val gateway = launch(OpayGateway::class.java)
        pageAnswers(gateway, "FAIL")
        // The expected text ends in two spaces and is compared exactly.
        assertEquals("Payment Failed  ", ShadowToast.getTextOfLatestToast())
        assertTrue(gateway.isFinishing)
        assertEquals(BigDecimal.ZERO, host!!.wallet.balance(TopUpHost.TOKEN))
    }

    @Test
    fun walletAnswerWithResultZeroKeepsGatewayOpen() {
        val gateway = launch(RecordingGateway::class.java, walletKnowsUser = false)
        pageAnswers(gateway, "SUCCESS")
        // The wallet call answers from a background thread, so the test waits until the message is
        // recorded.
        idleUntil { gateway.resultZero != null }
        assertEquals("Unknown access token", gateway.resultZero)
        assertFalse(gateway.isFinishing)
    }
}
