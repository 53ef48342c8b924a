/*
 * Sets up what a top-up test needs around OpayGateway: a payment server and a wallet server, and a
 * user with TOKEN written to the session preferences. Both JsonHttpClient hosts and
 * ApiManagerNew.API_ROOT are pointed at those servers. idleUntil lets background HTTP threads
 * finish by repeatedly idling the main looper, where their callbacks land. Each test builds its
 * own TopUpHost, and stop shuts both servers down.
 */
package testing

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.drarovel.all_in_one.common.paymentGateways.OpayGateway
import com.drarovel.all_in_one.multiService.utils.ApiManagerNew
import com.drarovel.all_in_one.multiService.utils.SessionManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.PaymentApiServer
import standin.WalletApiServer
import unnamed.JsonHttpClient

/** Idles the main looper until [done] holds, so that what background threads post to it runs. */
fun idleUntil(done: () -> Boolean) {
    // Waits at most 15 s of wall time, then fails the test with timed out.
    val deadline = System.currentTimeMillis() + 15_000
    // done is checked before each idle, so a condition that already holds returns at once.
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // A short sleep gives the background threads time to run between idles.
        Thread.sleep(5)
    }
}

/**
 * The host's part of a top-up: both stand-ins started with OpayGateway's merchants, the settings
 * pointed at them and a user signed in to the session (and, when [walletKnowsUser], to the wallet).
 */
class TopUpHost(walletKnowsUser: Boolean = true) {
    val payments = PaymentApiServer()
    val wallet = WalletApiServer()

    init {
        payments.start()
        wallet.start()
        payments.addMerchant("MERCHANT_ID_PLACEHOLDER", "OPAY_PUBLIC_KEY_PLACEHOLDER", "merchant-private-key")
        // OpayGateway signs its status query with this key for its second merchant id.
        payments.addMerchant("MERCHANT_ID_PLACEHOLDER_2", "merchant-2-public-key", "OPAY_PUBLIC_KEY_PLACEHOLDER")
        JsonHttpClient.liveHost = payments.url()
        JsonHttpClient.sandboxHost = payments.url()
        // The trailing slash matches the default API_ROOT, which also ends in one.
        ApiManagerNew.API_ROOT = wallet.url() + "/"
        // commit writes synchronously, so the session is stored before the gateway starts and
        // reads it.
        RuntimeEnvironment.getApplication()
            .getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit()
            .putString("user_first_name", "Amina").putString("user_last_name", "Hassan")
            .putString("user_phone_code", "+20").putString("user_phone_number", "1001234567")
            .putString("user_email", "amina@example.com").putString(SessionManager.KEY_ACCESS_TOKEN, TOKEN)
            .commit()
        // Without this the wallet answers with result 0 and Unknown access token, the case
        // OpayGatewayTest checks.
        if (walletKnowsUser) wallet.signIn(TOKEN)
    }

    /** Launches the gateway as the app does and waits for the page it opens and its status toast. */
    fun <T : OpayGateway> launch(type: Class<T>, amount: String = "150.0"): T {
        // uniqueID becomes the order's reference and TOP_UP_AMOUNT the charged amount.
        val intent = Intent(RuntimeEnvironment.getApplication(), type)
            .putExtra("TOP_UP_AMOUNT", amount)
            .putExtra("uniqueID", "top-up-1")
            .putExtra("callback", "https://shop.example/callback")
        val gateway = Robolectric.buildActivity(type, intent).setup().get()
        // The started page and the toast from the status query both arrive asynchronously, so
        // launch waits for both.
        idleUntil { shadowOf(gateway).peekNextStartedActivityForResult() != null && ShadowToast.shownToastCount() > 0 }
        return gateway
    }

    fun stop() {
        payments.stop()
        wallet.stop()
    }

    companion object {
        const val TOKEN = "access-token-1"
    }
}
