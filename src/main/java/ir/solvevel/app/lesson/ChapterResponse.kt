/*
 * Gson wrapper whose payload holds the chapters in one reply.
 */
package ir.solvevel.app.lesson

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ChapterResponse(
    @SerializedName("payload")
    val payload: ArrayList<Chapter>
) {
}
