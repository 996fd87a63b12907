/*
 * Lets a salesperson record maintenance feedback for one merchant, named by the mchId extra.
 * getMaintainStr fetches preset feedback options into maintainList and shows them in a
 * three-column grid, where a tap toggles each option's isSelect flag. On the throttled button
 * press, submit gathers the selected options plus any typed text into a feedback array and posts
 * it with mchId and the user id. On success it shows the server message, returns RESULT_OK and
 * closes. maintainList and maintainAdapter are shared by the load, the grid clicks and submit.
 */
package com.brivivo.delivery.place.ui.activity.sell

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.brivivo.delivery.place.R
import com.brivivo.delivery.place.adapter.RecycleViewAdapter.CommonAdapter
import com.brivivo.delivery.place.adapter.RecycleViewAdapter.MultiItemTypeAdapter
import com.brivivo.delivery.place.adapter.RecycleViewAdapter.base.ViewHolder
import com.brivivo.delivery.place.base.BaseActivity
import com.brivivo.delivery.place.bean.BaseBean
import com.brivivo.delivery.place.bean.SaleMaintainList
import com.brivivo.delivery.place.bean.SaleMaintainList.DataBean.ListBean
import com.brivivo.delivery.place.http.MyRequestCallBack
import com.brivivo.delivery.place.utils.JsonUtils
import com.brivivo.delivery.place.weight.rxjava.RxClick
import com.brivivo.delivery.place.weight.rxjava.RxThrottleClick

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SaleMaintainActivity : BaseActivity() {
    /**
     * Merchant id read from the "mchId" extra; submit sends it unchanged in the POST body.
     */
    private var mchId = ""
    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_sale_maintain)
    }

    override fun addListener() {
        if (intent != null) {
            mchId = intent.getStringExtra("mchId")
        }
        findViewById<ImageView>(R.id.maintain_back).setOnClickListener { finish() }
        findViewById<EditText>(R.id.maintain_edit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Shows the current character count of the free-text feedback as it is typed.
                findViewById<TextView>(R.id.maintain_editNum).text = s.length.toString()
            }

            override fun afterTextChanged(s: Editable) {}
        })
        RxClick.proxyOnClickListener(2, findViewById(R.id.maintain_btn), RxThrottleClick {
            submit()
        })

        getMaintainStr()
    }

    /**
     * Backing list for the grid. Each entry's isSelect flag is the selection state that submit
     * reads.
     */
    private var maintainList = ArrayList<SaleMaintainList.DataBean.ListBean>()

    /*
     * 获取维护反馈选项
     * */
    private fun getMaintainStr() {
        // Both views start hidden, and each outcome below makes one of them visible again.
        findViewById<TextView>(R.id.maintain_recyclerError).visibility = View.GONE
        findViewById<RecyclerView>(R.id.maintain_recycler).visibility = View.GONE

        httpGET("/api/app/partner/merchant/mchinfo/feedbackList", HashMap<String, String>(), object : MyRequestCallBack() {

            override fun error(error: String) {
                findViewById<TextView>(R.id.maintain_recyclerError).visibility = View.VISIBLE
            }

            override fun succeed(info_data: String) {
                val maintain = JSON.parseObject(info_data, SaleMaintainList::class.java)

                // An empty data section shows the error text and falls back to an empty list, so
                // the adapter still gets a list.
                maintainList = if (notEmpty(maintain.data)) {
                    findViewById<RecyclerView>(R.id.maintain_recycler).visibility = View.VISIBLE
                    maintain.data.list as ArrayList<SaleMaintainList.DataBean.ListBean>
                } else {
                    findViewById<TextView>(R.id.maintain_recyclerError).visibility = View.VISIBLE
                    ArrayList()
                }
                // The adapter is built on the first successful load. Later loads pass the new list
                // to ReplaceAll, because maintainList has just been reassigned to a different
                // object from the one the adapter was built with.
                if (maintainAdapter == null) {
                    setAdapter()
                } else {
                    maintainAdapter?.ReplaceAll(maintainList)
                }
            }
        }, true)

    }

    /*
     * 设置列表
     * */
    private var maintainAdapter: CommonAdapter<ListBean>? = null
    private fun setAdapter() {
        maintainAdapter = object : CommonAdapter<ListBean>(context, R.layout.item_sale_maintain, maintainList) {
            override fun convert(holder: ViewHolder?, bean: ListBean?, position: Int) {
                val maintainText = holder!!.getView<TextView>(R.id.itemSaleMaintainText)
                val choseImage = holder.getView<ImageView>(R.id.itemSaleMaintainChose)

                // Each bind first restores the unselected text colour and border and hides the
                // tick. Then it applies the selected look only when isSelect is true. The reset is
                // needed because a recycled item view may still carry a previous item's selected
                // style.
                maintainText.text = bean?.typeName
                maintainText.setTextColor(resources.getColor(R.color.color_4d))
                maintainText.setBackgroundResource(R.drawable.shape_ccc_lin_2)
                choseImage.visibility = View.GONE
                if (bean?.isSelect!!) {
                    maintainText.setTextColor(resources.getColor(R.color.colorAccent_new))
                    maintainText.setBackgroundResource(R.drawable.shape_blue_lin_2)
                    choseImage.visibility = View.VISIBLE
                }
            }
        }
        // Options are laid out in three columns.
        findViewById<RecyclerView>(R.id.maintain_recycler).layoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.maintain_recycler).adapter = maintainAdapter
        maintainAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                // Only the tapped option is toggled, so several can be selected at once, and
                // tapping a selected one clears it. ReplaceAll then rebinds the items so convert
                // redraws their styles.
                for (i in maintainList.indices) {
                    if (position == i) {
                        maintainList[i].isSelect = !maintainList[i].isSelect
                    }
                }
                maintainAdapter?.ReplaceAll(maintainList)
            }

            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                return false
            }
        })
    }

    /*
     * 提交信息
     * {
          "feedback": [{
          "typeName":"xxxx",
          "typeNameId":1
          }],
          "mchId":"xxxx",
          "salePersonId":"xxxx"
       }
     * */
    private fun submit() {
        val array = JSONArray()
        // Each selected option becomes one entry with typeName and typeNameId; unselected options
        // add nothing.
        for (i in maintainList.indices) {
            val jsonOb = JSONObject()
            if (maintainList[i].isSelect) {
                try {
                    jsonOb.put("typeName", maintainList[i].typeName)
                    jsonOb.put("typeNameId", maintainList[i].typeNameId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                array.put(jsonOb)
            }
        }

        // Refuse to submit when no option is selected and the text box is empty.
        if (array.length() <= 0 && isEmpty(findViewById<EditText>(R.id.maintain_edit).text.toString())) {
            toast("您没有选择或填写反馈内容")
            return
        }
        // Typed text is appended after the selected options as one extra entry with the fixed
        // typeNameId 5. For example, two selected options plus typed text give a feedback array of
        // three entries.
        if (notEmpty(findViewById<EditText>(R.id.maintain_edit).text.toString())) {
            val jsonOb = JSONObject()
            try {
                jsonOb.put("typeName", findViewById<EditText>(R.id.maintain_edit).text.toString())
                jsonOb.put("typeNameId", 5)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            array.put(jsonOb)
        }

        // Wrap the array with the merchant id and the current user's id as salePersonId.
        val jsonOb = JSONObject()
        try {
            jsonOb.put("feedback", array)
            jsonOb.put("mchId", mchId)
            jsonOb.put("salePersonId", app.newUserId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        httpPOST("/api/app/partner/merchant/mchinfo/AddFeedback", jsonOb.toString(), object : MyRequestCallBack() {
            override fun succeed(info_data: String) {
                val baseBean = JsonUtils.parseJson(info_data, BaseBean::class.java)
                toast(baseBean.message)
                // RESULT_OK tells the calling activity the submission succeeded before this screen
                // closes.
                setResult(Activity.RESULT_OK)
                context.finish()
            }
        }, true)
    }
}
