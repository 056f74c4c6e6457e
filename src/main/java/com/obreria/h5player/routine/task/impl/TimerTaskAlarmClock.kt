/*
 * Computes the next device power-off and power-on times from stored power policies and hands them
 * to DeviceControl.setAlarmClock. run loads and sorts the policies into originalPolicy, then
 * execute asks findAlarmClockTime for an off/on pair. The pair is built from the day's matching
 * policies (exception policies replace regular ones), turned into millisecond windows, merged when
 * close or overlapping, and searched today and then over the next seven days. run is synchronized
 * over the shared cache and sets `when` to the next run time, while update marks the cache stale.
 * Every device call is logged to alarmClock.log.
 */
package com.obreria.h5player.routine.task.impl

import app.device.DeviceControl
import com.obreria.h5player.App
import com.obreria.h5player.models.PowerModel
import com.obreria.h5player.routine.task.TimerTaskBase
import com.obreria.h5player.sqlite.DatabaseManager
import com.obreria.h5player.sqlite.service.PowerService
import app.time.DateUtils
import app.util.FileUtils
import java.io.BufferedWriter
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class TimerTaskAlarmClock : TimerTaskBase() {
    /**
     * Next run time in epoch milliseconds, returned by when(); update resets it to 0.
     */
    @Volatile
    private var `when`: Long = 0

    /**
     * Stays true until a run finishes with a usable policy list, and makes execute reload policies
     * from the database.
     */
    @Volatile
    private var updated = true

    /**
     * Counts the 10-second retries made while the policy list is empty; the retries are capped at
     * three.
     */
    @Volatile
    private var times = 0
    /**
     * Start of the day of the last execute call, so the first run on a new day recomputes the
     * alarm from the cached list.
     */
    private var date: Long = 0
    /**
     * Cached policies sorted by beginTime; later steps read it with !! once execute has loaded it.
     */
    private var originalPolicy: MutableList<PowerModel>? = null
    /**
     * Sends the off/on pair to the device. If the call succeeds with real times, it logs them and
     * shows "off,on" through App.setText. If the call is refused, it waits 5 s and tries once
     * more.
     */
    private fun alarmClock(offTime: Long, onTime: Long) {
        output("TimerTaskAlarmClock :  alarmClock long > offTime = $offTime > onTime = $onTime")

        record("TimerTaskAlarmClock1 :  alarmClock > offTime = $offTime > onTime = $onTime")
        // Clearing with (0, 0) shows no times; only a refused call is retried.
        val set = DeviceControl.setAlarmClock(offTime, onTime)
        if (set && offTime != 0L && onTime != 0L) {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val offTimeF: String = format.format(Date(offTime))
            val onTimeF: String = format.format(Date(onTime))
            record("TimerTaskAlarmClock2 :  alarmClock > offTime = " + offTimeF + " > onTime = " + onTimeF)

            output("TimerTaskAlarmClock :  alarmClock > offTime = " + offTimeF + " > onTime = " + onTimeF)
            App.getInstance().setText("$offTimeF,$onTimeF")
        } else if (!set) {
            output("TimerTaskAlarmClock :  alarmClock > setTime error")

            try {
                Thread.sleep(5 * 1000L)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (DeviceControl.setAlarmClock(offTime, onTime) && offTime != 0L && onTime != 0L) {
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val offTimeF: String = format.format(Date(offTime))
                val onTimeF: String = format.format(Date(onTime))

                output("TimerTaskAlarmClock :  alarmClock > offTime = " + offTimeF + " > onTime = " + onTimeF)
                record("TimerTaskAlarmClock3 :  alarmClock > offTime = " + offTimeF + " > onTime = " + onTimeF)
                App.getInstance().setText("$offTimeF,$onTimeF")
            }
        }
    }

    /**
     * combine cross order
     *
     * @param timeRanges order
     */
    private fun combine(timeRanges: MutableList<PowerItem>) {
        // Each pair that isCross accepts is merged into the first range and the second is removed.
        // The scan then restarts because the widened range may now touch earlier ones, and since
        // each merge shrinks the list the loop ends. Example: 08:00-09:00 and 09:05-10:00 become
        // 08:00-10:00.
        var haveCross: Boolean
        do {
            haveCross = false
            var i = 0
            while (i < timeRanges.size) {
                val a = timeRanges[i]
                var j = i + 1
                while (j < timeRanges.size) {
                    val b = timeRanges[j]
                    if (isCross(a, b)) {
                        a.startMillis = min(a.startMillis, b.startMillis)
                        a.endMillis = max(a.endMillis, b.endMillis)
                        timeRanges.removeAt(j)
                        haveCross = true
                        break
                    }
                    j++
                }
                if (haveCross) break
                i++
            }
        } while (haveCross)
    }

    /**
     * Reloads when fetch is true or nothing is cached yet; with an empty list it clears the alarm
     * and the on-screen text.
     */
    private fun execute(fetch: Boolean) {
        if (fetch || originalPolicy == null) {
            originalPolicy = DatabaseManager.instance()
                .getService(PowerService::class.java).list(0)

            if (originalPolicy != null && originalPolicy!!.size > 1) {
                Collections.sort(originalPolicy!!, PolicyComparator<Any?>())
            }

            output("TimerTaskAlarmClock : loadPolicy")
        }

        if (originalPolicy!!.isEmpty()) {
            alarmClock(0, 0)
            App.getInstance().setText("")
            output("TimerTaskAlarmClock : noPolicy")
            return
        }

        val now = System.currentTimeMillis()
        val timePost = findAlarmClockTime(now)
        var offTime: Long = timePost[0]
        var onTime: Long = timePost[1]

        // When no window is running, off is now; moving it 2 minutes ahead keeps the off time in
        // the future.
        if (offTime == now) offTime += 2 * 60 * 1000
        // A gap under 2 minutes clears the alarm instead, and this includes a missing on point.
        // Example: off 18:00 with on 0 gives a negative gap, so both become 0.
        if ((onTime - offTime) < (2 * 60 * 1000)) {
            onTime = 0
            offTime = 0
        }
        for (s in originalPolicy!!) {
            record("TimerTaskAlarmClockoriginalPolicy :  alarmClock > offTime = " + s.endTime + " > onTime = " + s.beginTime + " > date = " + s.date)
        }
        alarmClock(offTime, onTime)
    }

    /**
     * Returns [off, on] for the given now. With no window left today, off stays now and on is the
     * first start in the next 7 days; if there is none, both are 0. If the first window starts
     * more than 5 minutes away, off is now and on is its start. Otherwise the window counts as
     * running: off is its end and on is the next window's start. Example: now 12:00 with
     * 08:00-18:00 and 20:00-22:00 gives off 18:00 and on 20:00.
     */
    private fun findAlarmClockTime(date: Long): LongArray {
        var offPoint: Long = date
        val onPoint: Long


        val orders = findAvailableItemByDate(0)
        if (orders.isEmpty()) {
            onPoint = this.findOnPoint()
            if (onPoint == 0L) {
                offPoint = 0
            }
            output("TimerTaskAlarmClock : no task found  ")
        } else {
            val first = orders[0]
            if ((first.startMillis - date) > (5 * 60 * 1000)) {
                offPoint = date
                onPoint = first.startMillis
                output("TimerTaskAlarmClock : task is not begin ")
            } else {
                offPoint = first.endMillis
                if (orders.size >= 2) {
                    onPoint = orders.get(1).startMillis
                } else {
                    onPoint = this.findOnPoint()
                }
                output("TimerTaskAlarmClock : task is running ")
            }
        }
        return longArrayOf(offPoint, onPoint)
    }


    /**
     * Builds merged, start-sorted windows for the day that is date days after today. Each bound is
     * a policy's day offset added to today's start plus date × 86400000 ms. Windows that have
     * already ended, or whose begin is after their end, are dropped.
     */
    private fun findAvailableItemByDate(date: Int): MutableList<PowerItem> {
        val policies = this.findPolicyByDate(date)

        val startOfToday = DateUtils.startOfDay(Date())
        val current = Calendar.getInstance().getTimeInMillis()

        val items: MutableList<PowerItem> =
            ArrayList<PowerItem>()


        for (p in policies) {
            val end = p.dayEndTime() + startOfToday + date * 86400000L
            if (current > end) continue
            val begin = p.dayBeginTime() + startOfToday + date * 86400000L

            if (begin > end) continue
            val item = PowerItem()
            item.startMillis = begin
            item.endMillis = end
            items.add(item)
        }

        combine(items)

        Collections.sort(
            items, Comparator<PowerItem>(
                { lhs: PowerItem, rhs: PowerItem -> (lhs.startMillis - rhs.startMillis).toInt() })
        )

        return items
    }

    /**
     * Earliest window start found over days 1 to 7, or 0 when none of those days has a window.
     */
    private fun findOnPoint(): Long {
        for (i in 1..7) {
            val orders = this.findAvailableItemByDate(i)
            if (orders.isEmpty()) continue
            return orders.get(0).startMillis
        }
        return 0
    }

    /**
     * Keeps the policies whose match accepts the calendar moved date days ahead. If any kept
     * policy is an exception, only the exceptions are returned for that day.
     */
    private fun findPolicyByDate(date: Int): MutableList<PowerModel> {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, date)

        val exceptions: MutableList<PowerModel> =
            ArrayList<PowerModel>()
        val policies: MutableList<PowerModel> =
            ArrayList<PowerModel>()
        for (pm in originalPolicy!!) {
            if (pm.match(calendar)) {
                if (pm.isException) {
                    exceptions.add(pm)
                } else {
                    policies.add(pm)
                }
            }
        }

        return if (exceptions.size > 0) exceptions else policies
    }

    override fun `when`(): Long {
        return `when`
    }

    override fun run() {
        synchronized(this) {
            val startOfToday: Long = DateUtils.startOfDay(Date())


            // Recomputes after update or on the first run of a new day. Only update forces a
            // database reload; a day change alone reuses the cache.
            if (updated || (startOfToday != date)) {
                execute(updated)
                date = startOfToday
            }


            if (originalPolicy != null) {

                // An empty list is retried up to three times, 10 seconds apart, running execute
                // again each time.
                if (originalPolicy!!.size == 0 && times < 3) {
                    execute(updated)
                    times++
                    `when` = (Date().time + (10 * 1000))
                } else {
                    updated = false
                    // Schedules the next run 2 minutes into the next day: today's start plus
                    // 86,520,000 ms.
                    `when` = ((startOfToday + (24 * 60 * 60 * 1000 + 2 * 60 * 1000)))
                }
            } else {
                updated = false
                `when` = ((startOfToday + (24 * 60 * 60 * 1000 + 2 * 60 * 1000)))
            }
        }
    }

    /**
     * Marks the policies stale and sets when to 0, so the next run reloads them and recomputes the
     * alarm.
     */
    override fun update() {
        updated = true
        `when` = 0
    }

    /**
     * A mutable window in epoch milliseconds; combine widens instances in place.
     */
    class PowerItem {
        var startMillis: Long = 0
        var endMillis: Long = 0


    }

    companion object {
        private const val TAG = "TimerTaskAlarmClock"

        /**
         * True when the ranges overlap or one contains the other. It is also true when a's start
         * lies within 10 minutes of b's end, or a's end within 10 minutes of b's start. Example:
         * 08:00-09:00 and 09:08-10:00 count as crossing.
         */
        private fun isCross(a: PowerItem, b: PowerItem): Boolean {
            return !(!((a.startMillis >= b.startMillis && a.startMillis <= b.endMillis) || (a.endMillis >= b.startMillis && a.endMillis <= b.endMillis)  //包含
                    || (a.startMillis <= b.startMillis && a.endMillis >= b.endMillis))
                    //允许10分钟误差
                    && abs((a.startMillis - b.endMillis)) > 1000 * 60 * 10
                    && abs((a.endMillis - b.startMillis)) > 1000 * 60 * 10)
        }

        /**
         * Appends a timestamped line to alarmClock.log under FileUtils.getPath; any exception from
         * writing is dropped.
         */
        private fun record(contents: String) {
            try {
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val writeString: String = format.format(Date()) + " " + contents + " \n"

                val writer: FileWriter = FileWriter(FileUtils.getPath("/alarmClock.log"), true)
                val bufferedWriter: BufferedWriter = BufferedWriter(writer)
                bufferedWriter.append(writeString)
                bufferedWriter.flush()
                bufferedWriter.close()
            } catch (ex: Exception) {
            }
        }
    }
}
