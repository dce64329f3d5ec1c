package ir.solvevel.app.auth

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the saved session token, when there is one, as a Bearer Authorization header.
 */
class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
        AuthSessionManager().fetchToken()?.let { request.header("Authorization", "Bearer $it") }
        return chain.proceed(request.build())
    }
}
