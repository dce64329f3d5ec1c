package ir.solvevel.app.auth

import com.google.gson.annotations.SerializedName

//body of the login call
data class LoginRequest (
    @SerializedName("mobile") val mobile: String,
    @SerializedName("password") val password: String)
