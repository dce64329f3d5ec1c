/*
 * Holds one contact entry, with Gson mapping the phone, email and mobile JSON keys to strings.
 */
package ir.solvevel.app

import com.google.gson.annotations.SerializedName

data class ContactArray (
    @SerializedName("phone") val phone: String,
    @SerializedName("email") val email: String,
    @SerializedName("mobile") val mobile: String)
