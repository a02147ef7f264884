/*
 * Lists the assets returned by the API's getMyAssets call and opens the detail or add screen on
 * tap. onCreate wires the views and the adapter once. loadAssets then fetches in a lifecycle
 * coroutine and refills the shared assetsList in place, so the adapter, which holds that same list
 * object, only needs notifyDataSetChanged. onResume calls loadAssets again, so the list is
 * refetched whenever the screen returns to the front. The inner AssetAdapter binds each Asset to
 * an item_asset card, picking an icon from the name and a colored badge from the status.
 */
package com.example.employee_hrms.activities

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.employee_hrms.R
import com.example.employee_hrms.api.RetrofitClient
import com.example.employee_hrms.models.Asset
import com.google.android.material.floatingactionbutton.FloatingActionButton

import kotlinx.coroutines.launch

class AssetsActivity : BaseActivity() {

    private lateinit var rvAssets: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyState: LinearLayout
    private lateinit var fabAddAsset: FloatingActionButton
    private lateinit var adapter: AssetAdapter
    /**
     * Filled in place and not reassigned after setupRecyclerView, because the adapter keeps a
     * reference to this exact list object.
     */
    private var assetsList = mutableListOf<Asset>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assets)

        // The order matters: initViews must assign the lateinit views before setupRecyclerView and
        // loadAssets use them.
        setupBottomNav()
        initViews()
        setupRecyclerView()
        loadAssets()
    }

    private fun initViews() {
        rvAssets = findViewById(R.id.rvAssets)
        progressBar = findViewById(R.id.progressBar)
        emptyState = findViewById(R.id.emptyState)
        fabAddAsset = findViewById(R.id.fabAddAsset)

        fabAddAsset.setOnClickListener {
            val intent = Intent(this, AddAssetActivity::class.java)
            startActivity(intent)
        }
    }

    private fun setupRecyclerView() {
        // Tapping a card opens the detail screen and passes the asset's id under the extra key
        // "asset_id".
        adapter = AssetAdapter(assetsList) { asset ->
            val intent = Intent(this, AssetDetailActivity::class.java).apply {
                putExtra("asset_id", asset.id)
            }
            startActivity(intent)
        }
        rvAssets.layoutManager = LinearLayoutManager(this)
        rvAssets.adapter = adapter
    }

    private fun loadAssets() {
        // lifecycleScope cancels the request when the activity is destroyed. It resumes on the
        // main thread after the suspend call, so the views can be changed directly.
        lifecycleScope.launch {
            try {
                progressBar.visibility = View.VISIBLE
                emptyState.visibility = View.GONE

                val api = RetrofitClient.getInstance(this@AssetsActivity)
                val response = api.getMyAssets()

                progressBar.visibility = View.GONE

                // A successful response whose data is null or empty shows the empty state. A
                // failed HTTP status only shows a toast and leaves the previous list on screen.
                if (response.isSuccessful && response.body() != null) {
                    val assets = response.body()?.data

                    if (assets.isNullOrEmpty()) {
                        emptyState.visibility = View.VISIBLE
                        rvAssets.visibility = View.GONE
                    } else {
                        emptyState.visibility = View.GONE
                        rvAssets.visibility = View.VISIBLE
                        // Clear and addAll are used instead of assigning a new list, since the
                        // adapter reads this same object.
                        assetsList.clear()
                        assetsList.addAll(assets)
                        adapter.notifyDataSetChanged()
                    }
                } else {
                    Toast.makeText(this@AssetsActivity, "Failed to load assets", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // The spinner is hidden here too, because the earlier GONE in the try block is
                // skipped when getMyAssets throws.
                progressBar.visibility = View.GONE
                Toast.makeText(this@AssetsActivity, e.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This also runs right after onCreate, and again on every return to this screen, so assets
        // added or changed on other screens appear.
        loadAssets()
    }

    /**
     * It is an inner class so its holders can reach the activity's resources for the badge colors.
     */
    inner class AssetAdapter(
        private var assets: List<Asset>,
        private val onItemClick: (Asset) -> Unit
    ) : RecyclerView.Adapter<AssetAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tvAssetIcon: TextView = itemView.findViewById(R.id.tvAssetIcon)
            private val tvAssetName: TextView = itemView.findViewById(R.id.tvAssetName)
            private val tvSerialNumber: TextView = itemView.findViewById(R.id.tvSerialNumber)
            private val tvBrandModel: TextView = itemView.findViewById(R.id.tvBrandModel)
            private val tvAssignedDate: TextView = itemView.findViewById(R.id.tvAssignedDate)
            private val tvAssetStatus: TextView = itemView.findViewById(R.id.tvAssetStatus)
            /**
             * The root of item_asset must be a CardView, or this cast throws when the holder is
             * created.
             */
            private val cardView: CardView = itemView as CardView

            fun bind(asset: Asset, onItemClick: (Asset) -> Unit) {
                tvAssetName.text = asset.asset_name
                tvSerialNumber.text = "SN: ${asset.serial_number}"

                // brand_model is optional: the line is hidden when it is null or empty and shown
                // again when a recycled card gets a value.
                if (!asset.brand_model.isNullOrEmpty()) {
                    tvBrandModel.text = asset.brand_model
                    tvBrandModel.visibility = View.VISIBLE
                } else {
                    tvBrandModel.visibility = View.GONE
                }

                tvAssignedDate.text = "Assigned: ${asset.assigned_date}"

                // Set icon based on asset name
                when {
                    // The branches are checked top to bottom with case-insensitive contains, so
                    // Keyboard must come before Key. "Wireless Keyboard" matches both and gets ⌨️.
                    // "Car Key" reaches the Key branch and gets 🔑. A name that matches nothing
                    // gets 📦.
                    asset.asset_name.contains("Laptop", true) -> tvAssetIcon.text = "💻"
                    asset.asset_name.contains("Monitor", true) -> tvAssetIcon.text = "🖥️"
                    asset.asset_name.contains("Keyboard", true) -> tvAssetIcon.text = "⌨️"
                    asset.asset_name.contains("Mouse", true) -> tvAssetIcon.text = "🖱️"
                    asset.asset_name.contains("Key", true) -> tvAssetIcon.text = "🔑"
                    asset.asset_name.contains("Headset", true) -> tvAssetIcon.text = "🎧"
                    else -> tvAssetIcon.text = "📦"
                }

                // Set status badge
                when (asset.asset_status.lowercase()) {
                    "new" -> {
                        // The status is lowercased before matching, so "UNDER_REPAIR" and
                        // "under_repair" both hit the same branch. New and good share the approved
                        // color, and every branch sets white text.
                        tvAssetStatus.text = "New"
                        tvAssetStatus.setBackgroundColor(resources.getColor(R.color.approved_color, null))
                        tvAssetStatus.setTextColor(resources.getColor(android.R.color.white, null))
                    }
                    "good" -> {
                        tvAssetStatus.text = "Good"
                        tvAssetStatus.setBackgroundColor(resources.getColor(R.color.approved_color, null))
                        tvAssetStatus.setTextColor(resources.getColor(android.R.color.white, null))
                    }
                    "under_repair" -> {
                        tvAssetStatus.text = "Under Repair"
                        tvAssetStatus.setBackgroundColor(resources.getColor(R.color.pending_color, null))
                        tvAssetStatus.setTextColor(resources.getColor(android.R.color.white, null))
                    }
                    "damaged" -> {
                        tvAssetStatus.text = "Damaged"
                        tvAssetStatus.setBackgroundColor(resources.getColor(R.color.rejected_color, null))
                        tvAssetStatus.setTextColor(resources.getColor(android.R.color.white, null))
                    }
                    "returned" -> {
                        tvAssetStatus.text = "Returned"
                        tvAssetStatus.setBackgroundColor(resources.getColor(R.color.text_secondary, null))
                        tvAssetStatus.setTextColor(resources.getColor(android.R.color.white, null))
                    }
                }

                // The listener is set again on every bind, so a recycled card always reports the
                // asset it now shows.
                cardView.setOnClickListener {
                    onItemClick(asset)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // attachToRoot is false because RecyclerView adds the view itself; passing parent
            // still lets the layout's size parameters apply.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_asset, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(assets[position], onItemClick)
        }

        /**
         * This reads the same list the activity refills, so after notifyDataSetChanged the count
         * matches assetsList.
         */
        override fun getItemCount(): Int = assets.size
    }
}
