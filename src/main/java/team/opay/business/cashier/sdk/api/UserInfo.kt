package team.opay.business.cashier.sdk.api

/** 付款用户信息 */
data class UserInfo(
    val userName: String?,
    val userMobile: String?,
    val userEmail: String?,
    val userGender: String?
)
