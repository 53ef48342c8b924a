/*
 * Wraps a payment API answer's data, code and message; PaymentTask reports it together with a
 * Status.
 */
package team.opay.business.cashier.sdk.api

/** 接口返回: [code] "00000" 表示成功 */
data class HttpResponse<T>(
    val data: T? = null,
    val code: String? = "",
    val message: String? = ""
)

data class RequestHeader(val merchantId: String, val token: String)

enum class Status { SUCCESS, ERROR }
