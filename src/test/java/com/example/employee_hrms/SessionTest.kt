/*
 * Exercises token handling through RetrofitClient in three cases: one expired token refreshed
 * before a retry, two threads meeting an expired token at once (three rounds over), and a refresh
 * the server refuses, which ends the session. A 200 reply to the harmless request shows the call
 * got past authentication.
 */
package com.example.employee_hrms

import android.content.Intent
import com.example.employee_hrms.activities.LoginActivity
import com.example.employee_hrms.api.RetrofitClient
import com.example.employee_hrms.models.ChangePasswordRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Stay signed in: AuthInterceptor sends the token, TokenAuthenticator refreshes it on a 401. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val server = startServer()
    private val context = RuntimeEnvironment.getApplication()
    // Any signed-in call will do: a wrong current password is refused without changing anything.
    private val harmless = ChangePasswordRequest("not-the-password", "abcdef", "abcdef")

    @After
    fun stop() {
        server.stop()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS) // lets the logout guard reset
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndTheCallRetried() {
        signIn()
        val old = TokenManager.getAccessToken(context)
        server.expireTokens()

        // The first attempt meets the expired token. The 200 carrying the server's message shows
        // the token was refreshed and the call sent again.
        val response = RetrofitClient.getInstance(context).updatePassword(harmless).execute()

        assertEquals(200, response.code())
        assertEquals("Current password is incorrect", response.body()!!.message)
        assertNotEquals(old, TokenManager.getAccessToken(context))
        // No sign-in screen was started, so the session was kept.
        assertNull(shadowOf(context).nextStartedActivity)
    }

    @Test
    fun twoCallsMeetingAnExpiredTokenTogetherBothSucceed() {
        signIn()
        val pool = Executors.newFixedThreadPool(2)
        repeat(3) {
            server.expireTokens()
            val api = RetrofitClient.getInstance(context)
            // invokeAll returns only when both calls have finished, and each must end in 200
            // rather than a 401 from competing refreshes.
            val codes = pool.invokeAll(List(2) { Callable { api.updatePassword(harmless).execute().code() } })
            assertEquals(listOf(200, 200), codes.map { it.get() })
        }
        pool.shutdown()
        // Runs whatever the calls posted to the main thread, so a late logout would show up in the
        // checks below.
        ShadowLooper.idleMainLooper()
        assertNotNull(TokenManager.getAccessToken(context))
        assertNull(shadowOf(context).nextStartedActivity)
    }

    @Test
    fun refusedRefreshClearsTokensAndOpensSignIn() {
        // A token this server never issued, as one from before a restart of the server.
        TokenManager.saveTokens(context, "never-issued", "never-issued")

        val response = RetrofitClient.getInstance(context).updatePassword(harmless).execute()
        // Lets work posted to the main thread run before the checks.
        ShadowLooper.idleMainLooper()

        // The failed refresh hands the 401 back to the caller instead of retrying again.
        assertEquals(401, response.code())
        assertNull(TokenManager.getAccessToken(context))
        val login = shadowOf(context).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Masks out the other flags and checks only that the task is cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
