/*
 * Gson model of one chapter, mapping JSON keys to its id, title, thumbnail URL and lessons.
 */
package ir.solvevel.app.lesson

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class Chapter(
    @SerializedName("id")
    val id: Int,

    @SerializedName("name")
    val title: String,

    @SerializedName("primaryImage")
    val thumbnailUrl: String,

    @SerializedName("lessons")
    val lessons: ArrayList<Lesson>
)
