/*
 * Binds a list of Chapter items to recycled rows. Each row shows the chapter's image, loaded by
 * Glide, and its name, and reports taps to the ChapterEvents listener passed in. The adapter keeps
 * a reference to the list it was handed, so getItemCount and positions follow that list's current
 * size and order.
 */
package ir.solvevel.app.chapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import ir.solvevel.app.App
import ir.solvevel.app.R
import java.util.ArrayList

class ChapterListAdapter(private val chapters: ArrayList<Chapter>, private val listener: ChapterEvents) : RecyclerView.Adapter<ChapterListAdapter.RequestHolder>() {
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RequestHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.chapter_recycler_item, parent, false)

		return RequestHolder(view, listener)
	}

	override fun onBindViewHolder(holder: RequestHolder, position: Int) {
		holder.bindChapters(chapters[position])
	}

	override fun getItemCount(): Int {
		return chapters.size
	}

	class RequestHolder(private val view: View, private val listener: ChapterEvents) : RecyclerView.ViewHolder(view) {

		private var chapter: Chapter? = null

		fun bindChapters(chapter: Chapter) {
			this.chapter = chapter

			Glide.with(App.context!!)
					.load(chapter.image)
					.centerCrop()
					.into(view.findViewById<ImageView>(R.id.image))

			view.findViewById<TextView>(R.id.name).text = chapter.name


			// The listener is set again on every bind, so a recycled holder reports the chapter it
			// shows now rather than the one it showed before.
			view.findViewById<ConstraintLayout>(R.id.chapterBox).setOnClickListener {
				listener.onChapterClick(chapter)
			}
		}
	}

	interface ChapterEvents {
		fun onChapterClick(chapter: Chapter)
	}
}
