/*
 * Gson model of one lesson, mapping JSON keys to its id, title, video URL and thumbnail.
 */
package ir.solvevel.app.lesson

import com.google.gson.annotations.SerializedName

data class Lesson(
    @SerializedName("id")
    val id: Int,

    @SerializedName("name")
    val title: String,

    @SerializedName("link")
    val videoUrl: String,

    @SerializedName("thumbnail")
    val thumbnailUrl: String
)
