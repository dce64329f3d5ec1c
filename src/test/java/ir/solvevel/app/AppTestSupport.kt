package ir.solvevel.app

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import ir.solvevel.app.auth.login.LoginFragment
import ir.solvevel.app.auth.register.RegisterFragment
import ir.solvevel.app.chapter.ChapterListFragment
import ir.solvevel.app.purchase.PurchaseFragment
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import stubs.CourseServer
import stubs.launchApp

/** Starts the course-server stand-in for each test and launches the app as its launcher does. */
abstract class AppTestSupport {
    lateinit var server: CourseServer

    @Before
    fun startServer() {
        server = CourseServer()
        System.setProperty("api.base.url", server.url)
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper, as a device would, until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    fun MainActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    /** A view of the shown fragment: the one that leaves may still be on screen. */
    fun <T : View> MainActivity.view(id: Int): T = shown()!!.requireView().findViewById(id)

    fun MainActivity.click(id: Int) = view<View>(id).performClick()

    /** Registers a learner from the welcome screen, as the learner would. */
    fun MainActivity.register(name: String, mobile: String) {
        click(R.id.registerButton)
        waitFor { shown() is RegisterFragment }
        view<EditText>(R.id.name).setText(name)
        view<EditText>(R.id.mobile).setText(mobile)
        view<EditText>(R.id.password).setText(PASSWORD)
        click(R.id.registerButton)
    }

    fun MainActivity.logIn(mobile: String, password: String = PASSWORD) {
        view<EditText>(R.id.mobile).setText(mobile)
        view<EditText>(R.id.password).setText(password)
        click(R.id.loginButton)
    }

    /** Registers and logs in a learner, who lands on the chapters once the server marks them purchased. */
    fun signIn(purchased: Boolean): MainActivity {
        val activity = launchApp()
        activity.register("Sara", MOBILE)
        waitFor { activity.shown() is LoginFragment }
        if (purchased) server.markPurchased(MOBILE)
        activity.logIn(MOBILE)
        val screen = if (purchased) ChapterListFragment::class.java else PurchaseFragment::class.java
        waitFor { screen.isInstance(activity.shown()) }
        return activity
    }

    companion object {
        const val MOBILE = "09121234567"
        const val PASSWORD = "secret"
    }
}
