/*
 * Turns timestamps and date strings into short display labels, and converts between date text,
 * Date and epoch milliseconds. Both getDate overloads pick a label by comparing local day numbers
 * from localDay, so they roll over at local midnight. calculateTime instead counts elapsed
 * minutes. Each formatter is built fresh per call, so none is shared, and patterns without a
 * locale use the default one.
 */
package com.rensatro.wd.library.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {
    /**
     * Other years drop the first two characters. Today, tomorrow and the day after get a word plus
     * the text from index 10 on. Any other day this year drops the first five characters. For text
     * shaped yyyy-MM-dd HH:mm, index 10 is the space before the time.
     */
    fun getDate(datas: String): String {
        try {
            val mCalendar = Handler_Time.getInstance(datas)
            val nowC = Handler_Time.getInstance()
            if (mCalendar!!.year != nowC.year) {
                return datas.substring(2)
            }
            // Day numbers are whole 86,400,000 ms blocks of local time, so they roll over at local
            // midnight.
            when ((localDay(mCalendar.timeInMillis) - localDay(nowC.timeInMillis)).toInt()) {
                0 -> return "今天" + datas.substring(10)
                1 -> return "明天" + datas.substring(10)
                2 -> return "后天" + datas.substring(10)
            }
            return datas.substring(5)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return datas.substring(2)
    }

    fun getDate(longDate: Long): String {
        // Uses the same local day split as above. Only a difference of exactly 0 becomes "今天"; every
        // other day, including tomorrow, is formatted as MM.dd.
        val val_time = (localDay(longDate) - localDay(System.currentTimeMillis())).toInt()
        when (val_time) {
            0 -> return "今天"
            else -> return formatDay(longDate)
        }
    }

    /**
     * Adds the zone's offset at that instant before dividing. At UTC+8, an instant at 16:00 UTC
     * moves 28,800,000 ms forward into the next local day block.
     */
    private fun localDay(millis: Long): Long {
        return (millis + TimeZone.getDefault().getOffset(millis)) / (24 * 60 * 60 * 1000)
    }

    /**
     * Both times get the same raw offset and are floored to whole minutes before subtracting, so
     * res counts minute boundaries crossed. 90 gives "1小时前", and 1500 (over 1440) gives "1天前". A
     * time in the future makes res negative and lands in the minutes branch.
     */
    fun calculateTime(time: Long): String {
        // 判断时区
        val calendar = Calendar.getInstance()
        val zone = calendar.timeZone
        val rawOffset = zone.rawOffset

        val dateT = System.currentTimeMillis()
        val res = (dateT + rawOffset) / (60 * 1000) - (time + rawOffset) / (60 * 1000)
        if (res == 0L) {
            return "刚刚"
        } else if (res < 60) {
            return "${res}分钟前"
        } else if (res < 60 * 24) {
            return "${(res / 60).toString()}小时前"
        } else
            return "${(res / 60 / 24).toString()}天前"

    }

    fun formatDateTime(timestamp: Long): String {
        return SimpleDateFormat("yyyy.MM.dd ").format(Date(timestamp))
    }

    /**
     * Rewrites dash-separated text as dot-separated; formatDateTimeDot below does the reverse.
     * Text not matching yyyy-MM-dd throws ParseException here too.
     */
    fun formatDateTime(timestamp: String): String {
        val dashFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val date = dashFormat.parse(timestamp)
        val dotFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        return dotFormat.format(date)
    }

    @Throws(ParseException::class)
    fun formatDateTimeDot(timestamp: String): String {
        val dotFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        val date = dotFormat.parse(timestamp)
        val dashFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dashFormat.format(date)
    }


    fun formatYear(timestamp: Long): String {
        return SimpleDateFormat("yyyy").format(Date(timestamp))
    }

    fun formatDay(timestamp: Long): String {
        return SimpleDateFormat("MM.dd").format(Date(timestamp))
    }

    fun formatHourMinute(timestamp: Long): String {
        return SimpleDateFormat("HH:mm").format(Date(timestamp))
    }

    val currentDate: String
        get() = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))


    /**
     * Chains stringToDate and dateToLong, and a ParseException from a pattern mismatch reaches the
     * caller.
     */
    @Throws(ParseException::class)
    fun stringToLong(strTime: String, formatType: String): Long {
        val date = stringToDate(strTime, formatType) // String类型转成date类型
        return if (date == null) {
            0
        } else {
            dateToLong(date) // date类型转成long类型
        }
    }

    // Date 类型转为 Long类型
    fun dateToLong(date: Date): Long {
        return date.time
    }

    @Throws(ParseException::class)
    fun stringToDate(strTime: String, formatType: String): Date? {
        val formatter = SimpleDateFormat(formatType)
        val date: Date = formatter.parse(strTime)
        return date
    }


}
