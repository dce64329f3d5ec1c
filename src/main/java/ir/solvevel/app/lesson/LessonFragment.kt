/*
 * Shows one chapter's lessons in a two-column grid and plays their videos in an ExoPlayer that
 * sits inside the app bar. onViewCreated first binds the views and requests the chapter named by
 * the chapterId argument. The reply fills the grid and stores the first lesson's URL, and
 * initExoPlayer builds the player over the download cache. The shared url field is what the play
 * and download buttons act on; a lesson tap replaces it and starts playback at once. Fullscreen is
 * a flag plus rewritten layout params on the same views, and downloads are queued through
 * DownloadService.
 */
package ir.solvevel.app.lesson

import android.content.pm.ActivityInfo
import android.graphics.Outline
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.material.appbar.AppBarLayout

import ir.solvevel.app.App
import ir.solvevel.app.R
import ir.solvevel.app.lesson.download.MyDownload
import ir.solvevel.app.utils.BaseFragment
import ir.solvevel.app.utils.RetrofitService
import ir.solvevel.app.utils.toPx

import java.io.IOException
import java.util.UUID

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val CHAPTER_ID = "chapterId"

/**
 * The fragment is its own player listener, the click handler for several buttons and the receiver
 * of lesson taps, so all of those events land in the overrides below.
 */
