package com.example.employee_hrms

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.employee_hrms.api.RetrofitClient
import com.example.employee_hrms.models.LoginRequest
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.HrServer

const val EMAIL = "asha@example.com"
const val PASSWORD = "secret123"

/** Starts a fresh stand-in HR server on a free port and points the app at it and its storage. */
fun startServer(): HrServer {
    repliesOnMainThread()
    return HrServer().start().also {
        System.setProperty("hrms.base_url", it.baseUrl)
        System.setProperty("hrms.storage_url", it.storageUrl)
    }
}

/**
 * Retrofit picks the thread its callbacks run on from java.vm.name when it first loads: on the
 * device (Dalvik) that is the main thread. Robolectric's JVM is told so while Retrofit loads.
 */
private fun repliesOnMainThread() {
    val vm = System.getProperty("java.vm.name")
    System.setProperty("java.vm.name", "Dalvik")
    try {
        Class.forName("retrofit2.Platform")
    } finally {
        System.setProperty("java.vm.name", vm)
    }
}

/** Signs in through the app's API client and keeps the tokens, as LoginActivity does. */
fun signIn() {
    val context = RuntimeEnvironment.getApplication()
    val body = RetrofitClient.getInstance(context).login(LoginRequest(EMAIL, PASSWORD)).execute().body()!!
    TokenManager.saveTokens(context, body.access_token, body.refresh_token)
}

/** The list's row at that position, scrolled to and laid out. */
fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    await { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * Runs the main looper until the condition holds: replies arrive on OkHttp's threads and reach
 * the screens through the main looper.
 */
fun await(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
        Thread.sleep(10)
    }
}
