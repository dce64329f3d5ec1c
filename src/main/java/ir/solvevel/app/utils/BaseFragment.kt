/*
 * A Fragment base class with keyboard-hiding helpers and a back-press hook that subclasses can
 * override.
 */
package ir.solvevel.app.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

open class BaseFragment :Fragment(){
    fun Fragment.hideKeyboard() {
        // Does nothing when the fragment has no view or is not attached to an activity.
        view?.let { activity?.hideKeyboard(it) }
    }

    fun Activity.hideKeyboard() {
        hideKeyboard(currentFocus ?: View(this))
    }

    private fun Context.hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Subclasses override this to report whether they handled the back press; the base version
     * always reports false.
     */
    open fun onBackPressed(): Boolean {
        return false
    }

}
