/*
 * Displays the "price" string extra from the launching intent, unformatted, and finishes when the
 * back control is tapped.
 */
package com.brivivo.delivery.place.ui.activity.retailOrder

import android.os.Bundle
import com.brivivo.delivery.place.R
import com.brivivo.delivery.place.base.BaseActivity
import kotlinx.android.synthetic.main.activity_retail_pay_success.*

class RetailPaySuccessActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_retail_pay_success)
    }

    override fun addListener() {
        setMsTheme()
        // If the extra is missing this is null, and the price view shows empty text.
        val price = intent.getStringExtra("price")

        retailPaySuccess_back.setOnClickListener { finish() }
        retailPaySuccess_price.text = price

    }
}
