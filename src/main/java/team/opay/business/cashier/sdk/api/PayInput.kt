package team.opay.business.cashier.sdk.api

/**
 * 下单所需的基础信息
 * [payAmount]金额,最小货币单位
 * [expireAt]订单有效时长
 */
data class PayInput(
    val publickey: String,
    val merchantId: String,
    val merchantName: String,
    val reference: String,
    val countryCode: String,
    val payAmount: Long,
    val currency: String,
    val productName: String,
    val productDescription: String,
    val callbackUrl: String,
    val paymentType: String,
    val expireAt: Int,
    val userClientIP: String,
    val userInfo: UserInfo
)
