package team.opay.business.cashier.sdk.api

/** 查询订单状态所需的信息,[privateKey]用于签名 */
data class CashierStatusInput(
    val privateKey: String,
    val merchantId: String,
    val reference: String,
    val orderNo: String,
    val countryCode: String
)

/** 查询订单状态的请求体 */
data class CashierStatusRequest(
    val countryCode: String,
    val orderNo: String,
    val reference: String
)
