/*
 * Shows a settings screen with two actions: logging out and changing the password. Logout calls
 * TokenManager.clear and then opens LoginActivity in a fresh task. Change password opens a dialog
 * and checks its three fields on the device. It then disables the submit button and sends a
 * ChangePasswordRequest through RetrofitClient. Both callbacks restore the button. Only a response
 * whose body has status true closes the dialog, clears the "APP" preferences and replaces this
 * screen with LoginActivity.
 */
package com.example.employee_hrms.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.example.employee_hrms.R
import com.example.employee_hrms.TokenManager
import com.example.employee_hrms.api.RetrofitClient
import com.example.employee_hrms.models.ChangePasswordRequest
import com.example.employee_hrms.models.CommonResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        val btnLogout      = findViewById<Button>(R.id.btnLogout)
        // The change-password entry is a LinearLayout row acting as the clickable, so it is looked
        // up as LinearLayout and not Button.
        val btnChangePass  = findViewById<LinearLayout>(R.id.btnChangePassword)

        btnChangePass.setOnClickListener { openChangePasswordDialog() }

        btnLogout.setOnClickListener {
            TokenManager.clear(this)
            startActivity(Intent(this, LoginActivity::class.java).apply {
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
                // Back cannot return here and no finish() call is needed.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
        }

        setupBottomNav()
    }

    /**
     * A new view and dialog are built on every call, so the fields always start empty and no
     * earlier error markers carry over.
     */
    private fun openChangePasswordDialog() {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_change_password, null)
        val etCurrent  = view.findViewById<EditText>(R.id.etCurrentPassword)
        val etNew      = view.findViewById<EditText>(R.id.etNewPassword)
        val etConfirm  = view.findViewById<EditText>(R.id.etConfirmPassword)
        val btnSubmit  = view.findViewById<Button>(R.id.btnSubmitPassword)

        val dialog = AlertDialog.Builder(this)
            .setView(view)
            .setCancelable(true)
            .create()
        dialog.show()

        // This is a plain Button inside the inflated view, not a dialog button, so a click never
        // dismisses the dialog by itself and the dialog stays open on validation errors.
        btnSubmit.setOnClickListener {
            val current  = etCurrent.text.toString().trim()
            val new      = etNew.text.toString().trim()
            val confirm  = etConfirm.text.toString().trim()

            // Clear previous errors
            etCurrent.error = null
            // Errors are cleared first so that only the field failing in this attempt shows a
            // marker.
            etNew.error     = null
            etConfirm.error = null

            // Checks run in order and stop at the first failure. For example, an empty current
            // password with new "abc" flags only the current field.
            if (current.isEmpty()) {
                etCurrent.error = "Enter current password"
                etCurrent.requestFocus(); return@setOnClickListener
            }
            // Length is measured after trimming, so "  abcde  " becomes 5 characters and is
            // rejected.
            if (new.length < 6) {
                etNew.error = "Min 6 characters"
                etNew.requestFocus(); return@setOnClickListener
            }
            // Both sides are trimmed before comparing, so "secret1 " matches "secret1".
            if (new != confirm) {
                etConfirm.error = "Password not match"
                etConfirm.requestFocus(); return@setOnClickListener
            }

            // Disable button while loading
            btnSubmit.isEnabled = false
            // Disabling blocks repeat submissions while the request is in flight.
            btnSubmit.text = "Updating..."

            val request = ChangePasswordRequest(
                current,
                new,
                confirm
            )

            // Retrofit on Android delivers these callbacks on the main thread, which is why they
            // touch views and the dialog directly.
            RetrofitClient.getInstance(this@SettingsActivity)
                .updatePassword(request)
                .enqueue(object : Callback<CommonResponse> {
                    override fun onResponse(
                        call: Call<CommonResponse>,
                        response: Response<CommonResponse>
                    ) {
                        // The button is restored before the response is examined, so it comes back
                        // on every outcome.
                        btnSubmit.isEnabled = true
                        btnSubmit.text = "Update Password"

                        if (response.isSuccessful && response.body() != null) {
                            val result = response.body()!!
                            // The server message is shown whether status is true or false. A false
                            // status leaves the dialog open for another try.
                            Toast.makeText(
                                this@SettingsActivity,
                                result.message,
                                Toast.LENGTH_SHORT
                            ).show()

                            if (result.status) {
                                dialog.dismiss()
                                // Unlike logout, this start carries no task flags, so finish()
                                // removes only this activity.
                                getSharedPreferences("APP", MODE_PRIVATE).edit().clear().apply()
                                startActivity(Intent(this@SettingsActivity, LoginActivity::class.java))
                                finish()
                            }
                        } else {
                            // Covers non-2xx codes and empty bodies. Any server message in an
                            // error body is not shown.
                            Toast.makeText(
                                this@SettingsActivity,
                                "Failed to update password",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    // Reached on network or conversion errors. A null t.message appears as "Error:
                    // null".
                    override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                        btnSubmit.isEnabled = true
                        btnSubmit.text = "Update Password"
                        Toast.makeText(
                            this@SettingsActivity,
                            "Error: ${t.message}",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                })
        }
    }
}
