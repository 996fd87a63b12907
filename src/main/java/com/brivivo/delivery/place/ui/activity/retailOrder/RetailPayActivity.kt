/*
 * Submits a retail order, shows a payment QR code for the chosen scan method, and polls the trade
 * status until the order is paid. addListener builds the payment-method grid, parses the intent's
 * JSON into requestData and posts it through getCodeData. The succeed callback stores the order
 * numbers and prices, draws the QR code for scan methods and starts polling. Picking another tile
 * goes through showCenter, which stops polling and either switches to the cash view or posts
 * again. isRequest blocks tile changes while a post is in flight, and polling ends on a request
 * error, on status "Y" or in onDestroy.
 */
package com.brivivo.delivery.place.ui.activity.retailOrder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brivivo.delivery.place.R
import com.brivivo.delivery.place.adapter.RecycleViewAdapter.CommonAdapter
import com.brivivo.delivery.place.adapter.RecycleViewAdapter.MultiItemTypeAdapter
import com.brivivo.delivery.place.adapter.RecycleViewAdapter.base.ViewHolder
import com.brivivo.delivery.place.base.BaseActivity
import com.brivivo.delivery.place.bean.RetailPayBean
import com.brivivo.delivery.place.bean.RetailPayRequestBean
import com.brivivo.delivery.place.bean.RetailPayTypeBean
import com.brivivo.delivery.place.http.MyRequestCallBack
import com.brivivo.delivery.place.utils.DensityUtils
import com.brivivo.delivery.place.utils.JsonUtils
import com.brivivo.delivery.place.utils.NumUtils
import com.brivivo.delivery.place.utils.QRCodeUtil

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.json.JSONObject
import org.xutils.common.util.DensityUtil
import org.xutils.view.annotation.Event

class RetailPayActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_retail_pay)
    }

    /**
     * setPayType must run before getCodeData because the first response is handled by
     * payMethodDefault, which starts as "WXSCAN" to match tile 0. requestData is parsed from the
     * same JSON that is posted, so later posts from showCenter can reuse its fields.
     */
    override fun addListener() {
        setMsTheme()
        setLayoutH()
        setPayType()
        val requestDataJson = getIntent().getStringExtra("requestData")
        requestData = JsonUtils.parseJson(requestDataJson, RetailPayRequestBean::class.java)
        getCodeData(requestDataJson)
    }

    var retailPayData: RetailPayBean.DataBean? = null

    /**
     * Set to true when a post starts and reset in every callback branch shown; onItemClick ignores
     * taps while it is true.
     */
    private var isRequest = false
    private fun getCodeData(requestDataJson: String?) {
        isRequest = true
        httpPOST("/api/app/partner/order/retail", requestDataJson, object : MyRequestCallBack() {
            override fun error(error: String?) {
                super.error(error)
                stopPolling()
                isRequest = false
            }

            override fun succeed(info_data: String) {
                // RESULT_OK is set as soon as any post succeeds, before the payload is inspected,
                // so the caller gets it even if the user backs out afterwards.
                setResult(Activity.RESULT_OK)
                retailPayData = JsonUtils.parseJson(info_data, RetailPayBean::class.java).data
                // Kept so that showCenter can copy it into requestData.orderNumber, making later
                // posts refer to this order.
                orderID = retailPayData?.buildOrderVo?.ordOrderNo!!
                rebatePrice = retailPayData?.buildOrderVo?.ordCommodityPrice?.standardString ?: "0"
                // The cash total is the commodity amount plus the rebate, with 0.0 when there is
                // no rebate; for example 100.0 + 5.0 gives 105.0, formatted by
                // NumUtils.getDoubleStr. It is shown only in the cash view.
                totalPrice = NumUtils.getDoubleStr(retailPayData?.buildOrderVo?.ordCommodityPrice?.amount!! + (retailPayData?.buildOrderVo?.replayMoney?.amount
                        ?: 0.0))
                // The branch follows the method selected when the response arrives. A CASH post
                // comes from the codeIsCash button and closes the screen. Any other value returns
                // without drawing a code or polling.
                when (payMethodDefault) {
                    "WXSCAN", "ALISCAN" -> {
                        findViewById<ImageView>(R.id.retailPay_codeImage).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.retailPay_rebatePrice).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.retailPay_codeCashBtnLayout).visibility = View.GONE
                        // startPolling returns at once while this is empty, so a response without
                        // outerOrderNum never starts status checks.
                        outOrderID = retailPayData?.buildOrderVo?.outerOrderNum ?: ""
                    }
                    "CASH" -> {
                        context.finish()
                        isRequest = false
                        return
                    }
                    else -> {
                        isRequest = false
                        return
                    }
                }
                // The price, rebate text and QR image are filled only when payURl is present, but
                // polling starts either way.
                if (notEmpty(retailPayData) && notEmpty(retailPayData?.buildOrderVo) && notEmpty(retailPayData?.buildOrderVo?.payURl)) {
                    findViewById<TextView>(R.id.retailPay_payPrice).setText(retailPayData?.buildOrderVo?.ordCommodityPrice?.standardString)
                    if (notEmpty(retailPayData?.buildOrderVo?.replayMoney)) {
                        findViewById<TextView>(R.id.retailPay_rebatePrice).setText("(返利:￥${retailPayData?.buildOrderVo?.replayMoney?.standardString})")
                    }
                    // The QR side is the screen width minus a 68dp margin on each side. On a
                    // 1080px-wide screen at density 3 this is 1080 - 204 * 2 = 672px.
                    val QR_WIDTH = DensityUtils.getScreenW(context) - DensityUtil.dip2px(68f) * 2
                    findViewById<ImageView>(R.id.retailPay_codeImage).setImageBitmap(QRCodeUtil.createQRImage(retailPayData?.buildOrderVo?.payURl, QR_WIDTH, QR_WIDTH))
                }
                startPolling()
                isRequest = false
            }
        }, true)
    }

    /**
     * payImg, payText and payMethods are read by the same index, so they must keep the same length
     * and order.
     */
    private val payImg = arrayListOf(R.drawable.retail_pay_wexin, R.drawable.retail_pay_alipay, R.drawable.retail_pay_cash)
    private val payText = arrayListOf("微信支付", "支付宝支付", "现金")
    private var payMethodDefault = "WXSCAN"
    private val payMethods = arrayListOf("WXSCAN", "ALISCAN", "CASH")
    private var payList = ArrayList<RetailPayTypeBean>()
    private fun setPayType() {
        payList = ArrayList()
        for (i in 0 until payImg.size) {
            val bean = RetailPayTypeBean()
            bean.payImage = payImg[i]
            bean.payName = payText[i]
            bean.payMethod = payMethods[i]
            // Only tile 0 starts selected, which matches the initial payMethodDefault of "WXSCAN".
            bean.isChose = i == 0
            payList.add(bean)
        }

        val payTypeAdapter = object : CommonAdapter<RetailPayTypeBean>(context, R.layout.item_retail_pay_type, payList) {
            override fun convert(holder: ViewHolder?, bean: RetailPayTypeBean?, position: Int) {
                // The check mark is hidden first and then shown only for the chosen bean, so a
                // recycled holder never keeps an old mark.
                holder?.setImageResource(R.id.itemRetailPay_image, bean?.payImage!!)?.setText(R.id.itemRetailPay_text, bean?.payName)
                val rightChose = holder?.getView<ImageView>(R.id.itemRetailPay_rightChose)
                rightChose!!.visibility = View.GONE
                if (bean!!.isChose) {
                    rightChose.visibility = View.VISIBLE
                }
            }
        }
        findViewById<RecyclerView>(R.id.retailPay_payTypeRecycler).layoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.retailPay_payTypeRecycler).adapter = payTypeAdapter
        payTypeAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // Tapping the tile that is already chosen, or any tile while a post is running,
                // does nothing.
                if (!payList[position].isChose && !isRequest) {
                    for (i in 0 until payList.size) {
                        payList[i].isChose = position == i
                    }
                    // The same list is passed back after its flags are changed in place, so the
                    // grid redraws its check marks.
                    payTypeAdapter.ReplaceAll(payList)
                    showCenter(payList[position].payMethod)
                }
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }
        })
    }

    /**
     * Stops current polling before switching so no status check runs against the previous code.
     * Cash sets result code 1000, shows the total including the rebate, hides the QR code and
     * shows the confirm buttons, and posts nothing until codeIsCash is pressed. A scan method
     * posts again to get a new code.
     */
    private fun showCenter(payMethod: String) {
        payMethodDefault = payMethod
        requestData.orderNumber = orderID
        requestData.ordPaymentMethod = payMethod
        stopPolling()
        if (payMethod == "CASH") {
            this.setResult(1000)
            findViewById<TextView>(R.id.retailPay_payPrice).setText(totalPrice)
            findViewById<ImageView>(R.id.retailPay_codeImage).visibility = View.GONE
            findViewById<TextView>(R.id.retailPay_rebatePrice).visibility = View.GONE
            findViewById<LinearLayout>(R.id.retailPay_codeCashBtnLayout).visibility = View.VISIBLE
        } else {
            getCodeData(JsonUtils.Object2Json(requestData))
        }
    }

    private var requestData = RetailPayRequestBean()
    private var orderID = ""
    var outOrderID = ""
    private var totalPrice = "0"
    var rebatePrice = "0"

    /**
     * Runs inside post so the width is measured after layout. It then makes the code area square
     * and sizes the image to the same side.
     */
    private fun setLayoutH() {
        findViewById<LinearLayout>(R.id.retailPay_codeLayout).post(object : Runnable {
            override fun run() {
                val H = findViewById<LinearLayout>(R.id.retailPay_codeLayout).width
                val param = findViewById<LinearLayout>(R.id.retailPay_codeLayout).layoutParams as LinearLayout.LayoutParams
                param.height = H
                findViewById<LinearLayout>(R.id.retailPay_codeLayout).layoutParams = param

                val LP = findViewById<ImageView>(R.id.retailPay_codeImage).layoutParams as LinearLayout.LayoutParams
                LP.width = H
                LP.height = H
                findViewById<ImageView>(R.id.retailPay_codeImage).layoutParams = LP
            }
        })
    }

    @Event(value = [R.id.retailPay_back, R.id.retailPay_codeNotCash, R.id.retailPay_codeIsCash])
    private fun onClick(view: View) {
        when (view.getId()) {
            R.id.retailPay_back -> {
                finish()
            }
            R.id.retailPay_codeNotCash -> {
                finish()
            }
            R.id.retailPay_codeIsCash -> {
                getCodeData(JsonUtils.Object2Json(requestData))
            }
        }
    }

    /**
     * Disposing the timer here keeps the status requests from running after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopPolling()
    }

    private var subscribe: Disposable? = null
    /**
     * Emits first after 1 second and then every 3 seconds on an io thread, and each tick sends a
     * status GET with outOrderNo. A request error stops the polling. A reply with success true and
     * data.ordTradeStatus "Y" stops it, opens the success screen with rebatePrice and closes this
     * one.
     */
    fun startPolling() {
        if (isEmpty(outOrderID)) return
        subscribe = Observable.interval(1, 3, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe(object : Consumer<Long> {
            @kotlin.Throws(Exception::class)
            override fun accept(aLong: Long) {
                val paramsMap = HashMap<String, String>()
                paramsMap.put("outOrderNo", outOrderID)
                httpGetPolling("/api/app/partner/order/trade_status", paramsMap, object : MyRequestCallBack() {
                    override fun error(s: String) {
                        super.error(s)
                        stopPolling()
                    }

                    override fun succeed(info_data: String) {
                        val jsonObject = JSONObject(info_data)
                        val isSuccess = jsonObject.optBoolean("success")
                        if (isSuccess) {
                            val obj = jsonObject.optJSONObject("data")
                            val ordTradeStatus = obj?.optString("ordTradeStatus")
                            if (ordTradeStatus == "Y") {
                                stopPolling()
                                startActivity(Intent(context, RetailPaySuccessActivity::class.java).apply {
                                    putExtra("price", rebatePrice)
                                })
                                context.finish()
                            }
                        }
                    }
                }, false)
            }
        })
    }

    /**
     * Calling this again, or before any polling has started, does nothing.
     */
    fun stopPolling() {
        if (subscribe != null && !subscribe!!.isDisposed) {
            subscribe!!.dispose()
        }
    }
}
