/*
 * Checks the first launch: the container holds the welcome screen with the two button labels its
 * layout gives. The App.ID notification channel already exists at that point, before any download
 * is started.
 */
package ir.solvevel.app

import android.app.NotificationManager
import android.widget.Button
import ir.solvevel.app.auth.welcome.WelcomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.launchApp

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTestSupport() {
    @Test
    fun launcherShowsWelcome() {
        val activity = launchApp()
        assertTrue(activity.shown() is WelcomeFragment)
        assertEquals("ثبت نام", activity.findViewById<Button>(R.id.registerButton).text.toString())
        assertEquals("ورود", activity.findViewById<Button>(R.id.loginButton).text.toString())
        val notifications = activity.getSystemService(NotificationManager::class.java)
        assertNotNull(notifications.getNotificationChannel(App.ID))
    }
}
