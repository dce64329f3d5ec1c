/*
 * Contract through which the lesson grid reports a tapped lesson.
 */
package ir.solvevel.app.lesson

interface OnLessonClickListener {
    fun onLessonClick(lesson: Lesson)
}
