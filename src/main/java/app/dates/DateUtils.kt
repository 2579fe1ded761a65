package app.dates

import java.util.Calendar

object DateUtils {
    // age in whole years on today's date; 0 when the birthday has no year (the People API leaves it null or 0)
    fun getAge(year: Int?, month: Int?, day: Int?): Int {
        if (year == null || year == 0) return 0
        val today = Calendar.getInstance()
        var age = today.get(Calendar.YEAR) - year
        val thisMonth = today.get(Calendar.MONTH) + 1
        if (thisMonth < (month ?: 1) || (thisMonth == (month ?: 1) && today.get(Calendar.DAY_OF_MONTH) < (day ?: 1))) age--
        return age
    }
}
