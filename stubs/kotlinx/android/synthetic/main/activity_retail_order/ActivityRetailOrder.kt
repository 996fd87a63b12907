// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_retail_order.
package kotlinx.android.synthetic.main.activity_retail_order

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivivo.delivery.place.R
import com.brivivo.delivery.place.weight.ScrollingDigitalTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Each of these getters calls findViewById on every access in this stub, while Kotlin Android
 * Extensions caches each found view per activity.
 */
val Activity.retailOrder_refreshLayout: SmartRefreshLayout get() = findViewById(R.id.retailOrder_refreshLayout)
val Activity.retailOrder_productRecycler: RecyclerView get() = findViewById(R.id.retailOrder_productRecycler)
val Activity.retailOrder_showMoreLayout: LinearLayout get() = findViewById(R.id.retailOrder_showMoreLayout)
val Activity.retailOrder_showMoreText: TextView get() = findViewById(R.id.retailOrder_showMoreText)
val Activity.retailOrder_showMoreImage: ImageView get() = findViewById(R.id.retailOrder_showMoreImage)
val Activity.retailOrder_giftAllLayout: LinearLayout get() = findViewById(R.id.retailOrder_giftAllLayout)
val Activity.retailOrder_giftAddLayout: LinearLayout get() = findViewById(R.id.retailOrder_giftAddLayout)
val Activity.retailOrder_reductionPriceLayout: LinearLayout get() = findViewById(R.id.retailOrder_reductionPriceLayout)
val Activity.retailOrder_reductionPriceText: TextView get() = findViewById(R.id.retailOrder_reductionPriceText)
val Activity.retailOrder_productNum: TextView get() = findViewById(R.id.retailOrder_productNum)
val Activity.retailOrder_marketPrice: TextView get() = findViewById(R.id.retailOrder_marketPrice)
val Activity.retailOrder_onlinePrice: TextView get() = findViewById(R.id.retailOrder_onlinePrice)
val Activity.retailOrder_allPrice: TextView get() = findViewById(R.id.retailOrder_allPrice)
val Activity.includeRetailOrder_allView: RelativeLayout get() = findViewById(R.id.includeRetailOrder_allView)
val Activity.includeRetailOrder_tipView: TextView get() = findViewById(R.id.includeRetailOrder_tipView)
val Activity.includeRetailOrder_archLayout: LinearLayout get() = findViewById(R.id.includeRetailOrder_archLayout)
val Activity.includeRetailOrderBoom_backImage: ImageView get() = findViewById(R.id.includeRetailOrderBoom_backImage)
val Activity.includeRetailOrderBoom_scanLayout: LinearLayout get() = findViewById(R.id.includeRetailOrderBoom_scanLayout)
val Activity.includeRetailOrderBoom_scanImage: ImageView get() = findViewById(R.id.includeRetailOrderBoom_scanImage)
val Activity.includeRetailOrderBoom_scanText: TextView get() = findViewById(R.id.includeRetailOrderBoom_scanText)
val Activity.includeRetailOrderBoom_payPrice: ScrollingDigitalTextView get() = findViewById(R.id.includeRetailOrderBoom_payPrice)
