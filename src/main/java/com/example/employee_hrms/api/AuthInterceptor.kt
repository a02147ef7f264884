/*
 * Adds "Bearer <token>" as the Authorization header, using TokenManager's stored access token, to
 * every request made through RetrofitClient.getInstance. When no token is stored, the request goes
 * out unchanged.
 */
package com.example.employee_hrms.api

import android.content.Context
import com.example.employee_hrms.TokenManager
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val token = TokenManager.getAccessToken(context)

        val requestBuilder = chain.request().newBuilder()

        if (!token.isNullOrEmpty()) {
            requestBuilder.addHeader("Authorization", "Bearer $token")
        }

        return chain.proceed(requestBuilder.build())
    }
}
