package ir.solvevel.app.utils

import android.content.Context

/**
 * Converts dp to pixels by the display density.
 */
fun Context.toPx(dp: Float): Int = (dp * resources.displayMetrics.density).toInt()
