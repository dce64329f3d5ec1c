/*
 * The start command's launcher: starts the course-server stand-in, points the app at it and
 * launches MainActivity from its launcher intent under Robolectric, the app's host here, then
 * prints the screen that it shows.
 */
package stubs

import android.view.ViewGroup
import android.widget.TextView
import ir.solvevel.app.MainActivity
import ir.solvevel.app.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Launches MainActivity as the launcher does, with the app's real App. */
fun launchApp(): MainActivity {
    val context = RuntimeEnvironment.getApplication()
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val server = CourseServer()
        System.setProperty("api.base.url", server.url)
        val fragment = launchApp().supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!
        val screen = fragment.requireView() as ViewGroup
        val texts = (0 until screen.childCount).mapNotNull { (screen.getChildAt(it) as? TextView)?.text }
        println("MainActivity shows ${fragment.javaClass.simpleName} ${texts} against ${server.url}")
        server.stop()
    }
}
