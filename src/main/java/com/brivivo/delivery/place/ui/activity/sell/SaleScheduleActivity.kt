/*
 * Shows a salesperson's maintenance schedule as three counters and a two-slice pie chart of
 * maintained versus remaining merchants. addListener wires the two buttons, requests the counts
 * with loadingShow true, registers a receiver for "maintainDetails" broadcasts and then sets up
 * the chart's look. Each such broadcast repeats the request with loadingShow false, so the
 * counters and chart refresh while the screen stays open. The receiver registered in addListener
 * is unregistered in onDestroy, and the two calls must stay paired.
 */
package com.brivivo.delivery.place.ui.activity.sell

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.alibaba.fastjson.JSON
import com.brivivo.delivery.place.R
import com.brivivo.delivery.place.base.BaseActivity
import com.brivivo.delivery.place.bean.SaleScheduleBean
import com.brivivo.delivery.place.http.MyRequestCallBack
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import kotlinx.android.synthetic.main.activity_sale_schedule.*

class SaleScheduleActivity : BaseActivity(), View.OnClickListener {
    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_sale_schedule)
    }

    override fun addListener() {
        schedule_back.setOnClickListener(this)
        schedule_goMaintain.setOnClickListener(this)
        getSchedule(true)

        val filter = IntentFilter()
        filter.addAction("maintainDetails")
        // Registration here must match the unregisterReceiver in onDestroy, since Android throws
        // IllegalArgumentException when unregistering a receiver that was never registered.
        registerReceiver(maintainDetails, filter) //注册

        initChart()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.schedule_goMaintain -> {
                startActivity(Intent(context, MerchantSellListActivity::class.java))
            }
            R.id.schedule_back -> {
                finish()
            }
        }
    }

    private fun getSchedule(loadingShow: Boolean) {
        httpGET(
                "/api/app/partner/merchant/mchinfo/getUpcoming",
                hashMapOf("salePersonId" to app.newUserId),
                object : MyRequestCallBack() {
                    override fun succeed(info_data: String) {
                        val saleScheduleBean = JSON.parseObject(info_data, SaleScheduleBean::class.java)
                        // Nothing on screen changes when the parsed bean is empty, so earlier
                        // counters and chart stay as they were.
                        if (notEmpty(saleScheduleBean)) {
                            val total = saleScheduleBean!!.data.tobeMaintained
                            val isMaintain = saleScheduleBean.data.finishMaintained
                            val noMaintain = saleScheduleBean.data.noMaintained
                            // With a zero total the chart is emptied, as the counters below show
                            // zero too.
                            if (total != 0){
                                setChartData(isMaintain,total)
                            } else {
                                chart.data = null
                                chart.invalidate()
                            }
                            schedule_total.text = "$total"
                            schedule_isMaintain.text = "$isMaintain"
                            schedule_noMaintain.text = "$noMaintain"
                        }
                    }
                },
                loadingShow)
    }

    /**
     * 设置饼形图
     */
    private fun initChart() {
        chart.setNoDataTextColor(resources.getColor(R.color.color_red2))
        // With an empty no-data text, a chart whose data is set to null draws nothing at all.
        chart.setNoDataText("")

        //设置是否显示百分比
        chart.setUsePercentValues(true)

        //设置描述，如右下角字
        val description = chart.getDescription()
        description.isEnabled = false

        // The hole radius is a percentage of the pie radius, and a zero transparent circle leaves
        // only the plain hole.
        chart.holeRadius = 20f  //半径
        chart.transparentCircleRadius = 0f // 半透明圈

        //设置饼图图例相关
        val mLegend = chart.getLegend()

        //是否把左下角的比例图标显示出来
        mLegend.isEnabled = false
    }

    /**
     * 设置PieChart的数据
     */
    private fun setChartData(isMaintain: Int, totalMaintain: Int) {
        val fill = Color.parseColor("#79C3F4")
        val fill1 = Color.parseColor("#4F5EEB")
        val entrys = ArrayList<PieEntry>()

        // Both slices are fractions of the total, e.g. 3 maintained of 4 gives 0.75 and 0.25. The
        // caller empties the chart instead when the total is 0, so the division never runs with a
        // zero divisor.
        val floatX = isMaintain.toFloat() / totalMaintain
        // The second slice is derived as total minus maintained, not from noMaintained, so the
        // chart and the noMaintain counter can differ if the server's numbers don't add up.
        val floatY = (totalMaintain - isMaintain).toFloat() / totalMaintain
        entrys.add(PieEntry(floatX, "\u5df2\u7ef4\u62a4"))
        entrys.add(PieEntry(floatY, "\u672a\u7ef4\u62a4"))
        val pieDataSet = PieDataSet(entrys, "")
        //设置颜色集合
        val integers = ArrayList<Int>()
        integers.add(fill)
        integers.add(fill1)
        // Colors match entries by index, so the first color fills the maintained slice and the
        // second fills the other.
        pieDataSet.colors = integers
        //文字大小
        pieDataSet.valueTextSize = 12f

        val color1 = ArrayList<Int>()
        color1.add(Color.parseColor("#ffffff"))
        // The single white entry applies to every slice, because value text colors are reused in a
        // cycle.
        pieDataSet.valueTextColors = color1

        //设置数据
        val data = PieData(pieDataSet)

        data.setDrawValues(true)
        data.setValueFormatter(PercentFormatter(chart)) //设置百分比

        chart.data = data

        chart.invalidate() //重绘
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(maintainDetails) // 注销
    }

    //定义全局BroadcastReceiver
    private val maintainDetails = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("maintainDetails" == intent.action) {
                //收到广播，更新饼状图
                getSchedule(false)
            }
        }
    }


}
