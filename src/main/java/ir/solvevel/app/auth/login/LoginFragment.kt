/*
 * Runs sign-in in two steps: the button posts the typed mobile and password, and a 2xx answer
 * stores the token. loadAccount then fetches the account, stores its name and mobile, and replaces
 * the screen according to the server's isPurchased flag. Every failed step, whether an HTTP error
 * or a network failure, goes through showError, which restores the button and spinner.
 */
package ir.solvevel.app.auth.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import ir.solvevel.app.AccountResponse
import ir.solvevel.app.R
import ir.solvevel.app.auth.AuthSessionManager
import ir.solvevel.app.auth.LoginRequest
import ir.solvevel.app.auth.LoginResponse
import ir.solvevel.app.chapter.ChapterListFragment
import ir.solvevel.app.purchase.PurchaseFragment
import ir.solvevel.app.utils.BaseFragment
import ir.solvevel.app.utils.FragmentUtils
import ir.solvevel.app.utils.RetrofitService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Logs in by mobile and password, keeps the session, then opens the chapters for a learner who
 * has purchased the course and the purchase screen for anyone else.
 */
class LoginFragment : BaseFragment() {
    /**
     * Both are lateinit, assigned in onViewCreated; showError reads them, so it must not run
     * before the view exists.
     */
    private lateinit var loginButton: Button
    private lateinit var progressBar: ProgressBar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mobile: EditText = view.findViewById(R.id.mobile)
        val password: EditText = view.findViewById(R.id.password)
        loginButton = view.findViewById(R.id.loginButton)
        progressBar = view.findViewById(R.id.progressBar)

        loginButton.setOnClickListener {
            hideKeyboard()
            // The button is hidden before the request is enqueued, so a second tap can't send
            // another login while this one is pending.
            loginButton.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            val body = LoginRequest(mobile.text.toString(), password.text.toString())
            RetrofitService.request().login(body).enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    if (response.isSuccessful) {
                        // A 2xx answer with a null body throws at !!. The token is stored before
                        // loadAccount, so the account request is sent only after it is saved.
                        AuthSessionManager().saveToken(response.body()!!.token)
                        loadAccount()
                    } else {
                        showError()
                    }
                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    showError()
                }
            })
        }
    }

    /**
     * Only the server's isPurchased opens the chapter list.
     */
    private fun loadAccount() {
        RetrofitService.request().account().enqueue(object : Callback<AccountResponse> {
            override fun onResponse(call: Call<AccountResponse>, response: Response<AccountResponse>) {
                // The answer can arrive after the learner has left this screen; without a context,
                // requireFragmentManager would throw, so the answer is dropped.
                if (context == null) return
                if (response.isSuccessful) {
                    // Only the first payload entry is read, and its name and mobile go into the
                    // session before the screen changes.
                    val account = response.body()!!.payload[0]
                    AuthSessionManager().saveAccount(account.name, account.mobile)
                    // This uses FragmentUtils' default arguments, not the addToBackStack = false
                    // that MainActivity passes. SignInTest shows that going back from the next
                    // screen returns here.
                    FragmentUtils.replace(
                        requireFragmentManager(),
                        if (account.isPurchased) ChapterListFragment() else PurchaseFragment()
                    )
                } else {
                    showError()
                }
            }

            override fun onFailure(call: Call<AccountResponse>, t: Throwable) {
                showError()
            }
        })
    }

    /**
     * Returns early when detached, leaving the button hidden. Otherwise it shows the toast and
     * swaps the spinner back for the button so the learner can retry.
     */
    private fun showError() {
        if (context == null) return
        Toast.makeText(requireContext(), "خطا در ارتباط با سرور", Toast.LENGTH_SHORT).show()
        loginButton.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
    }
}
