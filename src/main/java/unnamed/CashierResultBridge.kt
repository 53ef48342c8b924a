/*
 * Handles the button taps of a payment web page's result and reference-code screens, called from
 * JavaScript. Each handler passes its work to MainThreadRunner.post and returns that call's
 * Boolean to the page. Inside, a non-empty JSON string is parsed by Gson into a WebJsResponse, put
 * in an Intent under PaymentTask.RESPONSE_DATA, set as the activity's result and the activity is
 * finished. An empty string sets no result and leaves the activity open.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import team.opay.business.cashier.sdk.api.WebJsResponse
import team.opay.business.cashier.sdk.pay.PaymentTask

/**
 * @Description:    CashierResultBridge 支付结果的  js桥梁
 */
class CashierResultBridge(private val activity: Activity?) {

    /**
     * 结果页面 退出按钮
     *
     * @param jsonStr jsonstr
     */
    @JavascriptInterface
    fun clickResultCancelBtn(jsonStr: String): Boolean {
        return MainThreadRunner.post {
            if (jsonStr.isNotEmpty()) {
                // Gson throws on malformed JSON inside the posted block, before any result is set
                // or the activity is finished.
                val jsonResponse = Gson().fromJson(
                    jsonStr, WebJsResponse::class.java
                )
                if (activity != null) {
                    val intent = Intent()
                    intent.putExtra(PaymentTask.RESPONSE_DATA, jsonResponse)
                    // The result is set before finish() so the caller receives it. All three
                    // buttons return the same code RESULT_PAYMENT, so callers tell them apart only
                    // by the WebJsResponse payload.
                    activity.setResult(PaymentTask.RESULT_PAYMENT, intent)
                }
                // With a null activity the handler only parses the string; nothing is set or
                // finished.
                activity?.finish()
            }
        }
    }

    /**
     * 结果页面 OK按钮
     *
     * @param jsonStr jsonstr
     */
    @JavascriptInterface
    fun clickResultOKBtn(jsonStr: String): Boolean {
        return MainThreadRunner.post {
            if (jsonStr.isNotEmpty()) {
                val jsonResponse = Gson().fromJson(
                    jsonStr, WebJsResponse::class.java
                )
                if (activity != null) {
                    val intent = Intent()
                    intent.putExtra(PaymentTask.RESPONSE_DATA, jsonResponse)
                    activity.setResult(PaymentTask.RESULT_PAYMENT, intent)
                }
                activity?.finish()
            }
        }
    }

    /**
     * 参考码页面 返回按钮
     *
     * @param jsonStr jsonstr
     */
    @JavascriptInterface
    fun clickReferenceCodeReturnBtn(jsonStr: String): Boolean {
        return MainThreadRunner.post {
            // The raw payload is logged before the empty check, so empty calls are logged too.
            Logger.logDebug("------clickReferenceCodeReturnBtn = $jsonStr")
            if (jsonStr.isNotEmpty()) {
                val jsonResponse = Gson().fromJson(
                    jsonStr, WebJsResponse::class.java
                )
                if (activity != null) {
                    val intent = Intent()
                    intent.putExtra(PaymentTask.RESPONSE_DATA, jsonResponse)
                    activity.setResult(PaymentTask.RESULT_PAYMENT, intent)
                }
                activity?.finish()
            }
        }
    }
}
