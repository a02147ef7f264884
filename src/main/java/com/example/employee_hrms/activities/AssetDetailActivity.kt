/*
 * Shows one asset's details and its history log for the id passed in the "asset_id" intent extra.
 * onCreate checks the id, binds the views and attaches the adapter. It then starts two independent
 * coroutines: one fills the detail views, and the other refills the history list. The loaded
 * details also wire up two buttons: a non-cancelable dialog that posts an issue report, and an
 * Edit button that opens AddAssetActivity. A successful report reloads both the details and the
 * history. The activity and HistoryAdapter share one mutable list, so history updates work by
 * mutating that list and then notifying the adapter.
 */
package com.example.employee_hrms.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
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
import com.example.employee_hrms.models.Asset
import com.example.employee_hrms.models.AssetLog

import kotlinx.coroutines.launch

class AssetDetailActivity : BaseActivity() {

    private lateinit var ivAssetImage: ImageView
    private lateinit var tvAssetName: TextView
    private lateinit var tvAssetStatus: TextView
    private lateinit var tvSerialNumber: TextView
    private lateinit var tvBrandModel: TextView
    private lateinit var tvAssignedDate: TextView
    private lateinit var tvPurchaseDate: TextView
    private lateinit var tvWarrantyUntil: TextView
    private lateinit var tvNotes: TextView
    private lateinit var layBrandModel: LinearLayout
    private lateinit var layPurchaseDate: LinearLayout
    private lateinit var layWarranty: LinearLayout
    private lateinit var layNotes: LinearLayout
    private lateinit var btnReportIssue: Button
    private lateinit var btnEdit: Button
    private lateinit var rvHistory: RecyclerView
    private lateinit var progressBar: ProgressBar

