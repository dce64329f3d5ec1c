/*
 * Shows an intro video with a description and a purchase button, then sends the user to a payment
 * page. After the view is built, an intro request fills the player and the text. The button's
 * final listener hides the content, requests a payment link and opens it with an ACTION_VIEW
 * intent, and restores the content on any error. Every callback returns early once the fragment
 * has lost its context, and onStop stops the player created in onViewCreated.
 */
package ir.solvevel.app.purchase

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView

import ir.solvevel.app.IntroResponse
import ir.solvevel.app.PaymentResponse
import ir.solvevel.app.R
import ir.solvevel.app.chapter.ChapterListFragment
import ir.solvevel.app.utils.FragmentUtils
import ir.solvevel.app.utils.RetrofitService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PurchaseFragment : Fragment() {
    private lateinit var playerView: StyledPlayerView
    private lateinit var player: SimpleExoPlayer

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_purchase, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val purchaseButton: Button = view.findViewById(R.id.purchaseButton)
        purchaseButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                var fragmentManager: FragmentManager = requireFragmentManager()
                FragmentUtils.replace(fragmentManager, ChapterListFragment())
            }

        })
        val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
        val description: TextView = view.findViewById(R.id.description)
        playerView = view.findViewById(R.id.playerView)
        // The player is built here, so it exists only after onViewCreated has run.
        player = SimpleExoPlayer.Builder(requireContext()).build()
        playerView.player = player
        // Only one media item is ever set, so the next, previous, fast-forward and rewind controls
        // are hidden.
        playerView.setShowNextButton(false)
        playerView.setShowPreviousButton(false)
        playerView.setShowFastForwardButton(false)
        playerView.setShowRewindButton(false)
        RetrofitService.request().intro().enqueue(object : Callback<IntroResponse> {
            override fun onResponse(
                call: Call<IntroResponse>,
                response: Response<IntroResponse>
            ) {
                // Retrofit may deliver the result after the fragment has detached, and without
                // this check requireContext below would throw IllegalStateException.
                if (context == null) return
                // isSuccessful accepts any 2xx code, but the extra check narrows this to exactly
                // 200, so a 204 reply goes to the error toast.
                if (response.isSuccessful && response.code() == 200) {
                    // Uses only the first payload entry; a null body or an empty payload throws
                    // here instead of reaching the error branch.
                    val mediaItem =
                        MediaItem.fromUri(Uri.parse(response.body()!!.payload[0].videoUrl))
                    player.setMediaItem(mediaItem)
                    // prepare loads the clip without starting it, so playback waits for the user
                    // to press play.
                    player.prepare()
                    description.text = response.body()!!.payload[0].text
                    // The content and the button appear, and the spinner hides, only after the
                    // clip and the text are set.
                    playerView.visibility = View.VISIBLE
                    purchaseButton.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                } else {
                    Toast.makeText(
                        requireContext(),
                        "خطا در ارتباط با سرور",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }

            }

            override fun onFailure(call: Call<IntroResponse>, t: Throwable) {
                if (context == null) return
                Toast.makeText(
                    requireContext(),
                    "خطا در ارتباط با سرور",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        })

        // Replaces the listener above: the button starts the payment flow
        purchaseButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Hides the content and shows the spinner while the payment request is running;
                // the hidden button also can't be clicked again.
                description.visibility = View.GONE
                playerView.visibility = View.GONE
                purchaseButton.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
                RetrofitService.request().payment().enqueue(object : Callback<PaymentResponse> {
                    override fun onResponse(
                        call: Call<PaymentResponse>,
                        response: Response<PaymentResponse>
                    ) {
                        if (context == null) return
                        if (response.isSuccessful && response.code() == 200) {
                            // Opens the payment URL in whichever app handles ACTION_VIEW; on this
                            // path the content stays hidden and the spinner keeps showing.
                            val i = Intent(Intent.ACTION_VIEW)
                            i.data = Uri.parse(response.body()!!.payload[0].paymentUrl)
                            startActivity(i)
                        } else {
                            Toast.makeText(
                                requireContext(),
                                "خطا در ارتباط با سرور",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                            // Restores the intro layout so the user can try the purchase again.
                            description.visibility = View.VISIBLE
                            playerView.visibility = View.VISIBLE
                            purchaseButton.visibility = View.VISIBLE
                            progressBar.visibility = View.GONE
                        }
                    }

                    override fun onFailure(call: Call<PaymentResponse>, t: Throwable) {
                        if (context == null) return
                        Toast.makeText(
                            requireContext(),
                            "خطا در ارتباط با سرور",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        // Same restore as the non-200 branch, for network or processing failures.
                        description.visibility = View.VISIBLE
                        playerView.visibility = View.VISIBLE
                        purchaseButton.visibility = View.VISIBLE
                        progressBar.visibility = View.GONE
                    }

                })
            }

        })

    }

    override fun onStop() {
        super.onStop()
        // Stops playback when the fragment stops; the player must already have been built in
        // onViewCreated.
        player.stop()
    }


}
