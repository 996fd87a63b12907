// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_sale_schedule.
package kotlinx.android.synthetic.main.activity_sale_schedule

import android.app.Activity
import android.widget.TextView
import com.brivivo.delivery.place.R
import com.github.mikephil.charting.charts.PieChart

/**
 * Finds the view on every read; the plugin caches it per activity.
 */
val Activity.schedule_back: TextView get() = findViewById(R.id.schedule_back)
val Activity.schedule_goMaintain: TextView get() = findViewById(R.id.schedule_goMaintain)
val Activity.schedule_total: TextView get() = findViewById(R.id.schedule_total)
val Activity.schedule_isMaintain: TextView get() = findViewById(R.id.schedule_isMaintain)
val Activity.schedule_noMaintain: TextView get() = findViewById(R.id.schedule_noMaintain)
val Activity.chart: PieChart get() = findViewById(R.id.chart)
