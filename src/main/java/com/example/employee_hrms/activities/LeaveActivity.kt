/*
 * Runs the leave screen: it submits leave applications and shows the paid-leave balance along with
 * a modal log of balance adjustments. onCreate binds the views, fills both spinners, wires the
 * date pickers and validates and posts an ApplyLeaveRequest through RetrofitClient. When that
 * request returns a true status, onCreate's callback clears the form and calls
 * fetchPaidLeaveBalance. The single getLeaveBalance endpoint feeds two places:
 * fetchPaidLeaveBalance reads summary.current_balance for the label, and fetchPaidLeaveLogs reads
 * logs into the inner PaidLeaveLogsAdapter. Every request is enqueued asynchronously, and its
 * callback updates the views directly.
 */
package com.example.employee_hrms.activities

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.employee_hrms.R
import com.example.employee_hrms.api.RetrofitClient
import com.example.employee_hrms.models.ApplyLeaveRequest
import com.example.employee_hrms.models.CommonResponse
import com.example.employee_hrms.models.LeaveBalanceResponse
import com.example.employee_hrms.models.LeaveLog
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The views held as fields are the ones touched after onCreate returns, from network callbacks and
 * the modal's click handlers.
 */
class LeaveActivity : BaseActivity() {

    private lateinit var tvAvailableLeaves: TextView
    private lateinit var btnViewPaidLeaveLogs: Button
    private lateinit var modalPaidLeaveLogs: CardView
    private lateinit var btnCloseModal: Button
    private lateinit var rvPaidLeaveLogs: RecyclerView
    private lateinit var tvEmptyLogs: TextView
    private lateinit var progressLogs: ProgressBar
    /**
     * Created once in onCreate over an empty mutable list; fetchPaidLeaveLogs later replaces its
     * contents through updateLogs.
     */
    private lateinit var paidLeaveLogsAdapter: PaidLeaveLogsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leave)
        setupBottomNav()

        tvAvailableLeaves = findViewById(R.id.tvAvailableLeaves)
        btnViewPaidLeaveLogs = findViewById(R.id.btnViewPaidLeaveLogs)
        modalPaidLeaveLogs = findViewById(R.id.modalPaidLeaveLogs)
        btnCloseModal = findViewById(R.id.btnCloseModal)
        rvPaidLeaveLogs = findViewById(R.id.rvPaidLeaveLogs)
        tvEmptyLogs = findViewById(R.id.tvEmptyLogs)
        progressLogs = findViewById(R.id.progressLogs)

        // Setup RecyclerView
        paidLeaveLogsAdapter = PaidLeaveLogsAdapter(mutableListOf())
        rvPaidLeaveLogs.layoutManager = LinearLayoutManager(this)
        rvPaidLeaveLogs.adapter = paidLeaveLogsAdapter

        // Setup modal
        btnCloseModal.setOnClickListener { modalPaidLeaveLogs.visibility = View.GONE }
        // Tapping the card itself also hides the modal, so either the close button or the card
        // dismisses it.
        modalPaidLeaveLogs.setOnClickListener { modalPaidLeaveLogs.visibility = View.GONE }
        btnViewPaidLeaveLogs.setOnClickListener { fetchPaidLeaveLogs() }

        val spinnerLeaveType = findViewById<Spinner>(R.id.spinnerLeaveType)
        val etFromDate = findViewById<EditText>(R.id.etFromDate)
        val etToDate = findViewById<EditText>(R.id.etToDate)
        val etReason = findViewById<EditText>(R.id.etReason)
        val btnApply = findViewById<Button>(R.id.btnApplyLeave)
        val btnHistory = findViewById<Button>(R.id.btnLeaveHistory)

        btnHistory.setOnClickListener {
            startActivity(Intent(this, LeaveHistoryActivity::class.java))
        }

        // Populate Spinner Dynamically
        val types = listOf("Select Leave Type", "Leave Without Pay", "Paid Leave")
        // Index 0 is a placeholder that the apply handler rejects by matching its exact text; the
        // other labels are sent to the server unchanged, for example "Paid Leave".
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, types)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerLeaveType.adapter = adapter


        // Populate Leave Duration Spinner
        val spinnerLeaveDuration = findViewById<Spinner>(R.id.spinnerLeaveDuration)
        // These display labels are translated to API values inside the apply handler, so renaming
        // one here also needs the matching when branch changed.
        val durationOptions = listOf("Full Day", "First Half", "Second Half")
        val durationAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, durationOptions)
        durationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerLeaveDuration.adapter = durationAdapter

        // Date Pickers
        etFromDate.setOnClickListener { showDatePicker(etFromDate) }
        etToDate.setOnClickListener { showDatePicker(etToDate) }

        btnApply.setOnClickListener {
            val type = spinnerLeaveType.selectedItem.toString()
            val from = etFromDate.text.toString().trim()
            val to = etToDate.text.toString().trim()
            val reason = etReason.text.toString().trim()

            val selectedDuration = spinnerLeaveDuration.selectedItem.toString()
            // Any label that does not match, including "Full Day", falls back to "full_day";
            // "First Half" becomes "first_half".
            val dayType = when (selectedDuration) {
                "First Half" -> "first_half"
                "Second Half" -> "second_half"
                else -> "full_day"
            }

            // Checks run in order (type, from date, to date, reason) and the first failure stops
            // the submission; the dates are only checked for being non-empty.
            if (type == "Select Leave Type") {
                Toast.makeText(this, "Select leave type", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (from.isEmpty()) { etFromDate.error = "Select from date"; return@setOnClickListener }
            if (to.isEmpty()) { etToDate.error = "Select to date"; return@setOnClickListener }
            if (reason.isEmpty()) { etReason.error = "Enter reason"; return@setOnClickListener }

            // The button stays disabled while the request is in flight to block repeat taps, and
            // both onResponse and onFailure turn it back on.
            btnApply.isEnabled = false
            btnApply.text = "Submitting..."

            // The from and to strings arrive in the dd-MM-yyyy form that showDatePicker writes.
            RetrofitClient.getInstance(this).applyLeave(ApplyLeaveRequest(type, from, to, reason, dayType))
                .enqueue(object : Callback<CommonResponse> {
                    override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                        btnApply.isEnabled = true
                        btnApply.text = "Apply Leave"

                        // Any 2xx response with a body shows the server's message, even when
                        // status is false; only a true status resets the fields and refreshes the
                        // balance, and the duration spinner keeps its current choice.
                        if (response.isSuccessful && response.body() != null) {
                            val body = response.body()!!
                            Toast.makeText(this@LeaveActivity, body.message, Toast.LENGTH_SHORT).show()
                            if (body.status) {
                                etFromDate.setText("")
                                etToDate.setText("")
                                etReason.setText("")
                                spinnerLeaveType.setSelection(0)
                                // Refresh leave balance after application
                                fetchPaidLeaveBalance()
                            }
                        } else {
                            // For a non-2xx reply, the error body is parsed as a CommonResponse to
                            // show its message; any exception while reading or parsing it, such as
                            // a null or non-JSON body, falls back to "Server error".
                            try {
                                val errorBody = response.errorBody()?.string()
                                val errorJson = Gson().fromJson(errorBody, CommonResponse::class.java)
                                Toast.makeText(this@LeaveActivity, errorJson.message ?: "Something went wrong", Toast.LENGTH_LONG).show()
                            } catch (e: Exception) {
                                Toast.makeText(this@LeaveActivity, "Server error", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    // Reached on transport failures such as no connection, when no HTTP response
                    // arrived at all.
                    override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                        btnApply.isEnabled = true
                        btnApply.text = "Apply Leave"
                        Toast.makeText(this@LeaveActivity, "Error: ${t.message}", Toast.LENGTH_LONG).show()
                    }
                })
        }

        // Fetch user's paid leave balance
        fetchPaidLeaveBalance()
    }

    /**
     * Example: current_balance "12.5" shows "12.5 Days", and a value that does not parse shows
     * "0.0 Days". A false status or an HTTP error leaves the label unchanged. String.format uses
     * the default locale, so the decimal separator can be a comma.
     */
    fun fetchPaidLeaveBalance() {
        RetrofitClient.getInstance(this).getLeaveBalance()
            .enqueue(object : Callback<LeaveBalanceResponse> {
                override fun onResponse(call: Call<LeaveBalanceResponse>, response: Response<LeaveBalanceResponse>) {
                    if (response.isSuccessful && response.body() != null) {
                        val leaveBalance = response.body()!!
                        if (leaveBalance.status) {
                            val balance = leaveBalance.summary.current_balance.toDoubleOrNull() ?: 0.0
                            tvAvailableLeaves.text = String.format("%.1f Days", balance)
                        }
                    }
                }

                override fun onFailure(call: Call<LeaveBalanceResponse>, t: Throwable) {
                    // Don't show error for balance fetch failure
                }
            })
    }

    /**
     * Opens the modal with only the progress bar visible; every callback path hides the progress
     * bar and shows exactly one of the list or the message text.
     */
    private fun fetchPaidLeaveLogs() {
        modalPaidLeaveLogs.visibility = View.VISIBLE
        progressLogs.visibility = View.VISIBLE
        rvPaidLeaveLogs.visibility = View.GONE
        tvEmptyLogs.visibility = View.GONE

        RetrofitClient.getInstance(this).getLeaveBalance()
            .enqueue(object : Callback<LeaveBalanceResponse> {
                override fun onResponse(call: Call<LeaveBalanceResponse>, response: Response<LeaveBalanceResponse>) {
                    progressLogs.visibility = View.GONE

                    if (response.isSuccessful && response.body() != null) {
                        val leaveBalance = response.body()!!
                        // A false status and an empty log list both lead to the same "no logs"
                        // message.
                        if (leaveBalance.status && leaveBalance.logs.isNotEmpty()) {
                            paidLeaveLogsAdapter.updateLogs(leaveBalance.logs)
                            rvPaidLeaveLogs.visibility = View.VISIBLE
                            tvEmptyLogs.visibility = View.GONE
                        } else {
                            rvPaidLeaveLogs.visibility = View.GONE
                            tvEmptyLogs.visibility = View.VISIBLE
                            tvEmptyLogs.text = "No paid leave logs available"
                        }
                    } else {
                        rvPaidLeaveLogs.visibility = View.GONE
                        tvEmptyLogs.visibility = View.VISIBLE
                        tvEmptyLogs.text = "Failed to load logs"
                    }
                }

                override fun onFailure(call: Call<LeaveBalanceResponse>, t: Throwable) {
                    progressLogs.visibility = View.GONE
                    rvPaidLeaveLogs.visibility = View.GONE
                    tvEmptyLogs.visibility = View.VISIBLE
                    tvEmptyLogs.text = "Error: ${t.message}"
                }
            })
    }

    /**
     * An inner class, so it keeps a reference to the activity; it owns logsList and changes it
     * only through updateLogs.
     */
    inner class PaidLeaveLogsAdapter(private val logsList: MutableList<LeaveLog>) : RecyclerView.Adapter<PaidLeaveLogsAdapter.ViewHolder>() {

        fun updateLogs(newLogs: List<LeaveLog>) {
            logsList.clear()
            logsList.addAll(newLogs)
            // The whole list is replaced, so every row is rebound rather than animated
            // individually.
            notifyDataSetChanged()
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvType: TextView = itemView.findViewById(R.id.tvLogType)
            val tvAmount: TextView = itemView.findViewById(R.id.tvLogAmount)
            val tvBalanceChange: TextView = itemView.findViewById(R.id.tvBalanceChange)
            val tvReason: TextView = itemView.findViewById(R.id.tvLogReason)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_paid_leave_log, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val log = logsList[position]

            // Only a type equal to "credit" in any letter case counts as a credit; "debit" or any
            // other value is shown as Debited in red with a minus sign.
            val isCredit = log.type.equals("credit", ignoreCase = true)
            holder.tvType.text = if (isCredit) "Credited" else "Debited"
            holder.tvType.setTextColor(Color.parseColor(if (isCredit) "#4CAF50" else "#F44336"))

            val sign = if (isCredit) "+" else "-"
            // Example: a credit with amount 1.5 reads "+1.5"; the sign comes from the type, not
            // from the amount.
            holder.tvAmount.text = "$sign${log.amount}"

            // Reads as balance_before, an arrow, balance_after, a bullet, then the date produced
            // by formatDate.
            holder.tvBalanceChange.text = "${log.balance_before} \u2192 ${log.balance_after} \u2022 ${formatDate(log.created_at)}"

            // Both null and empty reasons show "No reason"; adjusted_by_name is appended after a
            // bullet.
            val reason = if (log.reason.isNullOrEmpty()) "No reason" else log.reason
            holder.tvReason.text = "$reason \u2022 ${log.adjusted_by_name}"
        }

        override fun getItemCount() = logsList.size

        /**
         * Expects a timestamp with milliseconds and a trailing Z. The Z is quoted, so it is
         * matched as a literal letter and the time is read in the device's default zone rather
         * than UTC. Input that fails to parse is returned unchanged, and a null parse result
         * formats the current date.
         */
        private fun formatDate(dateString: String): String {
            return try {
                val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                val outputFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                val date = inputFormat.parse(dateString)
                outputFormat.format(date ?: Date())
            } catch (e: Exception) {
                dateString
            }
        }
    }

    /**
     * The dialog opens on today's date, and the picked date overwrites whatever text the field
     * already holds.
     */
    private fun showDatePicker(editText: EditText) {
        val calendar = Calendar.getInstance()

        val datePickerDialog = DatePickerDialog(
            this,
            { _, year, month, dayOfMonth ->
                val selectedDate = Calendar.getInstance()
                // The picker's month is zero-based, which is the same convention Calendar.set
                // uses, so it passes straight through.
                selectedDate.set(year, month, dayOfMonth)
                // Locale.US keeps the digits ASCII whatever the device language, so the server
                // always receives the dd-MM-yyyy form.
                val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.US)
                editText.setText(sdf.format(selectedDate.time))
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )

        datePickerDialog.datePicker.minDate = System.currentTimeMillis() // prevent past dates
        datePickerDialog.show()
    }
}
