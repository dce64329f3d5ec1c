package ir.solvevel.app

import com.google.gson.annotations.SerializedName

//the result that we get from the list
data class IntroResponsePayload (
    @SerializedName("introMovieLink") val videoUrl: String,
    @SerializedName("introDesc") val text: String)
