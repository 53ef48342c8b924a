/*
 * Order-creation body with nested amount, product and userInfo objects, which the server reads as
 * amount.total, amount.currency and userInfo.userEmail.
 */
package team.opay.business.cashier.sdk.api

/** 创建订单的请求体,由Gson转成JSON */
data class OrderInput(
    val merchantName: String,
    val country: String,
    val reference: String,
    val amount: PaymentAmount,
    val product: Product,
    val returnUrl: String,
    val callbackUrl: String,
    val cancelUrl: String,
    val userClientIP: String,
    val expireAt: Int,
    val payMethod: String,
    val userInfo: UserInfo
)

/**
 * total is in minor units: a top-up of 150.0 is sent as 15000.
 */
data class PaymentAmount(val total: Long, val currency: String)

data class Product(val name: String, val description: String)
