/*
 * Checks PaymentTask against a PaymentApiServer started fresh for each test with merchant M1.
 * createOrder returns whether it sent anything and calls back later with a Status and an
 * HttpResponse<OrderInfo>, which idleUntil waits for. On success it starts PaymentWebActivity for
 * REQUEST_PAYMENT, either from an activity or through a fragment. getCashierStatus must find an
 * order by its reference and refuse an unknown reference or a key that does not match the
 * merchant.
 */
package team.opay.business.cashier.sdk.pay

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.PaymentApiServer
import team.opay.business.cashier.sdk.api.CashierStatusInput
import team.opay.business.cashier.sdk.api.HttpResponse
import team.opay.business.cashier.sdk.api.OrderInfo
import team.opay.business.cashier.sdk.api.PayInput
import team.opay.business.cashier.sdk.api.Status
import team.opay.business.cashier.sdk.api.UserInfo
import testing.idleUntil
import unnamed.JsonHttpClient
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PaymentTaskTest {
    private val api = PaymentApiServer()
    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        api.start()
        api.addMerchant("M1", "public-1", "private-1")
        // Both hosts point at this server, so requests reach it whichever host sandBox selects.
        JsonHttpClient.liveHost = api.url()
        JsonHttpClient.sandboxHost = api.url()
        // The flag is static and other tests set it to true, so it is reset before each test.
        PaymentTask.sandBox = false
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = api.stop()

    /**
     * 15000 is the amount in minor units; the lowercase country eg reaches the server as EG.
     */
    private fun payInput(amount: Long = 15000) = PayInput(
        "public-1", "M1", "Shop", "ref-1", "eg", amount, "EGP", "card", "card",
        "https://shop.example/callback", "BankCard", 30, "198.51.100.7",
        UserInfo("Amina Hassan", "+201001234567", "amina@example.com", "female")
    )

    private fun create(task: PaymentTask, input: PayInput): Pair<Status, HttpResponse<OrderInfo>> {
        var answer: Pair<Status, HttpResponse<OrderInfo>>? = null
        // true only means the order was sent; the outcome comes through the callback.
        assertTrue(task.createOrder(input) { status, response -> answer = status to response })
        idleUntil { answer != null }
        return answer!!
    }

    private fun status(privateKey: String, reference: String): Pair<Status, HttpResponse<OrderInfo>> {
        var answer: Pair<Status, HttpResponse<OrderInfo>>? = null
        // orderNo is empty, so the lookups in these tests rest on the reference alone.
        PaymentTask(activity).getCashierStatus(CashierStatusInput(privateKey, "M1", reference, "", "eg")) { status, response ->
            answer = status to response
        }
        idleUntil { answer != null }
        return answer!!
    }

    @Test
    fun createOrderInSandboxSendsOrderAndStartsPaymentPage() {
        PaymentTask.sandBox = true
        val (status, response) = create(PaymentTask(activity), payInput())
        assertEquals(Status.SUCCESS, status)
        val order = api.orders().single()
        assertEquals("ref-1", order["reference"].asString)
        assertEquals("EG", order["country"].asString)
        assertEquals(15000L, order["amount"].asJsonObject["total"].asLong)
        assertEquals("EGP", order["amount"].asJsonObject["currency"].asString)
        assertEquals("amina@example.com", order["userInfo"].asJsonObject["userEmail"].asString)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PaymentTask.REQUEST_PAYMENT, started.requestCode)
        assertEquals(PaymentWebActivity::class.java.name, started.intent.component!!.className)
        assertEquals("M1", started.intent.getStringExtra("merchant_id"))
        // OrderInfo is a data class, so this compares orderNo and cashierUrl, not identity.
        assertEquals(response.data, started.intent.getSerializableExtra("order_info"))
        assertEquals(order["orderNo"].asString, response.data!!.orderNo)
    }

    @Test
    fun createOrderFromFragmentStartsPageThroughFragment() {
        val fragment = Fragment()
        // commitNow attaches the fragment at once, so it has a host activity before createOrder
        // runs.
        activity.supportFragmentManager.beginTransaction().add(fragment, "pay").commitNow()
        assertTrue(PaymentTask(fragment).createOrder(payInput()))
        // The fragment starts the page through its activity, which is where Robolectric records
        // the request.
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val requestCode = shadowOf(activity).nextStartedActivityForResult.requestCode
        // The fragment's index sits above the low 16 bits that carry REQUEST_PAYMENT.
        assertEquals(PaymentTask.REQUEST_PAYMENT, requestCode and 0xffff)
        assertNotEquals(PaymentTask.REQUEST_PAYMENT, requestCode)
    }

    @Test
    fun refusedCreateReportsErrorAndFinishingActivitySendsNothing() {
        // An amount of 0 is refused by the server, so the callback gets ERROR with the server's
        // message and no page starts.
        val (status, response) = create(PaymentTask(activity), payInput(amount = 0))
        assertEquals(Status.ERROR, status)
        assertEquals("A reference and a positive amount are required", response.message)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        // Once the activity is finishing, createOrder returns false and sends nothing.
        activity.finish()
        assertFalse(PaymentTask(activity).createOrder(payInput()))
    }

    @Test
    fun emptyAnswerOrUnreachableServerReportsError() {
        val empty = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A length of -1 sends the headers with no body, so the client gets a 200 with an empty
        // answer.
        empty.createContext("/") { it.sendResponseHeaders(200, -1); it.close() }
        empty.start()
        // Only liveHost changes, because sandBox is false in this test.
        JsonHttpClient.liveHost = "http://127.0.0.1:${empty.address.port}"
        val (emptyStatus, emptyAnswer) = create(PaymentTask(activity), payInput())
        assertEquals(Status.ERROR, emptyStatus)
        assertEquals("Network error", emptyAnswer.message)
        empty.stop(0)
        // After stop nothing listens on that port, so the connection fails and ERROR is reported.
        assertEquals(Status.ERROR, create(PaymentTask(activity), payInput()).first)
    }

    @Test
    fun cashierStatusFindsCreatedOrder() {
        PaymentTask.sandBox = true
        val created = create(PaymentTask(activity), payInput()).second
        val (status, response) = status("private-1", "ref-1")
        assertEquals(Status.SUCCESS, status)
        assertEquals(created.data!!.orderNo, response.data!!.orderNo)
    }

    @Test
    fun cashierStatusRefusesUnknownReferenceAndWrongKey() {
        PaymentTask.sandBox = true
        create(PaymentTask(activity), payInput())
        val (unknownStatus, unknown) = status("private-1", "no-such-reference")
        assertEquals(Status.ERROR, unknownStatus)
        assertEquals("Order not found", unknown.message)
        // Any key other than M1's private key is rejected with Invalid signature.
        val (wrongKeyStatus, wrongKey) = status("other-key", "ref-1")
        assertEquals(Status.ERROR, wrongKeyStatus)
        assertEquals("Invalid signature", wrongKey.message)
    }
}