class LessonFragment : BaseFragment(), Player.Listener, View.OnClickListener,
    OnLessonClickListener {

    private lateinit var rvLesson: RecyclerView
    private lateinit var toolbarLesson: Toolbar
    private lateinit var progressBar: ProgressBar
    private lateinit var playerView: PlayerView
    private lateinit var videoParent: ConstraintLayout
    private lateinit var appbarLesson: AppBarLayout
    private lateinit var btnPlayVideo: ImageView
    private lateinit var exoPlayer: SimpleExoPlayer
    /**
     * Media factory built in initExoPlayer and read by playVideo, so the player must be set up
     * before any playback.
     */
    private lateinit var dataSourceFactory: DefaultDataSourceFactory
    private lateinit var lessonAdapter: LessonAdapter
    /**
     * True between makeFullScreen and exitFullScreen; it decides which of the two the fullscreen
     * icon runs.
     */
    private var fullscreen = false
    private var chapterId: Int? = null
    /**
     * URL of the lesson the play and download buttons act on. It stays null until the chapter
     * reply or a lesson tap sets it.
     */
    private var url: String? = null
    /**
     * Player height from the layout as first inflated. exitFullScreen uses it to restore the
     * portrait size.
     */
    private var playerHeight: Int = 0
    /**
     * Start position in milliseconds that playVideo seeks to. It starts at 0 and changes only when
     * the fullscreen icon is tapped.
     */
    var position: Long = 0
    /**
     * Play-when-ready value that playVideo applies; it is refreshed only on a fullscreen tap.
     */
    var playWhenReady = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt yields 0 if the bundle lacks the key. Without any arguments, chapterId stays
            // null and the request in onViewCreated throws, so create the fragment through
            // newInstance.
            chapterId = it.getInt(CHAPTER_ID)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_lesson, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvLesson = view.findViewById(R.id.rvLesson)
        toolbarLesson = view.findViewById(R.id.toolbarLesson)
        progressBar = view.findViewById(R.id.progressBar)
        playerView = view.findViewById(R.id.exoPlayerView)
        videoParent = view.findViewById(R.id.videoParent)
        appbarLesson = view.findViewById(R.id.appbarLesson)
        btnPlayVideo = view.findViewById(R.id.btnPlayVideo)
        // Read here, while the layout still has its portrait form, because makeFullScreen
        // overwrites this height with MATCH_PARENT.
        playerHeight = playerView.layoutParams.height
        initRecyclerView()
        initTopActionBar()
        btnPlayVideo.setOnClickListener(this)
        playerView.findViewById<ImageView>(R.id.exo_fullscreen_icon).setOnClickListener(this)
        playerView.findViewById<ImageView>(R.id.exo_img_download)
            .setOnClickListener(this)
        // Player positions are in milliseconds, so this button and the next jump 10 seconds back
        // or forward from the current position.
        playerView.findViewById<ImageView>(R.id.btnRewind).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                exoPlayer.seekTo(exoPlayer.currentPosition - 10000)
            }
        })
        playerView.findViewById<ImageView>(R.id.btnFastForward).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                exoPlayer.seekTo(exoPlayer.currentPosition + 10000)
            }
        })
        // Retrofit delivers these callbacks on the main thread after onViewCreated has returned,
        // so initExoPlayer below has run by then. Only the first chapter of the payload is used.
        RetrofitService.request().chapter(chapterId!!).enqueue(object : Callback<ChapterResponse> {
            override fun onResponse(
                call: Call<ChapterResponse>,
                response: Response<ChapterResponse>?
            ) {
                // The spinner is hidden before the context check, so it stops even if the fragment
                // was detached meanwhile. The check then keeps requireContext from throwing.
                progressBar.visibility = View.GONE
                if (context == null) return
                if (response != null && response.isSuccessful) {
                    val payload = response.body()!!.payload
                    // An empty payload or lesson list returns quietly. The grid stays empty and
                    // url stays null, so the download button does nothing.
                    if (payload.isNullOrEmpty()) return
                    val lessons = payload[0].lessons
                    if (lessons.isNullOrEmpty()) return
                    lessonAdapter.setLessons(lessons)
                    // The play button targets the first lesson until a tile is tapped.
                    url = lessons[0].videoUrl
                    toolbarLesson.title = payload[0].title
                } else {
                    Toast.makeText(requireContext(), "خطا در ارتباط با سرور", Toast.LENGTH_SHORT)
                        .show()
                }
            }

            // Transport failures such as no connection or a timeout get the same toast as an
            // unsuccessful HTTP status.
            override fun onFailure(call: Call<ChapterResponse>, t: Throwable) {
                progressBar.visibility = View.GONE
                if (context == null) return
                Toast.makeText(requireContext(), "خطا در ارتباط با سرور", Toast.LENGTH_SHORT).show()
            }
        })
        initExoPlayer()
    }

    private fun initRecyclerView() {
        rvLesson.setHasFixedSize(true)
        // Two columns. The adapter reports taps back to this fragment through onLessonClick.
        rvLesson.layoutManager = GridLayoutManager(requireContext(), 2)
        lessonAdapter = LessonAdapter(requireContext(), this)
        rvLesson.adapter = lessonAdapter
    }

    private fun initTopActionBar() {
        // Both the toolbar's navigation icon and the custom action-bar back button below hand
        // control to the activity's back handling.
        toolbarLesson.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireActivity().onBackPressed()
            }
        })
        // With no activity attached, the safe calls skip every action-bar step.
        val activity = activity as AppCompatActivity?
        val actionBar = activity?.supportActionBar
        // Assigning displayOptions replaces the whole set of flags, so only the custom view stays
        // enabled.
        actionBar?.displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
        actionBar?.setDisplayShowCustomEnabled(true)
        actionBar?.setCustomView(R.layout.lesson_top_action_bar)
        val view = actionBar?.customView
        val back = view?.findViewById<ImageButton>(R.id.back)
        back?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireActivity().onBackPressed()
            }
        })
    }

    private fun initExoPlayer() {
        // reads from the download cache, falls back to the network without writing to the cache
        val dataSourceFactory: DataSource.Factory = CacheDataSource.Factory()
            .setCache((requireContext().applicationContext as App).appContainer.downloadCache)
            .setUpstreamDataSourceFactory(DefaultHttpDataSourceFactory("test"))
            .setCacheWriteDataSinkFactory(null)
        exoPlayer = SimpleExoPlayer.Builder(requireContext()).build()
        // Wrapping the cache factory lets DefaultDataSourceFactory open local schemes such as file
        // or asset itself, and pass remote URLs to the cache-backed factory.
        this.dataSourceFactory = DefaultDataSourceFactory(requireContext(), dataSourceFactory)
        playerView.player = exoPlayer
        // Registering this fragment lets onPlaybackStateChanged drive the spinner and the control
        // visibility.
        exoPlayer.addListener(this)
        // Outlines the player as a rounded rectangle the size of the view, with the radius taken
        // from toPx(4f). clipToOutline below makes that outline clip the drawing.
        playerView.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                if (outline != null) {
                    outline.setRoundRect(
                        0,
                        0,
                        view?.width ?: 0,
                        view?.height ?: 0,
                        requireContext().toPx(4f).toFloat()
                    )
                }
            }
        }
        playerView.clipToOutline = true
    }

    /**
     * Makes the video fullscreen in place. It hides the toolbar and the system bars, and stretches
     * the player, the app bar and the player's parent to fill the screen with no margins.
     */
    private fun makeFullScreen() {
        fullscreen = true
        playerView.findViewById<ImageView>(R.id.exo_fullscreen_icon)
            .setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_fullscreen_exit
                )
            )
        toolbarLesson.visibility = View.GONE
        val decorView = requireActivity().window.decorView
        // Immersive sticky keeps the status and navigation bars hidden and shows them only briefly
        // after a swipe from the edge.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        val playerLandScapeParams = playerView.layoutParams as ConstraintLayout.LayoutParams
        playerLandScapeParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        playerLandScapeParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        playerLandScapeParams.setMargins(0, 0, 0, 0)
        playerView.layoutParams = playerLandScapeParams

        val appBarParams = appbarLesson.layoutParams as CoordinatorLayout.LayoutParams
        appBarParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        appBarParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        appbarLesson.layoutParams = appBarParams

        val videoParentLayoutParams = videoParent.layoutParams as AppBarLayout.LayoutParams
        videoParentLayoutParams.setMargins(0, 0, 0, 0)
        videoParent.layoutParams = videoParentLayoutParams

        // This changes the params object videoParent already holds, turning off scrolling for the
        // player's parent.
        videoParentLayoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
    }

    /**
     * Undoes makeFullScreen. It brings back the toolbar and system bars, the saved player height,
     * a wrap-content app bar and a scrolling parent, and it also locks the activity to portrait.
     */
    fun exitFullScreen() {
        fullscreen = false
        playerView.findViewById<ImageView>(R.id.exo_fullscreen_icon)
            .setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_full_screen
                )
            )
        toolbarLesson.visibility = View.VISIBLE
        val decorView = requireActivity().window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // params of player view on portrait mode
        val playerPortraitParams = playerView.layoutParams as ConstraintLayout.LayoutParams
        playerPortraitParams.height = playerHeight
        playerPortraitParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        playerPortraitParams.setMargins(
            requireContext().toPx(0f),
            requireContext().toPx(0f),
            requireContext().toPx(0f),
            requireContext().toPx(0f)
        )
        playerView.layoutParams = playerPortraitParams

        // params of the app bar on portrait mode
        val appBarParams = appbarLesson.layoutParams as CoordinatorLayout.LayoutParams
        appBarParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        appBarParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
        appbarLesson.layoutParams = appBarParams

        // margin of the player's parent when returning to portrait mode
        val parentParams = videoParent.layoutParams as AppBarLayout.LayoutParams
        parentParams.setMargins(
            requireContext().toPx(0f),
            requireContext().toPx(0f),
            requireContext().toPx(0f),
            requireContext().toPx(0f)
        )
        videoParent.layoutParams = parentParams

        // Scrolling is switched back on so the app bar can again scroll the player away.
        parentParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
    }

    /**
     * Replaces whatever the player had with a progressive source for the URL, read through the
     * cache-backed factory. It then seeks to the saved position: if the fullscreen icon was tapped
     * at 42000 ms, a lesson tapped later also starts at 42 s.
     */
    private fun playVideo(url: String) {
        val videoSource: MediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
                Uri.parse(
                    url
                )
            )
        exoPlayer.prepare(videoSource)
        exoPlayer.playWhenReady = playWhenReady
        exoPlayer.seekTo(position)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnPlayVideo -> {
                playVideo(url ?: "")
            }
            R.id.exo_img_download -> {
                // Does nothing while no lesson URL is known.
                val uri = url?.let { Uri.parse(it) }
                if (uri != null) {
                    downloadMedia(uri)
                }
            }
            R.id.exo_fullscreen_icon -> {
                // Saved before toggling so the next playVideo call resumes from this position and
                // play state, since playVideo seeks to `position` and applies `playWhenReady`.
                position = exoPlayer.currentPosition
                playWhenReady = exoPlayer.playWhenReady
                if (fullscreen) exitFullScreen() else makeFullScreen()
            }
        }
    }

    /**
     * Only buffering and ready change the UI. Buffering shows the spinner; ready hides the spinner
     * and the play button and reveals the seek buttons. Other states leave the views as they are.
     */
    override fun onPlaybackStateChanged(state: Int) {
        super.onPlaybackStateChanged(state)
        when (state) {
            Player.STATE_BUFFERING -> {
                progressBar.visibility = View.VISIBLE
            }
            Player.STATE_READY -> {
                playerView.findViewById<ImageView>(R.id.btnRewind).visibility = View.VISIBLE
                playerView.findViewById<ImageView>(R.id.btnFastForward).visibility = View.VISIBLE
                progressBar.visibility = View.GONE
                btnPlayVideo.visibility = View.GONE
            }
        }
    }

    override fun onLessonClick(lesson: Lesson) {
        // Expands the app bar so the player is on screen again, and updates url so the download
        // button targets this lesson.
        appbarLesson.setExpanded(true)
        url = lesson.videoUrl
        playVideo(lesson.videoUrl)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stop and then release free the player's resources; exoPlayer must not be used after
        // this.
        exoPlayer.stop()
        exoPlayer.release()
    }


    /**
     * Builds a progressive download helper for the URI and prepares it. On success it queues a
     * request handled by the MyDownload service. If the fragment has no context, nothing is
     * prepared or queued.
     */
    private fun downloadMedia(uri: Uri) {
        val downloadHelper = context?.let { DownloadHelper.forProgressive(it, uri) }
        downloadHelper?.prepare(object : DownloadHelper.Callback {

            override fun onPrepared(helper: DownloadHelper) {
                val data = JSONObject()
                data.put("title", "Download like youtube")
                data.put("artist", "Jane Doe")

                // A random UUID as the id means each tap queues a new download, even for a URL
                // already downloaded. The JSON metadata goes along as UTF-8 bytes in the request's
                // data.
                val downloadRequest = helper.getDownloadRequest(
                    UUID.randomUUID().toString(),
                    Util.getUtf8Bytes(data.toString())
                )
                context?.let {
                    // Passing true asks DownloadService to start as a foreground service for this
                    // request.
                    DownloadService.sendAddDownload(
                        it,
                        MyDownload::class.java,
                        downloadRequest, /* foreground= */
                        true
                    )
                }
            }

            override fun onPrepareError(helper: DownloadHelper, e: IOException) {
                e.printStackTrace()
                Toast.makeText(context, e.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun isFullScreen(): Boolean {
        return fullscreen
    }

    companion object {
        @JvmStatic
        fun newInstance(chapterId: Int): LessonFragment {
            val fragment = LessonFragment()
            val args = Bundle()
            args.putInt(CHAPTER_ID, chapterId)
            fragment.arguments = args
            return fragment
        }
    }
}
