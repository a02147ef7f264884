/*
 * Shows the signed-in employee's reimbursement history screen. onCreate binds every view and the
 * adapter, then loadData calls getReimbursementHistory with the fixed arguments 1, 10 and null on
 * an IO coroutine. It switches to the main thread to fill the summary totals, the list and the
 * empty state, or to show a toast on failure. The inner HistoryAdapter keeps the current rows and
 * binds each one with a formatted date, a status colour, an optional description and an optional
 * bill image. Tapping a row opens a dialog built by showDetails.
 */
package com.example.employee_hrms.activities

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.employee_hrms.R
import com.example.employee_hrms.api.RetrofitClient
import com.example.employee_hrms.models.Reimbursement
import com.example.employee_hrms.models.Summary
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReimbursementHistory : BaseActivity() {

    private val list = mutableListOf<Reimbursement>()
    /**
     * Created in initViews. The success branch of loadData's callback replaces its rows.
     */
    private lateinit var adapter: HistoryAdapter

    private lateinit var rvHistory: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyState: LinearLayout

    // Summary views
    private lateinit var totalAmount: TextView
    private lateinit var totalCount: TextView
    private lateinit var approvedCount: TextView
    private lateinit var approvedAmount: TextView
    private lateinit var pendingCount: TextView
    private lateinit var pendingAmount: TextView
    private lateinit var rejectedCount: TextView
    private lateinit var rejectedAmount: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reimbursement_history)

        setupBottomNav()

        // initViews must run first: loadData touches progressBar at once and uses the adapter and
        // summary views in its callback, and all of them are lateinit.
        initViews()
        loadData()
    }

    private fun initViews() {

        rvHistory = findViewById(R.id.rvHistory)
        progressBar = findViewById(R.id.progressBar)
        emptyState = findViewById(R.id.emptyState)

        totalAmount = findViewById(R.id.totalAmount)
        totalCount = findViewById(R.id.totalCount)
        approvedCount = findViewById(R.id.approvedCount)
        approvedAmount = findViewById(R.id.approvedAmount)
        pendingCount = findViewById(R.id.pendingCount)
        pendingAmount = findViewById(R.id.pendingAmount)
        rejectedCount = findViewById(R.id.rejectedCount)
        rejectedAmount = findViewById(R.id.rejectedAmount)

        adapter = HistoryAdapter()
        rvHistory.layoutManager = LinearLayoutManager(this)
        rvHistory.adapter = adapter
    }
    private fun loadData() {
        // The spinner is shown before the request starts. The success, error and exception paths
        // each hide it again.
        progressBar.visibility = View.VISIBLE

        // The network call runs off the main thread. lifecycleScope cancels this coroutine when
        // the activity is destroyed, so the callback is not run after that.
        lifecycleScope.launch(Dispatchers.IO)
        {
            try {
                val api = RetrofitClient.getInstance(this@ReimbursementHistory)
                val response = api.getReimbursementHistory(1, 10, null)

                // View changes must happen on the main thread, so the result handling switches
                // back here.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE

                    // A row list is shown only when the HTTP call succeeded and the body reports
                    // status true. A null body fails the safe call and goes to the else branch.
                    if (response.isSuccessful && response.body()?.status == true) {

                        // The condition above already required a non-null body, so the assertion
                        // holds here.
                        val data = response.body()!!.data

                        val list = data.reimbursements
                        val summary = data.summary

                        // Summary Update
                        updateSummary(summary)

                        // List Update
                        adapter.updateList(list)

                        // Empty State Toggle
                        emptyState.visibility =
                            if (list.isEmpty()) View.VISIBLE else View.GONE

                    } else {
                        // On an HTTP error the body is usually null, so the fixed text is shown.
                        // When a body exists but its status is false, the server's message is
                        // used.
                        val errorMsg = response.body()?.message ?: "API Error"
                        Toast.makeText(
                            this@ReimbursementHistory,
                            errorMsg,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

            } catch (e: Exception) {
                // Catches failures from the call and also any exception thrown inside the
                // main-thread block above. The spinner is hidden here too, so it never stays
                // visible after an error.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    Toast.makeText(
                        this@ReimbursementHistory,
                        e.message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun updateSummary(summary: Summary) {

        // toInt truncates the amount rather than rounding it. For example, 1499.75 is shown as
        // ₹1499. This applies to all four amounts.
        totalAmount.text = "₹${summary.total.amount.toInt()}"
        totalCount.text = "${summary.total.count} Requests"

        approvedCount.text = "${summary.approved.count}"
        approvedAmount.text = "₹${summary.approved.amount.toInt()}"

        pendingCount.text = "${summary.pending.count}"
        pendingAmount.text = "₹${summary.pending.amount.toInt()}"

        rejectedCount.text = "${summary.rejected.count}"
        rejectedAmount.text = "₹${summary.rejected.amount.toInt()}"
    }

    // ----------------------- 🔥 Details Dialog -------------------------
    private fun showDetails(item: Reimbursement) {

        // Uses the same date formatting as the list rows, so the dialog and the row show the same
        // text.
        val formattedDate = formatDate(item.expense_date)

        // trimIndent strips the shared leading spaces. Each nullable field falls back to "-", so
        // every label line is always present.
        val msg = """
            Amount: ₹${item.amount}
            Status: ${item.status}
            Date: $formattedDate
            Description: ${item.description ?: "-"}
            Remarks: ${item.admin_remarks ?: "-"}
            Rejected Reason: ${item.rejected_reason ?: "-"}
        """.trimIndent()

        // The positive button has a null listener, so pressing OK only dismisses the dialog.
        AlertDialog.Builder(this)
            .setTitle(item.title)
            .setMessage(msg)
            .setPositiveButton("OK", null)
            .show()
    }
    private fun formatDate(dateString: String): String {
        return try {
            // New formatter instances are made on each call, so callers share no formatter state.
            // The output month name follows the device locale.
            val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val outputFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

            // parse reads from the start of the text and may ignore trailing characters, so a
            // value that continues after the year-month-day part still parses. Text that does not
            // start in that form throws and is caught below.
            val date = inputFormat.parse(dateString)
            outputFormat.format(date!!)
        } catch (e: Exception) {
            // On any parse failure the raw string is shown unchanged.
            dateString
        }
    }

    /**
     * Declared inner so rows can call the activity's formatDate and showDetails.
     */
    inner class HistoryAdapter : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

        private var items = listOf<Reimbursement>()

        /**
         * Replaces the list reference and rebinds every visible row. No diffing is done, so the
         * whole list redraws on each update.
         */
        fun updateList(newItems: List<Reimbursement>) {
            items = newItems
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_reimbursement_history, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * The view lookups run once per inflated row and are reused each time the holder is
             * rebound.
             */
            private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
            private val tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
            private val tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
            private val tvDate: TextView = itemView.findViewById(R.id.tvDate)
            private val tvDescription: TextView = itemView.findViewById(R.id.tvDescription)
            private val ivBill: ImageView = itemView.findViewById(R.id.ivBillImage)

            fun bind(item: Reimbursement) {

                val formattedDate = formatDate(item.expense_date)

                tvTitle.text = item.title
                tvAmount.text = "₹${item.amount}"
                tvDate.text = formattedDate

                // Description safe
                if (!item.description.isNullOrEmpty()) {
                    tvDescription.text = item.description
                    tvDescription.visibility = View.VISIBLE
                } else {
                    // Rows are recycled, so the description must be hidden explicitly. Otherwise a
                    // row without a description would keep showing the previous item's text.
                    tvDescription.visibility = View.GONE
                }

                // Status Color
                when (item.status.lowercase()) {
                    "approved" -> {
                        // The status is lowercased first, so "Approved" and "APPROVED" both match
                        // this branch.
                        tvStatus.setBackgroundColor(android.graphics.Color.parseColor("#4CAF50"))
                        tvStatus.setTextColor(android.graphics.Color.WHITE)
                    }
                    "pending" -> {
                        tvStatus.setBackgroundColor(android.graphics.Color.parseColor("#FF9800"))
                        tvStatus.setTextColor(android.graphics.Color.WHITE)
                    }
                    "rejected" -> {
                        tvStatus.setBackgroundColor(android.graphics.Color.parseColor("#F44336"))
                        tvStatus.setTextColor(android.graphics.Color.WHITE)
                    }
                    "paid" -> {
                        tvStatus.setBackgroundColor(android.graphics.Color.parseColor("#2196F3"))
                        tvStatus.setTextColor(android.graphics.Color.WHITE)
                    }
                    else -> {
                        // Any status other than the four named ones gets the grey background.
                        tvStatus.setBackgroundColor(android.graphics.Color.parseColor("#9E9E9E"))
                        tvStatus.setTextColor(android.graphics.Color.WHITE)
                    }
                }

                // Only the first character is uppercased. For example, "pending" becomes
                // "Pending", while the rest of the text keeps its case.
                tvStatus.text = item.status.replaceFirstChar { it.uppercase() }
                // setPadding takes raw pixels, so the padding does not scale with screen density.
                tvStatus.setPadding(8, 4, 8, 4)

                // Bill image
                if (!item.bill_image.isNullOrEmpty()) {
                    ivBill.visibility = View.VISIBLE
                    // The image address is the hrms.storage_url system property, or the built-in
                    // base when that property is unset, followed by the stored bill_image path
                    // with no separator added.
                    val imageUrl = "${System.getProperty("hrms.storage_url", "https://app.example/storage/")}${item.bill_image}"

                    // Glide shows the gallery icon while the image loads and the delete icon if
                    // the load fails.
                    Glide.with(itemView.context)
                        .load(imageUrl)
                        .placeholder(android.R.drawable.ic_menu_gallery)
                        .error(android.R.drawable.ic_delete)
                        .into(ivBill)
                } else {
                    // Hidden explicitly for the same recycling reason as the description.
                    ivBill.visibility = View.GONE
                }

                // Click → Details Dialog
                itemView.setOnClickListener {
                    // The listener is set again on every bind, so it always captures the item
                    // currently shown in this row.
                    this@ReimbursementHistory.showDetails(item)
                }
            }
        }
    }
}
