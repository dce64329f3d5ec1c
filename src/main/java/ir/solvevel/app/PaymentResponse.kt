package ir.solvevel.app

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

//payment response we got from our json
data class PaymentResponse (@SerializedName("payload") val payload: ArrayList<PaymentResponsePayload>)
