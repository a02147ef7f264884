/*
 * Builds ApiService instances, creating a new Gson, OkHttpClient and Retrofit on each call with
 * nothing cached. getInstance adds AuthInterceptor and TokenAuthenticator, so requests carry the
 * token and a 401 leads to a refresh attempt. getRefreshInstance adds neither, so
 * TokenAuthenticator's refresh request cannot re-enter itself. The base URL is read on every
 * access and must end in "/" for Retrofit to accept it.
 */
package com.example.employee_hrms.api

import android.content.Context
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /** The system property hrms.base_url points the app at another server. */
    private val BASE_URL: String get() = System.getProperty("hrms.base_url", "https://hrms.example/api/")

    fun getInstance(context: Context): ApiService {
        val gson = GsonBuilder().setLenient().create()
        val client = OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(context))
            .authenticator(TokenAuthenticator(context))
            .build()
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(ApiService::class.java)
    }
    fun getRefreshInstance(): ApiService {
        val gson = GsonBuilder().setLenient().create()
        val client = OkHttpClient.Builder().build() // Plain client without interceptor (to avoid loop)
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(ApiService::class.java)
    }
}
