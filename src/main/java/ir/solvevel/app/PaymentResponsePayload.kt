package ir.solvevel.app

import com.google.gson.annotations.SerializedName

//the payment url read from json
data class PaymentResponsePayload (@SerializedName("link") val paymentUrl: String)
