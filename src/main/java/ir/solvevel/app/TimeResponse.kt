package ir.solvevel.app

import com.google.gson.annotations.SerializedName

//time read from json
data class TimeResponse (@SerializedName("time") val time: Int)
