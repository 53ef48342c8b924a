/*
 * Builds order-creation and status-query requests and hands them to PaymentLauncher, reporting
 * results through an optional callback. Each entry point returns false without calling anything
 * once the host activity is finishing or destroyed. Otherwise it serializes a body with Gson,
 * attaches a RequestHeader, starts an async call and returns true. Only createOrder uses the
 * fragment from the secondary constructor; getCashierStatus always launches from the activity.
 */
package team.opay.business.cashier.sdk.pay

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import team.opay.business.cashier.sdk.api.CashierStatusInput
import team.opay.business.cashier.sdk.api.CashierStatusRequest
import team.opay.business.cashier.sdk.api.HttpResponse
import team.opay.business.cashier.sdk.api.OrderInfo
import team.opay.business.cashier.sdk.api.OrderInput
import team.opay.business.cashier.sdk.api.PayInput
import team.opay.business.cashier.sdk.api.PaymentAmount
import team.opay.business.cashier.sdk.api.Product
import team.opay.business.cashier.sdk.api.RequestHeader
import team.opay.business.cashier.sdk.api.Status
import unnamed.HmacSigner
import unnamed.PaymentLauncher

/**
 * PaymentTask 主要是提供外部使用的
 * 包括创建订单和查询订单的功能
 */
class PaymentTask(private val activity: FragmentActivity) {

    companion object {
        /** 订单中跳转地址使用的默认值 */
        const val DEFAULT_URL = "https://www.opaycheckout.com/"
        var sandBox: Boolean = false
        const val REQUEST_PAYMENT = 201
        /**
         * RESULT_PAYMENT is the result code PaymentWebActivity sets on back press, with a
         * WebJsResponse stored under the RESPONSE_DATA extra key.
         */
        const val RESPONSE_DATA = "web_response_data"
        const val RESULT_PAYMENT = 301
    }

    private var fragment: Fragment? = null

    constructor(fragment: Fragment) : this(fragment.requireActivity()) {
        this.fragment = fragment
    }

    /**
     * 创建订单
     * @param payInput 订单基础信息
     * @param callback 回调函数
     * @return 请求是否发起成功 false:表示lifecycle不可用,未发起请求
     */
    fun createOrder(
        payInput: PayInput,
        callback: ((Status, HttpResponse<OrderInfo>) -> Unit)? = null
    ): Boolean {
        if (activity.isFinishing || activity.isDestroyed) {
            return false
        }
        // countryCode is uppercased, so "ng" is sent as "NG"; DEFAULT_URL fills the two positional
        // arguments on either side of callbackUrl.
        val orderInput = OrderInput(
            payInput.merchantName,
            payInput.countryCode.uppercase(),
            payInput.reference,
            PaymentAmount(
                total = payInput.payAmount,
                currency = payInput.currency
            ),
            Product(
                name = payInput.productName,
                description = payInput.productDescription
            ),
            PaymentTask.DEFAULT_URL,
            payInput.callbackUrl,
            PaymentTask.DEFAULT_URL,
            payInput.userClientIP,
            payInput.expireAt,
            payInput.paymentType,
            payInput.userInfo
        )
        val data = Gson().toJson(orderInput)
        // The second header field carries payInput.publickey unchanged, whereas getCashierStatus
        // puts a computed signature there.
        val header = RequestHeader(payInput.merchantId, payInput.publickey)
        // Without a callback the request is still sent and its result dropped; otherwise data,
        // code and message are passed on in a new HttpResponse.
        val onResult: (Status, HttpResponse<OrderInfo>) -> Unit = { status: Status, response: HttpResponse<OrderInfo> ->
            if (callback != null) {
                val res = HttpResponse(response.data, response.code, response.message)
                callback.invoke(status, res)
            }
        }
        if (fragment != null) {
            PaymentLauncher(fragment!!).createOrderAsync(header, data, onResult)
        } else {
            PaymentLauncher(activity).createOrderAsync(header, data, onResult)
        }
        // true only means the request was dispatched; the outcome arrives later through the
        // callback.
        return true
    }

    fun getCashierStatus(
        input: CashierStatusInput,
        callback: ((Status, HttpResponse<OrderInfo>) -> Unit)? = null
    ): Boolean {
        if (activity.isFinishing || activity.isDestroyed) {
            return false
        }
        val data = Gson().toJson(
            CashierStatusRequest(
                countryCode = input.countryCode.uppercase(),
                orderNo = input.orderNo,
                reference = input.reference
            )
        )
        // The signature is computed over the exact JSON string later sent as the body, so the body
        // must not be re-serialized or changed after this step.
        val signature = HmacSigner.hmacSha512Hex(input.privateKey, data)
        val header = RequestHeader(input.merchantId, signature)
        val onResult: (Status, HttpResponse<OrderInfo>) -> Unit = { status: Status, response: HttpResponse<OrderInfo> ->
            callback?.invoke(status, response)
        }
        PaymentLauncher(activity).queryStatusAsync(header, data, onResult)
        return true
    }
}
