package ir.solvevel.app.auth

import com.google.gson.annotations.SerializedName

//session token returned after login
data class LoginResponse (@SerializedName("token") val token: String)
