/*
 * Lets the user type a barcode by hand, then either merges the returned products into the shared
 * retail scan list or adds the item to a merchant's cart on the server, depending on the scan
 * function passed in the intent. The button handler trims the input, rejects blanks and sends the
 * code to one of two request methods. On success, each of them sets RESULT_OK and shows the
 * server's message in a banner. The banner fades in, and a Handler message 0 is posted 10 seconds
 * after the fade-in ends; that message starts the fade-out.
 */
package com.brivivo.delivery.place.ui.activity.retailOrder

import android.animation.Animator
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.brivivo.delivery.place.R
import com.brivivo.delivery.place.animator.FadeInDownAnimator
import com.brivivo.delivery.place.animator.FadeOutDownAnimator
import com.brivivo.delivery.place.animator.YoYo
import com.brivivo.delivery.place.base.BaseActivity
import com.brivivo.delivery.place.bean.RetailCodeBean
import com.brivivo.delivery.place.http.MyRequestCallBack
import kotlinx.android.synthetic.main.activity_input_bar_code.*
import org.json.JSONException

/**
 * 直接输入条码
 */
class InputBarCodeActivity : BaseActivity() {

    /**
     * Defaults to retail mode and is replaced in addListener from the "KEY_SCAN_FUNCTION" extra.
     */
    private var SCAN_FUNCTION = CaptureActivity.KEY_SCAN_RETAIL

    /**
     * Holds the latest banner animation; it stays null until a banner is first shown and is used
     * to stop a running animation before a new one starts.
     */
    private var rope: YoYo.YoYoString? = null

    /**
     * Filled only in cart mode; addCart refuses to send while either of these is empty.
     */
    private var MCH_ID = ""
    private var MCH_NAME = ""

    /**
     * Message 0 is the delayed hide request posted when the fade-in ends; any other what value is
     * left unhandled by returning false.
     */
    private val mHandler = Handler(Handler.Callback { msg ->
        if (msg.what == 0) {
            showOutAnimator()
            return@Callback true
        }
        false
    })

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_input_bar_code)
    }

    override fun addListener() {
        setMsTheme()

        // If the extra is absent, the default keeps retail mode.
        SCAN_FUNCTION = intent?.getIntExtra("KEY_SCAN_FUNCTION",CaptureActivity.KEY_SCAN_RETAIL)!!

        if (SCAN_FUNCTION == CaptureActivity.KEY_SCAN_CART){
            // In cart mode both extras are required, because a missing one makes the !! throw.
            MCH_ID = intent?.getStringExtra("KEY_SCAN_CART_MCH_ID")!!
            MCH_NAME = intent?.getStringExtra("KEY_SCAN_CART_MCH_NAME")!!
        }

        //返回
        inputCode_back.setOnClickListener { finish() }

        inputCode_btn.setOnClickListener {
            if (isEmpty(inputCode_edit.text.toString().trim())){
                toast("请输入商品条形码")
                return@setOnClickListener
            }

            val barCode = inputCode_edit.text.toString().trim()

            // Any other function value matches neither branch, so the button does nothing.
            when(SCAN_FUNCTION){

                CaptureActivity.KEY_SCAN_RETAIL -> {
                    addRetailOrder(barCode)
                }

                CaptureActivity.KEY_SCAN_CART -> {
                    addCart(barCode)
                }
            }
        }
    }

    /**
     * 添加到零售订单
     */
    private fun addRetailOrder(barCode: String){
        val paramMap = HashMap<String,String>()
        paramMap["cartOrderSource"] = "PARTNER"
        paramMap["ssuBarCode"] = barCode
        httpGET("/api/app/partner/ordercart/retailqueryBarCartUp",
               paramMap, object : MyRequestCallBack() {
                    override fun error(error: String) {

                    }

                    override fun succeed(info_data: String) {
                        val codeBean = JSON.parseObject(info_data, RetailCodeBean::class.java)
                        if (notEmpty(codeBean)) {
                            // getDataList changes the static RetailOrderActivity.scanList in place
                            // and returns that same list, so this assignment stores the merged
                            // list back there.
                            RetailOrderActivity.scanList = getDataList(codeBean.data.ptSsuInfos)
                            setResult(Activity.RESULT_OK)
                            showTopText(codeBean.data.message)
                        }

                    }
                }, true)
    }

    /**
     * 列表处理
     */
    private fun getDataList(productBean : ArrayList<RetailCodeBean.DataBean.PtSsuInfosBean>):ArrayList<RetailCodeBean.DataBean.PtSsuInfosBean>{
        // Only the first returned product is matched. If its ssuId is already listed, its num goes
        // up by 100 and the rest of the response is dropped. For example, an entry with num 200
        // becomes 300. Otherwise every returned product is appended.
        for (i in 0 until RetailOrderActivity.scanList.size){
            if (RetailOrderActivity.scanList[i].ssuId == productBean[0].ssuId){
                RetailOrderActivity.scanList[i].productNum.num = RetailOrderActivity.scanList[i].productNum.num + 100
                return RetailOrderActivity.scanList
            }
        }
        RetailOrderActivity.scanList.addAll(productBean)

        return RetailOrderActivity.scanList
    }

    /**
     * 添加到购物车
     */
    private fun addCart(barCode: String) {
        if (isEmpty(MCH_ID) || isEmpty(MCH_NAME)){
            toast("商户信息获取失败")
            return
        }

        val jsonObject = JSONObject()
        jsonObject["cartOrderSource"] = "PARTNER"
        jsonObject["ssuBarCode"] = barCode
        jsonObject["cartMchId"] = MCH_ID
        jsonObject["cartMchName"] = MCH_NAME

        httpPOST("/api/app/partner/ordercart/queryBarCartUp", jsonObject.toString(), object : MyRequestCallBack() {
            override fun error(error: String) {
                super.error(error)
            }

            override fun succeed(info_data: String) {
                try {
                    // Reads data.message from the raw response. A missing field throws
                    // JSONException, which is only logged, so neither the banner nor the result is
                    // set.
                    val dataOb = org.json.JSONObject(info_data).getJSONObject("data")
                    val message = dataOb.getString("message")
                    showTopText(message)
                    // Qualified because inside the callback object a bare this refers to the
                    // callback.
                    this@InputBarCodeActivity.setResult(Activity.RESULT_OK)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }, true)
    }

    /**
     * 添加浮层显示
     */
    private fun showTopText(showTop: String){
        // Made visible before the animation so the new text appears at once.
        inputCode_showText.visibility = View.VISIBLE
        inputCode_showText.text = showTop

        // A previous banner may still be animating or waiting on its hide message. Stopping it and
        // removing message 0 keeps an old timer from hiding the new text early.
        if (rope != null) {
            rope!!.stop(true)
            mHandler.removeMessages(0)
        }

        showInAnimator()
    }

    private fun showInAnimator(){
        // The fade-in lasts 1.2 seconds. When it ends, message 0 is posted with a 10-second delay,
        // and that message runs showOutAnimator.
        rope = YoYo.with(FadeInDownAnimator()).duration(1200)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        inputCode_showText.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        mHandler.sendEmptyMessageDelayed(0,10000)
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                .playOn(inputCode_showText)
    }

    private fun showOutAnimator(){
        rope = YoYo.with(FadeOutDownAnimator()).duration(1200)
                .pivot(Float.MAX_VALUE,Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .withListener(object : Animator.AnimatorListener{
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // The banner becomes GONE only after the fade-out finishes, so it takes no
                        // layout space until the next message.
                        inputCode_showText.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationStart(animation: Animator) {

                    }

                })
                .playOn(inputCode_showText)
    }

}
