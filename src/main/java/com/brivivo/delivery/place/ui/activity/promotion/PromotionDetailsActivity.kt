/*
 * Shows one promotion's details: a header with rules, discount rows and a date countdown, a list
 * of the promotion's goods, and an optional add-to-cart popup. Launch extras set the promotion id
 * and whether cart adding is allowed. addListener fires two independent requests: getTopData fills
 * the header through addDiscount and showCountDown, and getNetData fills the goods list through
 * setDetailsData. Pull-to-refresh repeats both requests. The two countdown timers are shared
 * across header reloads: each reload cancels them before starting the next phase's timer, and
 * onDestroy cancels them again.
 */
package com.brivivo.delivery.place.ui.activity.promotion

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.brivivo.delivery.place.R
import com.brivivo.delivery.place.adapter.RecycleViewAdapter.CommonAdapter
import com.brivivo.delivery.place.adapter.RecycleViewAdapter.MultiItemTypeAdapter
import com.brivivo.delivery.place.adapter.RecycleViewAdapter.base.ViewHolder
import com.brivivo.delivery.place.app.AppConfig
import com.brivivo.delivery.place.base.BaseActivity
import com.brivivo.delivery.place.bean.CartShopBean
import com.brivivo.delivery.place.bean.PromotionDetailsBean
import com.brivivo.delivery.place.bean.PromotionDetailsTopBean
import com.brivivo.delivery.place.http.MyRequestCallBack
import com.brivivo.delivery.place.ui.activity.MsWebActivity
import com.brivivo.delivery.place.utils.BigDecimalUtils
import com.brivivo.delivery.place.utils.EnumUtils
import com.brivivo.delivery.place.utils.JsonUtils
import com.brivivo.delivery.place.utils.NumUtils
import com.brivivo.delivery.place.utils.TimeUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.math.BigDecimal
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_sale_promotion_details.*
import org.json.JSONException
import org.json.JSONObject
import org.xutils.common.util.DensityUtil

class PromotionDetailsActivity:BaseActivity() {

