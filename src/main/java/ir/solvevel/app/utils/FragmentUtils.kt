/*
 * Runs one fragment transaction that swaps whatever fragment sits in R.id.fragmentContainer for a
 * new one. By default it fades between them and adds a back-stack entry.
 */
package ir.solvevel.app.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import ir.solvevel.app.R

class FragmentUtils {

    companion object {

        fun replace(
            fragmentManager: FragmentManager,
            fragment: Fragment,
            addToBackStack: Boolean = true,
            fade: Boolean = true,
        ) {
            // setCustomAnimations must come before replace to apply to it. commit runs later, not
            // at once, and throws if called after the host activity has saved its state.
            fragmentManager.beginTransaction().apply {
                if (fade)
                    setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                replace(R.id.fragmentContainer, fragment)
                if (addToBackStack)
                    addToBackStack(null)
                commit()
            }
        }
    }
}
