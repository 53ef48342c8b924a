package team.opay.business.cashier.sdk.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 接收JS返回的数据
 * [eventName]标识码
 * [orderStatus]订单状态
 * [orderNo]订单号
 * [payNo]交易码
 * [merchantId]商户号
 * [referenceCode]业务订单号
 */
data class WebJsResponse(
    @SerializedName(value = "eventName")
    val eventName: String? = "",
    @SerializedName(value = "orderStatus")
    val orderStatus: String? = "",
    @SerializedName(value = "orderNo")
    val orderNo: String? = "",
    @SerializedName(value = "payNo")
    val payNo: String? = "",
    @SerializedName(value = "merchantId")
    val merchantId: String? = "",
    @SerializedName(value = "referenceCode")
    val referenceCode: String? = ""
) : Serializable
