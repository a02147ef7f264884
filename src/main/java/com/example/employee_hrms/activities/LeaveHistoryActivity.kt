/*
 * Shows leave requests fetched from the server in a filterable list and lets the user attach an
 * image or PDF as proof to a request. loadLeaveHistory fills allLeaveList, and applyFilter copies
 * the subset matching currentFilter into the adapter, so the full list stays the one source for
 * every filter switch. A card's button calls pickImage, which stores the leave id and button;
 * onActivityResult then previews the picked file in a dialog, and on confirm uploadProof sends it
 * as multipart and reloads the list. Network calls are asynchronous and update views from their
 * callbacks.
 */
package com.example.employee_hrms.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.employee_hrms.R
import com.example.employee_hrms.api.RetrofitClient
import com.example.employee_hrms.models.GenericResponse
import com.example.employee_hrms.models.LeaveHistoryItem
import com.example.employee_hrms.models.LeaveHistoryResponse
import com.example.employee_hrms.utils.FileUtils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LeaveHistoryActivity : BaseActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvNoData: TextView
    /**
     * Created once in setupRecyclerView and fed only through updateData.
     */
    private lateinit var adapter: LeaveHistoryAdapter

    /**
     * Unfiltered copy of the last successful server response, cleared and refilled on each load
     * and read by applyFilter on every filter tap, so switching filters never needs a new request.
     */
    private val allLeaveList = mutableListOf<LeaveHistoryItem>()

    private lateinit var btnAll: TextView
    private lateinit var btnApproved: TextView
    private lateinit var btnRejected: TextView
    private lateinit var btnPending: TextView

    /**
     * Compared case-insensitively in applyFilter; any value other than the three statuses shows
     * the whole list.
     */
    private var currentFilter: String = "All"

    /**
     * Held across the picker round trip, because onActivityResult only gets the request code and
     * the result Intent back; each pickImage call overwrites both fields. The id is kept in the
     * saved state too, for a picker that outlives this instance.
     */
    private var selectedLeaveId: Int? = null
    private var selectedUploadButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leave_history)
        // The containsKey check is needed because getInt returns 0 for a missing key, which would
        // look like a real leave id.
        if (savedInstanceState?.containsKey("selectedLeaveId") == true)
            selectedLeaveId = savedInstanceState.getInt("selectedLeaveId")

        // Order matters: views must be bound before the adapter and listeners use them, and the
        // adapter must exist before loadLeaveHistory's callback calls applyFilter.
        initViews()
        setupRecyclerView()
        setupFilters()
        loadLeaveHistory()
        setupBottomNav()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written only while a pick is pending; a null id leaves the key absent, which the
        // containsKey check in onCreate relies on.
        selectedLeaveId?.let { outState.putInt("selectedLeaveId", it) }
    }

    private fun initViews() {
        recyclerView = findViewById(R.id.recyclerView)
        progressBar = findViewById(R.id.progressBar)
        tvNoData = findViewById(R.id.tvNoData)

        btnAll = findViewById(R.id.btnAll)
        btnApproved = findViewById(R.id.btnApproved)
        btnRejected = findViewById(R.id.btnRejected)
        btnPending = findViewById(R.id.btnPending)
    }

    private fun setupRecyclerView() {
        adapter = LeaveHistoryAdapter(mutableListOf())
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    /**
     * Each listener restyles first, then sets currentFilter before applyFilter, because
     * applyFilter reads the field rather than taking an argument.
     */
    private fun setupFilters() {
        btnAll.setOnClickListener { updateFilterSelection(btnAll); currentFilter = "All"; applyFilter() }
        btnApproved.setOnClickListener { updateFilterSelection(btnApproved); currentFilter = "Approved"; applyFilter() }
        btnRejected.setOnClickListener { updateFilterSelection(btnRejected); currentFilter = "Rejected"; applyFilter() }
        btnPending.setOnClickListener { updateFilterSelection(btnPending); currentFilter = "Pending"; applyFilter() }

        // Marks All as selected at start to match currentFilter's initial value; applyFilter is
        // not needed here since the list stays empty until the load returns.
        updateFilterSelection(btnAll)
    }

    private fun updateFilterSelection(selectedButton: TextView) {
        // Resets all four, including the one about to be selected, so only one stays highlighted
        // whichever was selected before.
        listOf(btnAll, btnApproved, btnRejected, btnPending).forEach { resetButtonState(it) }
        setButtonSelectedState(selectedButton, true)
    }

    /**
     * Restores a button's own selector background and status colour; both when blocks match on
     * view id, so a TextView with any other id keeps its current background and colour.
     */
    private fun resetButtonState(button: TextView) {
        button.isSelected = false
        when (button.id) {
            R.id.btnAll -> button.setBackgroundResource(R.drawable.filter_all_selector)
            R.id.btnApproved -> button.setBackgroundResource(R.drawable.filter_approved_selector)
            R.id.btnRejected -> button.setBackgroundResource(R.drawable.filter_rejected_selector)
            R.id.btnPending -> button.setBackgroundResource(R.drawable.filter_pending_selector)
        }
        when (button.id) {
            R.id.btnAll -> button.setTextColor(ContextCompat.getColor(this, R.color.purple_200))
            R.id.btnApproved -> button.setTextColor(ContextCompat.getColor(this, R.color.approved_color))
            R.id.btnRejected -> button.setTextColor(ContextCompat.getColor(this, R.color.rejected_color))
            R.id.btnPending -> button.setTextColor(ContextCompat.getColor(this, R.color.pending_color))
        }
    }

    /**
     * Selected buttons get white text; deselected ones get their status colour, with text_primary
     * for All.
     */
    private fun setButtonSelectedState(button: TextView, isSelected: Boolean) {
        button.isSelected = isSelected
        if (isSelected) {
            button.setTextColor(ContextCompat.getColor(this, android.R.color.white))
        } else {
            when (button.id) {
                R.id.btnAll -> button.setTextColor(ContextCompat.getColor(this, R.color.text_primary))
                R.id.btnApproved -> button.setTextColor(ContextCompat.getColor(this, R.color.approved_color))
                R.id.btnRejected -> button.setTextColor(ContextCompat.getColor(this, R.color.rejected_color))
                R.id.btnPending -> button.setTextColor(ContextCompat.getColor(this, R.color.pending_color))
            }
        }
    }

    private fun applyFilter() {
        // Example: "Pending" becomes "pending" and keeps items whose status is "Pending",
        // "PENDING" or "pending", since equals ignores case; "All" falls to else and passes the
        // whole list.
        val filteredList = when (currentFilter.lowercase()) {
            "approved" -> allLeaveList.filter { it.status.equals("approved", true) }
            "rejected" -> allLeaveList.filter { it.status.equals("rejected", true) }
            "pending" -> allLeaveList.filter { it.status.equals("pending", true) }
            else -> allLeaveList
        }

        // updateData copies into the adapter's own list, so allLeaveList is left unchanged by the
        // adapter.
        adapter.updateData(filteredList)

        // An empty result, whether there is no data at all or nothing matches the filter, swaps
        // the list for the no-data text.
        if (filteredList.isEmpty()) {
            tvNoData.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            tvNoData.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    fun loadLeaveHistory() {
        progressBar.visibility = View.VISIBLE

        // enqueue runs the request off the main thread; Retrofit on Android delivers the callbacks
        // back on the main thread, which is why they touch views directly.
        RetrofitClient.getInstance(this).getLeaveHistory(1)
            .enqueue(object : Callback<LeaveHistoryResponse> {
                override fun onResponse(
                    call: Call<LeaveHistoryResponse>,
                    response: Response<LeaveHistoryResponse>
                ) {
                    progressBar.visibility = View.GONE
                    // A success code with a null body counts as a failure, and the previous list
                    // stays on screen.
                    if (response.isSuccessful && response.body() != null) {
                        // Clearing before adding makes a reload after an upload replace rather
                        // than append; applyFilter then keeps the selected tab in effect.
                        allLeaveList.clear()
                        allLeaveList.addAll(response.body()!!.data)
                        applyFilter()
                    } else {
                        Toast.makeText(this@LeaveHistoryActivity, "Failed to load data", Toast.LENGTH_SHORT).show()
                    }
                }

                // Transport errors such as no connection land here rather than in onResponse; the
                // progress bar is hidden in both callbacks.
                override fun onFailure(call: Call<LeaveHistoryResponse>, t: Throwable) {
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@LeaveHistoryActivity, t.message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Entry point from the adapter's cards; the stored id is what the confirm buttons in
     * onActivityResult upload against.
     */
    fun pickImage(leaveId: Int, button: Button) {

        selectedLeaveId = leaveId
        selectedUploadButton = button

        // Open file picker (Image + PDF)
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // The type is a wildcard and EXTRA_MIME_TYPES lists the accepted types, limiting the
        // picker to images and PDFs.
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "application/pdf"))

        val chooser = Intent.createChooser(intent, "Select Image or PDF")
        // 1001 must match the check in onActivityResult; results with any other request code are
        // ignored there.
        startActivityForResult(chooser, 1001)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled picks, meaning any result other than RESULT_OK, and a null Uri do nothing,
        // leaving selectedLeaveId as it was.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {

            data?.data?.let { uri ->

                val file = FileUtils.getFile(this, uri)
                // The type comes from the content resolver for the Uri, not from the file name;
                // when the resolver has no type, the when falls to its else branch.
                val mimeType = contentResolver.getType(uri) ?: ""

                when {
                    mimeType.startsWith("image/") -> {

                        val imageView = ImageView(this).apply {
                            // Decodes the whole file for the preview; adjustViewBounds keeps the
                            // aspect ratio while maxHeight caps the shown height.
                            setImageBitmap(BitmapFactory.decodeFile(file.absolutePath))
                            adjustViewBounds = true
                            maxHeight = 1000
                            setPadding(20, 20, 20, 20)
                        }

                        // Confirm reads selectedLeaveId at click time, so it uploads against the
                        // most recently picked leave; Choose Another only closes the dialog and
                        // does not reopen the picker.
                        AlertDialog.Builder(this)
                            .setTitle("Preview Image")
                            .setView(imageView)
                            .setPositiveButton("Confirm Upload") { _, _ ->
                                selectedLeaveId?.let { uploadProof(it, file) }
                            }
                            .setNegativeButton("Choose Another", null)
                            .show()
                    }

                    mimeType == "application/pdf" -> {

                        val container = LinearLayout(this).apply {
                            orientation = LinearLayout.VERTICAL
                            setPadding(40, 40, 40, 40)
                        }

                        val icon = ImageView(this).apply {
                            setImageResource(android.R.drawable.ic_menu_save)
                            layoutParams = LinearLayout.LayoutParams(150, 150)
                        }

                        val title = TextView(this).apply {
                            text = "Selected PDF"
                            textSize = 18f
                            setPadding(0, 20, 0, 10)
                        }

                        val fileName = TextView(this).apply {
                            text = file.name
                            textSize = 15f
                        }

                        container.addView(icon)
                        container.addView(title)
                        container.addView(fileName)

                        AlertDialog.Builder(this)
                            .setTitle("PDF Preview")
                            .setView(container)
                            .setPositiveButton("Confirm Upload") { _, _ ->
                                selectedLeaveId?.let { uploadProof(it, file) }
                            }
                            .setNeutralButton("Open PDF") { _, _ ->

                                val intent = Intent(Intent.ACTION_VIEW).apply {
                                    // Opens the original Uri rather than the File, and the flag
                                    // gives the viewer read access to it.
                                    setDataAndType(uri, "application/pdf")
                                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                }
                                startActivity(intent)
                            }
                            .setNegativeButton("Choose Another", null)
                            .show()
                    }

                    else -> {
                        Toast.makeText(this, "Unsupported file type", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    // ---------- UPLOAD FUNCTION ----------
    private fun uploadProof(leaveId: Int, file: File) {
        // Keep the button that started this upload, even if another one is picked meanwhile
        val button = selectedUploadButton
        // Disabled while the request runs, so that card's button cannot start a second upload.
        button?.apply {
            isEnabled = false
            text = "Uploading..."
        }

        val mimeType = when {
            file.name.endsWith(".pdf", true) -> "application/pdf"
            file.name.endsWith(".png", true) -> "image/png"
            file.name.endsWith(".jpg", true) -> "image/jpeg"
            file.name.endsWith(".jpeg", true) -> "image/jpeg"
            else -> "*/*"
        }

        // The body reads from the File when the request is written, so the file must still exist
        // when enqueue sends it.
        val requestFile = file.asRequestBody(mimeType.toMediaTypeOrNull())

        // Sent under the form field proof_image, with the file's own name as the part's filename.
        val filePart = MultipartBody.Part.createFormData(
            "proof_image",
            file.name,
            requestFile
        )

        // The leave id goes as a plain-text part, so 42 becomes the body "42".
        val leavePart = leaveId.toString().toRequestBody("text/plain".toMediaTypeOrNull())

        RetrofitClient.getInstance(this)
            .uploadProof(leavePart, filePart)
            .enqueue(object : Callback<GenericResponse> {

                override fun onResponse(
                    call: Call<GenericResponse>,
                    response: Response<GenericResponse>
                ) {
                    // The button is restored on every response, success or not, before the outcome
                    // is checked.
                    button?.apply {
                        isEnabled = true
                        text = "Upload Proof"
                    }

                    // Both an HTTP success and status true in the body are needed; a 200 with
                    // status false is reported as failed.
                    if (response.isSuccessful && response.body()?.status == true) {
                        Toast.makeText(
                            this@LeaveHistoryActivity,
                            response.body()?.message,
                            Toast.LENGTH_SHORT
                        ).show()

                        // Reloads from the server so the cards are rebound from fresh data after
                        // the upload.
                        loadLeaveHistory()

                    } else {
                        Toast.makeText(
                            this@LeaveHistoryActivity,
                            "Upload failed",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onFailure(call: Call<GenericResponse>, t: Throwable) {
                    button?.apply {
                        isEnabled = true
                        text = "Upload Proof"
                    }
                    Toast.makeText(
                        this@LeaveHistoryActivity,
                        t.message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    /**
     * Inner so it can call pickImage and startActivity on the activity and read its colours; it
     * owns the list it is given and changes it only in updateData.
     */
    inner class LeaveHistoryAdapter(private val list: MutableList<LeaveHistoryItem>) :
        RecyclerView.Adapter<LeaveHistoryAdapter.VH>() {

        /**
         * Clears and refills its own list, then redraws every row; there is no item-level diff, so
         * all visible cards rebind.
         */
        fun updateData(newList: List<LeaveHistoryItem>) {
            list.clear()
            list.addAll(newList)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_leave_card, parent, false)
            return VH(view)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            holder.bind(list[position])
        }

        override fun getItemCount() = list.size

        /**
         * Inner within an inner class, so bind can reach the activity through
         * this@LeaveHistoryActivity.
         */
        inner class VH(view: View) : RecyclerView.ViewHolder(view) {

            private val leaveTypeText = view.findViewById<TextView>(R.id.leaveTypeText)
            private val durationText = view.findViewById<TextView>(R.id.leaveDurationText)
            private val dateRangeText = view.findViewById<TextView>(R.id.dateRangeText)
            private val reasonText = view.findViewById<TextView>(R.id.reasonText)
            private val statusText = view.findViewById<TextView>(R.id.statusText)
            private val createdAtText = view.findViewById<TextView>(R.id.createdAtText)
            private val btnUploadProof = view.findViewById<Button>(R.id.btnUploadProof)

            @SuppressLint("SetTextI18n")
            fun bind(item: LeaveHistoryItem) {
                btnUploadProof.setOnClickListener {
                    pickImage(item.id, btnUploadProof)
                }
                leaveTypeText.text = item.leave_type
                // Known codes get readable labels; any other value, such as half_day, is shown as
                // it is.
                durationText.text = when (item.leave_duration) {
                    "first_half" -> "First Half"
                    "second_half" -> "Second Half"
                    "full_day" -> "Full Day"
                    else -> item.leave_duration
                }
                reasonText.text = "Reason: ${item.reason}"
                createdAtText.text = "Applied on: ${item.created_at}"

                // Both ends go through format, which falls back to the raw string on a parse
                // error, so a bad date never breaks binding.
                val start = format(item.start_date)
                val end = format(item.end_date)
                dateRangeText.text = "$start - $end"
                statusText.text = item.status

                when (item.status.lowercase()) {
                    "approved" -> statusText.setTextColor(ContextCompat.getColor(this@LeaveHistoryActivity, R.color.approved_color))
                    "rejected" -> statusText.setTextColor(ContextCompat.getColor(this@LeaveHistoryActivity, R.color.rejected_color))
                    "pending" -> statusText.setTextColor(ContextCompat.getColor(this@LeaveHistoryActivity, R.color.pending_color))
                }

                // Each branch sets visibility, text and listener because holders are reused; a
                // holder that showed View Proof may be rebound to a card needing upload. Upload
                // mode needs proof_required exactly 1 and no proof yet, while an existing
                // proof_image wins whatever proof_required is.
                if (item.proof_required==1 && item.proof_image==null) {

                    btnUploadProof.visibility = View.VISIBLE
                    btnUploadProof.text = "Upload Proof"
                    btnUploadProof.setBackgroundColor(
                        ContextCompat.getColor(this@LeaveHistoryActivity, R.color.colorPrimary)
                    )

                    btnUploadProof.setOnClickListener {
                        pickImage(item.id, btnUploadProof)
                    }

                } else if (item.proof_image != null) {

                    // View proof mode
                    btnUploadProof.visibility = View.VISIBLE
                    btnUploadProof.text = "View Proof"
                    btnUploadProof.setBackgroundColor(
                        ContextCompat.getColor(this@LeaveHistoryActivity, R.color.colorPrimary)
                    )

                    btnUploadProof.setOnClickListener {
                        val intent = Intent(Intent.ACTION_VIEW)
                        // proof_image is parsed as a Uri and handed to whichever app handles
                        // ACTION_VIEW for it.
                        intent.data = Uri.parse(item.proof_image)
                        startActivity(intent)
                    }

                } else {
                    // No proof required and none uploaded -> hide button
                    btnUploadProof.visibility = View.GONE
                }

            }

            /**
             * Builds both formatters on each call, parses yyyy-MM-dd and prints the day plus
             * abbreviated month in the device locale, so the year is dropped. Any exception,
             * including the one thrown by !! when parse returns null, returns the input unchanged.
             */
            private fun format(date: String): String {
                return try {
                    val input = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val outputFormat = SimpleDateFormat("dd MMM", Locale.getDefault())
                    val parsed = input.parse(date)!!
                    outputFormat.format(parsed)
                } catch (e: Exception) {
                    date
                }
            }
        }
    }
}
