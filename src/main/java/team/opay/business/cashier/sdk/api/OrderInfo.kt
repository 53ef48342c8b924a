package team.opay.business.cashier.sdk.api

import java.io.Serializable

/**
 * 订单信息
 * [orderNo]订单号
 * [cashierUrl]收银台页面地址
 */
data class OrderInfo(
    val orderNo: String? = "",
    val cashierUrl: String? = ""
) : Serializable
