/*
 * Posts the three typed fields as one RegisterRequest and, on any 2xx answer, replaces this screen
 * with the login screen; the JsonObject body is never read. An error status is sent on to
 * onFailure, so a single branch shows the toast and brings the button back. The button and spinner
 * are locals captured by the listener.
 */
package ir.solvevel.app.auth.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.gson.JsonObject

import ir.solvevel.app.R
import ir.solvevel.app.auth.RegisterRequest
import ir.solvevel.app.auth.login.LoginFragment
import ir.solvevel.app.utils.FragmentUtils
import ir.solvevel.app.utils.RetrofitService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers a learner by name, mobile and password, then sends them on to log in.
 */
class RegisterFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val name: EditText = view.findViewById(R.id.name)
        val mobile: EditText = view.findViewById(R.id.mobile)
        val password: EditText = view.findViewById(R.id.password)
        val registerButton: Button = view.findViewById(R.id.registerButton)
        val progressBar: ProgressBar = view.findViewById(R.id.progressBar)

        // Nothing is checked locally: blank fields are sent as typed, and only the server's answer
        // decides the outcome.
        registerButton.setOnClickListener {
            // Hiding the button blocks a second submit while the request is pending. onFailure is
            // the only place that shows it again, because success leaves the screen.
            registerButton.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            val body = RegisterRequest(
                name.text.toString(),
                mobile.text.toString(),
                password.text.toString()
            )
            RetrofitService.request().register(body).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    // A late answer can find the fragment detached, where requireFragmentManager
                    // would throw, so it is ignored.
                    if (context == null) return
                    if (response.isSuccessful) {
                        FragmentUtils.replace(requireFragmentManager(), LoginFragment())
                    } else {
                        // For example, the conflict answer that SignInTest causes by registering
                        // one mobile twice lands here, and the learner stays on this screen.
                        onFailure(call, Exception("HTTP " + response.code()))
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    if (context == null) return
                    Toast.makeText(requireContext(), "خطا در ارتباط با سرور", Toast.LENGTH_SHORT)
                        .show()
                    registerButton.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                }
            })
        }
    }
}
