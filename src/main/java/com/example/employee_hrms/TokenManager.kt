/*
 * Keeps the access and refresh tokens in one private SharedPreferences file named by PREF_NAME.
 * saveTokens and clear write asynchronously through apply. Both getters read the same keys and
 * return null when nothing was saved or after clear.
 */
package com.example.employee_hrms

import android.content.Context

object TokenManager {

    private const val PREF_NAME = "APP"
    private const val ACCESS_TOKEN = "ACCESS_TOKEN"
    private const val REFRESH_TOKEN = "REFRESH_TOKEN"

    fun saveTokens(context: Context, access: String, refresh: String) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(ACCESS_TOKEN, access)
            .putString(REFRESH_TOKEN, refresh)
            .apply()
    }

    fun getAccessToken(context: Context): String? {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getString(ACCESS_TOKEN, null)
    }

    fun getRefreshToken(context: Context): String? {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getString(REFRESH_TOKEN, null)
    }

    /**
     * Removes every key in this preferences file, not only the two tokens.
     */
    fun clear(context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply()
    }
}
