/*
 * Shows an order's cashier page in a WebView and turns a failed or stalled load into an error
 * layout. onCreate reads the order and merchant id from the intent; initWebView wires progress and
 * error callbacks, exposes CashierResultBridge to page scripts, loads the cashier URL and starts
 * CountdownCallbackTimer. The shared loadFailed flag is set by a main-frame error, and a full load
 * without it stops the timer. If the timer fires with the page unfinished or failed, clearWebView
 * blanks the page and shows the error.
 */
package team.opay.business.cashier.sdk.pay

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import team.opay.business.cashier.sdk.R
import team.opay.business.cashier.sdk.api.OrderInfo
import team.opay.business.cashier.sdk.api.WebJsResponse
import unnamed.CashierResultBridge
import unnamed.CountdownCallbackTimer
import unnamed.Logger

class PaymentWebActivity : AppCompatActivity() {

    /** 标记是否加载成功/失败 */
    private var loadFailed = false
    private var orderInfo: OrderInfo? = null
    private var progressBar: ProgressBar? = null
    private var webView: WebView? = null
    private var errorLayout: View? = null

    private var merchantId = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sdk_activity_payment)
        merchantId = intent?.getStringExtra("merchant_id") ?: ""
        // The non-null cast requires an OrderInfo extra under "order_info"; without it onCreate
        // throws.
        orderInfo = intent?.getSerializableExtra("order_info") as OrderInfo
        errorLayout = findViewById(R.id.errorLayout)
        progressBar = findViewById(R.id.progressBar)
        webView = findViewById(R.id.webAuth)
        initWebView()
    }

    override fun onDestroy() {
        // Stopping the timer here keeps its pending check from calling clearWebView after the
        // activity is gone.
        CountdownCallbackTimer.stop()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the ACTION_DOWN of back writes the result, with the order's number, status PENDING
        // and this merchantId, under RESULT_PAYMENT (301); the key is not consumed, so super then
        // runs the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                val jsResponse = WebJsResponse(
                    eventName = "KEYCODE_BACK",
                    orderNo = orderInfo?.orderNo ?: "",
                    orderStatus = "PENDING",
                    merchantId = merchantId
                )
                val intent = Intent()
                intent.putExtra(PaymentTask.RESPONSE_DATA, jsResponse)
                setResult(PaymentTask.RESULT_PAYMENT, intent)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // When webView is null nothing is loaded; the timer still starts, but clearWebView then
        // has no view to act on.
        webView?.let {
            it.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    progressBar?.progress = newProgress
                    // At 100 the bar is hidden; when no main-frame error was seen, the error
                    // layout is hidden and the timer stopped so its check never fires.
                    if (newProgress == 100) {
                        progressBar?.visibility = View.GONE
                        // After an error the timer keeps running, so its check still clears the
                        // page and shows the error layout, which the blank page then leaves shown.
                        if (!loadFailed) {
                            errorLayout?.visibility = View.GONE
                            CountdownCallbackTimer.stop()
                        }
                    }
                }
            }
            it.addJavascriptInterface(CashierResultBridge(this), "dispatchMessageToOPayClient")
            it.webViewClient = webViewClient
            val webSettings = it.settings
            webSettings.javaScriptEnabled = true
            webSettings.domStorageEnabled = true
            it.loadUrl(orderInfo?.cashierUrl ?: "")
        }
        scheduleReadyCheck()
    }

    /**
     * 是否显示失败的布局
     */
    private fun scheduleReadyCheck() {
        CountdownCallbackTimer.start {
            // Example: if the timer fires at progress 80 the page is cleared; at 100 with
            // loadFailed set it is cleared too; only 100 without an error keeps the page.
            if (webView?.progress != 100 || loadFailed) {
                clearWebView()
            }
        }
    }

    private fun clearWebView() {
        webView?.let {
            // false clears only the in-memory cache and keeps disk cache files.
            it.clearCache(false)
            // The name must match the one registered in initWebView; removing it keeps the blank
            // page and any later page from reaching the bridge.
            it.removeJavascriptInterface("dispatchMessageToOPayClient")
            // loadFailed is set before about:blank loads, so when the blank page reaches 100 the
            // progress callback leaves the error layout visible.
            loadFailed = true
            it.loadUrl("about:blank")
            errorLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Returning false from both URL hooks lets the WebView load every navigation itself.
     */
    private val webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Logger.logDebug("url = $url")
            return false
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            Logger.logDebug("----request.url = ${request?.url}")
            return false
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Logger.logDebug("url = $url")
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Logger.logDebug("url = $url")
        }

        // This older overload only logs, so on its own it does not make the page count as failed.
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            Logger.logWarning("description = $description, url = $failingUrl")
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Only this variant sets loadFailed. It fires for subresources too, but only the main
            // frame's failure counts.
            if (request?.isForMainFrame != false) {
                loadFailed = true
            }
            Logger.logWarning("description = ${error?.description}, errorCode = ${error?.errorCode}, url = ${request?.url}")
        }

        // HTTP error statuses are only logged, so a page that still reaches 100 counts as loaded.
        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            Logger.logWarning("statusCode = ${errorResponse?.statusCode}, url = ${request?.url}")
        }

        // Delegating to super keeps the default handling, which cancels the load on an SSL error.
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            Logger.logWarning("sslError = ${error?.primaryError}, url = ${error?.url}")
            super.onReceivedSslError(view, handler, error)
        }
    }
}
