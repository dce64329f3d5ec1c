/*
 * Feeds a RecyclerView with lesson tiles. Each holder loads the thumbnail with Glide, shows the
 * title and reports taps through the OnLessonClickListener given at construction. The adapter
 * keeps its own lesson list, and only setLessons changes it. setLessons replaces the whole list
 * and then redraws every row, so getItemCount and onBindViewHolder both read from that same list.
 */
package ir.solvevel.app.lesson

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import ir.solvevel.app.R

import java.util.ArrayList

class LessonAdapter(
    val context: Context,
    val onLessonClickListener: OnLessonClickListener
) :
    RecyclerView.Adapter<LessonAdapter.LessonViewHolder>() {
    /**
     * The adapter owns this list. setLessons copies entries into it, so a later change to the
     * caller's list does not alter the rows.
     */
    private var lessons = ArrayList<Lesson>()

    inner class LessonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imgItemLesson: ImageView = itemView.findViewById(R.id.imgItemLesson)
        private val txtNameLesson: TextView = itemView.findViewById(R.id.txtNameLesson)

        fun getItemView() = itemView

        fun bind(lesson: Lesson) {
            Glide.with(context)
                .load(lesson.thumbnailUrl)
                .centerCrop()
                .into(imgItemLesson)
            txtNameLesson.text = lesson.title
            // The listener is set again on every bind. A recycled holder therefore reports the
            // lesson it shows now, not the one it was first built for.
            itemView.setOnClickListener {
                onLessonClickListener.onLessonClick(lesson)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LessonViewHolder {
        return LessonViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_lesson, parent, false)
        )
    }

    override fun onBindViewHolder(holder: LessonViewHolder, position: Int) {
        holder.bind(lessons[position])
    }

    override fun getItemCount(): Int = lessons.count()

    fun setLessons(lessons: List<Lesson>) {
        this.lessons.clear()
        this.lessons.addAll(lessons)
        notifyDataSetChanged()
    }
}
