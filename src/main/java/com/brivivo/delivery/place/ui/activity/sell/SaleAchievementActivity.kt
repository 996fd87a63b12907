/*
 * Shows a salesperson's performance figures for a day, week or month period. The radio group sets
 * the period code in type. Each period change, the first setup and each pull-to-refresh call
 * getAchievement, which sends the user id and type, parses the reply into AchievementDetails and
 * hands it to setDetails to fill the text views.
 */
package com.brivivo.delivery.place.ui.activity.sell

import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.brivivo.delivery.place.R
import com.brivivo.delivery.place.base.BaseActivity
import com.brivivo.delivery.place.bean.AchievementDetails
import com.brivivo.delivery.place.http.MyRequestCallBack
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class SaleAchievementActivity : BaseActivity() {
    /**
     * Period code sent as dateType: 1 day, 2 week, 3 month. It starts at 1, the value the day
     * radio sets.
     */
    private var type = 1
    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_sale_achievement)
    }

    override fun addListener() {
        findViewById<ImageView>(R.id.achievement_back).setOnClickListener { finish() }
        findViewById<RadioGroup>(R.id.achievement_group).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.achievement_monthRadio -> type = 3
                R.id.achievement_weekRadio -> type = 2
                R.id.achievement_dayRadio -> type = 1
            }
            // Refetch with the loading flag on, so switching tabs shows the new period at once.
            // For example, picking the week radio sends dateType=2.
            getAchievement(true)
        }
        // First load for the starting period, made once the listeners are in place.
        getAchievement(true)
        loadPtr()
    }

    /**
     * 获取业绩明细
     */
    private fun getAchievement(loadingShow: Boolean) {
        val map = HashMap<String, String>()
        map["salePersonId"] = app.newUserId
        map["dateType"] = type.toString()
        httpGET("/api/app/partner/merchant/mchinfo/myPerformance", map, object : MyRequestCallBack() {
            // Both finish and error stop the refresh animation, so a pull started in loadPtr does
            // not keep spinning whichever of them the request ends in.
            override fun finish() {
                findViewById<SmartRefreshLayout>(R.id.saleAchievementRef).finishRefresh()
            }

            override fun error(error: String) {
                findViewById<SmartRefreshLayout>(R.id.saleAchievementRef).finishRefresh()
            }

            override fun succeed(info_data: String) {
                val details = JSON.parseObject(info_data, AchievementDetails::class.java)
                // Only a non-empty parse result reaches setDetails; otherwise the views keep their
                // old values.
                if (notEmpty(details)) setDetails(details)
            }
        }, loadingShow)
    }

    /**
     * 填充明细
     */
    private fun setDetails(details: AchievementDetails) {
        // The two counts are always written. Each turnover field is written only when its section
        // is present, so a missing section leaves the old text. firstOnline shows amount, while
        // the others show standardString.
        findViewById<TextView>(R.id.saleMerchantDevelopmentVolume).text = details.data.development.toString()
        findViewById<TextView>(R.id.saleActivationQuantity).text = details.data.activation.toString()
        if (notEmpty(details.data.firstOnline)) findViewById<TextView>(R.id.saleFirstTurnoverOnline).text = details.data.firstOnline.amount.toString()
        if (notEmpty(details.data.firstOffline)) findViewById<TextView>(R.id.saleFirstTurnoverOffline).text = details.data.firstOffline.standardString
        if (notEmpty(details.data.oldOnline)) findViewById<TextView>(R.id.saleOldOnlineTurnover).text = details.data.oldOnline.standardString
        if (notEmpty(details.data.oldOffline)) findViewById<TextView>(R.id.saleOldOfflineTurnover).text = details.data.oldOffline.standardString
        if (notEmpty(details.data.firstLessHundred)) findViewById<TextView>(R.id.saleFirstTotalTurnover).text = details.data.firstLessHundred.standardString
    }

    private fun loadPtr() {
        // Load-more is switched off both ways, so the layout only offers pull-to-refresh.
        findViewById<SmartRefreshLayout>(R.id.saleAchievementRef).setEnableAutoLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.saleAchievementRef).setEnableLoadMore(false)

        findViewById<SmartRefreshLayout>(R.id.saleAchievementRef).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A pull passes false and relies on the layout's own spinner rather than the
                // loading flag.
                getAchievement(false)
            }

        })
    }
}
