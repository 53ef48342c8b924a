/*
 * Sends a JSON POST body to the sandbox or live host chosen by PaymentTask.sandBox and reports the
 * outcome to an optional callback as a Status plus an HttpResponse<OrderInfo>. The request blocks
 * the calling thread, which is why PaymentLauncher runs it on its own threads. Headers carry the
 * bearer token and merchant id from the RequestHeader. A 200 reply is read as text, parsed into
 * HttpResponse, and its untyped data is converted to OrderInfo. Other HTTP statuses and thrown
 * exceptions map to ERROR.
 */
package unnamed

import com.google.gson.Gson
import team.opay.business.cashier.sdk.api.HttpResponse
import team.opay.business.cashier.sdk.api.OrderInfo
import team.opay.business.cashier.sdk.api.RequestHeader
import team.opay.business.cashier.sdk.api.Status
import team.opay.business.cashier.sdk.pay.PaymentTask
import java.io.BufferedReader
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object JsonHttpClient {
    /** Hosts that requestUrl is appended to; tests and the start point them at a stand-in. */
    var liveHost = "https://api.payment.example"
    /**
     * Both hosts are read on every post, so reassigning one affects all later requests from any
     * thread.
     */
    var sandboxHost = "https://sandbox-api.payment.example"

    fun post(
        requestUrl: String,
        header: RequestHeader,
        params: String,
        function: ((status: Status, response: HttpResponse<OrderInfo>) -> Unit)?
    ) {
        val responseStr = StringBuilder()
        val url: URL
        // Only sandBox == true picks sandboxHost; any other value uses liveHost. Example: sandBox
        // true with "/api/v1/international/cashier/status" gives sandboxHost followed by that
        // path.
        if (PaymentTask.sandBox == true) {
            url = URL("$sandboxHost$requestUrl")
        } else {
            url = URL("$liveHost$requestUrl")
        }
        Logger.logError("requestUrl = $url")
        var urlConnection: HttpURLConnection? = null
        try {
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "POST"
            // Both timeouts are 60000 ms, that is 60 seconds each, applied separately to
            // connecting and to reading.
            urlConnection.connectTimeout = 60000
            urlConnection.readTimeout = 60000
            urlConnection.useCaches = false
            urlConnection.doOutput = true
            urlConnection.doInput = true
            // Empty params return before any header is set or byte is sent; the callback is not
            // called, and the finally block still disconnects.
            if (params.isEmpty()) {
                return
            }
            urlConnection.setRequestProperty(
                "Content-Type",
                "application/json; utf-8"
            )
            urlConnection.setRequestProperty(
                "Authorization",
                "Bearer " + header.token
            )
            urlConnection.setRequestProperty("MerchantId", header.merchantId)
            urlConnection.setRequestProperty("ClientSource", "AndroidSDK")
            val dos =
                DataOutputStream(urlConnection.outputStream)
            dos.write(params.toByteArray(Charsets.UTF_8))
            dos.flush()
            // Reading responseCode after the flush sends the request and waits for the reply's
            // status line.
            if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                var `in`: DataInputStream? = null
                var isr: InputStreamReader? = null
                var br: BufferedReader? = null
                try {
                    `in` = DataInputStream(urlConnection.inputStream)
                    isr = InputStreamReader(`in`, "UTF-8")
                    br = BufferedReader(isr)
                    // Lines are joined without separators; JSON parsing does not depend on them. A
                    // read failure is only logged, and whatever was read so far is still parsed; an
                    // empty or broken answer then reports ERROR below.
                    br.forEachLine { responseStr.append(it) }
                } catch (e: Exception) {
                    Logger.logError("HttpPostUtils doPost error: $e")
                } finally {
                    try {
                        br?.close()
                        isr?.close()
                        `in`?.close()
                    } catch (e: IOException) {
                        Logger.logError("HttpPostUtils doPost error: $e")
                    }
                }
                // The raw HttpResponse class carries no type argument, so Gson leaves data as
                // generic maps and lists rather than an OrderInfo.
                val response =
                    Gson().fromJson(responseStr.toString(), HttpResponse::class.java)
                var orderInfo: OrderInfo? = null
                // SUCCESS needs both code "00000" and non-null data. A matching code with null
                // data, or any other code, reports ERROR with the server's own code and message.
                if (response.code == "00000") {
                    if (response.data != null) {
                        // Serializing data back to JSON and parsing it again as OrderInfo turns
                        // the generic map into the typed object.
                        orderInfo = Gson().fromJson(
                            Gson().toJson(response.data),
                            OrderInfo::class.java
                        )
                        val result =
                            HttpResponse(orderInfo, response.code, response.message)
                        if (function != null) {
                            function(Status.SUCCESS, result)
                        }
                    } else {
                        if (function != null) {
                            function(
                                Status.ERROR,
                                HttpResponse(
                                    orderInfo,
                                    response.code,
                                    response.message
                                )
                            )
                        }
                    }
                } else {
                    if (function != null) {
                        function(
                            Status.ERROR,
                            HttpResponse(
                                orderInfo,
                                response.code,
                                response.message
                            )
                        )
                    }
                }
            } else {
                // For a non-200 reply the code field carries the HTTP status as text, for example
                // 404 gives "404", and no body is read.
                if (function != null) {
                    function(
                        Status.ERROR,
                        HttpResponse(
                            null,
                            urlConnection.responseCode.toString(),
                            "Network error"
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // Connection, write and parse failures report ERROR with the message "Network error".
            e.printStackTrace()
            function?.invoke(Status.ERROR, HttpResponse(null, "", "Network error"))
        } finally {
            if (urlConnection != null) {
                // This runs on every exit path, including the early return for empty params.
                urlConnection.disconnect()
            }
        }
    }
}
