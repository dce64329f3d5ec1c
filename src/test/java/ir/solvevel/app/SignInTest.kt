/*
 * Checks the sign-in routes: registering then logging in lands on the purchase screen or the
 * chapters according to the server's purchased flag. The drawer header and the contact screen show
 * server data, and a duplicate mobile or a wrong password only raises the error toast. Each step
 * waits on the main looper for the asynchronous screen change.
 */
package ir.solvevel.app

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import ir.solvevel.app.auth.RegisterRequest
import ir.solvevel.app.auth.login.LoginFragment
import ir.solvevel.app.auth.register.RegisterFragment
import ir.solvevel.app.chapter.ChapterListFragment
import ir.solvevel.app.purchase.PurchaseFragment
import ir.solvevel.app.utils.RetrofitService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.launchApp

@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTestSupport() {
    @Test
    fun registerThenLogInRoutesByPurchase() {
        val activity = signIn(purchased = false)
        assertTrue(activity.shown() is PurchaseFragment)

        // Back from the purchase screen returns to login; the same learner is then marked
        // purchased and logs in again.
        activity.onBackPressed()
        waitFor { activity.shown() is LoginFragment }
        server.markPurchased(MOBILE)
        activity.logIn(MOBILE)
        waitFor { activity.shown() is ChapterListFragment }
        // The header shows the name and mobile that registration used, taken from the signed-in
        // account.
        val header = activity.view<NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals("Sara", header.findViewById<TextView>(R.id.name).text.toString())
        assertEquals(MOBILE, header.findViewById<TextView>(R.id.mobile).text.toString())
    }

    @Test
    fun contactUsShowsServerContact() {
        val activity = signIn(purchased = true)
        activity.view<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
        // performIdentifierAction runs the menu item's selection as a tap would.
        activity.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.contactUs, 0)
        waitFor { activity.shown() is ContactUsFragment && activity.view<TextView>(R.id.phone).text.isNotEmpty() }
        assertEquals("021-5550100", activity.view<TextView>(R.id.phone).text.toString())
        assertEquals("support@learning-app.example", activity.view<TextView>(R.id.email).text.toString())
        assertEquals("09120000000", activity.view<TextView>(R.id.mobile).text.toString())

        // Back reloads the chapters; a rotation before they come leaves that fragment detached.
        activity.onBackPressed()
        // The spinner is taken before recreate, so the wait watches the detached chapter list's
        // view until its late answer hides it.
        val spinner = activity.view<View>(R.id.progressBar)
        activity.recreate()
        waitFor { spinner.visibility == View.GONE }
    }

    @Test
    fun duplicateRegistrationAndWrongPasswordShowTheError() {
        val activity = launchApp()
        // A direct call registers another learner first, so the later "Reza" registration with
        // Sara's mobile fails on the mobile, not on the name.
        val answer = RetrofitService.request().register(RegisterRequest("Reza", "09127654321", PASSWORD)).execute()
        assertEquals("""{"payload":[{"name":"Reza","mobile":"09127654321"}]}""", answer.body().toString())
        activity.register("Sara", MOBILE)
        waitFor { activity.shown() is LoginFragment }
        // Two backs go from login past register to the welcome screen, where register starts over.
        activity.onBackPressed()
        activity.onBackPressed()
        activity.register("Reza", MOBILE)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("خطا در ارتباط با سرور", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.shown() is RegisterFragment)

        // Reset so that the wait below sees only the login toast, not the registration one.
        ShadowToast.reset()
        activity.onBackPressed()
        // Back from register shows the welcome screen again, and its login button opens the login
        // screen.
        activity.click(R.id.loginButton)
        waitFor { activity.shown() is LoginFragment }
        activity.logIn(MOBILE, "wrong")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("خطا در ارتباط با سرور", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.shown() is LoginFragment)
    }
}
