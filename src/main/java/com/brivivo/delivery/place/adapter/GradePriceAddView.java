/*
 * Builds one fixed row view per CommodityEditBean up front, rather than recycling, and keeps the
 * views in order until addView appends them to the supplied LinearLayout; nothing appears until
 * addView is called. Each row shows the grade name, its online ratio and the stored pricing,
 * selling and market amounts. Typing a pricing derives the selling price as pricing times
 * gradeOnlineRatio and the market price as pricing times gradeMarketRadio rounded up to a whole
 * number, then writes all three into the list item and updates the row's text views. The activity
 * passed in must be a BaseActivity, since the constructor casts it.
 */
package com.brivivo.delivery.place.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.CommodityEditBean;
import com.brivivo.delivery.place.utils.MoneyValueFilter;
import com.brivivo.delivery.place.utils.NumUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GradePriceAddView {
    private LinearLayout groupView;
    private BaseActivity context;
    private List<CommodityEditBean> list;
    private List<View> viewList = new ArrayList<>();

    public GradePriceAddView(LinearLayout groupView, Activity context, List<CommodityEditBean> list) {
        this.groupView = groupView;
        this.context = (BaseActivity) context;
        this.list = list;
        this.viewList = new ArrayList<>();
        // Views are built here, during construction, from the list's current contents, so items
        // added to the list later get no row.
        add();
    }

    private void add() {
        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_new_up_gradeprice, null);

            final TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
            TextView onlineRatio = (TextView) view.findViewById(R.id.onlineRatio);
            final EditText ssuPricing = (EditText) view.findViewById(R.id.ssuPricingEdit);
            final TextView sellingPrice = (TextView) view.findViewById(R.id.ssuSellingPriceText);
            final TextView ssuMarketPrice = (TextView) view.findViewById(R.id.ssuMarketPriceEdit);
            View lineView = view.findViewById(R.id.lineView);

            tv_msg.setText(list.get(i).ssuGradeName);
            onlineRatio.setText("*" + list.get(i).gradeOnlineRatio);
            if (list.get(i).ssuPricing != null) {
                ssuPricing.setText(list.get(i).ssuPricing.amount);
            }
            if (list.get(i).ssuGradePrice != null) {
                sellingPrice.setText(list.get(i).ssuGradePrice.amount);
            }
            if (list.get(i).ssuMarketPrice != null) {
                ssuMarketPrice.setText(list.get(i).ssuMarketPrice.amount);
            }
            //展示线
            lineView.setVisibility(View.VISIBLE);
            if (i == list.size() - 1) {
                lineView.setVisibility(View.GONE);
            }
            //金额输入过滤
            ssuPricing.setFilters(new InputFilter[]{new MoneyValueFilter()});
            // Attached only after the stored amounts are shown, so filling the fields above does
            // not recompute or overwrite the item's prices.
            ssuPricing.addTextChangedListener(new PricingTextWatcher(i, sellingPrice, ssuMarketPrice));

            viewList.add(view);
        }
    }

    /**
     * Each view can have only one parent, so a second call would make Android reject the views
     * that are already added.
     */
    public void addView() {
        for (int i = 0; i < viewList.size(); i++) {
            groupView.addView(viewList.get(i));
        }
    }

    /**
     * The index is fixed at creation, which holds because each row is built for exactly one item
     * and is never rebound.
     */
    class PricingTextWatcher implements TextWatcher {
        private int pos;
        private TextView sellingText;
        private TextView marketText;

        public PricingTextWatcher(int pos, TextView sellingText, TextView marketText) {
            this.pos = pos;
            this.sellingText = sellingText;
            this.marketText = marketText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the field leaves the item and the derived fields untouched, so the last
            // computed selling and market prices remain.
            if(s.toString().equals("")){
                return;
            }

            double pricingPrice = NumUtils.getDouble(s.toString());
            // Example: a ratio of 1.2 and a pricing of 50 give a selling price of about 60.
            final double sellingPrice = NumUtils.getDouble(list.get(pos).gradeOnlineRatio * pricingPrice);
            // The view updates are posted to run later, while the item fields below are written
            // immediately.
            sellingText.post(new Runnable() {
                @Override
                public void run() {
                    sellingText.setText(String.valueOf(sellingPrice));
                }
            });

            CommodityEditBean ssuPricingBean = new CommodityEditBean();
            ssuPricingBean.amount = String.valueOf(pricingPrice);
            list.get(pos).ssuPricing = ssuPricingBean;

            CommodityEditBean ssuGradePriceBean = new CommodityEditBean();
            ssuGradePriceBean.amount = String.valueOf(sellingPrice);
            list.get(pos).ssuGradePrice = ssuGradePriceBean;


            double marketPrice = NumUtils.getDouble(list.get(pos).gradeMarketRadio * pricingPrice);
            BigDecimal decimal = new BigDecimal(marketPrice);
            // ROUND_UP at scale 0 moves any fraction away from zero, so a market value of 11.25
            // becomes 12 while 12.0 stays 12. BigDecimal is built from the exact double, so a tiny
            // binary excess above a whole number also rounds up.
            final double marketUp = decimal.setScale(0, BigDecimal.ROUND_UP).doubleValue();
            marketText.post(new Runnable() {
                @Override
                public void run() {
                    marketText.setText(NumUtils.getDoubleStr(marketUp));
                }
            });
            CommodityEditBean ssuMarketPriceBean = new CommodityEditBean();
            ssuMarketPriceBean.amount = NumUtils.getDoubleStr(marketUp);
            list.get(pos).ssuMarketPrice = ssuMarketPriceBean;

        }
    }

    class MarketPriceTextWatcher implements TextWatcher {
        private int pos;

        public MarketPriceTextWatcher(int pos) {
            this.pos = pos;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An emptied field is stored as amount "0" instead of being parsed.
            if (s.toString().equals("")) {
                CommodityEditBean ssuMarketPriceBean = new CommodityEditBean();
                ssuMarketPriceBean.amount = "0";
                list.get(pos).ssuMarketPrice = ssuMarketPriceBean;
                return;
            }

            double marketPrice = NumUtils.getDouble(s.toString());

            CommodityEditBean ssuMarketPriceBean = new CommodityEditBean();
            ssuMarketPriceBean.amount = String.valueOf(marketPrice);
            list.get(pos).ssuMarketPrice = ssuMarketPriceBean;
        }
    }
}
