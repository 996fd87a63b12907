/*
 * Lets the user put one product unit up for sale: it loads the unit's sale details, lets the user
 * edit prices, the locked quantity and the shelf times, and posts the result. The unit code and
 * name arrive in the launching Intent. A detail GET fills commodityEditBean, which both text
 * watchers and the time picker then change in place. The submit button serializes that same object
 * to the up_ssu endpoint. Every handler that touches commodityEditBean checks it for null first,
 * because it stays null until the detail request succeeds.
 */
package com.brivivo.delivery.place.ui.activity.commodity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.GradePriceAddView;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.CommodityEditBean;
import com.brivivo.delivery.place.bean.CommodityNewBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.utils.BigDecimalUtils;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.utils.MoneyValueFilter;
import com.brivivo.delivery.place.utils.NumUtils;
import com.brivivo.delivery.place.weight.BackHeadView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description    : 商品上架页面
 */
public class UpCommodityActivity extends BaseActivity {

    @ViewInject(R.id.head)
    BackHeadView head;
    @ViewInject(R.id.tv_kucun)
    TextView tv_kucun;
    @ViewInject(R.id.tv_ssuSellingAvailableNum)
    TextView tv_ssuSellingAvailableNum;
    @ViewInject(R.id.tv_ssuBookedNum)
    TextView tv_ssuBookedNum;
    @ViewInject(R.id.tv_upShelfTime)
    TextView tv_upShelfTime;
    @ViewInject(R.id.tv_downShelfTime)
    TextView tv_downShelfTime;
    @ViewInject(R.id.nslv_gradePriceList)
    LinearLayout nslv_gradePriceList;
    @ViewInject(R.id.onlineRatio)
    TextView onlineRatio;
    @ViewInject(R.id.ssuPricingEdit)//输入框
            EditText ssuPricingEdit;
    @ViewInject(R.id.ssuSellingPriceText)//销售价
            TextView ssuSellingPriceText;
    @ViewInject(R.id.ssuMarketPriceEdit)//市场价
            TextView ssuMarketPriceEdit;
    @ViewInject(R.id.tv_next)
    TextView tv_next;
    @ViewInject(R.id.tv_lock)
    TextView tv_lock;
    @ViewInject(R.id.et_ssuSellingLockedNum)
    EditText et_ssuSellingLockedNum;
    @ViewInject(R.id.tv_ssuName)
    TextView tv_ssuName;

    /**
     * Read from the Intent extra "commodityNewBean"; only its ssuCode and ssuName are used, for
     * the detail request, the submit body and the title text.
     */
    CommodityNewBean commodityNewBean;

    /**
     * Filled only by the detail request's succeed callback, then edited by the watchers and the
     * time picker, and finally posted as the request body on submit.
     */
    CommodityEditBean commodityEditBean;

