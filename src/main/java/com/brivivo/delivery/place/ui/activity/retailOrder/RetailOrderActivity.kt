/*
 * Runs a retail checkout screen: items gathered in the shared scanList are sent to the
 * cart-settlement endpoint, and the response fills a product list, the price totals and any gift
 * or discount rows. Scanning, merging in the history cart, and editing a quantity, price or
 * deletion all write to scanList and then call getProduct again, so the server always does the
 * pricing. The adapter's positions are used as scanList indices, so edits only go through when the
 * settled list and scanList have the same length. Paying opens RetailPayActivity with a JSON
 * request, and a successful result clears scanList.
 */
package com.brivivo.delivery.place.ui.activity.retailOrder

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.brivivo.delivery.place.R
import com.brivivo.delivery.place.adapter.RecycleViewAdapter.CommonAdapter
import com.brivivo.delivery.place.adapter.RecycleViewAdapter.base.ViewHolder
import com.brivivo.delivery.place.app.AppConfig
import com.brivivo.delivery.place.base.BaseActivity
import com.brivivo.delivery.place.bean.RetailCodeBean
import com.brivivo.delivery.place.bean.RetailOrderBean
import com.brivivo.delivery.place.bean.RetailPayRequestBean
import com.brivivo.delivery.place.http.MyRequestCallBack
import com.brivivo.delivery.place.utils.DensityUtils
import com.brivivo.delivery.place.utils.DialogUtils
import com.brivivo.delivery.place.utils.JsonUtils
import com.brivivo.delivery.place.utils.NumUtils
import com.brivivo.delivery.place.weight.dialog.ShopCartNumDialog
import com.brivivo.delivery.place.weight.dialog.ShopCartPriceDialog
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.yanzhenjie.permission.AndPermission

import kotlinx.android.synthetic.main.activity_retail_order.*

import org.xutils.common.util.DensityUtil
import org.xutils.view.annotation.Event

class RetailOrderActivity : BaseActivity() {

    /**
     * Kept in a field so the dialog's own cancel callback can dismiss the dialog it belongs to.
     */
    var deleteDialog: AlertDialog? = null
    private val REQUEST_CODE_SCAN = 1001
    /**
     * Whether the product list shows every item or only the first two. It is kept across
     * refreshes, so the expanded state survives a re-settlement.
     */
    private var isShowAll = false
    private val REQUEST_PAY = 1002
    private var productAdapter: CommonAdapter<RetailOrderBean.AppSsuListVoListBean>? = null
    /**
     * Last successful settlement response. setData and getRequestData read it, and fsinfoStr on it
     * holds the raw fsinfo JSON that is forwarded when paying.
     */
    private var retailOrderData: RetailOrderBean.DataBean? = null
    /**
     * Items as priced by the server, in the order they were returned. The adapter shows either all
     * of them or the first two.
     */
    var retailOrderList =
        java.util.ArrayList<RetailOrderBean.AppSsuListVoListBean>()
    var outDialog: AlertDialog? = null
    /**
     * Total that was last shown, passed with the new total to the pay-price view on every refresh.
     * It starts as "0" for the first settlement.
     */
    private var lastPrice = "0"

