/*
 * Runs order creation and status queries on new background threads through JsonHttpClient.post,
 * then passes each outcome to MainThreadRunner.post before calling the caller's callback. A
 * launcher is built from either an activity or a fragment. When a fragment is given, it launches
 * PaymentWebActivity, so its own result handling receives REQUEST_PAYMENT. A successful create
 * with a non-empty cashier URL opens that payment screen with the merchant id and order info.
 */
package unnamed

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import team.opay.business.cashier.sdk.api.HttpResponse
import team.opay.business.cashier.sdk.api.OrderInfo
import team.opay.business.cashier.sdk.api.RequestHeader
import team.opay.business.cashier.sdk.api.Status
import team.opay.business.cashier.sdk.pay.PaymentTask
import team.opay.business.cashier.sdk.pay.PaymentWebActivity

class PaymentLauncher {
    private val activity: FragmentActivity
    /**
     * This stays null when the activity constructor is used, which makes startPaymentActivity
     * launch from the activity.
     */
    private var fragment: Fragment? = null

    constructor(activity: FragmentActivity) {
        this.activity = activity
    }

    /**
     * The activity is taken from the fragment first; the fragment is stored afterwards so payment
     * results are routed to it.
     */
    constructor(fragment: Fragment?) : this(fragment?.requireActivity()!!) {
        this.fragment = fragment
    }

    /**
     * 查询交易状态
     */
    fun queryStatusAsync(
        header: RequestHeader,
        params: String,
        callback: ((status: Status, response: HttpResponse<OrderInfo>) -> Unit)?
    ) {
        Logger.logError("requestJson = $params")
        // Each call starts its own Thread, so repeated calls run concurrently and their callbacks
        // arrive in completion order.
        Thread {
            JsonHttpClient.post(
                "/api/v1/international/cashier/status",
                header,
                params
            ) { status, response ->
                MainThreadRunner.post {
                    Logger.logError("response = $response")
                    if (callback != null) {
                        callback(status, response)
                    }
                }
            }
        }.start()
    }

    /**
     * 下单
     */
    fun createOrderAsync(
        header: RequestHeader,
        params: String,
        callback: ((status: Status, response: HttpResponse<OrderInfo>) -> Unit)?
    ) {
        Logger.logError("requestJson = $params")
        Thread {
            JsonHttpClient.post(
                "/api/v1/international/cashier/create",
                header, params
            ) { status, response ->
                MainThreadRunner.post {
                    Logger.logError("response = $response")
                    // On success, the callback runs only in sandbox mode. Otherwise the outcome
                    // arrives later through the payment activity's result for REQUEST_PAYMENT.
                    if (status == Status.SUCCESS) {
                        // With an empty cashierUrl no screen opens; in sandbox mode the callback
                        // below has already run by then.
                        val cachierUrl = response.data?.cashierUrl ?: ""
                        val orderInfo = response.data as OrderInfo
                        if (PaymentTask.sandBox == true) {
                            callback?.invoke(status, response)
                        }
                        if (cachierUrl.isEmpty()) {
                            return@post
                        }

                        Logger.logError("--orderInfo = $orderInfo")
                        startPaymentActivity(header.merchantId, orderInfo)
                    } else {
                        // Errors reach the callback in both sandbox and live mode.
                        callback?.invoke(status, response)
                    }
                }
            }
        }.start()
    }

    fun startPaymentActivity(merchantId: String, orderInfo: OrderInfo) {
        val intent = Intent(activity, PaymentWebActivity::class.java)
        // These extra keys must match what PaymentWebActivity reads.
        intent.putExtra("merchant_id", merchantId)
        intent.putExtra("order_info", orderInfo)
        if (fragment != null) {
            fragment?.startActivityForResult(intent, PaymentTask.REQUEST_PAYMENT)
        } else {
            activity.startActivityForResult(intent, PaymentTask.REQUEST_PAYMENT)
        }
    }
}
