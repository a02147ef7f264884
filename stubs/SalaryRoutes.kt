// Part of the stand-in HR server (see HrServer.kt). The salary of a month, worked out from the seeded pay structure and that month's attendance.
package stubs

import com.google.gson.JsonObject
import stubs.HrServer.Companion.ok
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth

/**
 * Each seeded employee has a pay structure (monthly ctc, gross, basic_salary) and records of the
 * months counted back from the current one (months_ago 0 and 1): absences, leave, half days,
 * holidays, advance and incentive. The pay period of month M runs from the 23rd of M-1 to the 22nd
 * of M; its Sundays are week offs and every other day not otherwise counted is a present day.
 */
internal fun HrServer.salaryRoutes(seed: JsonObject) {
    val employees = seed.getAsJsonArray("salary").map { it.asJsonObject }

    fun money(x: Double) = Math.round(x * 100) / 100.0

    route("GET", "salary/my") { req ->
        val now = YearMonth.now()
        val period = YearMonth.of(req.query["year"]?.toInt() ?: now.year, req.query["month"]?.toInt() ?: now.monthValue)
        val monthsAgo = (now.year - period.year) * 12 + now.monthValue - period.monthValue
        val employee = employees.find { it.int("user") == req.userId }
        val record = employee?.getAsJsonArray("months")?.map { it.asJsonObject }
            ?.find { it.int("months_ago") == monthsAgo }
            ?: return@route ok(mapOf("status" to false, "message" to "No salary record for this period"))

        val start = period.minusMonths(1).atDay(23)
        val days = generateSequence(start) { it.plusDays(1) }.takeWhile { !it.isAfter(period.atDay(22)) }.toList()
        val weekOff = days.count { it.dayOfWeek == DayOfWeek.SUNDAY }
        val absent = record.int("absent")
        val paidLeave = record.int("paid_leave")
        val halfDay = record.int("half_day")
        val paidHoliday = record.int("paid_holiday")
        val present = days.size - weekOff - absent - paidLeave - halfDay - paidHoliday
        val payableDays = present + paidLeave + paidHoliday + weekOff + halfDay * 0.5

        val gross = employee.get("gross").asDouble
        val basic = employee.get("basic_salary").asDouble
        val perDay = gross / days.size
        val earnedGross = perDay * payableDays
        val earnedBasic = basic / days.size * payableDays
        // PF is 12% of the earned basic from each side; ESI applies up to a gross of 21,000.
        val pf = earnedBasic * 0.12
        val esiApplies = gross <= 21000
        val employeeEsi = if (esiApplies) earnedGross * 0.0075 else 0.0
        val employerEsi = if (esiApplies) earnedGross * 0.0325 else 0.0
        val advance = record.get("advance").asDouble
        val incentive = record.get("incentive").asDouble
        val netSalary = earnedGross - pf - employeeEsi

        ok(mapOf("status" to true, "data" to mapOf(
            "employee_id" to employee.str("employee_id"),
            "name" to users.first { it.int("id") == req.userId }.str("name"),
            "department" to employee.str("department"),
            "shift" to employee.str("shift"),
            "present" to present, "absent" to absent, "paid_leave" to paidLeave, "half_day" to halfDay,
            "paid_holiday" to paidHoliday, "week_off" to weekOff, "total_days" to days.size,
            "totalpayabledays" to payableDays,
            "ctc" to employee.get("ctc").asDouble, "basic_salary" to basic, "gross" to gross,
            "earned_gross" to money(earnedGross), "earned_basic" to money(earnedBasic),
            "per_day_salary" to money(perDay),
            "employee_pf" to money(pf), "employee_esi" to money(employeeEsi),
            "employer_pf" to money(pf), "employer_esi" to money(employerEsi),
            "total_deduction" to money(pf + employeeEsi + advance),
            "advance" to advance, "incentive" to incentive,
            "net_salary" to money(netSalary),
            "netpayable" to money(netSalary - advance + incentive),
            "created_at" to "${period.plusMonths(1).atDay(1)} 10:00:00"
        )))
    }
}
