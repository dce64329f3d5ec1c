/*
 * Fetches the course contact details once the view exists and fills the phone, email and mobile
 * views from the first payload entry. The spinner is hidden on every outcome. The callback keeps
 * the views found in onViewCreated, and an error status is passed on to onFailure, so a single
 * branch shows the server-error toast.
 */
package ir.solvevel.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import ir.solvevel.app.utils.RetrofitService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows the phone, email and mobile that the server gives for contacting the course.
 */
class ContactUsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contact_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
        val phone: TextView = view.findViewById(R.id.phone)
        val email: TextView = view.findViewById(R.id.email)
        val mobile: TextView = view.findViewById(R.id.mobile)

        RetrofitService.request().contactUs().enqueue(object : Callback<ContactResponse> {
            override fun onResponse(call: Call<ContactResponse>, response: Response<ContactResponse>) {
                progressBar.visibility = View.GONE
                if (response.isSuccessful) {
                    // An empty payload throws IndexOutOfBoundsException here and a null body
                    // throws NullPointerException; neither case reaches onFailure.
                    val contact = response.body()!!.payload[0]
                    phone.text = contact.phone
                    email.text = contact.email
                    mobile.text = contact.mobile
                } else {
                    onFailure(call, Exception("HTTP " + response.code()))
                }
            }

            override fun onFailure(call: Call<ContactResponse>, t: Throwable) {
                progressBar.visibility = View.GONE
                // Also reached from onResponse on an error status. Once the fragment is detached,
                // context is null, so only the toast is skipped and the spinner is still hidden.
                if (context == null) return
                Toast.makeText(requireContext(), "خطا در ارتباط با سرور", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
