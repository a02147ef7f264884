// Part of the stand-in HR server (see HrServer.kt). Monthly attendance: calendar and counts for any month.
package stubs

import com.google.gson.JsonObject
import stubs.HrServer.Companion.fail
import stubs.HrServer.Companion.ok
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

/**
 * Records are made at start from the rule in seed.json: for the current month and the one before,
 * every working day up to today is present with the seed's times, unless the seed lists it by its
 * working-day number. A listed day takes the listed status; "absent" leaves it without a record.
 * A record with times (present, half_day) is kept only up to today; a leave or holiday may lie ahead.
 * Days without a record are week_off on weekends, upcoming after today and absent otherwise.
 */
internal fun HrServer.attendanceRoutes(seed: JsonObject) {
    val rule = seed.getAsJsonObject("attendance")
    val today = LocalDate.now()
    val weekend = setOf(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY)
    val records = mutableMapOf<LocalDate, JsonObject>()
    val listed = rule.getAsJsonArray("days").map { it.asJsonObject }
    for (offset in listOf(-1, 0)) {
        val month = YearMonth.from(today).plusMonths(offset.toLong())
        val workdays = (1..month.lengthOfMonth()).map(month::atDay).filter { it.dayOfWeek !in weekend }
        workdays.forEachIndexed { i, date ->
            val record = listed.find { it.int("month") == offset && it.int("workday") == i + 1 }
                ?: JsonObject().apply {
                    addProperty("status", "present")
                    add("check_in", rule.get("check_in"))
                    add("check_out", rule.get("check_out"))
                }
            val timed = record.has("check_in")
            if (record.str("status") != "absent" && (!timed || !date.isAfter(today))) records[date] = record
        }
    }
    val long = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)
    fun times(record: JsonObject?, key: String): Pair<String?, String?> {
        val time = record?.str(key)?.takeIf { it.isNotEmpty() }?.let(LocalTime::parse) ?: return null to null
        return time.format(long) to time.toString()
    }

    route("GET", "attendance/monthly") { req ->
        val month = req.query["month"]?.toIntOrNull()?.takeIf { it in 1..12 }
        val year = req.query["year"]?.toIntOrNull()
        if (month == null || year == null) return@route fail(422, "month (1-12) and year are required")
        val days = YearMonth.of(year, month).let { ym -> (1..ym.lengthOfMonth()).map(ym::atDay) }
        val calendar = days.map { date ->
            val record = records[date]
            val status = record?.str("status") ?: when {
                date.dayOfWeek in weekend -> "week_off"
                date.isAfter(today) -> "upcoming"
                else -> "absent"
            }
            val (checkIn, checkInTime) = times(record, "check_in")
            val (checkOut, checkOutTime) = times(record, "check_out")
            mapOf("date" to date.toString(), "day" to date.dayOfMonth,
                "day_name" to date.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                "status" to status, "check_in" to checkIn, "check_in_time" to checkInTime,
                "check_out" to checkOut, "check_out_time" to checkOutTime,
                "reason" to record?.str("reason")?.takeIf { it.isNotEmpty() },
                "is_weekend" to (date.dayOfWeek in weekend))
        }
        val statistics = listOf("present", "absent", "paid_leave", "half_day", "paid_holiday", "week_off")
            .associateWith { s -> calendar.count { it["status"] == s } }
        ok(mapOf("success" to true, "data" to mapOf(
            "year" to year, "month" to month,
            "month_name" to days[0].format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)),
            "calendar" to calendar, "statistics" to statistics,
            // Counted from Sunday = 0, as the screen's weekday header starts.
            "first_day_offset" to days[0].dayOfWeek.value % 7,
            "total_days" to days.size)))
    }
}
