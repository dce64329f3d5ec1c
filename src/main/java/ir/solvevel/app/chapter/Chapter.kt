/*
 * Holds one chapter as Gson reads it; image comes from the primaryImage key.
 */
package ir.solvevel.app.chapter

import com.google.gson.annotations.SerializedName

data class Chapter(
		@SerializedName("id")
		val id: Int,
		@SerializedName("name")
		val name: String,
		@SerializedName("primaryImage")
		val image: String
)
