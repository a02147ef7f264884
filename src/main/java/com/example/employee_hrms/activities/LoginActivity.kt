/*
 * Sign-in screen. The button checks both fields, then sends them to the login endpoint with
 * Retrofit's enqueue, so the reply comes back in a callback. A reply whose status is true stores
 * the access and refresh tokens through TokenManager and replaces this screen with home. The
 * button is disabled and the progress bar shown until either callback runs, so the button can't be
 * tapped again while a call is in flight.
 */
package com.example.employee_hrms.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.employee_hrms.R
import com.example.employee_hrms.TokenManager
import com.example.employee_hrms.api.RetrofitClient
import com.example.employee_hrms.models.LoginRequest
import com.example.employee_hrms.models.LoginResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The launcher screen. A successful sign-in saves both tokens and opens home.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val etEmail = findViewById<EditText>(R.id.etEmail)
        val etPassword = findViewById<EditText>(R.id.etPassword)
        val btnLogin = findViewById<Button>(R.id.btnLogin)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)

        btnLogin.setOnClickListener {
            // Email is trimmed but the password is sent exactly as typed, so spaces in a password
            // count.
            val email = etEmail.text.toString().trim()
            val password = etPassword.text.toString()

            // The checks stop at the first empty field, so when both are empty only the email
            // shows an error.
            if (email.isEmpty()) {
                etEmail.error = "Enter email"
                return@setOnClickListener
            }
            if (password.isEmpty()) {
                etPassword.error = "Enter password"
                return@setOnClickListener
            }

            btnLogin.isEnabled = false
            progressBar.visibility = View.VISIBLE

            RetrofitClient.getInstance(this).login(LoginRequest(email, password))
                .enqueue(object : Callback<LoginResponse> {
                    override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                        btnLogin.isEnabled = true
                        progressBar.visibility = View.GONE

                        val body = response.body()
                        // A 2xx reply is not enough on its own: the body must parse and carry
                        // status true. An HTTP error leaves body null, so the toast falls back to
                        // "Login failed".
                        if (response.isSuccessful && body != null && body.status) {
                            TokenManager.saveTokens(this@LoginActivity, body.access_token, body.refresh_token)
                            startActivity(Intent(this@LoginActivity, DashboardActivity::class.java))
                            // finish takes the login screen off the back stack, so Back from home
                            // does not return here.
                            finish()
                        } else {
                            Toast.makeText(this@LoginActivity, body?.message ?: "Login failed", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                        btnLogin.isEnabled = true
                        progressBar.visibility = View.GONE
                        // onFailure is for calls that got no HTTP reply at all. HTTP error codes
                        // arrive in onResponse instead.
                        Toast.makeText(this@LoginActivity, "Error: ${t.message}", Toast.LENGTH_LONG).show()
                    }
                })
        }
    }
}
