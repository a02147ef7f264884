/*
 * Shows one month's salary breakdown fetched from the API and exports it as a one-page PDF slip
 * that can then be opened or shared. onCreate binds the views and fills the month and year
 * spinners. Their shared listener calls fetchSalary, which writes each response both into the
 * TextViews and into the fields. generatePdf reads those fields and also parses some of the
 * on-screen text, so the slip reflects whatever the last applied response or clearData left
 * behind. showShareDialog receives the saved file and offers it through a chooser.
 */
package com.example.employee_hrms.activities

import android.content.Intent
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.example.employee_hrms.R
import com.example.employee_hrms.api.RetrofitClient

import java.io.File
import java.io.FileOutputStream
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.launch

class SalaryActivity : BaseActivity() {

    // Layout Views
    private lateinit var spinnerMonth: Spinner
    private lateinit var spinnerYear: Spinner
    private lateinit var tvPayableDays: TextView
    private lateinit var tvPresent: TextView
    private lateinit var tvAbsent: TextView
    private lateinit var tvPaidLeave: TextView
    private lateinit var tvHalfDay: TextView
    private lateinit var tvPaidHoliday: TextView
    private lateinit var tvNetPayable: TextView
    private lateinit var tvCtc: TextView
    private lateinit var tvGross: TextView
    private lateinit var tvNetSalary: TextView
    private lateinit var tvEarnedGross: TextView
    private lateinit var tvEarnedBasic: TextView
    private lateinit var tvPerDaySalary: TextView
    private lateinit var tvIncentive: TextView
    private lateinit var tvEmployeePf: TextView
    private lateinit var tvEmployeeEsi: TextView
    /**
     * Filled from the response's employer contribution fields. They appear only in the PDF and
     * never on screen.
     */
    private var employerPf: Double = 0.0
    private var employerEsi: Double = 0.0
    private lateinit var tvAdvance: TextView
    private lateinit var tvTotalDeduction: TextView

    // Data for PDF
    private var employeeId: String? = null
    private var employeeName: String? = null
    private var employeeDept: String? = null
    private var employeeShift: String? = null
    private var incentive: Double = 0.0
    private var advance: Double = 0.0
    private var totalDeduction: Double = 0.0
    private var netpayable: Double = 0.0
    private var grossSalary: Double = 0.0
    private var basicSalary: Double = 0.0
    private var employeePf: Double = 0.0
    private var employeeEsi: Double = 0.0
    private var totalPayableDays: Double = 0.0
    private var present: Int = 0
    private var absent: Int = 0
    private var paidLeave: Int = 0
    private var halfDay: Int = 0
    private var paidHoliday: Int = 0
    private var weekOff: Int = 0

    /**
     * Takes a zero-based Calendar month and returns the start, end and pay dates formatted as "d
     * MMM yyyy". For example, (0, 2024), which is January, gives "23 Dec 2023", "22 Jan 2024" and
     * "1 Feb 2024".
     */
    fun getPayrollDates(month: Int, year: Int): Triple<String, String, String> {
        val sdf = SimpleDateFormat("d MMM yyyy", Locale.ENGLISH)

        // Pay Duration end: 22nd of current month
        val calEnd = Calendar.getInstance().apply {
            set(year, month, 22)
        }
        val endDate = sdf.format(calEnd.time)

        // Pay Duration start: 23rd of previous month
        val calStart = Calendar.getInstance().apply {
            set(year, month, 1)
            // The day is pinned to 1 before stepping back a month, so the step cannot overflow a
            // short month. It also crosses the year boundary when needed: (2024, 0) becomes
            // December 2023 before the day is set to 23.
            add(Calendar.MONTH, -1)
            set(Calendar.DAY_OF_MONTH, 23)
        }
        val startDate = sdf.format(calStart.time)

        // Pay Date: 1st of next month
        val calPay = Calendar.getInstance().apply {
            set(year, month, 1)
            // December rolls into the next year, so (2024, 11) gives 1 Jan 2025.
            add(Calendar.MONTH, 1)
        }
        val payDate = sdf.format(calPay.time)
        return Triple(startDate, endDate, payDate)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_salary)
        setupBottomNav()

