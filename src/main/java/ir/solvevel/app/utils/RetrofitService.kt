/*
 * Builds the ApiService used for network calls. It is a Retrofit instance whose OkHttp client runs
 * AuthInterceptor on each request and whose Gson converter parses response bodies leniently.
 */
package ir.solvevel.app.utils

import com.google.gson.GsonBuilder

import ir.solvevel.app.auth.AuthInterceptor

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitService {

    private fun retrofit(): Retrofit {
        // Lenient mode accepts malformed JSON, such as unquoted names, instead of failing the
        // call.
        val gson = GsonBuilder().setLenient().create()
        // The system property api.base.url points the app at another server, such as a local one.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url", "https://learning-app.example/"))
            .client(client())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    private fun client(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor())
            .build()
    }

    private fun <T> buildService(service: Class<T>): T {
        return retrofit().create(service)
    }

    /**
     * Each call builds a new Gson, OkHttpClient and Retrofit, so callers that keep the returned
     * service avoid repeating that work.
     */
    fun request(): ApiService = buildService(ApiService::class.java)
}
