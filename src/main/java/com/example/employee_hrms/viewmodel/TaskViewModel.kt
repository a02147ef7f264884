package com.example.employee_hrms.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.employee_hrms.api.ApiService
import com.example.employee_hrms.api.RetrofitClient
import com.example.employee_hrms.models.Task
import com.example.employee_hrms.models.TaskStats
import com.example.employee_hrms.models.UpdateProgressRequest
import com.example.employee_hrms.models.UpdateStatusRequest
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The employee's tasks for TaskActivity, loaded a page at a time, with their counts.
 */
class TaskViewModel : ViewModel() {

    private lateinit var api: ApiService

    private val _tasks = MutableLiveData<List<Task>>()
    val tasks: LiveData<List<Task>> = _tasks

    private val _stats = MutableLiveData<TaskStats?>()
    val stats: LiveData<TaskStats?> = _stats

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    private val _successMessage = MutableLiveData<String?>()
    val successMessage: LiveData<String?> = _successMessage

    /** The status of the list shown; null shows every status. */
    private var currentStatus: String? = null
    private var currentPage = 0
    private var lastPage = 1

    fun init(context: Context) {
        api = RetrofitClient.getInstance(context.applicationContext)
    }

    /**
     * Loads page 1 of the given status, or with isPagination the next page, appended to the
     * list. Nothing is asked while a load runs or once the last page is in.
     */
    fun loadTasks(status: String? = null, isPagination: Boolean = false) {
        if (_isLoading.value == true) return
        if (isPagination && currentPage >= lastPage) return
        val page = if (isPagination) currentPage + 1 else 1
        currentStatus = status
        _isLoading.value = true

        viewModelScope.launch {
            try {
                val response = api.getMyTasks(status ?: "all", page, PAGE_SIZE)
                val body = response.body()
                if (response.isSuccessful && body != null && body.status) {
                    val loaded = body.data.orEmpty()
                    _tasks.value = if (isPagination) _tasks.value.orEmpty() + loaded else loaded
                    currentPage = body.meta?.currentPage ?: page
                    lastPage = body.meta?.lastPage ?: page
                    body.stats?.let { _stats.value = it }
                } else {
                    _error.value = body?.message ?: "Failed to load tasks"
                }
            } catch (e: Exception) {
                _error.value = "Error: ${e.message}"
            }
            _isLoading.value = false
        }
    }

    fun updateProgress(taskId: Int, progress: Int, remarks: String?, problem: String?) {
        api.updateTaskProgress(taskId, UpdateProgressRequest(progress, remarks, problem))
            .enqueue(reloadWhenAccepted { it.success to it.message })
    }

    fun updateStatus(taskId: Int, status: String, remarks: String?) {
        api.updateTaskStatus(taskId, UpdateStatusRequest(status, remarks))
            .enqueue(reloadWhenAccepted { it.success to it.message })
    }

    /**
     * Posts the server's message; after an accepted update the list and counts are loaded
     * again. outcome reads whether the reply accepted the update, and its message.
     */
    private fun <T> reloadWhenAccepted(outcome: (T) -> Pair<Boolean, String?>) = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val (accepted, message) = response.body()?.let(outcome) ?: (false to null)
            if (response.isSuccessful && accepted) {
                _successMessage.value = message
                loadTasks(currentStatus)
            } else {
                _error.value = message ?: "Update failed"
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            _error.value = "Error: ${t.message}"
        }
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
