/*
 * Holds one employee's salary record: attendance day counts, payable days, pay components, PF and
 * ESI shares, deductions, advance, incentive and net amounts.
 */
package com.example.employee_hrms.models

/**
 * Day counts are Int but totalpayabledays is Double, so fractional payable days fit; no field is
 * derived from another here.
 */
data class SalaryData(
    val employee_id: String,
    val name: String,
    val department: String,
    val shift: String,
    val present: Int,
    val absent: Int,
    val paid_leave: Int,
    val half_day: Int,
    val paid_holiday: Int,
    val week_off: Int,
    val total_days: Int,
    val totalpayabledays: Double,
    val ctc: Double,
    val basic_salary: Double,
    val gross: Double,
    val earned_gross: Double,
    val earned_basic: Double,
    val per_day_salary: Double,
    val employee_pf: Double,
    val employee_esi: Double,
    val employer_pf: Double,
    val employer_esi: Double,
    val total_deduction: Double,
    val advance: Double,
    val incentive: Double,
    val net_salary: Double,
    val netpayable: Double,
    val created_at: String
)
