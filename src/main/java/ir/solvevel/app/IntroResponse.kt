package ir.solvevel.app

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

//our result that is from type list any how
data class IntroResponse (@SerializedName("payload") val payload: ArrayList<IntroResponsePayload>)
