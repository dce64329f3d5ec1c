/*
 * Wraps the chapter list that Gson reads from the payload key.
 */
package ir.solvevel.app.chapter

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class ChapterListResponse(
		@SerializedName("payload")
		val payload: ArrayList<Chapter>
)