        // The spinner listener calls fetchSalary, which writes to these views, so the views must
        // be bound before the dropdowns are set up.
        initViews()
        setupDropdowns()
        enableGlobalRefresh()

        // The slip uses whatever figures are stored at the moment of the tap. Before any response
        // arrives, those are the fields' initial values.
        findViewById<Button>(R.id.btnDownload).setOnClickListener {
            generatePdf()
        }

        // Info button
        findViewById<android.widget.ImageView>(R.id.ivInfo).setOnClickListener {
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Net Salary Info")
                .setMessage(
                    "This is your final salary after PF and ESI are deducted.\n\n" +
                    "Advance and incentives are not included."
                )
                .setPositiveButton("OK", null)
                .show()
        }
    }


    // Initialize views
    private fun initViews() {
        spinnerMonth = findViewById(R.id.spinnerMonth)
        spinnerYear = findViewById(R.id.spinnerYear)
        tvPayableDays = findViewById(R.id.tvPayableDays)
        tvPresent = findViewById(R.id.tvPresent)
        tvAbsent = findViewById(R.id.tvAbsent)
        tvPaidLeave = findViewById(R.id.tvPaidLeave)
        tvHalfDay = findViewById(R.id.tvHalfDay)
        tvPaidHoliday = findViewById(R.id.tvPaidHoliday)
        tvNetPayable = findViewById(R.id.tvNetPayable)
        tvCtc = findViewById(R.id.tvCtc)
        tvGross = findViewById(R.id.tvGross)
        tvNetSalary = findViewById(R.id.tvNetSalary)
        tvEarnedGross = findViewById(R.id.tvEarnedGross)
        tvEarnedBasic = findViewById(R.id.tvEarnedBasic)
        tvPerDaySalary = findViewById(R.id.tvPerDaySalary)
        tvIncentive = findViewById(R.id.tvIncentive)
        tvEmployeePf = findViewById(R.id.tvEmployeePf)
        tvEmployeeEsi = findViewById(R.id.tvEmployeeEsi)
        tvAdvance = findViewById(R.id.tvAdvance)
        tvTotalDeduction = findViewById(R.id.tvTotalDeduction)
    }

    // Dropdown setup with months & years
    private fun setupDropdowns() {
        val months = listOf("January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December")

        // The year range is fixed. A current year outside 2023..2030 gets index -1, so the year
        // spinner stays on its first item.
        val years = (2023..2030).toList()

        val mAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, months)
        spinnerMonth.adapter = mAdapter

        val yAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, years)
        spinnerYear.adapter = yAdapter

        // Default to current month/year
        val currentCal = Calendar.getInstance()
        // Calendar.MONTH is zero-based, which matches the positions in the months list directly.
        spinnerMonth.setSelection(currentCal.get(Calendar.MONTH))
        val currentYearIndex = years.indexOf(currentCal.get(Calendar.YEAR))
        if (currentYearIndex >= 0) spinnerYear.setSelection(currentYearIndex)

        // One listener serves both spinners, so changing either one fetches the combined month and
        // year. A Spinner also reports its initial selection once it is laid out, and that report
        // triggers the first load.
        val listener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                fetchSalary()
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        spinnerMonth.onItemSelectedListener = listener
        spinnerYear.onItemSelectedListener = listener
    }

    // Fetch salary data from API
    private fun fetchSalary() {
        // The API takes months 1 to 12, unlike getPayrollDates, which takes the zero-based index.
        val month = spinnerMonth.selectedItemPosition + 1 // 1-indexed
        // The year items are Ints, so their text always parses back to the same number.
        val year = spinnerYear.selectedItem.toString().toInt()

        // Each selection starts its own request, and a response is applied only while its period
        // is still the one selected. The scope is cancelled when the activity is destroyed, so no
        // view is touched after that.
        lifecycleScope.launch {
            try {
                val api = RetrofitClient.getInstance(this@SalaryActivity)
                val response = api.getMySalary(month, year)
                // For example, a March response that arrives after the user has switched to April
                // is dropped. This leaves April's figures, or the still-pending April request,
                // untouched.
                if (month != spinnerMonth.selectedItemPosition + 1 ||
                    year != spinnerYear.selectedItem.toString().toInt()) return@launch

                val body = response.body()
                // A response with status false is treated the same as an HTTP failure or an empty
                // body: the user gets a toast and the figures are reset.
                if (response.isSuccessful && body != null && body.status) {
                    val data = body.data

                    // Store data for PDF
                    employeeId = data.employee_id
                    employeeName = data.name
                    employeeDept = data.department
                    employeeShift = data.shift
                    incentive = data.incentive
                    advance = data.advance
                    totalDeduction = data.total_deduction
                    netpayable = data.netpayable
                    grossSalary = data.gross
                    basicSalary = data.basic_salary
                    employeePf = data.employee_pf
                    employeeEsi = data.employee_esi

                    // Provisional values, replaced by the employer fields below
                    employerPf = data.employee_pf
                    employerEsi = data.employee_esi

                    totalPayableDays = data.totalpayabledays
                    present = data.present
                    absent = data.absent
                    paidLeave = data.paid_leave
                    halfDay = data.half_day
                    paidHoliday = data.paid_holiday
                    weekOff = data.week_off

                    // Update UI
                    tvPayableDays.text = "Payable Days: ${data.totalpayabledays}"
                    tvPresent.text = "Present: ${data.present}"
                    tvAbsent.text = "Absent: ${data.absent}"
                    tvPaidLeave.text = "Paid Leave: ${data.paid_leave}"
                    tvHalfDay.text = "Half Day: ${data.half_day}"
                    // The paid holiday and week-off counts share a single line, separated by a
                    // slash.
                    tvPaidHoliday.text = "Paid Holiday/Week Off: ${data.paid_holiday}/${data.week_off}"

                    tvNetSalary.text = formatCurrency(data.net_salary)
                    tvNetPayable.text = formatCurrency(data.netpayable)
                    tvGross.text = formatCurrency(data.gross)
                    tvCtc.text = formatCurrency(data.ctc)
                    tvEarnedGross.text = formatCurrency(data.earned_gross)
                    tvEarnedBasic.text = formatCurrency(data.earned_basic)
                    tvPerDaySalary.text = formatCurrency(data.per_day_salary)
                    tvIncentive.text = formatCurrency(data.incentive)
                    tvEmployeePf.text = formatCurrency(data.employee_pf)
                    tvEmployeeEsi.text = formatCurrency(data.employee_esi)

                    // These assignments overwrite the provisional employee values, so the PDF's
                    // employer rows show the employer amounts.
                    employerPf = data.employer_pf
                    employerEsi = data.employer_esi

                    tvAdvance.text = formatCurrency(data.advance)
                    tvTotalDeduction.text = formatCurrency(data.total_deduction)
                } else {
                    Toast.makeText(this@SalaryActivity, "No data found for selected period", Toast.LENGTH_SHORT).show()
                    clearData()
                }
            } catch (e: Exception) {
                // Any exception thrown by the request, such as a network error, ends up here and
                // also resets the figures.
                Toast.makeText(this@SalaryActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                clearData()
            }
        }
    }

    /**
     * Resets the on-screen text and the figures kept for the PDF, so a slip of this period
     * carries none from an earlier load.
     */
    private fun clearData() {
        // Only these eight amounts are zeroed. The other stored fields keep their values from the
        // last successful load.
        incentive = 0.0; advance = 0.0; totalDeduction = 0.0; netpayable = 0.0
        employeePf = 0.0; employeeEsi = 0.0; employerPf = 0.0; employerEsi = 0.0

        tvPayableDays.text = "Payable Days: --"
        tvPresent.text = "Present: --"
        tvAbsent.text = "Absent: --"
        tvPaidLeave.text = "Paid Leave: --"
        tvHalfDay.text = "Half Day: --"
        tvPaidHoliday.text = "Paid Holiday: --"
        
        // The text is the rupee sign followed by 0. Once the PDF code strips the rupee sign it
        // parses as 0.0, so a cleared screen yields an earned gross of zero.
        val zeroVal = "\u20b9 0"
        tvNetSalary.text = zeroVal
        tvNetPayable.text = zeroVal
        tvGross.text = zeroVal
        tvCtc.text = zeroVal
        tvEarnedGross.text = zeroVal
        tvEarnedBasic.text = zeroVal
        tvPerDaySalary.text = zeroVal
        tvIncentive.text = zeroVal
        tvEmployeePf.text = zeroVal
        tvEmployeeEsi.text = zeroVal
        tvAdvance.text = zeroVal
        tvTotalDeduction.text = zeroVal
    }

    private fun formatCurrency(amount: Double): String {
        // Formats amounts in the Indian rupee currency style for the hi-IN locale. A new formatter
        // is created on every call.
        val nf = NumberFormat.getCurrencyInstance(Locale("hi", "IN"))
        // Whole amounts drop their decimals, so 1500.0 prints without fractions. Any other amount
        // keeps up to two digits, so 1500.5 shows its paise.
        nf.maximumFractionDigits = if (amount == amount.toLong().toDouble()) 0 else 2
        return nf.format(amount)
    }

    /**
     * Builds an off-screen view from layout_salary_pdf, fills it from the stored fields, and draws
     * it onto a single PDF page. It writes the file to the app's external Downloads directory and
     * then hands the file to showShareDialog. Any failure along the way is reported with a toast.
     */
    private fun generatePdf() {
        try {
            val view = layoutInflater.inflate(R.layout.layout_salary_pdf, null)

            // Get current selected month/year
            val selectedMonth = spinnerMonth.selectedItem.toString()
            val selectedYear = spinnerYear.selectedItem.toString()

            // Earned gross is taken from the displayed text rather than from a field. The rupee
            // sign and the commas are stripped before parsing, and if any other leftover character
            // stops the parse, the value falls back to 0.0.
            val earnedGross = tvEarnedGross.text.toString().replace("\u20b9", "").replace(",", "").trim().toDoubleOrNull() ?: 0.0
            val hraAmount = earnedGross * 0.40 // HRA is 40% of earned gross

            // 1. Employee Info
            view.findViewById<TextView>(R.id.pdfEmpName).text = "Employee Name : ${employeeName ?: "N/A"}"
            view.findViewById<TextView>(R.id.pdfEmpId).text = "Employee ID : ${employeeId ?: "N/A"}"
            view.findViewById<TextView>(R.id.pdfDepartment).text = "Department : ${employeeDept ?: "N/A"}"

            // Dynamic Dates
            val months = listOf("January", "February", "March", "April", "May", "June",
                "July", "August", "September", "October", "November", "December")
            // Looks up the spinner's month name in the same list used by the spinner, which gives
            // the zero-based index that getPayrollDates expects.
            val mIndex = months.indexOf(selectedMonth)
            val yearInt = selectedYear.toInt()
            
            val (startDuration, endDuration, payDate) = getPayrollDates(mIndex, yearInt)
            
            view.findViewById<TextView>(R.id.pdfPayDuration).text = "Pay Duration : $startDuration - $endDuration"
            view.findViewById<TextView>(R.id.pdfPayDate).text = "Pay Date : $payDate"

            // 2. Earnings
            view.findViewById<TextView>(R.id.pdfBasic).text = tvEarnedBasic.text
            view.findViewById<TextView>(R.id.pdfHra).text = formatCurrency(hraAmount)
            view.findViewById<TextView>(R.id.pdfIncentive).text = formatCurrency(incentive)

            // The gross on the slip adds the incentive to the earned gross. For example, 20000
            // plus an incentive of 1500 prints as 21500.
            val finalGross = earnedGross + incentive
            view.findViewById<TextView>(R.id.pdfGross).text = formatCurrency(finalGross)

            // 3. Deductions
            view.findViewById<TextView>(R.id.pdfPf).text = formatCurrency(employeePf)
            view.findViewById<TextView>(R.id.pdfEsi).text = formatCurrency(employeeEsi)
            view.findViewById<TextView>(R.id.pdfPfemployer).text = formatCurrency(employerPf)
            view.findViewById<TextView>(R.id.pdfEsiemployer).text = formatCurrency(employerEsi)
            
            // Dynamic Advance (Hidden if 0)
            val advanceLayout = view.findViewById<android.widget.LinearLayout>(R.id.layoutAdvance)
            val tvProfTax = view.findViewById<TextView>(R.id.pdfProfTax) // Prof Tax field shows the advance
            
            // The check is an exact comparison, so any nonzero advance, however small, shows the
            // row.
            if (advance == 0.0) {
                advanceLayout.visibility = View.GONE
            } else {
                advanceLayout.visibility = View.VISIBLE
                tvProfTax.text = formatCurrency(advance)
            }
            
            // The totals come from the server as stored. They are not recomputed from the rows
            // printed above them.
            view.findViewById<TextView>(R.id.pdfTotalDeductions).text = formatCurrency(totalDeduction)
            view.findViewById<TextView>(R.id.pdfNet).text = formatCurrency(netpayable)

            // Measure & Layout
            view.measure(
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            // The view must be laid out before it is drawn. Without this step, drawing the
            // unattached view would render nothing in the right place.
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)

            val pdfDocument = PdfDocument()
            val pageInfo = PdfDocument.PageInfo.Builder(view.measuredWidth, view.measuredHeight, 1).create()
            val page = pdfDocument.startPage(pageInfo)
            // Draws the whole view onto the page canvas. The page has to be finished before the
            // document is written.
            view.draw(page.canvas)
            pdfDocument.finishPage(page)

            // App-specific Downloads directory on external storage
            val fileName = "SalarySlip_${employeeId}_${selectedMonth}_${selectedYear}.pdf"
            val storageDir = getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS)

            // Creates the directory if it is missing, so the FileOutputStream below can create the
            // file.
            if (storageDir != null && !storageDir.exists()) {
                storageDir.mkdirs()
            }

            val file = File(storageDir, fileName)
            val fos = FileOutputStream(file)
            // Writes all finished pages to the stream. The document itself is closed after the
            // stream.
            pdfDocument.writeTo(fos)
            fos.flush()
            fos.close()
            pdfDocument.close()

            Toast.makeText(this, "PDF saved successfully", Toast.LENGTH_LONG).show()
            
            // Show option to open or share
            showShareDialog(file)

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Error generating PDF: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showShareDialog(file: File) {
        try {
            // FileProvider throws IllegalArgumentException if no provider is registered under this
            // authority or if the file lies outside that provider's configured paths. The catch
            // below reports that case with a toast.
            val uri = androidx.core.content.FileProvider.getUriForFile(
                this,
                "${applicationContext.packageName}.provider",
                file
            )

            // Create Intent to Open PDF
            val openIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/pdf")
                // Grants the viewer app temporary read access to the content URI. Without this
                // grant, the viewer could not open the private file.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // Create Intent to Share PDF
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                putExtra(Intent.EXTRA_SUBJECT, "Salary Slip")
                // Dynamic text
                val month = spinnerMonth.selectedItem
                val year = spinnerYear.selectedItem
                putExtra(Intent.EXTRA_TEXT, "Please find attached my salary slip for $month $year")
            }

            // Chooser to handle both options
            val chooser = Intent.createChooser(shareIntent, "Open or Share Salary Slip")
            
            // Offer the "Open" intent explicitly alongside the share targets
            val initialIntents = arrayOf<Intent>(openIntent)
            // Puts the ACTION_VIEW intent at the front of the chooser, so viewer apps appear
            // alongside the share targets.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents)

            startActivity(chooser)

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Error sharing PDF: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