    CommodityEditBean postBean;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The fields above are injected by the @ViewInject annotations, which resolve against this
        // layout, so each id must exist in it.
        setContentView(R.layout.activity_new_commodity_up);
    }

    /**
     * Both shelf-time views open the same picker, and the tapped view decides which field of
     * commodityEditBean the chosen time is written to.
     */
    @Event({R.id.tv_upShelfTime, R.id.tv_downShelfTime})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_upShelfTime:
                showTimeSelect(tv_upShelfTime);
                break;
            case R.id.tv_downShelfTime:
                showTimeSelect(tv_downShelfTime);
                break;
        }
    }


    /**
     * @param date
     * @return 年月日 时分
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        Log.d("getTime()", "choice date millis: " + date.getTime());
        // The format is minute precision, such as "2030-01-05 14:30", matching the picker, which
        // hides seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * 选择上下架时间
     */
    private void showTimeSelect(TextView showView) {
        // The setType array turns on year, month, day, hour and minute columns and turns off
        // seconds.
        TimePickerView pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // If a time is picked before the detail request has returned, there is no bean to
                // write to, so the user is asked to re-enter instead.
                if (commodityEditBean == null) {
                    toast("请重新进入");
                    return;
                }
                String selectTime=getTime(date);
                showView.setText(selectTime);
                // The view id, not the displayed text, chooses the field. The same formatted
                // string goes to both the label and the bean, so what is shown is what gets
                // posted.
                if(showView.getId()==R.id.tv_upShelfTime){
                    commodityEditBean.upShelfTime=selectTime;
                    LogUtil.e("更新了 上架时间");
                }else if(showView.getId()==R.id.tv_downShelfTime){
                    commodityEditBean.downShelfTime=selectTime;
                    LogUtil.e("更新了 下架时间");
                }

            }
        }).setType(new boolean[]{true, true, true, true, true, false}).build();
        pvTime.show();
    }

    @Override
    protected void addListener() {
        // This is dereferenced below for ssuCode and ssuName, so the launching Intent must carry
        // this extra.
        commodityNewBean = (CommodityNewBean) getIntent().getSerializableExtra("commodityNewBean");
        postBean = new CommodityEditBean();
        head.setBack(1, "开售编辑", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int position) {
                finish();
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(commodityEditBean==null){
                    toast("数据异常请返回重新修改");
                    return;
                }
                // The code from the Intent is copied into the body, and status "1" marks the
                // submission as going on sale. Everything else comes from the detail response plus
                // the user's edits.
                commodityEditBean.ssuCode = commodityNewBean.ssuCode;
                commodityEditBean.ssuStatus="1";
                try {
                    // The whole edited bean, including the prices and the locked quantity written
                    // by the watchers, is sent as the JSON body.
                    httpPOST("/api/app/partner/product/up_ssu", JsonUtils.Object2Json(commodityEditBean)
                           , new MyRequestCallBack() {
                              @Override
                               public void succeed(String info_data) {
                                  // The broadcast and the finish run only when the success dialog
                                  // is dismissed, so the list screen refreshes after the user
                                  // acknowledges.
                                  DialogUtils.singleDialog(context, "恭喜", "上架成功,稍后刷新查看", "好的", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            sendBroadcast(new Intent("updateCommodity"));
                                            context.finish();
                                        }
                                    });
                                }
                            }, true);
                }catch (Exception e){
                    // Any exception thrown while the body is serialized or the request is set up
                    // lands here and is reported as a price-input error.
                    toast("价格输入错误,请输入数字");
                }

            }
        });
        Map<String, String> paramsMap = new HashMap();
        paramsMap.put("ssuCode", commodityNewBean.ssuCode);
        httpGET("/api/app/partner/product/ssu_up_detail", paramsMap, new MyRequestCallBack() {
            @Override
            public void error(String error) {
                super.error(error);
                // Without detail data this screen cannot work, so a failed load closes it.
                context.finish();
            }
            @Override
            public void succeed(String info_data) {
                // This assignment enables every handler guarded by the null checks.
                commodityEditBean = JsonUtils.parseJson(info_data, CommodityEditBean.class).data;
                tv_kucun.setText("售卖库存(当前仓库库存"+commodityEditBean.productNum.quantity+",销售库存≤仓储库存"+")");
                tv_ssuBookedNum.setText(commodityEditBean.ssuBookedNum.quantity+"");//可用数量
                tv_upShelfTime.setText(commodityEditBean.upShelfTime);//默认上架时间
                tv_downShelfTime.setText(commodityEditBean.downShelfTime);//默认下架时间
                nslv_gradePriceList.removeAllViews();//移除所有子视图
                // The grade price rows are rebuilt from the response; removeAllViews above keeps a
                // repeated load from stacking duplicate rows.
                GradePriceAddView addView = new GradePriceAddView(nslv_gradePriceList, context,commodityEditBean.gradePriceList );
                addView.addView();
                if (notEmpty(commodityEditBean.ssuPricing)) {
                    // setText fires the pricing watcher below, so the selling and market prices
                    // are recomputed from the saved price right away.
                    ssuPricingEdit.setText(commodityEditBean.ssuPricing.amount);//用户自定义设置过的价格
                }
                onlineRatio.setText("*" + commodityEditBean.gradeOnlineRatio);//PC设置的线上百分比
                // A positive locked quantity is put into the edit field, which fires the lock
                // watcher to fill the stock labels. Zero or less goes to initUi, which fills them
                // as if nothing were locked.
                if(Double.parseDouble(commodityEditBean.ssuSellingLockedNum.quantity)>0){//大于零的时候,展示对应数据
                    et_ssuSellingLockedNum.setText(commodityEditBean.ssuSellingLockedNum.quantity);
                }else {
                    initUi();
                }
            }
        }, true);

        et_ssuSellingLockedNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (commodityEditBean == null) {
                        toast("请重新进入");
                        return;
                    }
                    int cursor = et_ssuSellingLockedNum.getSelectionStart();//获取光标位置
                    int editEnd = et_ssuSellingLockedNum.getSelectionEnd(); // 获取光标位置
                    // A character that makes the text invalid is removed by deleting the character
                    // before the cursor. The setText call fires this watcher again with the
                    // shortened text.
                    if (!BigDecimalUtils.isOnlyPointNumber(s.toString().trim())) {
                        s.delete(cursor - 1, editEnd);
                        et_ssuSellingLockedNum.setText(s);
                        et_ssuSellingLockedNum.setSelection(s.length());
                        return;
                    }
                    String inputInteger = s.toString().trim();
                    // The cap is warehouse stock minus booked stock. For example, 100 in stock and
                    // 30 booked gives 70.
                    String maxInput = BigDecimalUtils.subtractString
                            (new BigDecimal(commodityEditBean.productNum.quantity), new BigDecimal(commodityEditBean.ssuBookedNum.quantity));//可锁定小与等于仓储库存减去可用数量
                    // When the helper reports the input against the cap, the field is replaced by
                    // the cap. That setText re-enters this watcher, which then runs the normal
                    // path with the cap value.
                    if (BigDecimalUtils.compareTo(new BigDecimal(inputInteger), new BigDecimal(maxInput))) {
                        et_ssuSellingLockedNum.setText(maxInput + "");
                        return;
                    }
                    //售卖库存
                    String xiaoshouKucun = BigDecimalUtils.subtractString(new BigDecimal(commodityEditBean.productNum.quantity), new BigDecimal(inputInteger));
                    // The label shows the sale stock equation. With 100 in stock and 20 locked it
                    // reads "80 = 100 - ", and the layout presumably supplies the locked field
                    // after it.
                    tv_lock.setText(xiaoshouKucun + " = " + commodityEditBean.productNum.quantity + " - ");
                    //设置可锁定数量
                    commodityEditBean.ssuSellingLockedNum.quantity = inputInteger+"";
                    // Available equals sale stock minus booked. Continuing the example, 80 - 30
                    // gives 50.
                    tv_ssuSellingAvailableNum.setText(BigDecimalUtils.subtract(new BigDecimal(xiaoshouKucun), new BigDecimal(commodityEditBean.ssuBookedNum.quantity))+"");
                    LogUtil.e(JsonUtils.Object2Json(commodityEditBean));
                }catch (Exception e){
                    // Empty text makes new BigDecimal throw, so clearing the field lands here and
                    // resets the labels to a locked quantity of zero.
                    if(TextUtils.isEmpty(et_ssuSellingLockedNum.getText().toString().trim())){
                        initUi();
                    }
                    LogUtil.e("数据异常。没关系");
                }


            }
        });
        tv_ssuName.setText(commodityNewBean.ssuName);//从之前传过来的对象获取名字
        //设置只能输入金额
        ssuPricingEdit.setFilters(new InputFilter[]{new MoneyValueFilter()});//设置只能输入金额
        // Each price edit rewrites three price objects on commodityEditBean, so the submitted
        // prices always follow the last text typed.
        ssuPricingEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (commodityEditBean == null) {
                    toast("请重新进入");
                    return;
                }
                String ssuPricing = s.toString().trim();
                CommodityEditBean PricingBean = new CommodityEditBean();
                // A fresh bean is made to hold the amount, so ssuPricing is non-null after any
                // edit, even when the detail response left it empty.
                PricingBean.amount = ssuPricing;
                commodityEditBean.ssuPricing = PricingBean;

                // The selling price is the entered price times gradeOnlineRatio, the same ratio
                // shown with a "*" prefix. It is written into the existing ssuSellingPrice object
                // rather than a new one.
                double sellingPrice = NumUtils.getDouble(NumUtils.getDouble(ssuPricing) * commodityEditBean.gradeOnlineRatio);//销售价百分比
                ssuSellingPriceText.setText(String.valueOf(sellingPrice));
                commodityEditBean.ssuSellingPrice.amount = String.valueOf(sellingPrice);//设置销售价
                //市场价
                double marketPrice = NumUtils.getDouble(NumUtils.getDouble(ssuPricing) * commodityEditBean.gradeMarketRadio);//市场价百分比
                //设置取整
                double marketUp = new BigDecimal(marketPrice).setScale(0, BigDecimal.ROUND_UP).doubleValue();
                //设置总结市场价
                ssuMarketPriceEdit.setText(NumUtils.getDoubleStr(marketUp));
                // The market price is the entered price times gradeMarketRadio, rounded up to a
                // whole number. A product of 12.5 becomes 13, and 12.01 also becomes 13.
                CommodityEditBean MarketPriceBean = new CommodityEditBean();
                MarketPriceBean.amount = NumUtils.getDoubleStr(marketUp);
                commodityEditBean.ssuMarketPrice = MarketPriceBean;
            }
        });

    }
    /**
     * Fills the stock labels for a locked quantity of zero. It is used when the loaded locked
     * quantity is not positive and when the lock field is cleared.
     */
    private void initUi() {


        // With nothing locked, sale stock is the whole warehouse stock, so 100 in stock gives a
        // sale stock of 100.
        int inputInteger = 0;
        //售卖库存
        double xiaoshouKucun = BigDecimalUtils.subtract(new BigDecimal(commodityEditBean.productNum.quantity), new BigDecimal(inputInteger));

        tv_lock.setText(xiaoshouKucun + " = " + commodityEditBean.productNum.quantity + " - ");
        //设置可锁定数量
        commodityEditBean.ssuSellingLockedNum.quantity = inputInteger+"";
        // With 100 in stock and 30 booked, available shows 70. The value is converted from a
        // double here, so the labels may show decimal forms such as "100.0".
        tv_ssuSellingAvailableNum.setText(BigDecimalUtils.subtract(new BigDecimal(xiaoshouKucun), new BigDecimal(commodityEditBean.ssuBookedNum.quantity))+"");
        LogUtil.e(JsonUtils.Object2Json(commodityEditBean)+"不可售数据是空的时候。");
    }


}
