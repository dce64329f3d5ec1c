/*
 * Drives the signed-in course flows against the local test server: the purchase intro and payment
 * link, the chapter list and drawer, lesson playback and fullscreen, caching a lesson download,
 * and the server clock. Each test signs in through AppTestSupport and then reads views of the
 * fragment currently in the container. It polls the main looper until each asynchronous answer
 * lands, and media URLs are built from server.url because the server points course links at its
 * own address.
 */
package ir.solvevel.app

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.StyledPlayerView
import ir.solvevel.app.chapter.ChapterListFragment
import ir.solvevel.app.lesson.LessonFragment
import ir.solvevel.app.lesson.download.MyDownload
import ir.solvevel.app.utils.RetrofitService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class CourseTest : AppTestSupport() {
    /**
     * Reads one text from each attached row; only laid-out children count, so callers first wait
     * until childCount reaches the expected number.
     */
    private fun RecyclerView.texts(id: Int): List<String> =
        (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    /** Opens the first chapter's lessons from the chapter list. */
    private fun openLessons(): MainActivity {
        val activity = signIn(purchased = true)
        val chapters = activity.view<RecyclerView>(R.id.recyclerView)
        // The test data holds two chapters, the same two whose names
        // chapterListShowsChaptersAndBackClosesDrawer checks.
        waitFor { chapters.childCount == 2 }
        chapters.getChildAt(0).findViewById<View>(R.id.chapterBox).performClick()
        // Waits for the fragment swap and the lesson rows together, because the click only starts
        // a request.
        waitFor { activity.shown() is LessonFragment && activity.view<RecyclerView>(R.id.rvLesson).childCount == 2 }
        return activity
    }

    @Test
    fun purchaseShowsIntroAndOpensPayment() {
        val activity = signIn(purchased = false)
        val description = activity.view<TextView>(R.id.description)
        waitFor { description.text.isNotEmpty() }
        assertEquals("A short course in solving problems, one chapter at a time.", description.text.toString())
        val player = activity.view<StyledPlayerView>(R.id.playerView).player!!
        // The intro video is already loaded into the player before any tap.
        assertEquals(server.url + "media/video.mp4", player.currentMediaItem!!.playbackProperties!!.uri.toString())

        activity.click(R.id.purchaseButton)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The payment link comes from a request, so the ACTION_VIEW intent is started only after
        // its answer arrives.
        waitFor { app.peekNextStartedActivity() != null }
        val payment = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, payment.action)
        assertEquals(server.url + "pay?mobile=$MOBILE", payment.dataString)

        // With the server stopped, the next tap fails: the toast appears while the button and
        // description stay visible for a retry.
        server.stop()
        activity.click(R.id.purchaseButton)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("خطا در ارتباط با سرور", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.view<Button>(R.id.purchaseButton).visibility)
        assertEquals(View.VISIBLE, description.visibility)
    }

    @Test
    fun chapterListShowsChaptersAndBackClosesDrawer() {
        val activity = signIn(purchased = true)
        val chapters = activity.view<RecyclerView>(R.id.recyclerView)
        waitFor { chapters.childCount == 2 }
        assertEquals(listOf("Getting started", "Going further"), chapters.texts(R.id.name))

        val drawer = activity.view<DrawerLayout>(R.id.drawer_layout)
        // The menu icon is in the action bar's custom view, not in the fragment layout, so it is
        // reached through the activity.
        activity.supportActionBar!!.customView.findViewById<View>(R.id.menu).performClick()
        // computeScroll advances the drawer's slide on each poll so that its open state can
        // settle.
        waitFor { drawer.computeScroll(); drawer.isDrawerOpen(Gravity.START) }
        // Back with the drawer open closes the drawer and leaves the chapter list shown.
        activity.onBackPressed()
        waitFor { drawer.computeScroll(); !drawer.isDrawerVisible(Gravity.START) }
        assertTrue(activity.shown() is ChapterListFragment)
    }

    @Test
    fun lessonsPlayAndGoFullscreen() {
        val activity = openLessons()
        assertEquals("Getting started", activity.view<Toolbar>(R.id.toolbarLesson).title)
        val lessons = activity.view<RecyclerView>(R.id.rvLesson)
        assertEquals(listOf("Welcome", "First steps"), lessons.texts(R.id.txtNameLesson))

        val playerView = activity.view<PlayerView>(R.id.exoPlayerView)
        activity.click(R.id.btnPlayVideo)
        // The play button starts the first lesson. The two lessons' videos differ only in the
        // lesson query, 11 and then 12.
        assertEquals(server.url + "media/video.mp4?lesson=11", playerView.player!!.currentMediaItem!!.playbackProperties!!.uri.toString())
        lessons.getChildAt(1).performClick()
        assertEquals(server.url + "media/video.mp4?lesson=12", playerView.player!!.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertTrue(playerView.player!!.playWhenReady)

        val lesson = activity.shown() as LessonFragment
        // Fullscreen hides the toolbar. MainActivity checks for fullscreen first, so the next back
        // only leaves fullscreen and keeps the same fragment instance.
        playerView.findViewById<View>(R.id.exo_fullscreen_icon).performClick()
        assertTrue(lesson.isFullScreen())
        assertEquals(View.GONE, activity.view<Toolbar>(R.id.toolbarLesson).visibility)
        activity.onBackPressed()
        assertFalse(lesson.isFullScreen())
        assertEquals(View.VISIBLE, activity.view<Toolbar>(R.id.toolbarLesson).visibility)
        assertTrue(activity.shown() === lesson)

        // Back before a chapter's lessons fail to come leaves the lesson screen detached.
        activity.onBackPressed()
        val chapters = activity.view<RecyclerView>(R.id.recyclerView)
        waitFor { chapters.childCount == 2 }
        // With the server stopped, the lesson request fails. executePendingTransactions puts the
        // lesson screen in place at once, so its spinner can be found before back removes the
        // screen.
        server.stop()
        chapters.getChildAt(0).findViewById<View>(R.id.chapterBox).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        val spinner = activity.view<View>(R.id.progressBar)
        activity.onBackPressed()
        // The failure then reaches a fragment that is no longer attached; the test passes once
        // that spinner is hidden without a crash.
        waitFor { spinner.visibility == View.GONE }
    }

    @Test
    fun downloadStoresLessonInCache() {
        // The device's network is up and validated, as the download's requirements ask.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // The active network gets a validated capability, and each registered callback is told the
        // network is available.
        val validated = ShadowNetworkCapabilities.newInstance()
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, validated)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        val activity = openLessons()
        // The first lesson is picked so that the download icon refers to lesson 11.
        activity.view<RecyclerView>(R.id.rvLesson).getChildAt(0).performClick()
        activity.view<PlayerView>(R.id.exoPlayerView).findViewById<View>(R.id.exo_img_download).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitFor { app.peekNextStartedService() != null }
        val intent = app.nextStartedService
        // The started intent is only recorded, not run, so the service is built and given its
        // start command here. It must then post its foreground notification on the App.ID channel.
        val service = Robolectric.buildService(MyDownload::class.java, intent).create().startCommand(0, 1).get()
        assertEquals(App.ID, shadowOf(service).lastForegroundNotification.channelId)

        val url = server.url + "media/video.mp4?lesson=11"
        val size = File("stubs/media/video.mp4").length()
        val cache = (activity.application as App).appContainer.downloadCache
        // Done once every byte of the local media file is cached under the lesson's URL; the
        // file's length on disk is the size the server sends.
        waitFor { cache.getCachedBytes(url, 0, size) == size }
    }

    @Test
    fun serverTimeIsCurrent() {
        val time = RetrofitService.request().currentTime().execute().body()!!.time
        // The server reports whole seconds; a gap of up to four seconds passes, for example 1000
        // on the device against 996 from the server.
        assertTrue(abs(System.currentTimeMillis() / 1000 - time) < 5)
    }
}
