// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_sale_promotion_details.
package kotlinx.android.synthetic.main.activity_sale_promotion_details

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivivo.delivery.place.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Each read calls findViewById again, so every read searches the view tree; the Kotlin Android
 * Extensions plugin instead caches each synthetic view in a per-activity map after its first
 * lookup.
 */
val Activity.PromotionDetailBack: TextView get() = findViewById(R.id.PromotionDetailBack)
val Activity.PromotionDetailTitle: TextView get() = findViewById(R.id.PromotionDetailTitle)
val Activity.tv_error: TextView get() = findViewById(R.id.tv_error)
val Activity.PromotionDetailRef: SmartRefreshLayout get() = findViewById(R.id.PromotionDetailRef)
val Activity.PromotionDetail_topImage: ImageView get() = findViewById(R.id.PromotionDetail_topImage)
val Activity.PromotionDetail_topLayout: LinearLayout get() = findViewById(R.id.PromotionDetail_topLayout)
val Activity.PromotionDetailTopName: TextView get() = findViewById(R.id.PromotionDetailTopName)
val Activity.PromotionDetailTopDescribe: TextView get() = findViewById(R.id.PromotionDetailTopDescribe)
val Activity.PromotionDetailDateLayout: LinearLayout get() = findViewById(R.id.PromotionDetailDateLayout)
val Activity.PromotionDetailDate: TextView get() = findViewById(R.id.PromotionDetailDate)
val Activity.PromotionDetailCountDown_Layout: LinearLayout get() = findViewById(R.id.PromotionDetailCountDown_Layout)
val Activity.PromotionDetailCountDown_text: TextView get() = findViewById(R.id.PromotionDetailCountDown_text)
val Activity.itemCountDown_Layout: LinearLayout get() = findViewById(R.id.itemCountDown_Layout)
val Activity.itemCountDown_dayLayout: LinearLayout get() = findViewById(R.id.itemCountDown_dayLayout)
val Activity.itemCountDown_Day: TextView get() = findViewById(R.id.itemCountDown_Day)
val Activity.itemCountDown_Hour: TextView get() = findViewById(R.id.itemCountDown_Hour)
val Activity.itemCountDown_Minute: TextView get() = findViewById(R.id.itemCountDown_Minute)
val Activity.itemCountDown_Second: TextView get() = findViewById(R.id.itemCountDown_Second)
val Activity.PromotionDetail_rulesLayout: LinearLayout get() = findViewById(R.id.PromotionDetail_rulesLayout)
val Activity.PromotionDetail_rulesText: TextView get() = findViewById(R.id.PromotionDetail_rulesText)
val Activity.PromotionDetail_discountAllLayout: LinearLayout get() = findViewById(R.id.PromotionDetail_discountAllLayout)
val Activity.PromotionDetail_discountLayout: LinearLayout get() = findViewById(R.id.PromotionDetail_discountLayout)
val Activity.PromotionDetailRecycler: RecyclerView get() = findViewById(R.id.PromotionDetailRecycler)
