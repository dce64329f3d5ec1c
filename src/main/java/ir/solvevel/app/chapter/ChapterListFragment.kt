/*
 * Shows the chapter list behind a toolbar and a navigation drawer. Once the view exists, it looks
 * up its views and sets up the action bar and drawer. It then starts an asynchronous chapters
 * request; the progress bar is hidden when the reply or failure arrives, and then either the list
 * or an error toast appears. Tapping a chapter opens LessonFragment with the chapter's id, and the
 * drawer's contactUs item opens ContactUsFragment. The back key closes an open drawer before
 * anything else handles it.
 */
package ir.solvevel.app.chapter

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import ir.solvevel.app.ContactUsFragment
import ir.solvevel.app.R
import ir.solvevel.app.auth.AuthSessionManager
import ir.solvevel.app.lesson.LessonFragment
import ir.solvevel.app.utils.BaseFragment
import ir.solvevel.app.utils.FragmentUtils
import ir.solvevel.app.utils.RetrofitService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChapterListFragment : BaseFragment(), ChapterListAdapter.ChapterEvents, NavigationView.OnNavigationItemSelectedListener {
	/**
	 * All five lateinit fields are assigned in onViewCreated. The drawer setup, the request
	 * callbacks and onBackPressed read them, so they must run after those assignments.
	 */
	private lateinit var recyclerView: RecyclerView
	private lateinit var progressBar: ProgressBar
	private lateinit var chapterListAdapter: ChapterListAdapter
	private lateinit var toolbar: Toolbar
	private lateinit var drawer: DrawerLayout

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_chapter_list, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		recyclerView = view.findViewById(R.id.recyclerView)
		progressBar = view.findViewById(R.id.progressBar)
		toolbar = view.findViewById(R.id.toolbar)
		drawer = view.findViewById(R.id.drawer_layout)

		// Called only after toolbar and drawer are assigned, because it reads both.
		initTopActionBarAndDrawerNavigation()

		RetrofitService.request().chapters().enqueue(object : Callback<ChapterListResponse> {
			override fun onResponse(call: Call<ChapterListResponse>, response: Response<ChapterListResponse>) {
				progressBar.visibility = View.GONE
				// A fragment that left its activity before the answer came has no context to show it in.
				if (context == null) return

				if (response != null && response.isSuccessful) {
					// The layout manager, adapter and visibility are set only on a successful
					// reply, so after an error the list keeps the state the layout gave it.
					recyclerView.layoutManager = LinearLayoutManager(requireContext())
					chapterListAdapter = ChapterListAdapter(response.body()!!.payload, this@ChapterListFragment)
					recyclerView.adapter = chapterListAdapter
					recyclerView.visibility = View.VISIBLE
				} else {
					Toast.makeText(requireContext(), "خطا در ارتباط با سرور", Toast.LENGTH_SHORT).show()
				}
			}

			override fun onFailure(call: Call<ChapterListResponse>, t: Throwable) {
				progressBar.visibility = View.GONE
				if (context == null) return
				Toast.makeText(requireContext(), "خطا در ارتباط با سرور", Toast.LENGTH_SHORT).show()
			}

		})
	}

	override fun onChapterClick(chapter: Chapter) {
		FragmentUtils.replace(
				requireFragmentManager(),
				LessonFragment.newInstance(chapter.id)
		)
	}

	private fun initTopActionBarAndDrawerNavigation() {
		(activity as AppCompatActivity?)?.setSupportActionBar(toolbar)

		val supportActionBar = (activity as AppCompatActivity?)?.supportActionBar
		// Setting displayOptions to DISPLAY_SHOW_CUSTOM alone clears every other display flag, so
		// only the custom top_action_bar view shows.
		supportActionBar?.displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
		supportActionBar?.setDisplayShowCustomEnabled(true)
		supportActionBar?.setCustomView(R.layout.top_action_bar);

		val topActionBar = supportActionBar?.customView

		// The safe calls mean a missing action bar or menu button leaves the drawer without this
		// opener, with no exception.
		topActionBar?.findViewById<ImageButton?>(R.id.menu)?.setOnClickListener { drawer.openDrawer(Gravity.START) }

		val toggle = ActionBarDrawerToggle(
				requireActivity(), drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
		)

		drawer.addDrawerListener(toggle)

		val navigationView = drawer.findViewById<NavigationView>(R.id.nav_view)
		navigationView.setNavigationItemSelectedListener(this)

		// The first header view is filled with the stored name and mobile number, read through a
		// new AuthSessionManager.
		val header = navigationView.getHeaderView(0)
		val sessionManager = AuthSessionManager()
		header.findViewById<TextView>(R.id.name).text = sessionManager.fetchName()
		header.findViewById<TextView>(R.id.mobile).text = sessionManager.fetchMobile()

	}

	override fun onNavigationItemSelected(item: MenuItem): Boolean {
		// Handle navigation view item clicks here.
		when (item.itemId) {
			R.id.contactUs -> {
				FragmentUtils.replace(
						requireFragmentManager(),
						ContactUsFragment()
				)
			}
		}

		// The drawer closes and true is returned for every item, including items the when does not
		// match, so each selection counts as handled.
		drawer.closeDrawer(Gravity.START)

		return true
	}

	/**
	 * An open drawer takes the back press first; otherwise the base class handles it. True is
	 * returned in both cases, whatever the base returns.
	 */
	override fun onBackPressed(): Boolean {
		if (drawer.isDrawerOpen(Gravity.START)) {
			drawer.closeDrawer(Gravity.START)
		} else {
			super.onBackPressed()
		}

		return true
	}
}
