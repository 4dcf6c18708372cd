package com.rensatro.androidteacherside

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/** Test helpers: run the main looper until a condition holds, follow started activities, print and draw a screen. */
object Screens {

    /** Idles the main looper (and lets background threads work) until [done] or the time runs out. */
    fun waitFor(seconds: Long = 10, done: () -> Boolean): Boolean {
        val deadline = System.nanoTime() + seconds * 1_000_000_000
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) {
                // an answer the server has just written reaches the screen too
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idle()
                return true
            }
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** The next activity the app asked to start, or null. */
    fun nextIntent(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Waits for the app to start an activity, then creates, starts and resumes it. */
    fun follow(seconds: Long = 10): Activity {
        var intent: Intent? = null
        check(waitFor(seconds) { intent = nextIntent(); intent != null }) { "no activity was started" }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent!!.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Every shown text with its view id, one per line. */
    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) {
                val id = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
                out.add("$id: ${v.text}")
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** Prints the screen (activity and texts) and draws it to target/screens/[name].png. */
    fun dump(activity: Activity, name: String): String {
        val report = "screen: ${activity.javaClass.name}\n" + texts(activity).joinToString("\n") { "  $it" }
        println(report)
        val root = activity.window.decorView
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screens").mkdirs()
            FileOutputStream("target/screens/$name.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        return report
    }
}
