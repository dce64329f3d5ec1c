package ir.solvevel.app.auth

import com.google.gson.annotations.SerializedName

//body of the register call
data class RegisterRequest (
    @SerializedName("name") val name: String,
    @SerializedName("mobile") val mobile: String,
    @SerializedName("password") val password: String)
