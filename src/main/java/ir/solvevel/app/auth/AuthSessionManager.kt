/*
 * Wraps the private "session" SharedPreferences file. Each instance reads App.context when it is
 * built, so App.context must already be set. Every save uses apply, which writes to disk in the
 * background while later reads in the same process already see the new value.
 */
package ir.solvevel.app.auth

import android.content.Context

import ir.solvevel.app.App

/**
 * Keeps the logged-in learner's token, name and mobile in the app's SharedPreferences.
 */
class AuthSessionManager {
    private val preferences = App.context!!.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun saveToken(token: String) = preferences.edit().putString(TOKEN, token).apply()

    fun fetchToken(): String? = preferences.getString(TOKEN, null)

    fun saveAccount(name: String, mobile: String) =
        preferences.edit().putString(NAME, name).putString(MOBILE, mobile).apply()

    fun fetchName(): String? = preferences.getString(NAME, null)

    fun fetchMobile(): String? = preferences.getString(MOBILE, null)

    companion object {
        private const val TOKEN = "token"
        private const val NAME = "name"
        private const val MOBILE = "mobile"
    }
}
