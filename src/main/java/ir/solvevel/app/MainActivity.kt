package ir.solvevel.app

import android.os.Bundle

import ir.solvevel.app.auth.welcome.WelcomeFragment
import ir.solvevel.app.lesson.LessonFragment
import ir.solvevel.app.utils.BaseActivity
import ir.solvevel.app.utils.BaseFragment
import ir.solvevel.app.utils.FragmentUtils

/**
 * Launcher activity: hosts every screen in R.id.fragmentContainer, starting with the welcome screen.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null)
            FragmentUtils.replace(supportFragmentManager, WelcomeFragment(), addToBackStack = false, fade = false)
    }

    /**
     * The shown fragment gets back first: a fullscreen lesson leaves fullscreen, and a BaseFragment
     * that returns true has handled it.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        if (fragment is LessonFragment && fragment.isFullScreen())
            fragment.exitFullScreen()
        else if (fragment !is BaseFragment || !fragment.onBackPressed())
            super.onBackPressed()
    }
}
