/*
 * Shows a screen with the user's expense history: on creation it binds the views, then loads one
 * response from the Retrofit client on a background coroutine and hands it back to the main
 * thread. A successful response fills the summary counters and amounts and replaces the adapter's
 * list, which renders each expense as a row with a status colour and an optional receipt image.
 * Tapping a row opens a dialog with the same expense's fuller details. formatDate is shared by the
 * rows and the dialog, so both show dates the same way.
 */
package com.example.employee_hrms.activities

import android.app.AlertDialog
import android.graphics.Color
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
import com.example.employee_hrms.models.ExpenseData
import com.example.employee_hrms.models.ExpenseSummary
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExpensesHistoryActivity : BaseActivity() {

    private lateinit var rvHistory: RecyclerView
    private lateinit var progressBar: ProgressBar
    /**
     * Shown only after a successful load that returns no expenses; it is hidden when the list is
     * non-empty, and left untouched on errors.
     */
    private lateinit var emptyState: LinearLayout

    // Summary Views
    private lateinit var totalAmount: TextView
    private lateinit var totalCount: TextView
    private lateinit var approvedCount: TextView
    private lateinit var approvedAmount: TextView
    private lateinit var pendingCount: TextView
    private lateinit var pendingAmount: TextView
    private lateinit var rejectedCount: TextView
    private lateinit var rejectedAmount: TextView

    /**
     * Created once in initViews and reused; loadData only swaps its list.
     */
    private lateinit var adapter: HistoryAdapter

    /**
     * initViews must run before loadData, because the load's callback writes to the lateinit
     * views, and reading them uninitialised would throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expenses_history)

        setupBottomNav()
        initViews()
        loadData()
    }

    private fun initViews() {
        rvHistory = findViewById(R.id.rvHistory)
        progressBar = findViewById(R.id.progressBar)
        emptyState = findViewById(R.id.emptyState)

        // Init Summary Texts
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

    /**
     * The progress bar is shown on the main thread before launching, and hidden again on every
     * completion path, success, API failure or exception.
     */
    private fun loadData() {
        progressBar.visibility = View.VISIBLE
        // The network call runs on the IO dispatcher inside lifecycleScope, so the coroutine is
        // cancelled with the activity's lifecycle.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.getInstance(this@ExpensesHistoryActivity)
                    .getExpenseHistory(1, 10, null)

                // Views may only be touched on the main thread, hence the switch before any UI
                // work.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE

                    val body = response.body()

                    // All three checks must pass: an HTTP success whose body is missing or whose
                    // status flag is false goes to the error branch.
                    if (response.isSuccessful && body != null && body.status) {

                        val list = body.data.expenses
                        val summary = body.data.summary

                        updateSummary(summary)
                        adapter.updateList(list)

                        // Show/Hide Empty State
                        if (list.isEmpty()) {
                            emptyState.visibility = View.VISIBLE
                        } else {
                            emptyState.visibility = View.GONE
                        }

                    } else {
                        // Uses the server's message when a body exists, otherwise a generic text,
                        // for example on a non-2xx response with no parsed body.
                        val msg = body?.message ?: "API Error"
                        Toast.makeText(this@ExpensesHistoryActivity, msg, Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Catches failures thrown by the request itself, such as connection or parsing
                // errors, and shows the exception message for longer than API errors.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@ExpensesHistoryActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Amounts are cut to whole numbers with toInt, which truncates rather than rounds: 1234.75 is
     * shown as ₹1234.
     */
    private fun updateSummary(summary: ExpenseSummary) {
        totalAmount.text = "₹${summary.total.amount.toInt()}"
        totalCount.text = "${summary.total.count} Requests"
        approvedCount.text = "${summary.approved.count}"
        approvedAmount.text = "₹${summary.approved.amount.toInt()}"
        pendingCount.text = "${summary.pending.count}"
        pendingAmount.text = "₹${summary.pending.amount.toInt()}"
        rejectedCount.text = "${summary.rejected.count}"
        rejectedAmount.text = "₹${summary.rejected.amount.toInt()}"
    }

    /**
     * Missing description or admin notes are shown as "-" so every line of the message is always
     * present.
     */
    private fun showDetails(item: ExpenseData) {
        val dateStr = formatDate(item.expense_date)
        val msg = """
            Amount: ₹${item.amount}
            Status: ${item.status}
            Date: $dateStr
            Description: ${item.description ?: "-"}
            Notes: ${item.admin_notes ?: "-"}
        """.trimIndent()

        AlertDialog.Builder(this)
            .setTitle(item.title)
            .setMessage(msg)
            .setPositiveButton("OK", null)
            .show()
    }

    /**
     * Both formatters use the device's default locale, so the month abbreviation follows the
     * user's language.
     */
    private fun formatDate(dateString: String): String {
        return try {
            // Input: only the leading yyyy-MM-dd part is parsed
            val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

            // Output: day, short month name, year
            val outputFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

            // Parse
            val date = inputFormat.parse(dateString)
            // parse reads from the start of the string and ignores trailing text, so a value with
            // a time part after the date still yields just day, month and year.
            outputFormat.format(date)
        } catch (e: Exception) {
            // Any value that does not start with the expected pattern is returned unchanged
            // instead of failing the row or dialog.
            dateString // Fallback
        }
    }

    /**
     * Inner class so rows can call the activity's formatDate and showDetails.
     */
    inner class HistoryAdapter : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {
        private var items = listOf<ExpenseData>()

        /**
         * Replaces the whole list reference and rebinds every row; no per-item diffing is done.
         */
        fun updateList(newItems: List<ExpenseData>) {
            items = newItems
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_reimbursement_history, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount() = items.size

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
            private val tvStatus = itemView.findViewById<TextView>(R.id.tvStatus)
            private val tvAmount = itemView.findViewById<TextView>(R.id.tvAmount)
            private val tvDate = itemView.findViewById<TextView>(R.id.tvDate)
            private val tvDescription = itemView.findViewById<TextView>(R.id.tvDescription)

            // Receipt image
            private val ivBill = itemView.findViewById<ImageView>(R.id.ivBillImage)

            /**
             * Every view is set on each bind, because holders are recycled and would otherwise
             * keep the previous row's state.
             */
            fun bind(item: ExpenseData) {
                val dateStr = formatDate(item.expense_date)

                tvTitle.text = item.title

                tvAmount.text = "₹${item.amount}"
                tvDate.text = dateStr

                // Description Logic
                if (item.description.isNullOrEmpty()) {
                    tvDescription.visibility = View.GONE
                } else {
                    tvDescription.text = item.description
                    tvDescription.visibility = View.VISIBLE
                }

                // Status colour
                when (item.status.lowercase()) {
                    "approved" -> {
                        tvStatus.setBackgroundColor(Color.parseColor("#4CAF50"))
                        tvStatus.setTextColor(Color.WHITE)
                    }
                    "paid" -> {
                        tvStatus.setBackgroundColor(Color.parseColor("#2196F3"))
                        tvStatus.setTextColor(Color.WHITE)
                    }
                    "pending" -> {
                        tvStatus.setBackgroundColor(Color.parseColor("#FF9800"))
                        tvStatus.setTextColor(Color.WHITE)
                    }
                    "rejected" -> {
                        tvStatus.setBackgroundColor(Color.parseColor("#F44336"))
                        tvStatus.setTextColor(Color.WHITE)
                    }
                }
                // Only the first character is uppercased, so "pending" becomes "Pending" while the
                // rest keeps the server's casing.
                tvStatus.text = item.status.replaceFirstChar { it.uppercase() }
                // These values are raw pixels, not dp, so the padding looks smaller on denser
                // screens.
                tvStatus.setPadding(8, 4, 8, 4)

                // Receipt image loading
                if (!item.receipt_path.isNullOrEmpty()) {
                    // Visibility is set in both branches so a recycled row never shows a previous
                    // item's receipt.
                    ivBill.visibility = View.VISIBLE

                    // The base comes from a system property with a built-in default, and the
                    // receipt path is appended directly, so the path must not duplicate the base's
                    // trailing slash.
                    val imageUrl = System.getProperty("hrms.storage_url", "https://hrms.example/storage/") + item.receipt_path

                    // Glide loads asynchronously with a gallery placeholder while loading and a
                    // delete icon if the load fails.
                    Glide.with(itemView.context)
                        .load(imageUrl)
                        .placeholder(android.R.drawable.ic_menu_gallery)
                        .error(android.R.drawable.ic_delete)
                        .into(ivBill)
                } else {
                    ivBill.visibility = View.GONE
                }

                // Show details on click
                itemView.setOnClickListener {
                    // The listener is reassigned on every bind so it captures the item currently
                    // shown, not one from an earlier binding.
                    showDetails(item)
                }
            }
        }
    }
}
