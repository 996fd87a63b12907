// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_retail_pay_success.
package kotlinx.android.synthetic.main.activity_retail_pay_success

import android.app.Activity
import android.widget.TextView
import com.brivivo.delivery.place.R

val Activity.retailPaySuccess_back: TextView get() = findViewById(R.id.retailPaySuccess_back)
val Activity.retailPaySuccess_price: TextView get() = findViewById(R.id.retailPaySuccess_price)