    /**
     * -1 marks "no id supplied"; onCreate finishes the activity when the extra still holds this
     * value.
     */
    private var assetId: Int = -1
    /**
     * Holds the most recently loaded asset; it stays null until a details request succeeds.
     */
    private var currentAsset: Asset? = null
    private lateinit var historyAdapter: HistoryAdapter
    /**
     * The adapter receives this same list instance, so clearing or filling it here changes what
     * the adapter reads; a notify call must follow each change.
     */
    private val historyList = mutableListOf<AssetLog>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_asset_detail)
        setupBottomNav()

        // getIntExtra returns the -1 default when the extra is missing, and the early return skips
        // all view setup and network calls.
        assetId = intent.getIntExtra("asset_id", -1)
        if (assetId == -1) {
            finish()
            return
        }

        // Views must be bound before the adapter setup and the loads, because these use the
        // lateinit fields and would throw if they were still unset.
        initViews()
        setupRecyclerView()
        // Both loads launch at once with no ordering between them, so the history can appear
        // before or after the details.
        loadAssetDetails()
        loadAssetHistory()
    }

    private fun initViews() {
        ivAssetImage = findViewById(R.id.ivAssetImage)
        tvAssetName = findViewById(R.id.tvAssetName)
        tvAssetStatus = findViewById(R.id.tvAssetStatus)
        tvSerialNumber = findViewById(R.id.tvSerialNumber)
        tvBrandModel = findViewById(R.id.tvBrandModel)
        tvAssignedDate = findViewById(R.id.tvAssignedDate)
        tvPurchaseDate = findViewById(R.id.tvPurchaseDate)
        tvWarrantyUntil = findViewById(R.id.tvWarrantyUntil)
        tvNotes = findViewById(R.id.tvNotes)
        layBrandModel = findViewById(R.id.layBrandModel)
        layPurchaseDate = findViewById(R.id.layPurchaseDate)
        layWarranty = findViewById(R.id.layWarranty)
        layNotes = findViewById(R.id.layNotes)
        btnReportIssue = findViewById(R.id.btnReportIssue)
        btnEdit = findViewById(R.id.btnEdit)
        rvHistory = findViewById(R.id.rvHistory)
        progressBar = findViewById(R.id.progressBar)
    }

    private fun setupRecyclerView() {
        historyAdapter = HistoryAdapter(historyList)
        rvHistory.layoutManager = LinearLayoutManager(this)
        rvHistory.adapter = historyAdapter
    }

    private fun loadAssetDetails() {
        // The spinner tracks only the details request; history loading shows no progress
        // indicator.
        progressBar.visibility = View.VISIBLE
        lifecycleScope.launch {
            try {
                val response = RetrofitClient.getInstance(this@AssetDetailActivity)
                    .getAssetDetails(assetId)
                // Hiding the spinner before the result check covers both the success and failure
                // branches; the catch block hides it for thrown errors.
                progressBar.visibility = View.GONE

                // A non-2xx code or a missing body leads to the toast, and the views keep their
                // layout defaults.
                if (response.isSuccessful && response.body() != null) {
                    val asset = response.body()!!.data
                    currentAsset = asset
                    displayAsset(asset)
                } else {
                    Toast.makeText(this@AssetDetailActivity, "Failed to load asset", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                progressBar.visibility = View.GONE
                Toast.makeText(this@AssetDetailActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun displayAsset(asset: Asset) {
        tvAssetName.text = asset.asset_name
        tvSerialNumber.text = asset.serial_number

        // Each optional row is made visible only when its value is non-empty; otherwise the row
        // keeps whatever visibility it already has.
        if (!asset.brand_model.isNullOrEmpty()) {
            tvBrandModel.text = asset.brand_model
            layBrandModel.visibility = View.VISIBLE
        }

        tvAssignedDate.text = asset.assigned_date

        if (!asset.purchase_date.isNullOrEmpty()) {
            tvPurchaseDate.text = asset.purchase_date
            layPurchaseDate.visibility = View.VISIBLE
        }

        if (!asset.warranty_until.isNullOrEmpty()) {
            tvWarrantyUntil.text = asset.warranty_until
            layWarranty.visibility = View.VISIBLE
        }

        if (!asset.notes.isNullOrEmpty()) {
            tvNotes.text = asset.notes
            layNotes.visibility = View.VISIBLE
        }

        // With no image URL, the ImageView keeps its current drawable; Glide shows the placeholder
        // only while a load is in progress.
        if (!asset.asset_image.isNullOrEmpty()) {
            Glide.with(this)
                .load(asset.asset_image)
                .placeholder(R.drawable.ic_asset_placeholder)
                .into(ivAssetImage)
        }

        // Matching ignores case, so "UNDER_REPAIR" becomes "under_repair" and shows "Under Repair"
        // on the pending color; an unlisted status leaves the badge's text and background
        // unchanged.
        when (asset.asset_status.lowercase()) {
            "new" -> {
                tvAssetStatus.text = "New"
                tvAssetStatus.setBackgroundColor(resources.getColor(R.color.approved_color, null))
            }
            "good" -> {
                tvAssetStatus.text = "Good"
                tvAssetStatus.setBackgroundColor(resources.getColor(R.color.approved_color, null))
            }
            "damaged" -> {
                tvAssetStatus.text = "Damaged"
                tvAssetStatus.setBackgroundColor(resources.getColor(R.color.rejected_color, null))
            }
            "under_repair" -> {
                tvAssetStatus.text = "Under Repair"
                tvAssetStatus.setBackgroundColor(resources.getColor(R.color.pending_color, null))
            }
            "returned" -> {
                tvAssetStatus.text = "Returned"
                tvAssetStatus.setBackgroundColor(resources.getColor(R.color.text_secondary, null))
            }
        }
        // White text is applied whether or not any branch above matched.
        tvAssetStatus.setTextColor(resources.getColor(android.R.color.white, null))

        // Each display replaces the listener, so the dialog always uses the asset from the latest
        // load.
        btnReportIssue.setOnClickListener { showReportIssueDialog(asset) }

        // Only the value 1 shows Edit; any other value hides it, and the new screen receives the
        // asset's id in the same extra key this activity reads.
        if (asset.is_active == 1) {
            btnEdit.visibility = View.VISIBLE
            btnEdit.setOnClickListener {
                val intent = Intent(this@AssetDetailActivity, AddAssetActivity::class.java)
                intent.putExtra("asset_id", asset.id)
                startActivity(intent)
            }
        } else {
            btnEdit.visibility = View.GONE
        }
    }

    private fun showReportIssueDialog(asset: Asset) {
        // The dialog layout is inflated without a parent; it is attached to the dialog through
        // setView below.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_report_issue, null)

        val tvAssetInfo = dialogView.findViewById<TextView>(R.id.tvAssetInfo)
        val etIssueDescription = dialogView.findViewById<EditText>(R.id.etIssueDescription)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        val btnSubmit = dialogView.findViewById<Button>(R.id.btnSubmit)

        tvAssetInfo.text = "Asset: ${asset.asset_name} (SN: ${asset.serial_number})"

        // A non-cancelable dialog ignores back presses and outside taps, so it closes only through
        // Cancel or a successful submit.
        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .setCancelable(false)
            .create()

        btnCancel.setOnClickListener { dialog.dismiss() }

        btnSubmit.setOnClickListener {
            // Trimming makes whitespace-only input count as empty, so it fails the check below and
            // the dialog stays open with a field error.
            val issue = etIssueDescription.text.toString().trim()

            if (issue.isEmpty()) {
                etIssueDescription.error = "Please describe the issue"
                return@setOnClickListener
            }

            // Disabling the button while the request runs keeps repeated taps from sending
            // duplicate reports.
            btnSubmit.isEnabled = false
            btnSubmit.text = "Submitting..."

            // The report is sent as a single-entry map under the key issue_description.
            val body = mapOf("issue_description" to issue)

            lifecycleScope.launch {
                try {
                    val response = RetrofitClient.getInstance(this@AssetDetailActivity)
                        .reportAssetIssue(asset.id, body)
                    btnSubmit.isEnabled = true
                    btnSubmit.text = "Submit Report"

                    // Success needs both an HTTP success and a body whose status is true; a null
                    // body makes the safe call yield null, which counts as failure.
                    if (response.isSuccessful && response.body()?.status == true) {
                        Toast.makeText(this@AssetDetailActivity, "Issue reported successfully", Toast.LENGTH_SHORT).show()
                        dialog.dismiss()
                        // Both requests run again so the screen shows the status and log entries
                        // the server now holds.
                        loadAssetDetails()
                        loadAssetHistory()
                    } else {
                        Toast.makeText(this@AssetDetailActivity, "Failed to report issue", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    btnSubmit.isEnabled = true
                    btnSubmit.text = "Submit Report"
                    Toast.makeText(this@AssetDetailActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }

        dialog.show()
    }

    private fun loadAssetHistory() {
        // On a failed response or an exception, the list and the adapter are left as they were.
        lifecycleScope.launch {
            try {
                val response = RetrofitClient.getInstance(this@AssetDetailActivity)
                    .getAssetLogs(assetId)

                if (response.isSuccessful && response.body() != null) {
                    // Clearing before adding replaces the entries, so a reload never appends
                    // duplicates.
                    historyList.clear()
                    historyList.addAll(response.body()!!.data)
                    // A full refresh is signalled because the whole list content may have changed.
                    historyAdapter.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                // Silent handling
            }
        }
    }

    /**
     * An inner class, so it can use the activity's context; it reads from whatever list it was
     * constructed with.
     */
    inner class HistoryAdapter(private var logs: List<AssetLog>) : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_asset_log, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(logs[position])
        }

        override fun getItemCount() = logs.size

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tvLogIcon: TextView = itemView.findViewById(R.id.tvLogIcon)
            private val tvLogDescription: TextView = itemView.findViewById(R.id.tvLogDescription)
            private val tvLogDate: TextView = itemView.findViewById(R.id.tvLogDate)

            fun bind(log: AssetLog) {
                // Each known log type maps to its own icon; any other value, including an
                // unrecognized type, falls back to the generic note icon.
                val icon = when (log.log_type) {
                    "assigned" -> "📦"
                    "returned" -> "📤"
                    "issue_reported" -> "⚠️"
                    "status_changed" -> "🔄"
                    "serial_updated" -> "🔢"
                    else -> "📝"
                }
                tvLogIcon.text = icon
                tvLogDescription.text = log.description
                tvLogDate.text = log.created_at
            }
        }
    }
}
