package ir.solvevel.app

import com.google.gson.annotations.SerializedName

//account info read from json
data class AccountResponsePayload (
    @SerializedName("name") val name: String,
    @SerializedName("mobile") val mobile: String,
    @SerializedName("isPurchased") val isPurchased: Boolean)
