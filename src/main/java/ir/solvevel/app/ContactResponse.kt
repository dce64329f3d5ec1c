package ir.solvevel.app

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

//our json returned after call
data class ContactResponse (@SerializedName("payload") val payload: ArrayList<ContactArray>)
