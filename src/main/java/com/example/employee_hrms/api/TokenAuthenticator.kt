package com.example.employee_hrms.api

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.example.employee_hrms.TokenManager
import com.example.employee_hrms.activities.LoginActivity
import com.example.employee_hrms.models.LoginResponse
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * OkHttp calls authenticate on a 401. Returning a request retries it. Returning null stops, and
 * the 401 reaches the caller.
 */
class TokenAuthenticator(private val context: Context) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {

        // Give up if the request was already retried once
        if (responseCount(response) >= 2) {
            logoutUser(context)
            return null
        }

        val oldToken = TokenManager.getAccessToken(context)

        if (oldToken.isNullOrEmpty()) {
            logoutUser(context)
            return null
        }

        // refresh call
        val newToken = refreshAccessToken(oldToken)

        if (newToken != null) {

            TokenManager.saveTokens(context, newToken, newToken)

            // header() replaces the old Authorization value rather than adding a second one.
            return response.request.newBuilder()
                .header("Authorization", "Bearer $newToken")
                .build()

        } else {

            logoutUser(context)
            return null
        }
    }

    // Uses a separate retrofit instance so the refresh call does not loop through this authenticator
    private fun refreshAccessToken(oldToken: String): String? {
        return try {
            val api = RetrofitClient.getRefreshInstance()

            val call = api.refreshToken("Bearer $oldToken")
            // This call is synchronous and blocks the thread OkHttp is authenticating on until the
            // refresh finishes.
            val refreshResponse = call.execute()

            if (refreshResponse.isSuccessful && refreshResponse.body() != null) {
                refreshResponse.body()?.access_token
            } else {
                null
            }

        } catch (e: Exception) {
            // Any network or parsing failure counts as a failed refresh, which then logs the user
            // out.
            null
        }
    }

    // logout with clear + redirect
    private fun logoutUser(context: Context) {
        // prevent multiple trigger
        // The flag lives in the companion object and is set atomically, so 401s on several calls
        // at once trigger only one clear and redirect.
        if (!isLoggingOut.compareAndSet(false, true)) return

        TokenManager.clear(context)

        // NEW_TASK is needed when context is not an Activity. CLEAR_TASK removes the back stack so
        // Back does not return to signed-in screens.
        Handler(Looper.getMainLooper()).post {
            val intent = Intent(context, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)

            // reset flag after a short delay
            Handler().postDelayed({
                // After one second, another logout can run again.
                isLoggingOut.set(false)
            }, 1000)
        }
    }

    companion object {
        private val isLoggingOut = AtomicBoolean(false)
    }

    /**
     * Returns 1 for the first 401 and 2 when the retried request also got a 401.
     */
    private fun responseCount(response: Response): Int {
        var count = 1
        var res: Response? = response.priorResponse
        while (res != null) {
            count++
            res = res.priorResponse
        }
        return count
    }
}