    companion object {
        @JvmField
        var scanList =
            java.util.ArrayList<RetailCodeBean.DataBean.PtSsuInfosBean>()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_retail_order)
    }

    /**
     * Layout adjustments run before refresh setup. Giving the empty-state view a null click
     * listener still marks it clickable, so it takes taps that would otherwise reach the views
     * beneath it.
     */
    override fun addListener() {
        setMsTheme()
        setDefaultView()
        setBoomView()
        loadPtr()
        includeRetailOrder_allView.setOnClickListener(null)
    }

    @Event(
        R.id.retailOrder_back,
        R.id.retailOrder_showMoreLayout,
        R.id.includeRetailOrderBoom_payBtn,
        R.id.retailOrder_history,
        R.id.includeRetailOrderBoom_scanLayout,
        R.id.includeRetailOrder_archBarCode
    )
    private fun onClick(v: View?) {
        when (v!!.id) {
            R.id.retailOrder_back -> {
                // Leaving while items are still queued asks first, because leaving through showOut
                // wipes scanList.
                if (scanList.size > 0) {
                    showOut()
                } else {
                    finish()
                }
            }
            R.id.retailOrder_history -> {
                getHistoryData()
            }
            R.id.includeRetailOrderBoom_payBtn -> {
                getRequestData()
            }
            R.id.retailOrder_showMoreLayout -> {
                // Toggling only rebuilds the visible slice and the label. No new network request
                // is made.
                isShowAll = !isShowAll
                showAdapter()
                if (isShowAll) {
                    retailOrder_showMoreText.setText("收起列表")
                    retailOrder_showMoreImage.setImageResource(R.drawable.arrow_gray_up_10)
                } else {
                    // The collapsed label counts the hidden items: with 5 items it reports 5 - 2 =
                    // 3 more.
                    retailOrder_showMoreText.setText("展开其余" + (retailOrderList.size - 2) + "件商品")
                    retailOrder_showMoreImage.setImageResource(R.drawable.arrow_gray_down_10)
                }
            }
            R.id.includeRetailOrder_archBarCode -> {
                checkRetailMch()
            }
            R.id.includeRetailOrderBoom_scanLayout -> {
                goCapture()
            }
        }
    }

    /**
     * 校验零售商户，通过后打开扫码
     */
    private fun checkRetailMch() {
        // The scanner opens only if this check succeeds. On failure, goCapture is never reached.
        httpGET("/api/app/partner/ordercart/retailQueryMch", HashMap(), object : MyRequestCallBack() {
            override fun succeed(info_data: String?) {
                goCapture()
            }
        }, true)
    }

    /**
     * 获取历史购物车数据并合并到扫码列表
     */
    private fun getHistoryData() {
        httpGET(
            "/api/app/partner/ordercart/retailAgainCartUp",
            HashMap(),
            object : MyRequestCallBack() {
                override fun finish() {

                }

                override fun error(error: String?) {

                }

                // The history cart is merged into the current scan rather than replacing it, and
                // the merged list is then sent for settlement.
                override fun succeed(info_data: String?) {
                    val codeBean = JSON.parseObject(
                        info_data,
                        RetailCodeBean::class.java
                    )
                    if (notEmpty(codeBean)) {
                        scanList = getDataList(codeBean.data.ptSsuInfos)
                        getProduct()
                    }
                }

            },
            true
        )
    }

    /**
     * Merges incoming items into scanList by ssuId and returns scanList itself. For a matching
     * item the nums are added, for example 200 + 100 = 300; items that don't match are appended.
     * Only the first match in scanList receives the added count.
     */
    private fun getDataList(ptSsuInfos: java.util.ArrayList<RetailCodeBean.DataBean.PtSsuInfosBean>): java.util.ArrayList<RetailCodeBean.DataBean.PtSsuInfosBean> {
        if (scanList.size > 0) {
            for (i in ptSsuInfos.indices) {
                for (x in scanList.indices) {
                    if (ptSsuInfos[i].ssuId == scanList[x].ssuId) {
                        scanList.get(x).productNum.num = scanList.get(x).productNum.num + (ptSsuInfos[i].productNum.num)
                        // Marks the incoming item as consumed so the second pass doesn't append it
                        // again.
                        ptSsuInfos[i].isAdd = true
                        break
                    }
                }
            }
            for (i in ptSsuInfos.indices) {
                if (!ptSsuInfos[i].isAdd) {
                    scanList.add(ptSsuInfos[i])
                }
            }
        } else {
            // With nothing scanned yet, everything from the history cart is taken as it is.
            scanList.addAll(ptSsuInfos)
        }
        return scanList
    }

    /**
     * 获得支付的请求数据
     */
    private fun getRequestData() {
        // Builds the payment request from the last settled list, not from scanList, so it reflects
        // the server's quantities and prices.
        val requestBean =
            RetailPayRequestBean()
        requestBean.cartOrderSource = "RETAIL"
        requestBean.ordPaymentMethod = "WXSCAN"
        requestBean.ordPaymentType = "OFFLINE"
        requestBean.ordOrderNote = ""
        requestBean.orderNumber = ""
        requestBean.eventVOList = retailOrderData?.fsinfoStr
        requestBean.ssuList =
            java.util.ArrayList<RetailPayRequestBean.SsuListBean>()
        for (i in retailOrderList.indices) {
            val requestProduct =
                RetailPayRequestBean.SsuListBean()
            // An empty or "0" custom price means no override, so the standard selling price string
            // is sent instead. The adapter shows the price by the same rule.
            if (isEmpty(retailOrderList[i].customPrice) || retailOrderList[i].customPrice == "0") {
                requestProduct.customPrice = retailOrderList[i].ssuSellingPrice.standardString
            } else {
                requestProduct.customPrice = retailOrderList[i].customPrice
            }
            requestProduct.productNum = retailOrderList[i].productNum.quantity
            requestProduct.ssuCode = retailOrderList[i].ssuCode
            requestProduct.ssuId = retailOrderList[i].ssuId
            val requestProductPrice =
                RetailPayRequestBean.SsuListBean.SsuSellingPriceBean()
            requestProductPrice.amount = retailOrderList[i].ssuSellingPrice.amount
            requestProductPrice.cent = retailOrderList[i].ssuSellingPrice.cent
            requestProductPrice.centFactor = retailOrderList[i].ssuSellingPrice.centFactor
            requestProductPrice.currency = retailOrderList[i].ssuSellingPrice.currency
            requestProductPrice.standardString = retailOrderList[i].ssuSellingPrice.standardString
            requestProduct.ssuSellingPrice = requestProductPrice
            requestBean.ssuList.add(requestProduct)
        }
        val intent = Intent(context, RetailPayActivity::class.java)
        // The request travels as a JSON string extra. A RESULT_OK for REQUEST_PAY is handled in
        // onActivityResult.
        intent.putExtra("requestData", JsonUtils.Object2Json(requestBean))
        startActivityForResult(intent, REQUEST_PAY)
    }

    private fun goCapture() {
        // The loading dialog covers the permission prompt and is dismissed in whichever branch
        // runs.
        loading.show()
        AndPermission.with(context)
            .runtime()
            .permission(
                "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
            .onGranted { permissions ->
                if (loading.isShowing) {
                    loading.dismiss()
                }
                val intent =
                    Intent(context, CaptureActivity::class.java)
                intent.putExtra(
                    "KEY_SCAN_FUNCTION",
                    CaptureActivity.KEY_SCAN_RETAIL
                )
                // The result comes back under REQUEST_CODE_SCAN, and a RESULT_OK there triggers a
                // new settlement.
                startActivityForResult(intent, REQUEST_CODE_SCAN)
            }
            .onDenied { permissions ->
                if (loading.isShowing) {
                    loading.dismiss()
                }
                toast("请授予扫码必要的权限")
            }.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            // After a successful scan the list is priced again from whatever scanList now holds.
            getProduct()
        }
        if (requestCode == REQUEST_PAY && resultCode == Activity.RESULT_OK) {
            // After a successful payment the cart is emptied, the empty-state view covers the
            // page, and pull-to-refresh is turned off because there is nothing left to settle.
            scanList.clear()
            includeRetailOrder_allView.visibility = View.VISIBLE
            retailOrder_refreshLayout.setEnableRefresh(false)
        }
    }

    private fun getProduct() {
        // Every settlement posts all of scanList as productSsuVoList. fastjson turns the beans
        // into a JSON string, which is then parsed back into an array so it nests inside the
        // request object.
        val jsonObject = JSONObject()
        jsonObject.put("cartOrderSource", "PARTNER")
        jsonObject.put(
            "productSsuVoList",
            JSON.parseArray(JSON.toJSONString(scanList))
        )
        httpPOST(
            "/api/app/partner/ordercart/retailCartSettlement",
            jsonObject.toString(),
            object : MyRequestCallBack() {
                // The refresh indicator is stopped on both finish and error, so a pull-to-refresh
                // never stays spinning.
                override fun finish() {
                    super.finish()
                    retailOrder_refreshLayout.finishRefresh()
                }

                override fun error(error: String?) {
                    super.error(error)
                    retailOrder_refreshLayout.finishRefresh()
                }

                override fun succeed(info_data: String?) {
                    retailOrderData = JSON.parseObject(info_data, RetailOrderBean::class.java).data
                    if (notEmpty(retailOrderData)) {
                        // The fsinfo node is read again with org.json and kept as a raw string, so
                        // getRequestData can forward it unchanged as eventVOList.
                        retailOrderData!!.fsinfoStr =
                            org.json.JSONObject(info_data).getJSONObject("data").get("fsinfo").toString()
                        retailOrderList =
                            retailOrderData!!.appPartnerListVoList[0].appSsuListVoList as java.util.ArrayList<RetailOrderBean.AppSsuListVoListBean>
                        // Pull-to-refresh is enabled only while there are items to settle again.
                        // An empty result brings back the empty-state cover.
                        if (notEmpty(retailOrderList)) {
                            includeRetailOrder_allView.visibility = View.GONE
                            retailOrder_refreshLayout.setEnableRefresh(true)
                        } else {
                            includeRetailOrder_allView.visibility = View.VISIBLE
                            retailOrder_refreshLayout.setEnableRefresh(false)
                        }
                        setData()
                        // The expand/collapse control appears only when more than two items exist,
                        // and its label follows the remembered isShowAll.
                        if (retailOrderList.size > 2) {
                            retailOrder_showMoreLayout.visibility = View.VISIBLE
                            if (isShowAll) {
                                retailOrder_showMoreText.text = "收起列表"
                                retailOrder_showMoreImage.setImageResource(R.drawable.arrow_gray_up_10)
                            } else {
                                retailOrder_showMoreText.text =
                                    "展开其余" + (retailOrderList.size - 2) + "件商品"
                                retailOrder_showMoreImage.setImageResource(R.drawable.arrow_gray_down_10)
                            }
                        } else {
                            retailOrder_showMoreLayout.visibility = View.GONE
                        }
                        showAdapter()
                    }
                }
            },
            true
        )
    }

    /**
     * With isShowAll off and more than two items, only indices 0 and 1 are shown. Adapter
     * positions therefore still equal indices in retailOrderList.
     */
    private fun showAdapter() {
        val showList =
            java.util.ArrayList<RetailOrderBean.AppSsuListVoListBean>()
        if (isShowAll) {
            showList.addAll(retailOrderList)
        } else {
            if (retailOrderList.size > 2) {
                showList.add(retailOrderList[0])
                showList.add(retailOrderList[1])
            } else {
                showList.addAll(retailOrderList)
            }
        }
        // The first call builds the adapter and sets up the RecyclerView. Later calls just swap in
        // the new list.
        if (productAdapter == null) {
            setProductAdapter(showList)
        } else {
            productAdapter?.ReplaceAll(showList)
        }
    }

    /**
     * Both optional sections are hidden first, so a settlement without promotions doesn't leave
     * old gift or discount rows visible.
     */
    private fun setData() {
        retailOrder_giftAllLayout.visibility = View.GONE
        retailOrder_reductionPriceLayout.visibility = View.GONE
        // The displayed total is the commodity amount minus any reduction amount, for example 50.0
        // - 5.0 = 45.0. With no cxinfo or reduceMoney, the commodity amount is shown unchanged.
        var allPrice = retailOrderData!!.ordCommodityPrice.amount
        if (retailOrderData?.cxinfo != null) {
            if (retailOrderData?.cxinfo?.reduceMoney != null) {
                allPrice -= retailOrderData?.cxinfo?.reduceMoney?.amount!!
            }
        }
        retailOrder_onlinePrice.text = "￥" + retailOrderData!!.ordCommodityPrice.standardString
        retailOrder_marketPrice.text = "￥" + retailOrderData!!.ordTotalSsuMarketPrice.standardString
        // This assignment replaces the paint flags with the strike-through flag alone, so the
        // market price is shown crossed out.
        retailOrder_marketPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        retailOrder_allPrice.text = "￥" + NumUtils.getDoubleStr(allPrice)
        includeRetailOrderBoom_payPrice.setNumberString(
            lastPrice,
            NumUtils.getDoubleStr(allPrice)
        )
        // Remembered so the next settlement can pass this value as the pay-price view's previous
        // number.
        lastPrice = NumUtils.getDoubleStr(allPrice)
        retailOrder_productNum.text = retailOrderData!!.ordOrderTotalNum.quantity.toString()
        if (retailOrderData?.cxinfo != null) {
            if (retailOrderData?.cxinfo?.giftVoList != null) {
                if (retailOrderData?.cxinfo?.giftVoList!!.size > 0) {
                    retailOrder_giftAllLayout.visibility = View.VISIBLE
                    // Gift rows are rebuilt from scratch on every settlement, which keeps rows
                    // from piling up on refresh.
                    retailOrder_giftAddLayout.removeAllViews()
                    for (i in 0 until retailOrderData!!.cxinfo!!.giftVoList.size) {
                        val fullDeliveryBean =
                            retailOrderData?.cxinfo?.giftVoList?.get(i)
                        val fullDeliveryView: View =
                            LayoutInflater.from(context)
                                .inflate(R.layout.item_confirm_order_full_delivery, null)
                        retailOrder_giftAddLayout.addView(fullDeliveryView)
                        val fullDeliverLayout =
                            fullDeliveryView.findViewById<LinearLayout>(R.id.itemConfirmOrder_fullDeliverLayout)
                        val fullDeliverName =
                            fullDeliveryView.findViewById<TextView>(R.id.itemConfirmOrder_fullDeliverName)
                        val fullDeliverNum =
                            fullDeliveryView.findViewById<TextView>(R.id.itemConfirmOrder_fullDeliverNum)
                        // Each gift row after the first gets a 6dp top margin to space it from the
                        // one above.
                        if (i != 0) {
                            val layoutParams =
                                fullDeliverLayout.layoutParams as LinearLayout.LayoutParams
                            layoutParams.setMargins(
                                0,
                                DensityUtil.dip2px(6f),
                                0,
                                0
                            )
                            fullDeliverLayout.layoutParams = layoutParams
                        }
                        fullDeliverName.text = fullDeliveryBean?.gifeName
                        // The quantity text is set only when a gift quantity exists. Otherwise the
                        // inflated layout's default text stays.
                        if (notEmpty(fullDeliveryBean?.gifeQuantity)) {
                            fullDeliverNum.text = fullDeliveryBean?.gifeQuantity?.quantity.toString()
                        }
                    }
                }
            }
        }
        if (retailOrderData?.cxinfo != null) {
            if (retailOrderData?.cxinfo?.reduceMoney != null) {
                retailOrder_reductionPriceLayout.visibility = View.VISIBLE
                retailOrder_reductionPriceText.text =
                    "-￥" + retailOrderData?.cxinfo?.reduceMoney?.amount.toString()
            }
        }
    }

    /**
     * The adapter is built once. Its click handlers pass the adapter position into the edit
     * dialogs, which use it as an index into scanList.
     */
    private fun setProductAdapter(showList: java.util.ArrayList<RetailOrderBean.AppSsuListVoListBean>) {
        productAdapter =
            object : CommonAdapter<RetailOrderBean.AppSsuListVoListBean>(
                context,
                R.layout.item_retail_order,
                showList
            ) {
                override fun convert(
                    holder: ViewHolder?,
                    bean: RetailOrderBean.AppSsuListVoListBean?,
                    position: Int

                ) {
                    holder?.setText(R.id.itemRetailOrder_name, bean?.ssuName)
                        ?.setText(R.id.itemRetailOrder_ssuCode, bean?.ssuCode)
                        ?.setText(R.id.itemRetailOrder_spec, bean?.ssuSpec)
                        ?.setText(
                            R.id.itemRetailOrder_onlinePrice,
                            "￥" + if (isEmpty(bean?.customPrice) || bean?.customPrice == "0") bean?.ssuSellingPrice?.standardString else bean?.customPrice
                        )
                        ?.setText(
                            R.id.itemRetailOrder_productNum,
                            bean?.productNum?.quantity.toString()
                        )
                    val productImage = holder?.getView<ImageView>(R.id.itemRetailOrder_image)
                    val line = holder?.getView<View>(R.id.itemRetailOrder_line)
                    Glide.with(context).load(AppConfig.QiUrl(bean!!.ssuImgMain)).apply(
                        RequestOptions().placeholder(R.drawable.default_image)
                            .error(R.drawable.error_image))
                        .into(productImage!!)
                    // Available stock is shown as a label and also caps the quantity dialog.
                    val maxNumber = bean.ssuSellingAvailableNum!!.quantity!!
                    holder!!.getView<TextView>(R.id.itemRetailOrder_stock).text = "库存" + maxNumber
                    holder.getView<TextView>(R.id.itemRetailOrder_marketPrice).paint.flags =
                        Paint.STRIKE_THRU_TEXT_FLAG
                    holder.getView<TextView>(R.id.itemRetailOrder_marketPrice).text =
                        "市场价：￥" + bean.ssuMarketPrice.standardString
                    line!!.visibility = View.VISIBLE
                    // The divider under the last row is hidden only when the whole list is at most
                    // two items. In longer lists, the show-more control sits below the rows.
                    if (retailOrderList.size <= 2) {
                        if (position == retailOrderList.size - 1) {
                            line.visibility = View.GONE
                        }
                    }

                    holder.setOnClickListener(
                        R.id.itemRetailOrder_delete,
                        View.OnClickListener {
                            showDeleteDialog(position)

                        }
                    ).setOnClickListener(R.id.itemRetailOrder_onlinePrice,
                        View.OnClickListener {
                            // The price dialog opens with whichever price is shown on the row,
                            // custom or standard.
                            showPriceDialog(
                                bean.ssuName,
                                if (isEmpty(bean.customPrice) || bean.customPrice == "0") bean.ssuSellingPrice?.standardString!! else bean.customPrice,
                                position
                            )
                        }
                    ).setOnClickListener(R.id.itemRetailOrder_productNum,
                        View.OnClickListener {
                            showNumDialog(
                                bean.ssuName,
                                maxNumber,
                                bean.productNum?.quantity!!,
                                position
                            )
                        }
                    )
                }
            }
        retailOrder_productRecycler.layoutManager =
            LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )
        retailOrder_productRecycler.isNestedScrollingEnabled = false
        retailOrder_productRecycler.adapter = productAdapter
    }

    /**
     * Applies a quantity edit to scanList and then settles again. An entry above maxNum keeps the
     * dialog open and shows the limit, because the early return skips dismiss.
     */
    fun showNumDialog(
        productName: String,
        maxNum: Double,
        productNum: Int,
        position: Int
    ) {
        val dialog =
            ShopCartNumDialog(
                context
            )
        dialog.setCustomView()
        dialog.setMaxNum(maxNum)
        dialog.setTitleStr(productName)
        dialog.setEditStr(productNum.toString())
        dialog.show()
        dialog.setOnOkClickListener(
            object : ShopCartNumDialog.OkClickListener {
                override fun onOkClick(remark: String?) {
                    val newNum = remark!!.toInt()
                    if (newNum > maxNum) {
                        dialog.setDescriptionShow(maxNum)
                        return
                    }
                    if (retailOrderList.size == scanList.size) {
                        // num is stored at one hundred times the entered count, so entering 3
                        // writes 300.
                        scanList[position].productNum.num = newNum * 100
                        getProduct()
                    } else {
                        toast("商品有误，请刷新试试")
                    }
                    dialog.dismiss()
                }
            })
    }

    /**
     * Applies a custom price to scanList and settles again. A value of zero or less shows a toast
     * and leaves the dialog open.
     */
    fun showPriceDialog(
        productName: String,
        productPrice: String,
        position: Int
    ) {
        val dialog =
            ShopCartPriceDialog(
                context
            )
        dialog.setCustomView()
        dialog.setTitleStr(productName)
        dialog.setEditStr(productPrice)
        dialog.show()
        dialog.setOnOkClickListener(object : ShopCartPriceDialog.OkClickListener {
            override fun onOkClick(remark: String?) {
                val newPrice = remark!!.toDouble()
                if (newPrice <= 0) {
                    toast("修改价格有误，请重试")
                    return
                }
                if (retailOrderList.size == scanList.size) {
                    // The text is stored exactly as typed, and the server's next settlement
                    // reflects it.
                    scanList[position].customPrice = remark
                    getProduct()
                } else {
                    toast("商品有误，请刷新试试")
                }
                dialog.dismiss()
            }
        })
    }

    /**
     * Asks before removing the item at position from scanList. Confirming triggers a new
     * settlement.
     */
    fun showDeleteDialog(position: Int) {
        deleteDialog = DialogUtils.twoDialog(
            context, "提示", "确定从购物车删除此商品？", "确定", "取消",
            object : DialogUtils.ButtomCallBack {
                override fun left() {
                    // The index is valid in scanList only while both lists line up item for item.
                    // Otherwise the user is asked to refresh.
                    if (retailOrderList.size == scanList.size) {
                        scanList.removeAt(position)
                        getProduct()
                    } else {
                        toast("商品有误，请刷新试试")
                    }
                }

                override fun right() {
                    deleteDialog?.dismiss()
                }

                override fun min() {

                }
            })
        deleteDialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Leave confirmation: choosing to exit empties the shared scanList before finishing, and
     * choosing to stay just closes the dialog.
     */
    private fun showOut() {
        outDialog = DialogUtils.twoDialog(
            context,
            "提示",
            "当前页面可能有商品未结算，退出后将导致商品清空",
            "退出",
            "继续购买",
            object : DialogUtils.ButtomCallBack {
                override fun left() {
                    scanList.clear()
                    outDialog?.dismiss()
                    finish()
                }

                override fun right() {
                    outDialog?.dismiss()
                }

                override fun min() {}
            })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Handles only the key-down of Back and consumes it, applying the same rule as the
        // on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event!!.action == KeyEvent.ACTION_DOWN) {
            if (scanList.size > 0) {
                showOut()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 设置默认布局的位置
     */
    private fun setDefaultView() {
        // Pushes the empty-state content below the tip view: its height plus 40dp plus 25dp. At
        // density 2 with a 100px tip view, that is 100 + 80 + 50 = 230px.
        val layoutParams: RelativeLayout.LayoutParams =
            includeRetailOrder_archLayout.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(
            0,
            DensityUtils.getViewHeight(includeRetailOrder_tipView) + DensityUtil.dip2px(40f) + DensityUtil.dip2px(
                25f
            ),
            0,
            0
        )
        includeRetailOrder_archLayout.layoutParams = layoutParams
    }

    /**
     * 设置底部布局的位置
     */
    private fun setBoomView() {
        // Bottom margin for the back image: half the scan image's height, plus the scan text's
        // height, plus 3dp, minus half the back image's height. With heights of 60, 20 and 40px at
        // density 2, that is 30 + 20 + 6 - 20 = 36px.
        var margin = DensityUtils.getViewHeight(includeRetailOrderBoom_scanImage) / 2 +
                DensityUtils.getViewHeight(includeRetailOrderBoom_scanText) + DensityUtil.dip2px(
            3f
        ) - DensityUtils.getViewHeight(
            includeRetailOrderBoom_backImage
        ) / 2
        val layoutParams: RelativeLayout.LayoutParams =
            includeRetailOrderBoom_backImage.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(DensityUtil.dip2px(10f), 0, 0, margin)
        includeRetailOrderBoom_backImage.layoutParams = layoutParams
        // Left margin for the scan layout: half the back image's width minus half the scan image's
        // width plus 10dp, matching the back image's own 10dp left margin. With widths of 80 and
        // 60px at density 2, that is 40 - 30 + 20 = 30px.
        margin = DensityUtils.getViewWidth(includeRetailOrderBoom_backImage) / 2 -
                DensityUtils.getViewWidth(includeRetailOrderBoom_scanImage) / 2 + DensityUtil.dip2px(
            10f
        )
        val layoutParams1: RelativeLayout.LayoutParams =
            includeRetailOrderBoom_scanLayout.layoutParams as RelativeLayout.LayoutParams
        layoutParams1.setMargins(margin, 0, 0, DensityUtil.dip2px(3f))
        includeRetailOrderBoom_scanLayout.layoutParams = layoutParams1
    }

    /**
     * 加载下拉刷新
     */
    private fun loadPtr() {
        // Load-more is off completely. Refresh starts disabled and is turned on by getProduct once
        // a settlement returns items.
        retailOrder_refreshLayout.setEnableAutoLoadMore(false)
        retailOrder_refreshLayout.setEnableLoadMore(false)
        retailOrder_refreshLayout.setEnableRefresh(false)
        retailOrder_refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                getProduct()
            }
        })
    }
}
