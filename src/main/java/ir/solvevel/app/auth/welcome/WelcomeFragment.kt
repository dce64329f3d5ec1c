/*
 * Shows the welcome layout and routes the user to registration or login. Once the view exists,
 * each of the two buttons gets a click listener. The listener passes a newly built fragment and
 * the fragment manager to FragmentUtils.replace.
 */
package ir.solvevel.app.auth.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import ir.solvevel.app.R
import ir.solvevel.app.auth.login.LoginFragment
import ir.solvevel.app.auth.register.RegisterFragment
import ir.solvevel.app.utils.FragmentUtils

class WelcomeFragment : Fragment() {

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_welcome, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Each tap builds a fresh RegisterFragment, so a repeated tap never reuses an earlier
		// instance.
		view.findViewById<Button>(R.id.registerButton).setOnClickListener {
			FragmentUtils.replace(
					requireFragmentManager(),
					RegisterFragment()
			)
		}

		view.findViewById<Button>(R.id.loginButton).setOnClickListener {
			FragmentUtils.replace(
					requireFragmentManager(),
					LoginFragment()
			)
		}
	}

}
