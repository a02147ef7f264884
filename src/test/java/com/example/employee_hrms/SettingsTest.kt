/*
 * Works the settings screen after signing in: the change-password dialog and its checks, and
 * signing out. Whether a password changed is checked by logging in straight through the API. That
 * proves the result on the server, not just on screen.
 */
package com.example.employee_hrms

import android.app.AlertDialog
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.example.employee_hrms.activities.LoginActivity
import com.example.employee_hrms.activities.SettingsActivity
import com.example.employee_hrms.api.RetrofitClient
import com.example.employee_hrms.models.LoginRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val server = startServer()

    @After
    fun stop() = server.stop()

    private fun openSettings(): SettingsActivity {
        signIn()
        return Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    private fun passwordDialog(settings: SettingsActivity): AlertDialog {
        settings.findViewById<LinearLayout>(R.id.btnChangePassword).performClick()
        // The click shows the dialog, so the latest dialog shown is this one.
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun AlertDialog.submit(current: String, new: String, confirm: String) {
        findViewById<EditText>(R.id.etCurrentPassword).setText(current)
        findViewById<EditText>(R.id.etNewPassword).setText(new)
        findViewById<EditText>(R.id.etConfirmPassword).setText(confirm)
        findViewById<Button>(R.id.btnSubmitPassword).performClick()
    }

    /**
     * Answers the login status from a fresh API call, separate from the screen.
     */
    private fun loginAccepted(password: String) =
        RetrofitClient.getInstance(RuntimeEnvironment.getApplication())
            .login(LoginRequest(EMAIL, password)).execute().body()!!.status

    @Test
    fun changedPasswordSignsInAndTheOldOneFails() {
        val settings = openSettings()
        passwordDialog(settings).submit(PASSWORD, "n3w-secret", "n3w-secret")
        // After a successful change the screen finishes itself, which is what the wait tracks.
        await { settings.isFinishing }

        assertEquals("Password updated successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        // The tokens are cleared, so the user has to sign in again with the new password.
        assertNull(TokenManager.getAccessToken(settings))
        assertFalse(loginAccepted(PASSWORD))
        assertTrue(loginAccepted("n3w-secret"))
    }

    @Test
    fun dialogChecksRunInOrderAndSendNothing() {
        val settings = openSettings()
        val dialog = passwordDialog(settings)
        val new = dialog.findViewById<EditText>(R.id.etNewPassword)
        val confirm = dialog.findViewById<EditText>(R.id.etConfirmPassword)

        // Each submit stops at the first failing check, in this order: current password, then new
        // password length, then match.
        dialog.submit("", "abcdef", "abcdef")
        assertEquals("Enter current password", dialog.findViewById<EditText>(R.id.etCurrentPassword).error)
        // " abcde " is 7 characters long but 5 after trimming, so the length is judged on the
        // trimmed text.
        dialog.submit(PASSWORD, " abcde ", " abcde ")
        assertEquals("Min 6 characters", new.error)
        dialog.submit(PASSWORD, "abcdef", "abcdeg")
        // The length error is cleared once the new password passes, leaving only the match error.
        assertNull(new.error)
        assertEquals("Password not match", confirm.error)

        assertTrue(dialog.findViewById<Button>(R.id.btnSubmitPassword).isEnabled)
        // The old password still signs in, so none of the refused submits reached the server.
        assertTrue(loginAccepted(PASSWORD))
    }

    @Test
    fun signOutClearsTokensAndOpensSignIn() {
        val settings = openSettings()
        settings.findViewById<Button>(R.id.btnLogout).performClick()

        // The tokens are gone as soon as the click returns, with no wait on any reply.
        assertNull(TokenManager.getAccessToken(settings))
        val login = shadowOf(settings).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
