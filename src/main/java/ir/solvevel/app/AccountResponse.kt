package ir.solvevel.app

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

//returned when we get account
data class AccountResponse (@SerializedName("payload") val payload: ArrayList<AccountResponsePayload>)
