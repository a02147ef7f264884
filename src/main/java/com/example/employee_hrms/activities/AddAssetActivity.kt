/*
 * Runs a single form screen that either creates or edits an asset record through the app's
 * Retrofit API. onCreate reads an asset_id extra. A value of -1 means a new asset, and any other
 * value switches the screen to edit mode with a delete button. Asset types are fetched first, and
 * only after they arrive does the type spinner get filled and, in edit mode, the asset's details
 * get fetched and copied into the fields. On submit, the fields are validated and turned into
 * text/plain multipart parts plus an optional picked image, then sent as an add or an update, and
 * the screen closes on success.
 */
package com.example.employee_hrms.activities

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.example.employee_hrms.R
import com.example.employee_hrms.api.RetrofitClient
import com.example.employee_hrms.models.Asset
import com.example.employee_hrms.models.AssetSingleResponse
import com.example.employee_hrms.models.AssetType
import com.example.employee_hrms.utils.FileUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class AddAssetActivity : BaseActivity() {

    private var selectedAssetType: String = ""
    // Selected file
    private var selectedImageUri: Uri? = null

    private lateinit var btnClearImage: Button
    private lateinit var etNotes: EditText

    private lateinit var tvTitle: TextView
    private lateinit var btnDelete: Button
    /**
     * Null only until onCreate reads the extra. After that, getIntExtra's default of -1 marks add
     * mode, and the edit paths test for a value other than -1.
     */
    private var assetId: Int? = null
    private lateinit var btnSubmit: Button
    private lateinit var btnSelectImage: Button
    private lateinit var tvImageName: TextView
    private lateinit var ivImagePreview: ImageView
    private lateinit var spinnerAssetType: Spinner
    private lateinit var etSerialNumber: EditText
    private lateinit var etBrandModel: EditText
    private lateinit var etAssignedDate: EditText
    private lateinit var etPurchaseDate: EditText
    private lateinit var etWarrantyUntil: EditText
    private lateinit var spinnerAssetStatus: Spinner
    /**
     * Replaced as a whole when the types response arrives. Its order defines the type spinner's
     * positions, which submitAsset and populateForm both index into.
     */
    private var assetTypes = listOf<AssetType>()
    /**
     * Set by populateForm from the loaded asset's image path.
     */
    private var existingImagePath: String? = null


    /**
     * setupSpinners runs here, before any network reply can arrive, so the status adapter is
     * already in place when populateForm later selects a status.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_asset)
        setupBottomNav()
        initViews()
        loadAssetTypes()

        // A missing extra yields -1, so the screen opens in add mode. The types coroutine launched
        // above reads assetId only after its network call returns, by which point this assignment
        // has run.
        assetId = intent.getIntExtra("asset_id", -1)

        if (assetId != -1) {
            tvTitle.text = "Edit Asset"
            btnDelete.visibility = View.VISIBLE
            btnDelete.setOnClickListener { deleteAsset() }

            // loadAssetTypes fills the form once the types are in, so the type spinner can show
            // the asset's type (setting the spinner's adapter resets its selection).
        }
        setupDatePickers()
        setupSpinners()
        setupClickListeners()
    }

    private fun initViews() {
        tvTitle = findViewById(R.id.tvTitle)
        btnSelectImage = findViewById(R.id.btnSelectImage)
        tvImageName = findViewById(R.id.tvImageName)
        ivImagePreview = findViewById(R.id.ivImagePreview)
        btnClearImage = findViewById(R.id.btnClearImage)
        spinnerAssetType = findViewById(R.id.spinnerAssetType)
        etSerialNumber = findViewById(R.id.etSerialNumber)
        etBrandModel = findViewById(R.id.etBrandModel)
        etAssignedDate = findViewById(R.id.etAssignedDate)
        etPurchaseDate = findViewById(R.id.etPurchaseDate)
        etWarrantyUntil = findViewById(R.id.etWarrantyUntil)
        spinnerAssetStatus = findViewById(R.id.spinnerAssetStatus)
        etNotes = findViewById(R.id.etNotes)
        btnSubmit = findViewById(R.id.btnSubmit)
        btnDelete = findViewById(R.id.btnDelete)
    }


    /**
     * Fetches the types, rebuilds the spinner, and only then, in edit mode, fetches the asset, so
     * populateForm can find the asset's type in assetTypes. A null body counts as an empty list.
     * If this fails, the spinner never gets an adapter and the details are never loaded.
     * submitAsset then sees position -1, getOrNull returns null, and it refuses with "Select an
     * asset type".
     */
    private fun loadAssetTypes() {
        // lifecycleScope runs the body on the main thread, so the spinner and toasts can be
        // touched directly after the suspend call.
        lifecycleScope.launch {
            try {
                val response = RetrofitClient.getInstance(this@AddAssetActivity).getAssetTypes()
                if (response.isSuccessful) {
                    assetTypes = response.body()?.data ?: emptyList()
                    setupAssetTypeSpinner()
                    if (assetId != -1) loadAssetDetails()
                } else {
                    showToast("Failed to load asset types")
                }
            } catch (e: Exception) {
                showToast("Error: ${e.message}")
            }
        }
    }

    private fun setupAssetTypeSpinner() {
        // Each label is the type's icon, a space, then its name, kept in the list's order.
        val types = assetTypes.map { "${it.icon} ${it.name}" }
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, types)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerAssetType.adapter = adapter
    }

    private fun setupSpinners() {
        val statuses = listOf("New", "Good", "Damaged", "Under Repair", "Returned")
        val statusAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, statuses)
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerAssetStatus.adapter = statusAdapter
    }

    /**
     * Gives each of the three date fields its own picker. calendar is read once here, so every
     * picker opens on the day the screen was set up, not on the date already in the field.
     */
    private fun setupDatePickers() {
        val calendar = Calendar.getInstance()
        // Produces a zero-padded two-digit day, a two-digit month and a four-digit year joined by
        // hyphens, in Latin digits whatever the locale. This is the exact text sent as the date
        // fields.
        val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)

        etAssignedDate.setOnClickListener {
            DatePickerDialog(
                this,
                { _, year, month, day ->
                    val picked = Calendar.getInstance()
                    // DatePickerDialog passes a zero-based month, the same convention Calendar.set
                    // uses, so no adjustment is needed. For example, the fifth day of month index
                    // 2 formats as 05-03 followed by the four-digit year. The time of day is left
                    // as now, and the format drops it.
                    picked.set(year, month, day)
                    etAssignedDate.setText(dateFormat.format(picked.time))
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        etPurchaseDate.setOnClickListener {
            DatePickerDialog(
                this,
                { _, year, month, day ->
                    val picked = Calendar.getInstance()
                    picked.set(year, month, day)
                    etPurchaseDate.setText(dateFormat.format(picked.time))
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        etWarrantyUntil.setOnClickListener {
            DatePickerDialog(
                this,
                { _, year, month, day ->
                    val picked = Calendar.getInstance()
                    picked.set(year, month, day)
                    etWarrantyUntil.setText(dateFormat.format(picked.time))
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
    }

    private fun setupClickListeners() {
        btnSelectImage.setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            // onActivityResult checks for request code 1001 to recognise this picker's reply.
            startActivityForResult(intent, 1001)
        }

        // Resets the image state to what it was before any pick, so a following submit sends no
        // image part.
        btnClearImage.setOnClickListener {
            selectedImageUri = null
            tvImageName.text = "No file selected"
            ivImagePreview.visibility = View.GONE
            btnClearImage.visibility = View.GONE
        }

        btnSubmit.setOnClickListener {
            submitAsset()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick, or one without a data URI, leaves the previous selection and preview
        // untouched.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            data?.data?.let { uri ->
                selectedImageUri = uri
                tvImageName.text = FileUtils.getFileName(this, uri)

                // Show preview
                ivImagePreview.visibility = View.VISIBLE
                ivImagePreview.setImageURI(uri)
                btnClearImage.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Checks run in order: type, then serial number, then assigned date. The first failure stops
     * the submit, and only the two text fields get an inline "Required" error.
     */
    private fun submitAsset() {
        // Spinner positions match assetTypes indices because setupAssetTypeSpinner builds the
        // adapter from that same list in the same order. The name is sent, not the label with its
        // icon. With no types loaded nothing is selected, and nothing is sent.
        val assetName = assetTypes.getOrNull(spinnerAssetType.selectedItemPosition)?.name
            ?: return showToast("Select an asset type")
        val serialNumber = etSerialNumber.text.toString().trim()
        val assignedDate = etAssignedDate.text.toString().trim()

        if (serialNumber.isEmpty()) {
            etSerialNumber.error = "Required"
            return
        }
        if (assignedDate.isEmpty()) {
            etAssignedDate.error = "Required"
            return
        }

        // Turns the status label into its API form, so "Under Repair" becomes "under_repair" and
        // "New" becomes "new". populateForm reverses this using a list in the same order.
        val status = spinnerAssetStatus.selectedItem.toString()
            .lowercase().replace(" ", "_")

        // Build multipart
        val assetNameBody =
            assetName.toRequestBody("text/plain".toMediaTypeOrNull())
        val serialBody =
            serialNumber.toRequestBody("text/plain".toMediaTypeOrNull())
        val statusBody =
            status.toRequestBody("text/plain".toMediaTypeOrNull())
        val assignedDateBody =
            assignedDate.toRequestBody("text/plain".toMediaTypeOrNull())

        // Optional fields left empty become null parts. Non-empty ones are sent exactly as typed.
        val brandBody =
            etBrandModel.text.toString().takeIf { it.isNotEmpty() }
                ?.toRequestBody("text/plain".toMediaTypeOrNull())

        val purchaseBody =
            etPurchaseDate.text.toString().takeIf { it.isNotEmpty() }
                ?.toRequestBody("text/plain".toMediaTypeOrNull())

        val warrantyBody =
            etWarrantyUntil.text.toString().takeIf { it.isNotEmpty() }
                ?.toRequestBody("text/plain".toMediaTypeOrNull())

        val notesBody =
            etNotes.text.toString().takeIf { it.isNotEmpty() }
                ?.toRequestBody("text/plain".toMediaTypeOrNull())

        var imagePart: MultipartBody.Part? = null

        // When an image was picked, FileUtils.getFile resolves its URI to a File before the
        // request is launched, and the file is sent under the field name asset_image.
        selectedImageUri?.let {
            val file = FileUtils.getFile(this, it)
            val reqFile = file.asRequestBody("image/*".toMediaTypeOrNull())
            imagePart =
                MultipartBody.Part.createFormData("asset_image", file.name, reqFile)
        }

        lifecycleScope.launch {
            try {
                val apiService = RetrofitClient.getInstance(this@AddAssetActivity)
                // An existing asset is updated, otherwise a new one is added
                val response =
                    if (assetId != null && assetId != -1) {
                        apiService.updateAsset(
                            assetId!!,
                            assetNameBody,
                            serialBody,
                            brandBody,
                            purchaseBody,
                            warrantyBody,
                            assignedDateBody,
                            statusBody,
                            notesBody,
                            imagePart
                        )
                    } else {
                        apiService.addAsset(
                            assetNameBody,
                            serialBody,
                            brandBody,
                            purchaseBody,
                            warrantyBody,
                            statusBody,
                            assignedDateBody,
                            notesBody,
                            imagePart
                        )
                    }
                // On success the screen closes. The toast text repeats the same add-or-update
                // test.
                if (response.isSuccessful) {
                    val message = if (assetId != null && assetId != -1) {
                        "Asset Updated"
                    } else {
                        "Asset Added"
                    }
                    showToast(message)
                    finish()
                } else {
                    // Reading the error body can throw, so any failure there falls back to the
                    // generic message. A readable body is shown in the toast as raw text.
                    val errorMsg = try {
                        response.errorBody()?.string()
                    } catch (e: Exception) {
                        null
                    }
                    showToast(errorMsg ?: "Failed to process request")
                }

            } catch (e: Exception) {
                showToast("Error: ${e.message}")
            }
        }
    }

    /**
     * Builds the same add request as submitAsset, but from a map keyed by API field names. It
     * returns the parsed body, or null on a non-2xx response, and lets network exceptions
     * propagate to the caller. Required keys go through toString on a possibly missing value, so
     * an absent key is sent as the text "null". Absent optional keys are passed as null parts. Any
     * picked image is attached the same way as on submit.
     */
    private suspend fun createAssetWithImage(requestData: Map<String, Any>): AssetSingleResponse? {
        // Convert map values to RequestBody
        val assetNameBody =
            requestData["asset_name"].toString().toRequestBody("text/plain".toMediaTypeOrNull())
        val serialNumberBody =
            requestData["serial_number"].toString().toRequestBody("text/plain".toMediaTypeOrNull())
        val assetStatusBody =
            requestData["asset_status"].toString().toRequestBody("text/plain".toMediaTypeOrNull())
        val assignedDateBody =
            requestData["assigned_date"].toString().toRequestBody("text/plain".toMediaTypeOrNull())
        val brandModelBody = requestData["brand_model"]?.toString()
            ?.toRequestBody("text/plain".toMediaTypeOrNull())
        val purchaseDateBody = requestData["purchase_date"]?.toString()
            ?.toRequestBody("text/plain".toMediaTypeOrNull())
        val warrantyUntilBody = requestData["warranty_until"]?.toString()
            ?.toRequestBody("text/plain".toMediaTypeOrNull())
        val notesBody =
            requestData["notes"]?.toString()?.toRequestBody("text/plain".toMediaTypeOrNull())

        // Image part
        var imagePart: MultipartBody.Part? = null
        selectedImageUri?.let { uri ->
            val file = FileUtils.getFile(this@AddAssetActivity, uri)
            val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
            imagePart = MultipartBody.Part.createFormData(
                "asset_image", // name of the field in API
                file.name,
                requestFile
            )
        }

        val apiService = RetrofitClient.getInstance(this)

        val response = apiService.addAsset(
            assetName = assetNameBody,
            serialNumber = serialNumberBody,
            brandModel = brandModelBody,
            purchaseDate = purchaseDateBody,
            warrantyUntil = warrantyUntilBody,
            assetStatus = assetStatusBody,
            assignedDate = assignedDateBody,
            notes = notesBody,
            assetImage = imagePart
        )

        return if (response.isSuccessful) {
            response.body()
        } else {
            null
        }
    }


    /**
     * Sends an update from a map keyed by API field names in its own coroutine, never with an
     * image. Its parts carry no media type because toRequestBody receives null. A missing
     * asset_name, serial_number or asset_status is sent as the text "null", while a missing
     * assigned_date becomes a null part. Success toasts "Updated" and closes the screen, while a
     * non-2xx response keeps it open.
     */
    private fun updateAssetWithImage(assetId: Int, requestData: Map<String, Any?>) {
        lifecycleScope.launch {
            try {
                val apiService = RetrofitClient.getInstance(this@AddAssetActivity)

                // Convert request values to RequestBody
                val assetNameBody =
                    requestData["asset_name"].toString().toRequestBody(null)
                val serialNumberBody =
                    requestData["serial_number"].toString().toRequestBody(null)
                val brandModelBody = requestData["brand_model"]?.toString()?.toRequestBody(null)
                val purchaseDateBody = requestData["purchase_date"]?.toString()?.toRequestBody(null)
                val warrantyBody = requestData["warranty_until"]?.toString()?.toRequestBody(null)
                val assignedDateBody = requestData["assigned_date"]?.toString()?.toRequestBody(null)
                val statusBody =
                    requestData["asset_status"].toString().toRequestBody(null)
                val notesBody =
                    requestData["notes"]?.toString()?.toRequestBody(null)

                val response = apiService.updateAsset(
                    assetId = assetId,
                    assetName = assetNameBody,
                    serialNumber = serialNumberBody,
                    brandModel = brandModelBody,
                    purchaseDate = purchaseDateBody,
                    warrantyUntil = warrantyBody,
                    assignedDate = assignedDateBody,
                    assetStatus = statusBody,
                    notes = notesBody,
                    assetImage = null
                )

                if (response.isSuccessful) {
                    showToast("Updated")
                    finish()
                } else {
                    showToast("Update failed")
                }

            } catch (e: Exception) {
                showToast(e.message ?: "Error")
            }
        }
    }

    /**
     * Called only in edit mode, after the types have arrived. A 2xx response with a body fills the
     * form. Anything else shows a toast and leaves the fields empty for the user.
     */
    private fun loadAssetDetails() {
        lifecycleScope.launch {
            try {
                val response =
                    RetrofitClient.getInstance(this@AddAssetActivity).getAssetDetails(assetId!!)

                if (response.isSuccessful && response.body() != null) {
                    // The details endpoint wraps the asset in a data field, which is what
                    // populateForm receives.
                    val asset = response.body()!!.data
                    populateForm(asset)
                } else {
                    Toast.makeText(this@AddAssetActivity, "Failed to load asset", Toast.LENGTH_SHORT)
                        .show()
                }

            } catch (e: Exception) {
                Toast.makeText(this@AddAssetActivity, "Error: ${e.message}", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * The type is matched by exact name against assetTypes. If no type matches, setSelection is
     * skipped and the spinner stays on whatever position it already shows.
     */
    private fun populateForm(asset: Asset) {

        // Asset Type
        var selectedIndex = assetTypes.indexOfFirst {
            it.name == asset.asset_name
        }
        if (selectedIndex >= 0) {
            spinnerAssetType.setSelection(selectedIndex)
        }

        // Serial Number
        etSerialNumber.setText(asset.serial_number)

        // Brand & Model
        etBrandModel.setText(asset.brand_model ?: "")

        // Dates
        etAssignedDate.setText(asset.assigned_date)
        // Optional fields may be null from the server and are shown as empty text, which
        // submitAsset then treats as absent.
        etPurchaseDate.setText(asset.purchase_date ?: "")
        etWarrantyUntil.setText(asset.warranty_until ?: "")

        // Status
        val statusList = listOf("new", "good", "damaged", "under_repair", "returned")
        // Uses the same order as the labels in setupSpinners, so index i here selects label i
        // there. For example, "under_repair" is index 3, which is "Under Repair". The server value
        // is lowercased first, and an unknown status leaves the current selection as it is.
        selectedIndex = statusList.indexOf(asset.asset_status.lowercase())
        if (selectedIndex >= 0) {
            spinnerAssetStatus.setSelection(selectedIndex)
        }

        // Notes
        etNotes.setText(asset.notes ?: "")

        // Image
        existingImagePath = asset.asset_image
    }

    /**
     * Reachable only from the delete button shown in edit mode. Success requires both a 2xx
     * response and a body whose status is true. Otherwise the screen stays open with a failure
     * toast.
     */
    private fun deleteAsset() {
        lifecycleScope.launch {
            try {
                val response =
                    RetrofitClient.getInstance(this@AddAssetActivity).deleteAsset(assetId!!)

                if (response.isSuccessful && response.body()?.status == true) {
                    Toast.makeText(this@AddAssetActivity, "Asset deleted", Toast.LENGTH_SHORT)
                        .show()
                    finish()
                } else {
                    Toast.makeText(this@AddAssetActivity, "Failed to delete asset", Toast.LENGTH_SHORT).show()
                }

            } catch (e: Exception) {
                Toast.makeText(this@AddAssetActivity, "Error: ${e.message}", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Shared short toast used by the type loading and submit paths.
     */
    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
