/*
 * Holds the attendance screen's state as LiveData for the activity to observe. loadAttendance
 * fetches one month through a suspending API call in viewModelScope. It then posts either the
 * month's data or an error text, and isLoading is true while the call runs.
 */
package com.example.employee_hrms.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.employee_hrms.api.RetrofitClient
import com.example.employee_hrms.models.AttendanceData
import com.example.employee_hrms.models.CalendarDay
import kotlinx.coroutines.launch

/**
 * Loads one month of attendance for AttendanceActivity.
 */
class AttendanceViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each state has a private mutable holder and a public read-only LiveData view, so only this
     * class sets values.
     */
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _attendanceData = MutableLiveData<AttendanceData?>()
    val attendanceData: LiveData<AttendanceData?> = _attendanceData

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    private val _selectedDayDetails = MutableLiveData<CalendarDay?>()
    val selectedDayDetails: LiveData<CalendarDay?> = _selectedDayDetails

    /**
     * month runs from 1 to 12.
     */
    fun loadAttendance(month: Int, year: Int) {
        // This is set before the launch so the indicator shows at once.
        _isLoading.value = true
        viewModelScope.launch {
            try {
                val response = RetrofitClient.getInstance(getApplication())
                    .getMonthlyAttendance(month, year)
                val body = response.body()
                // A reply with success false is handled like an HTTP error. attendanceData is not
                // cleared, so the last month loaded stays shown.
                if (response.isSuccessful && body != null && body.success) {
                    _attendanceData.value = body.data
                } else {
                    _error.value = "Failed to load attendance"
                }
            } catch (e: Exception) {
                // Exceptions thrown by the call become the error text instead of escaping the
                // coroutine.
                _error.value = "Error: ${e.message}"
            }
            // This sits after the try/catch, so loading ends after success, a refused reply and an
            // exception alike.
            _isLoading.value = false
        }
    }
}
