/*
 * Shows a pull-to-refresh list of partner promotions fetched from
 * "/api/app/partner/promotion/query" and opens PromotionDetailsActivity for a tapped row. A
 * successful response is parsed with fastjson into SalePromotionSearchBean, stored in
 * promotionSearchList and handed to the adapter. The adapter is built on the first successful
 * response, and later responses pass the list to ReplaceAll. The tv_error view is shown on failure
 * or an empty result, and tapping it loads again.
 */
package com.brivivo.delivery.place.ui.activity.promotion

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.brivivo.delivery.place.R
import com.brivivo.delivery.place.adapter.RecycleViewAdapter.CommonAdapter
import com.brivivo.delivery.place.adapter.RecycleViewAdapter.MultiItemTypeAdapter
import com.brivivo.delivery.place.adapter.RecycleViewAdapter.base.ViewHolder
import com.brivivo.delivery.place.base.BaseActivity
import com.brivivo.delivery.place.bean.SalePromotionSearchBean
import com.brivivo.delivery.place.http.MyRequestCallBack
import com.brivivo.delivery.place.weight.DrawableCenterTopTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class PromotionSearchActivity : BaseActivity() {
    /**
     * The click handler indexes this field directly, so a tapped position matches its row only
     * while the adapter shows this same list. Each response passes it to the adapter.
     */
    private var promotionSearchList = ArrayList<SalePromotionSearchBean.DataBean>()
    /**
     * Stays null until the first successful response; the null check in succeed uses it to choose
     * between building the adapter and replacing its rows.
     */
    private var promotionSearchAdapter: CommonAdapter<SalePromotionSearchBean.DataBean>?=null


    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_sale_promotion_search)
    }

    override fun addListener() {
        setMsTheme()
        findViewById<ImageView>(R.id.salePromotionSearchBack).setOnClickListener {
            finish()
        }
        // Tapping the error view retries the request with loadingShow set to true, the same as the
        // first load.
        findViewById<DrawableCenterTopTextView>(R.id.tv_error).setOnClickListener {
            getPromotionSearch(true)
        }
        // The first load passes true, while a pull-to-refresh passes false.
        getPromotionSearch(true)
        loadPtr()
    }

    /**
     * loadingShow is passed unchanged as the last argument of httpGET.
     */
    private fun getPromotionSearch(loadingShow:Boolean) {
        // The map stays empty, so the request carries no query parameters.
        var map = HashMap<String, String>()

        httpGET("/api/app/partner/promotion/query", map, object : MyRequestCallBack() {
            override fun finish() {
                findViewById<SmartRefreshLayout>(R.id.salePromotionSearchRef).finishRefresh()
            }

            // On failure, the current list and adapter are kept and only the error view is shown,
            // so old rows can stay visible under it.
            override fun error(error: String) {
                findViewById<SmartRefreshLayout>(R.id.salePromotionSearchRef).finishRefresh()
                findViewById<DrawableCenterTopTextView>(R.id.tv_error).visibility = View.VISIBLE
            }

            override fun succeed(info_data: String) {
                val searchBean = JSON.parseObject(info_data, SalePromotionSearchBean::class.java)
                if (notEmpty(searchBean)) {
                    // The field is replaced only when a bean was parsed. Otherwise the previous
                    // list stays and the empty check below judges the old data. A bean without
                    // data counts as an empty result.
                    promotionSearchList = searchBean.data as? ArrayList<SalePromotionSearchBean.DataBean> ?: ArrayList()
                }
                // For example, a parsed bean whose data is null leaves an empty list, so the error
                // view becomes visible even though the request succeeded.
                if (isEmpty(promotionSearchList)) {
                    findViewById<DrawableCenterTopTextView>(R.id.tv_error).visibility = View.VISIBLE
                } else {
                    findViewById<DrawableCenterTopTextView>(R.id.tv_error).visibility = View.GONE
                }

                if (promotionSearchAdapter == null) {
                    setSearchAdapter()
                } else {
                    promotionSearchAdapter?.ReplaceAll(promotionSearchList)
                }

            }
        }, loadingShow)

    }

    private fun setSearchAdapter() {
        promotionSearchAdapter = object :
            CommonAdapter<SalePromotionSearchBean.DataBean>(
                context,
                R.layout.item_promotion_search,
                promotionSearchList
            ) {

            // bean is nullable, so each field falls back to its own literal name as placeholder
            // text. eventTypeName is wrapped in full-width parentheses, so "Discount" is shown as
            // "（Discount）".
            override fun convert(holder: ViewHolder, bean: SalePromotionSearchBean.DataBean?, position: Int) {
                var descriptionLayout = holder.getView(R.id.itemSalePromotionSearch_descriptionLayout) as LinearLayout
                // The layout is reset to GONE each time because rows are reused. Without the
                // reset, a row without a description would keep the VISIBLE state of an earlier
                // row.
                descriptionLayout.visibility = View.GONE
                if (notEmpty(bean?.describe)) {
                    descriptionLayout.visibility = View.VISIBLE
                }

                holder.setText(R.id.itemSalePromotionSearch_eventName, if (isEmpty(bean?.eventName)) "eventName" else bean?.eventName)
                    .setText(R.id.itemSalePromotionSearch_eventTypeName, if (isEmpty(bean?.eventTypeName)) "（eventTypeName）" else "（" + bean?.eventTypeName + "）")
                    .setText(R.id.itemSalePromotionSearch_description, if (isEmpty(bean?.describe)) "describe" else bean?.describe)
                    .setText(R.id.itemSalePromotionSearch_startTime, if (isEmpty(bean?.startTime)) "startTime" else bean?.startTime)
                    .setText(R.id.itemSalePromotionSearch_endTime, if (isEmpty(bean?.endTime)) "endTime" else bean?.endTime)
            }
        }
        findViewById<RecyclerView>(R.id.salePromotionSearchRecycler).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.salePromotionSearchRecycler).adapter = promotionSearchAdapter
        promotionSearchAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: androidx.recyclerview.widget.RecyclerView.ViewHolder?, position: Int) {
                var promotionIntent = Intent(context, PromotionDetailsActivity::class.java)
                // Passes the id, name and description of the tapped row under the keys "eventId",
                // "eventName" and "describe".
                promotionIntent.putExtra("eventId",promotionSearchList[position].id)
                promotionIntent.putExtra("eventName",promotionSearchList[position].eventName)
                promotionIntent.putExtra("describe",promotionSearchList[position].describe)
                startActivity(promotionIntent)
            }

            override fun onItemLongClick(view: View?, holder: androidx.recyclerview.widget.RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }
        })
    }


    // Joins the first ten characters of both times as "start-end"
    private fun getTimeStr(startTime: String?, endTime: String?): String {
        if ( startTime != null && endTime != null){
            var start = startTime.substring(0, 10)
            var end = endTime.substring(0, 10)
            return "${start}-${end}"
        }
        return ""
    }


    private fun loadPtr() {
        // Load-more is turned off in both forms, so only a pull-down triggers a request. That
        // request passes false, so no loading indicator is requested for it.
        findViewById<SmartRefreshLayout>(com.brivivo.delivery.place.R.id.salePromotionSearchRef).setEnableAutoLoadMore(false)
        findViewById<SmartRefreshLayout>(com.brivivo.delivery.place.R.id.salePromotionSearchRef).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(com.brivivo.delivery.place.R.id.salePromotionSearchRef).setOnRefreshListener{
            getPromotionSearch(false)
        }
    }

}
