/*
 * Declares the server's HTTP endpoints as a Retrofit interface. Each method returns an unexecuted
 * Call that the caller must execute or enqueue, and its response body is parsed into the declared
 * type.
 */
package ir.solvevel.app.utils

import ir.solvevel.app.AccountResponse
import ir.solvevel.app.ContactResponse
import ir.solvevel.app.IntroResponse
import ir.solvevel.app.PaymentResponse
import ir.solvevel.app.TimeResponse
import ir.solvevel.app.auth.LoginRequest
import ir.solvevel.app.auth.LoginResponse
import ir.solvevel.app.auth.RegisterRequest
import ir.solvevel.app.chapter.ChapterListResponse
import ir.solvevel.app.lesson.ChapterResponse

import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface ApiService {

    /**
     * Each path starts with a slash, so Retrofit resolves it against the host root and drops any
     * path segment in the base URL.
     */
    @GET("/api/account")
    fun account(): Call<AccountResponse>

    /**
     * The id argument fills the {id} placeholder, so chapter(3) requests /api/chapters/3.
     */
    @GET("/api/chapters/{id}")
    fun chapter(
        @Path("id") id: Int,
    ): Call<ChapterResponse>

    @GET("/api/chapters")
    fun chapters(): Call<ChapterListResponse>

    @GET("/api/contact-us")
    fun contactUs(): Call<ContactResponse>

    @GET("/api/time")
    fun currentTime(): Call<TimeResponse>

    @GET("/api/intro")
    fun intro(): Call<IntroResponse>

    @POST("/api/login")
    fun login(@Body body: LoginRequest): Call<LoginResponse>

    @GET("/api/payment")
    fun payment(): Call<PaymentResponse>

    /**
     * Unlike login, the reply is kept as a raw JsonObject, not a typed response class.
     */
    @POST("/api/register")
    fun register(@Body body: RegisterRequest): Call<JsonObject>

}
