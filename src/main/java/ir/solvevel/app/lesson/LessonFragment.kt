package ir.solvevel.app.lesson

/**
 * Argument key for the chapter id, private to this file.
 */
private const val CHAPTER_ID = "chapterId"