    /**
     * Sent as the promotionId query value by both detail requests; it stays 0 when the extra is
     * missing.
     */
    private var eventId: Int = 0
    private var eventName: String? = "热销活动"
    private var describe: String? = ""
    /**
     * Backs the goods list and is read by position in the item click handler; a failed parse in
     * getNetData leaves the previous contents in place.
     */
    private var detailList: ArrayList<PromotionDetailsBean.DataBean.AppEndGoodsClientSsuSpecVosBean> = ArrayList()
    private var adapter: CommonAdapter<PromotionDetailsBean.DataBean.AppEndGoodsClientSsuSpecVosBean>?= null
    /**
     * Timer for the phase before the promotion starts, kept so a header reload or onDestroy can
     * cancel it.
     */
    private var noStartTimer: CountDownTimer? = null
    /**
     * Timer for the running phase, cancelled under the same rules as noStartTimer.
     */
    private var isStartTimer: CountDownTimer? = null
    /**
     * When false, every row hides its add-to-cart button, so the quantity popup can't be opened
     * and mchID and mchName stay empty.
     */
    private var showAdd = false
    private var mchID: String = ""
    private var mchName: String = ""
    /**
     * Points at the open quantity popup; the dismiss listener sets it back to null.
     */
    internal var popupWindow: PopupWindow? = null
    /**
     * Filled from the goods response; when non-empty, each list row shows a mark label derived
     * from it.
     */
    private var eventType: String = ""
    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_sale_promotion_details)
    }

    /**
     * Does all of the screen's setup in one order: read the extras, set the static texts and
     * listeners, then start both requests and configure refresh.
     */
    override fun addListener() {
        setMsTheme()
        intent.apply {
            eventId = getIntExtra("eventId", 0)
            eventName = getStringExtra("eventName")
            describe = getStringExtra("describe")
            showAdd = getBooleanExtra("showAdd", false)
            // The merchant id and name are read only here because only the cart popup uses them.
            if (showAdd) {
                mchID = getStringExtra("mchID")
                mchName = getStringExtra("mchName")
            }

        }
        PromotionDetailTitle.text = eventName
        PromotionDetailTopName.text = eventName
        PromotionDetailTopDescribe.text = describe
        // Like the system back button, this always returns RESULT_OK.
        PromotionDetailBack.setOnClickListener {
            setResult(RESULT_OK)
            finish()
        }
        // Tapping the error text reloads only the goods list, with the loading indicator shown.
        tv_error.setOnClickListener {
            getNetData(true)
        }
        // Runs after layout so the image has a measured height. The top card's top margin becomes
        // that height minus 12dp, so the card overlaps the image's bottom by 12dp. For example, a
        // 300px image at density 2 gives 300 − 24 = 276px.
        PromotionDetail_topImage.post {
            val param = PromotionDetail_topLayout.layoutParams as RelativeLayout.LayoutParams
            param.setMargins(DensityUtil.dip2px(10F), 
                    PromotionDetail_topImage.height - DensityUtil.dip2px(12F), 
                    DensityUtil.dip2px(10F), 0)
            PromotionDetail_topLayout.layoutParams = param
        }
        // The goods request shows the loading indicator. The header request passes true for the
        // same flag.
        getNetData(true)
        getTopData()
        loadPtr()
    }

    /**
     * Loads the promotion header. Any error closes the activity, and each success re-derives all
     * three optional sections from the new data.
     */
    private fun getTopData() {
        val map = HashMap<String, String>()
        map["promotionId"] = eventId.toString()
        httpGET("/api/app/partner/promotion/detail", map, object : MyRequestCallBack() {
            override fun finish() {
            }

            override fun error(error: String) {
                context.finish()
            }

            override fun succeed(info_data: String) {
                val topBean = JsonUtils.parseJson(info_data, PromotionDetailsTopBean::class.java)
                // All three sections are hidden first, so a reload whose data lacks rules,
                // discounts or times hides sections that an earlier load had shown.
                PromotionDetail_rulesLayout.visibility = View.GONE
                PromotionDetail_discountAllLayout.visibility = View.GONE
                PromotionDetailDateLayout.visibility = View.GONE
                if (!notEmpty(topBean)) {
                    return
                }
                addDiscount(topBean)
                showCountDown(topBean)
                if (notEmpty(topBean.data.rule)) {
                    PromotionDetail_rulesLayout.visibility = View.VISIBLE
                    PromotionDetail_rulesText.text = topBean.data.rule
                }
            }

        }, true)
    }

    /**
     * Adds one inflated row per entry of promotionSsuCodeVoList. Every row gets the same mark
     * label from data.enventMark and its own promotion text. It returns early, leaving the section
     * hidden, when data or the list is empty.
     */
    private fun addDiscount(topBean: PromotionDetailsTopBean) {
        if (isEmpty(topBean.data)) return
        if (isEmpty(topBean.data.promotionSsuCodeVoList)) return
        PromotionDetail_discountAllLayout.visibility = View.VISIBLE
        // Clears the previous rows so a refresh doesn't append duplicates.
        PromotionDetail_discountLayout.removeAllViews()
        for (i in 0 until topBean.data.promotionSsuCodeVoList.size) {
            val discountView = View.inflate(context, R.layout.item_promotion_details_discount, null)
            val discountLayout = discountView.findViewById<LinearLayout>(R.id.itemPromotionDetailsDiscount_layout)
            val discountName = discountView.findViewById<TextView>(R.id.itemPromotionDetailsDiscount_name)
            val discountDesc = discountView.findViewById<TextView>(R.id.itemPromotionDetailsDiscount_desc)
            val discountRecycler = discountView.findViewById<RecyclerView>(R.id.itemPromotionDetailsDiscount_recycler)

            discountName.text = EnumUtils.getEventMarkStr(topBean.data.enventMark)
            discountDesc.text = topBean.data.promotionSsuCodeVoList[i].promotion

            val params = discountLayout.layoutParams as LinearLayout.LayoutParams
            // Each row first resets its margins to zero. Only rows after the first then get a 10dp
            // top margin, so the first row sits flush.
            params.setMargins(0, 0, 0, 0)
            discountLayout.layoutParams = params
            if (i != 0) {
                val params1 = discountLayout.layoutParams as LinearLayout.LayoutParams
                params1.setMargins(0, DensityUtil.dip2px(10F), 0, 0)
                discountLayout.layoutParams = params1
            }
            // The inner list of goods codes is built only when this entry has codes; otherwise the
            // row shows just its name and text.
            if (notEmpty(topBean.data.promotionSsuCodeVoList[i].ssuCode)) {
                discountRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                // Turns off nested scrolling for each inner list.
                discountRecycler.isNestedScrollingEnabled = false
                val codeAdapter1 = object : CommonAdapter<PromotionDetailsTopBean.DataBean.PromotionSsuCodeVoListBean.SsuCodeBean>(context, R.layout.item_promotion_details_discount_ssu, topBean.data.promotionSsuCodeVoList[i].ssuCode) {

                    override fun convert(holder: ViewHolder, bean: PromotionDetailsTopBean.DataBean.PromotionSsuCodeVoListBean.SsuCodeBean?, position: Int) {
                        holder.setText(R.id.itemPromotionDetailsDiscountSsu_text, bean?.ssuName)
                        holder.setOnClickListener(R.id.itemPromotionDetailsDiscountSsu_text) {
                            val intent = Intent(context, MsWebActivity::class.java)
                            // Opens the goods detail web page for the tapped code by appending
                            // ssuCode to the web base URL.
                            intent.putExtra("webUrl", AppConfig.BASE_WEB_URL + "/goodsDetails?ssuCode=" + bean?.ssuCode)
                            startActivity(intent)
                        }
                    }
                }
                discountRecycler.adapter = codeAdapter1
            }
            PromotionDetail_discountLayout.addView(discountView)
        }
    }

    /**
     * Fills the date line and picks a countdown phase from server-provided start, end and current
     * times. It needs all three; if any is empty the date section stays hidden. Because the phase
     * is judged against the server's nowTime, the device clock does not choose the phase.
     */
    private fun showCountDown(topBean: PromotionDetailsTopBean) {
        if (isEmpty(topBean.data)) return
        if (isEmpty(topBean.data.startTime) || isEmpty(topBean.data.endTime) || isEmpty(topBean.data.nowTime)) {
            return
        }
        PromotionDetailDateLayout.visibility = View.VISIBLE
        val startDate = topBean.data.startTime
        val endDate = topBean.data.endTime
        val nowDate = topBean.data.nowTime

        // Clear the label and hide the countdown parts before picking a phase, so nothing from the
        // previous phase stays visible, and stop the previous phase's timer.
        PromotionDetailCountDown_text.text = ""
        noStartTimer?.cancel()
        isStartTimer?.cancel()

        PromotionDetailCountDown_Layout.visibility = View.GONE
        itemCountDown_Layout.visibility = View.GONE
        itemCountDown_dayLayout.visibility = View.GONE

        // Both times are parsed with the pattern "yyyy-MM-dd HH:mm:ss"; the date line format
        // depends on whether they fall on the same day in the device's time zone.
        val isSameDay = TimeUtils.isSameDay(TimeUtils.getStringToDate(startDate, "yyyy-MM-dd HH:mm:ss"),
                TimeUtils.getStringToDate(endDate, "yyyy-MM-dd HH:mm:ss"), TimeZone.getDefault())
        if (isSameDay) {
            PromotionDetailDate.text = "${endDate}结束"
        } else {
            // Takes the first ten characters of each time string, the yyyy-MM-dd part of the
            // pattern above, joined by "~".
            PromotionDetailDate.text = startDate.substring(0, 10) + "~" + endDate.substring(0, 10)
        }
        val timeToStart = TimeUtils.startToNowStamp(startDate, nowDate)
        val timeToEnd = TimeUtils.endToNowStamp(endDate, nowDate)
        // The countdown block appears only when isDisplay is 0; any other value leaves it hidden
        // after the reset above.
        if (topBean.data.isDisplay == 0) {
            PromotionDetailCountDown_Layout.visibility = View.VISIBLE
            // Phase choice: a positive timeToStart means not yet started. Both negative means
            // ended, and start negative with end positive means running. Any other mix, such as
            // either value being exactly 0, falls through to the final branch and shows the ended
            // label.
            if (timeToStart > 0) {
                itemCountDown_Layout.visibility = View.VISIBLE
                PromotionDetailCountDown_text.text = "距开始"
                PromotionDetailCountDown_text.setTextColor(resources.getColor(R.color.color_red))
                noStartTimer = TimeUtils.DateCountDown(timeToStart, object : TimeUtils.OnDateCountDownListener {
                    override fun timeOn(day: Long, hour: String, minute: String, second: String) {
                        // The day box is shown only while at least one whole day remains; the
                        // hour, minute and second boxes always show.
                        if (day > 0) {
                            itemCountDown_dayLayout.visibility = View.VISIBLE
                        } else {
                            itemCountDown_dayLayout.visibility = View.GONE
                        }
                        itemCountDown_Day.text = "$day"
                        itemCountDown_Hour.text = hour
                        itemCountDown_Minute.text = minute
                        itemCountDown_Second.text = second
                    }

                    override fun timeEnd() {
                        // When the countdown to the start runs out, the header is reloaded. That
                        // reload cancels this timer and picks the running phase from the fresh
                        // server time.
                        getTopData()
                    }
                })
            } else if (timeToStart < 0L && timeToEnd < 0L) {
                PromotionDetailCountDown_text.text = "活动已结束"
                PromotionDetailCountDown_text.setTextColor(resources.getColor(R.color.color_80))
            } else if (timeToStart < 0L && timeToEnd > 0) {
                itemCountDown_Layout.visibility = View.VISIBLE
                PromotionDetailCountDown_text.text = "距结束"
                PromotionDetailCountDown_text.setTextColor(resources.getColor(R.color.color_80))

                isStartTimer = TimeUtils.DateCountDown(timeToEnd, object : TimeUtils.OnDateCountDownListener {
                    override fun timeOn(day: Long, hour: String, minute: String, second: String) {
                        if (day > 0) {
                            itemCountDown_dayLayout.visibility = View.VISIBLE
                        } else {
                            itemCountDown_dayLayout.visibility = View.GONE
                        }
                        itemCountDown_Day.text = "$day"
                        itemCountDown_Hour.text = hour
                        itemCountDown_Minute.text = minute
                        itemCountDown_Second.text = second
                    }

                    override fun timeEnd() {
                        // The same reload happens at the end, which moves the header into the
                        // ended phase.
                        getTopData()
                    }
                })
            } else {
                PromotionDetailCountDown_text.text = "活动已结束"
                PromotionDetailCountDown_text.setTextColor(resources.getColor(R.color.color_80))
            }
        }
    }

    /**
     * Loads the goods list. loadingShow is true on first load and on error retry, and false on
     * pull-to-refresh, which shows its own indicator.
     */
    private fun getNetData(loadingShow: Boolean) {
        val map = HashMap<String, String>()
        map["promotionId"] = eventId.toString()
        httpGET("/api/app/partner/promotion/detail_shop", map, object : MyRequestCallBack() {


            override fun error(error: String) {
                super.error(error)
                PromotionDetailRef.finishRefresh()
                tv_error.visibility = View.VISIBLE
                // An error shows the error text but also closes the activity.
                context.finish()
            }

            override fun finish() {
                super.finish()
                // Stops the refresh animation after every request, whatever the outcome.
                PromotionDetailRef.finishRefresh()
            }

            override fun succeed(data: String) {
                val detailsBean = JsonUtils.parseJson(data, PromotionDetailsBean::class.java)
                if (notEmpty(detailsBean)) {
                    // Only a non-empty parse replaces the list and eventType; otherwise the
                    // previous values stay.
                    detailList = detailsBean.data.appEndGoodsClientSsuSpecVos as ArrayList<PromotionDetailsBean.DataBean.AppEndGoodsClientSsuSpecVosBean>
                    eventType = detailsBean.data.type
                }
                if (isEmpty(detailList)) {
                    tv_error.visibility = View.VISIBLE
                } else {
                    tv_error.visibility = View.GONE
                }
                // The first success builds the adapter and attaches it to the RecyclerView. Later
                // successes only replace the adapter's items.
                if (adapter == null) {
                    setDetailsData()
                } else {
                    adapter?.ReplaceAll(detailList)
                }
            }
        },loadingShow)
    }

    /**
     * Builds the goods adapter over detailList and attaches it with a vertical layout manager and
     * a row click that opens the goods web page.
     */
    private fun setDetailsData() {
        adapter = object : CommonAdapter<PromotionDetailsBean.DataBean.AppEndGoodsClientSsuSpecVosBean>(
                context, R.layout.item_promotion_details_product, detailList) {
            override fun convert(holder: ViewHolder, bean: PromotionDetailsBean.DataBean.AppEndGoodsClientSsuSpecVosBean?,
                                 position: Int) {
                val ssuMarketPrice = holder.getView(R.id.itemPromotionDetails_marketPrice) as TextView
                val ssuSellingPrice = holder.getView(R.id.itemPromotionDetails_sellingPrice) as TextView
                val eventMark = holder.getView(R.id.itemPromotionDetailsEventMark) as TextView
                val image = holder.getView(R.id.itemPromotionDetails_image) as ImageView
                val addCart = holder.getView(R.id.itemPromotionDetails_addCart) as ImageView
                // Visibility is reset on every bind because row views are reused, and a recycled
                // row could otherwise keep another row's state.
                addCart.visibility = View.GONE
                if (showAdd) {
                    addCart.visibility = View.VISIBLE
                }
                eventMark.visibility = View.GONE
                if (notEmpty(eventType)) {
                    eventMark.visibility = View.VISIBLE
                    eventMark.text = EnumUtils.getEventMarkStr(eventType)
                }
                holder.setText(R.id.itemPromotionDetails_ssuName, bean?.ssuName)
                        .setText(R.id.itemPromotionDetails_ssuCode, bean?.ssuAlias)

                Glide.with(context).load(AppConfig.QiUrl(bean?.ssuImgMain))
                        .apply(RequestOptions()
                                .placeholder(R.drawable.default_image)
                                .error(R.drawable.error_image))
                        .into(image)
                // The two trailing Int values are passed through to NumUtils.getSpannable: 12 and
                // 13 for the market price, 12 and 16 for the selling price.
                ssuMarketPrice.text = NumUtils.getSpannable(R.color.color_666, R.color.color_666, 12, 13, context,
                        "市场价：￥${bean?.ssuMarketPrice?.amount}")
                ssuSellingPrice.text = NumUtils.getSpannable(R.color.color_black, R.color.color_black, 12, 16, context,
                        "线上价：￥${bean?.ssuSellingPrice?.amount}")
                addCart.setOnClickListener {
                    // Opens the quantity popup for this row's goods.
                    showShopNumber(bean!!)
                }
            }
        }
        PromotionDetailRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        PromotionDetailRecycler.adapter = adapter
        adapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                val intent = Intent(context, MsWebActivity::class.java)
                intent.putExtra("webUrl", AppConfig.BASE_WEB_URL + "/goodsDetails?ssuCode=" + detailList[position].ssuCode)
                startActivity(intent)
            }
            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                return false
            }
        })
    }

    /**
     * 点击加入购物车弹出数量选择
     */
     fun showShopNumber(bean: PromotionDetailsBean.DataBean.AppEndGoodsClientSsuSpecVosBean) {
        // Builds the add-to-cart popup for one goods item and fills in its fields. It then wires
        // the minus, plus and confirm controls and shows the popup at the bottom of the screen.
        // Last, it requests the quantity already in the cart, so the field is filled only when
        // that response arrives.
        val contentView = View.inflate(context, R.layout.ppp_new_shop_commodity, null)
        val iv_image = contentView.findViewById<View>(R.id.iv_image) as ImageView
        val tv_ssuName = contentView.findViewById<View>(R.id.tv_ssuName) as TextView
        val tv_ssuCode = contentView.findViewById<View>(R.id.tv_ssuCode) as TextView
        val tv_ssuSkuSpecDesc = contentView.findViewById<View>(R.id.tv_ssuSkuSpecDesc) as TextView
        val tv_ssuSellingAvailableNum = contentView.findViewById<View>(R.id.tv_ssuSellingAvailableNum) as TextView //库存
        val tv_ssuSellingPrice = contentView.findViewById<View>(R.id.tv_ssuSellingPrice) as TextView
        val tv_ssuMarketPrice = contentView.findViewById<View>(R.id.tv_ssuMarketPrice) as TextView
        val iv_jian = contentView.findViewById<View>(R.id.iv_jian) as ImageView
        val et_shop_number = contentView.findViewById<View>(R.id.et_shop_number) as EditText
        val iv_jia = contentView.findViewById<View>(R.id.iv_jia) as ImageView

        // The market price line is filled only when the bean has one; the selling price and stock
        // lines below are filled without that check.
        if (notEmpty(bean.ssuMarketPrice)) {
            tv_ssuMarketPrice.text =
                    com.brivivo.delivery.place.utils.NumUtils.getSpannable(
                            R.color.color_666, R.color.color_666, 11, 12, context,
                            "市场价：￥" + ((bean.ssuMarketPrice)!!.amount))
        }

        // With no main image, the view stays INVISIBLE rather than GONE, so it keeps its layout
        // space.
        if (!TextUtils.isEmpty(bean.ssuImgMain)) {
            iv_image.visibility = View.VISIBLE
            Glide.with(context).load(AppConfig.QiUrl(bean.ssuImgMain))
                    .apply(
                            RequestOptions()
                                    .placeholder(R.drawable.default_image)
                                    .error(R.drawable.error_image)
                    )
                    .into(iv_image)
        } else {
            iv_image.visibility = View.INVISIBLE
        }
        tv_ssuName.text = bean.ssuName
        tv_ssuCode.text = bean.ssuAlias
        tv_ssuSellingPrice.text =
                com.brivivo.delivery.place.utils.NumUtils.getSpannable(context, "线上价：￥" + ((bean.ssuSellingPrice)!!.amount))
        tv_ssuSkuSpecDesc.text = bean.ssuSkuSpecDesc
        // The stock line shows the label followed by the available quantity.
        tv_ssuSellingAvailableNum.text = "库存 " + (bean.ssuSellingAvailableNum)!!.quantity

        et_shop_number.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Each edit is compared with the stock through BigDecimalUtils.compareTo. When that
            // returns true, the field is rewritten to the stock as an Int and the cursor moves to
            // the end. The rewrite fires this watcher again, and the new value is then compared in
            // turn. Empty or non-numeric text makes the BigDecimal constructor throw; that is
            // caught and only logged.
            override fun afterTextChanged(s: Editable) {
                try {
                    val quantity = s.toString()
                    if (BigDecimalUtils.compareTo(
                                    BigDecimal(quantity),
                                    BigDecimal((bean.ssuSellingAvailableNum)!!.quantity))) {
                        et_shop_number.setText("" + (bean.ssuSellingAvailableNum)!!.quantity.toInt())
                        et_shop_number.setSelection(("" + (bean.ssuSellingAvailableNum)!!.quantity.toInt()).length)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })

        iv_jian.setOnClickListener {
            try {
                // Empty or non-numeric text throws inside the try block and shows the
                // enter-a-number toast.
                val subtract = BigDecimalUtils.subtract(BigDecimal(et_shop_number.getText().toString().trim()),
                        BigDecimal(1))
                // The field never goes below 1. With "2" it becomes 1, while with "1" the result
                // is 0 and only the cannot-decrease toast is shown.
                if (subtract > 0) {
                    et_shop_number.setText(subtract.toString())
                } else {
                    toast("不能在减少了")
                }
            } catch (e: Exception) {
                toast("请输入数字")
            }
        }
        iv_jia.setOnClickListener {
            try {
                val add = BigDecimalUtils.add(BigDecimal(et_shop_number.getText().toString().trim()),
                        BigDecimal(1))
                // Stock caps the increase. With stock 5 and "5" in the field, 6 is over the limit,
                // so the field is set back to 5 with the maximum-quantity toast.
                if (add <= (bean.ssuSellingAvailableNum)!!.quantity) {
                    et_shop_number.setText(add.toString())
                } else {
                    toast("已到最大购买数量：" + (bean.ssuSellingAvailableNum)!!.quantity)
                    et_shop_number.setText("" + (bean.ssuSellingAvailableNum)!!.quantity)
                }
            } catch (e: Exception) {
                toast("请输入数字")
            }

        }

        contentView.findViewById<View>(R.id.rl_buttom).setOnClickListener { v ->
            try {
                // Blank input counts as 0 and shows the quantity prompt. Decimal text such as
                // "1.5" makes intValueExact throw and shows the number prompt instead.
                val inputNumber = if (isEmpty(et_shop_number.getText().toString().trim()))
                    0
                else
                    BigDecimal(et_shop_number.getText().toString().trim()).intValueExact()
                if (inputNumber == 0) {
                    toast("请输入数量")
                    return@setOnClickListener
                }
                // Quantity above stock is rejected. The field is set to the stock value with the
                // cursor at its end, and nothing is sent.
                if (inputNumber > (bean.ssuSellingAvailableNum)!!.quantity) {
                    toast("购买数量太大,最多购买" + ((bean.ssuSellingAvailableNum)!!.quantity))
                    et_shop_number.setText("" + (bean.ssuSellingAvailableNum)!!.quantity)
                    et_shop_number.setSelection(("" + (bean.ssuSellingAvailableNum)!!.quantity).length)
                    return@setOnClickListener
                }
                // productNum is the trimmed field text, not inputNumber. For example, "2.0" passes
                // the exact-integer check as 2 and is sent as "2.0".
                val cartShopBean = CartShopBean().apply {
                    cartMchId = mchID
                    cartMchName = mchName
                    cartOrderSource = "PARTNER"
                    productNum = et_shop_number.getText().toString().trim()
                    ssuCode = bean.ssuCode
                }
                httpPOST("/api/app/partner/ordercart/up_and_down", JsonUtils.Object2Json(cartShopBean), object : MyRequestCallBack() {
                    override fun succeed(info_data: String) {
                        // On success the result is marked OK and the popup is dismissed, which
                        // restores the window alpha. On failure the popup stays open.
                        setResult(RESULT_OK)
                        toast(bean.ssuName + " 加入购物车成功")
                        popupWindow?.dismiss()
                    }
                }, true)
            } catch (e: Exception) {
                e.printStackTrace()
                toast("请输入数字")
            }
        }
        // Making this area clickable keeps taps on it from falling through to the content view's
        // dismiss handler.
        contentView.findViewById<View>(R.id.rl_null).setOnClickListener { v -> }

        // Taps on the popup that don't hit a clickable child dismiss it.
        contentView.setOnClickListener { popupWindow!!.dismiss() }

        contentView.setOnClickListener { v -> popupWindow!!.dismiss() }
        // The popup spans the full width with a fixed height of 253dp.
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(253F))
        popupWindow?.apply {
            // Focusable is needed for the quantity EditText inside the popup to take input and for
            // the back key to reach the popup.
            isFocusable = true // 使其聚集 ，要想监听菜单里控件的事件就必须要调用此方法
            animationStyle = R.style.mypopwindow_anim_style_down_to_up //设置动画
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // 设置背景透明
            // Dims the activity to half alpha while the popup shows. The attributes must be
            // assigned back for the change to apply, and the dismiss listener undoes both.
            window.attributes.alpha = 0.5f  //设置屏幕透明度
            window.attributes = window.attributes
            isOutsideTouchable = true // 设置点击menu以外其他地方以及back键时，让popWindow消失

            // Anchored at the bottom of the window; the recycler only supplies the window token.
            showAtLocation(PromotionDetailRecycler, Gravity.BOTTOM, 0, 0)
            setOnDismissListener {
                window.attributes.alpha = 1f
                window.attributes = window.attributes

                // Clearing the reference makes each tap on add-to-cart build a fresh popup.
                popupWindow = null
            }
        }
        val map = HashMap<String, String>()
        map["cartMchId"] = mchID
        map["cartOrderSource"] = "PARTNER"
        map["ssuCode"] = bean.ssuCode
        // Asks for the quantity of this goods item already in the merchant's cart, using the same
        // merchant id and order source as the confirm request.
        httpGET("/api/app/partner/ordercart/detail_by_ssu_code", map, object : MyRequestCallBack() {

            override fun succeed(info_data: String) {
                try {
                    val jsonProductNum = JSONObject(info_data)
                            .optJSONObject("data")
                            ?.optJSONObject("productNum")
                    // A missing data or productNum object, or a missing quantity key, leaves the
                    // default "1".
                    var numberStr = jsonProductNum?.optString("quantity", "1") ?: "1"
                    // A zero quantity in any of the three listed spellings also becomes "1", so
                    // the field starts at one.
                    if (numberStr == "0" || numberStr == "0.0" || numberStr == "0.00") {
                        numberStr = "1"
                    }
                    et_shop_number.setText(numberStr)
                    et_shop_number.setSelection(numberStr.length)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }, true)
    }


    /**
     * Disables load-more and automatic load-more, so the refresh layout offers only
     * pull-to-refresh. Refresh reloads the goods list without the loading indicator and reloads
     * the header with it.
     */
    private fun loadPtr() {
        PromotionDetailRef.setEnableAutoLoadMore(false)//是否启用自动加载更多
        PromotionDetailRef.setEnableLoadMore(false)//是否启用上拉加载功能
        PromotionDetailRef.setOnRefreshListener { refreshLayout ->
            getNetData(false)
            getTopData()
        }
    }

    /**
     * Every exit path here returns RESULT_OK, whether or not anything was added to the cart.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any running countdown so its callbacks and header reloads don't run after the
        // activity is destroyed.
        noStartTimer?.cancel()
        isStartTimer?.cancel()
    }
}
