/*
 * Loads and shows pages of merchants matching a keyword taken from the starting intent, and opens
 * a bottom pop-up with one merchant's details and actions. addListener wires the back header, the
 * empty-result text and the list's refresh and load-more to getNetData, then asks for the first
 * page. getNetData fills mMerchantList and creates the adapter on the first success, or notifies
 * it on later ones. Tapping a row opens showSeleteMerchantPPP. From there the line button fetches
 * the line list once, keeps it in lineList, and hands it to showSetLine. In a row, the unverified
 * badge calls getBizUserID, which builds a verification pop-up whose success reloads from page
 * one.
 */
package com.brivivo.delivery.place.ui.activity.merchant;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.LVBaseAdapter;
import com.brivivo.delivery.place.app.AppConfig;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.BizUserIdData;
import com.brivivo.delivery.place.bean.DeliveryLineBean;
import com.brivivo.delivery.place.bean.MerchantNewBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.ui.activity.commodity.replash.ReplashActivity;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.weight.BackHeadView;
import com.brivivo.delivery.place.weight.PayVerificationPop;
import com.brivivo.delivery.place.weight.xList.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;

public class MerchantSearchDetailActivity extends BaseActivity {
    @ViewInject(R.id.head)
    BackHeadView head;
    @ViewInject(R.id.xlv)
    XListView xlv;
    @ViewInject(R.id.tv_error)
    TextView tv_error;
    @ViewInject(R.id.tv_count_number)
    TextView tv_count_number;

    /**
     * Null until the first successful line fetch, then kept for the activity's life and reused by
     * every later pop-up without asking the server again.
     */
    List<DeliveryLineBean> lineList;
    /**
     * Points at the line label of the most recently built pop-up, so showSetLine can update it
     * after the server accepts a new line; it is not cleared when that pop-up closes.
     */
    TextView tv_lineName;
    MerchantNewAdapter adapter;
    /**
     * Assigned each time a detail pop-up is built and set back to null by its dismiss listener;
     * the pop-up's click handlers close it through this field.
     */
    PopupWindow merchantPopupWindow;
    /**
     * Holds every page loaded so far; it is passed to the adapter once, and later pages are
     * appended here before notifyDataSetChanged.
     */
    List<MerchantNewBean> mMerchantList = new ArrayList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_search_detail);
    }

    @Override
    protected void addListener() {
        head.setBack(1, "商户搜索结果", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int flag) {
                finish();
            }
        });

        // findViewById on a view returns the view itself when the ids match, so this sets the
        // listener on tv_error; tapping the empty-result text reloads from page one.
        tv_error.findViewById(R.id.tv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetData(true);
            }
        });

        // Pull-to-refresh starts again at page one; load-more asks for the page after the last one
        // requested.
        xlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getNetData(true);
            }

            @Override
            public void onLoadMore() {
                getNetData(false);
            }
        });
        // First load as soon as the listeners are in place.
        getNetData(true);
    }

    int pageNum = 0;

    /**
     * Page counter shared by refresh and load-more. A refresh resets it to 0 and the pre-increment
     * below makes the first request page 1. It advances before the request is sent, so the success
     * callback reads the page that was just asked for; a failure steps it back.
     */
    private void getNetData(final boolean isRefresh) {

        if (isRefresh) {
            pageNum = 0;
        }
        Map<String, String> paramsMap = new HashMap<>();
        // When the extra is missing or empty, no keyWords parameter is sent, so the request
        // carries only the page number.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("keyWords"))) {
            paramsMap.put("keyWords", getIntent().getStringExtra("keyWords"));
        }
        paramsMap.put("pageNum", "" + (++pageNum));
        httpGET("/api/app/partner/merchant/mchinfo/findMchInfoByPage", paramsMap, new MyRequestCallBack() {
            @Override
            public void error(String error) {
                // The failed page is asked for again by the next load-more.
                pageNum--;
                lvLoadSucceed(xlv);
            }

            @Override
            public void succeed(String info_data) {
                // The parsed wrapper's data field is itself a MerchantNewBean, and its pageInfo
                // carries both the server's total and this page's rows.
                MerchantNewBean data = JsonUtils.parseJson(info_data, MerchantNewBean.class).data;
                tv_count_number.setVisibility(View.VISIBLE);
                // Shows the server's total match count, not the number of rows loaded so far.
                tv_count_number.setText("查询结果：" + data.pageInfo.total + "条");
                List<MerchantNewBean> dataList = data.pageInfo.list;
                // Page 1 means a refresh, or the first load, or a load-more after page 1 failed
                // and pageNum stepped back to 0. In each case the old rows are dropped before the
                // new ones are added.
                if (pageNum == 1) {
                    mMerchantList.clear();
                }

                lvLoadSucceed(xlv);

                // The empty message appears only when the first page is empty; an empty later page
                // keeps the rows already shown.
                if (pageNum == 1 && dataList.size() == 0) {
                    tv_error.setVisibility(View.VISIBLE);
                } else {
                    tv_error.setVisibility(View.GONE);
                }

                // Fewer than 10 rows is taken as the last page. For example, 23 matches come back
                // as 10, 10 and 3, and load-more is switched off after the third page. With
                // exactly 20 matches, a third request returns 0 rows and switches it off.
                if (dataList.size() < 10) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }
                mMerchantList.addAll(dataList);

                // The adapter is created lazily on the first success, which is why showSetLine's
                // adapter.notifyDataSetChanged depends on at least one page having loaded.
                if (adapter == null) {
                    adapter = new MerchantNewAdapter(context, mMerchantList);
                    xlv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }, true);
    }

    /**
     * The ID argument is the merchant's mchId from the tapped row, sent as userId. The mobile is
     * an empty string when the merchant has none.
     */
    private void getBizUserID(final String ID, final String mobile) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", ID);
        httpGET("/api/app/member/getBizUserId", paramsMap, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                BizUserIdData bizUserIdData = JsonUtils.parseJson(info_data, BizUserIdData.class);
                // Two messages keep the cases apart: a response or data block that is missing, and
                // a data block whose bizUserId is empty.
                if (!isEmpty(bizUserIdData) && !isEmpty(bizUserIdData.getData())) {
                    String bizUserID = bizUserIdData.getData().getBizUserId();
                    if (isEmpty(bizUserID)) {
                        toast("系统繁忙，请稍候再试");
                        return;
                    }
                    // The pop-up is built anchored on the list with the merchant id, the looked-up
                    // bizUserId and the mobile.
                    PayVerificationPop mPayVerificationPop = new PayVerificationPop(context, xlv, ID, bizUserID, mobile);
                    // After a successful verification the list reloads from page one, so each
                    // row's verification badge is redrawn from fresh server data.
                    mPayVerificationPop.setVerificationSuccessListener(() -> {
                        MerchantSearchDetailActivity.this.getNetData(true);
                    });
                } else {
                    toast("数据获取失败，请重试");
                }
            }
        }, true);
    }


    /**
     * Builds a new pop-up view on every call for the given merchant and also stores its line label
     * in tv_lineName for showSetLine to update.
     */
    private void showSeleteMerchantPPP(final MerchantNewBean merchantNewBean) {
        //设置弹出框的布局
        View view = View.inflate(context, R.layout.ppp_new_select_merchant_detail, null);

        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
        TextView tv_partnerName = (TextView) view.findViewById(R.id.tv_partnerName);
        TextView tv_location = (TextView) view.findViewById(R.id.tv_location);
        TextView tv_gradeName = (TextView) view.findViewById(R.id.tv_gradeName);
        tv_lineName = (TextView) view.findViewById(R.id.tv_lineName);
        TextView tv_catName = (TextView) view.findViewById(R.id.tv_catName);
        TextView tv_contactMobile = (TextView) view.findViewById(R.id.tv_contactMobile);
        TextView tv_shareType = (TextView) view.findViewById(R.id.tv_shareType);
        TextView tv_oriShareName = (TextView) view.findViewById(R.id.tv_oriShareName);
        TextView tv_createTime = (TextView) view.findViewById(R.id.tv_createTime);
        TextView tv_isVerification = view.findViewById(R.id.isVerificationTv);
        TextView tv_noVerification = view.findViewById(R.id.noVerificationTv);

        // Exactly one of the two verification labels is made visible, chosen by allinpayMember.
        if (merchantNewBean.allinpayMember) {
            tv_isVerification.setVisibility(View.VISIBLE);
        } else {
            tv_noVerification.setVisibility(View.VISIBLE);
        }
        // Both lookups resolve to the same close icon, because findViewById on a view whose id
        // matches returns that view.
        view.findViewById(R.id.iv_close).findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                merchantPopupWindow.dismiss();
            }
        });

        //生成订单
        view.findViewById(R.id.tv_luck_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order screen receives only the merchant's mchId.
                startActivity(new Intent(context, LuckMerchantOrderActivity.class).putExtra("ordOrderMchId", merchantNewBean.mchId));
            }
        });

        view.findViewById(R.id.iv_shouji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone(merchantNewBean.contactMobile);
            }
        });

        view.findViewById(R.id.tv_telephone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone(merchantNewBean.telephone);
            }
        });
        //补单
        view.findViewById(R.id.tv_replash_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ReplashActivity.class).putExtra("merchantBean", merchantNewBean));
            }
        });
        //设置线路
        view.findViewById(R.id.tv_set_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The line list is fetched only on the first tap. If it is non-empty, its first
                // entry is marked selected, and later taps reuse the cached list.
                if (lineList == null) {
                    httpGET("/api/app/partner/common/findLineList", new HashMap<String, String>(), new MyRequestCallBack() {
                        @Override
                        public void succeed(String info_data) {
                            lineList = JsonUtils.parseJson(info_data, DeliveryLineBean.class).data;
                            if (!lineList.isEmpty()) {
                                lineList.get(0).isSelect = true;
                            }
                            showSetLine(lineList, merchantNewBean);
                        }
                    }, true);
                } else {
                    showSetLine(lineList, merchantNewBean);
                }
            }
        });

        view.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only merchants whose belong flag is set can be edited. The pop-up closes only
                // when the editor opens; otherwise it stays open behind the message.
                if (merchantNewBean.belong) {
                    startActivity(new Intent(context, MerchantEditActivity.class).putExtra("merchantNewBean", merchantNewBean));
                    merchantPopupWindow.dismiss();
                } else {
                    toast("您没有权限编辑该商户");
                }
            }
        });

        // The image address is built by AppConfig.QiUrl. Glide shows the default image while
        // loading and the error image if loading fails.
        Glide.with(context).load(AppConfig.QiUrl(merchantNewBean.image)).apply(new RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.error_image)).into(iv_image);
        tv_partnerName.setText(merchantNewBean.name);
        // Province, city, district and street are joined with single spaces.
        tv_location.setText(merchantNewBean.province + " " + merchantNewBean.city + " " + merchantNewBean.district + " " + merchantNewBean.addressDetail);
        if (!TextUtils.isEmpty(merchantNewBean.gradeName)) {
            tv_gradeName.setText(merchantNewBean.gradeName);

        } else {
            tv_gradeName.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(merchantNewBean.lineName)) {
            tv_lineName.setText(merchantNewBean.lineName);
        } else {
            tv_lineName.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(merchantNewBean.catName)) {
            tv_catName.setText(merchantNewBean.catName);
        } else {
            tv_catName.setVisibility(View.GONE);
        }

        // The label is drawn grey and the value black through HTML font tags; the value is the
        // contact name and mobile separated by a slash.
        String contactMobileStr = "<font color='#666666'>手机：</font><font color='#000000'>" + merchantNewBean.contactName + "/" + merchantNewBean.contactMobile + "</font>";
        tv_contactMobile.setText(Html.fromHtml(contactMobileStr));

        // With no landline, its whole row is hidden, so the tv_telephone dial handler can only be
        // reached when there is a number to call.
        if (!TextUtils.isEmpty(merchantNewBean.telephone)) {
            TextView tv_telephone = (TextView) view.findViewById(R.id.tv_telephone);
            String telephoneStr = "<font color='#666666'>座机：</font><font color='#000000'>" + merchantNewBean.telephone + "</font>";
            tv_telephone.setText(Html.fromHtml(telephoneStr));
        } else {
            view.findViewById(R.id.rl_telephone).setVisibility(View.GONE);
        }
        tv_shareType.setText(merchantNewBean.shareType);
        tv_oriShareName.setText(merchantNewBean.oriShareName);
        tv_createTime.setText(merchantNewBean.createTime);
        // A tap on blank space in the content closes the pop-up. Child views with their own click
        // listeners take their own taps instead.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                merchantPopupWindow.dismiss();
            }
        });

        // Full width, with a fixed height of 510 dp converted to pixels for this screen.
        merchantPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(510));
        merchantPopupWindow.setFocusable(true);
        merchantPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style_down_to_up);

        // A transparent background drawable lets the pop-up react to touches outside it and to the
        // back key.
        merchantPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // The activity window is dimmed to half opacity while the pop-up is shown, and the dismiss
        // listener restores it.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.5f;
        context.getWindow().setAttributes(lp);

        //弹出框消失的时候将背景色恢复
        merchantPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
                // Clearing the field drops the reference to the closed pop-up; the next row tap
                // builds a new one.
                merchantPopupWindow = null;
            }
        });
        // 设置PopupWindow是否能响应外部点击事件
        merchantPopupWindow.setOutsideTouchable(true);
        // Shown at the bottom of the window that holds the list.
        merchantPopupWindow.showAtLocation(xlv, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Lists the line names in a single-choice dialog. The chosen line's id and name are posted
     * together with the merchant's mchId as JSON.
     */
    private void showSetLine(final List<DeliveryLineBean> lineList, final MerchantNewBean merchantNewBean) {
        if (lineList.size() > 0) {
            String[] tempStr = new String[lineList.size()];
            for (int i = 0, count = lineList.size(); i < count; i++) {
                tempStr[i] = lineList.get(i).name;
            }
            DialogUtils.SingleSelectDialog(context, "选择商户线路", tempStr, new DialogUtils.SingleDialogCallBack() {
                @Override
                public void selectCallBack(final int position) {
                    // A fresh DeliveryLineBean is used only as the request body, filling lineId
                    // and lineName from the chosen entry's id and name.
                    DeliveryLineBean deliveryLineBean = new DeliveryLineBean();
                    deliveryLineBean.lineId = lineList.get(position).id;
                    deliveryLineBean.lineName = lineList.get(position).name;
                    deliveryLineBean.mchId = merchantNewBean.mchId;
                    httpPOST("/api/app/partner/merchant/mchinfo/setMchInfoLine", JsonUtils.Object2Json(deliveryLineBean), new MyRequestCallBack() {
                        @Override
                        public void succeed(String info_data) {
                            toast("设置成功");
                            // The merchant bean is updated in place. Because it is the object
                            // bound to the tapped row, notifyDataSetChanged makes that row show
                            // the new line without reloading.
                            if (tv_lineName != null) {
                                tv_lineName.setVisibility(View.VISIBLE);
                                merchantNewBean.lineName = lineList.get(position).name;
                                merchantNewBean.lineId = lineList.get(position).id;
                                tv_lineName.setText(lineList.get(position).name);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }, true);
                }
            });
        } else {
            // An empty line list from the server leads here, and so does every later tap, because
            // the empty list stays cached.
            toast("没有可用的线路,先到后台设置");
        }
    }

    /**
     * Binds each merchant row. Verification state and the unverified tap read mMerchantList, while
     * the other fields read the base adapter's list.
     */
    private class MerchantNewAdapter extends LVBaseAdapter<MerchantNewBean> {

        public MerchantNewAdapter(Context context, List<MerchantNewBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every visible state below is set on each bind rather than left
            // from the row's previous merchant.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_new_home_merchant, null);
            }
            ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            TextView iv_replash = (TextView) convertView.findViewById(R.id.iv_replash);
            TextView tv_partnerName = (TextView) convertView.findViewById(R.id.tv_partnerName);
            TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_line = (TextView) convertView.findViewById(R.id.tv_line);
            TextView tv_isVerification = convertView.findViewById(R.id.tv_isVerification);
            TextView tv_noVerification = convertView.findViewById(R.id.tv_noVerification);
            // Both badges are hidden first, so a recycled row never shows both at once.
            tv_isVerification.setVisibility(View.GONE);
            tv_noVerification.setVisibility(View.GONE);
            if (mMerchantList.get(position).allinpayMember) {
                tv_isVerification.setVisibility(View.VISIBLE);
            } else {
                tv_noVerification.setVisibility(View.VISIBLE);
            }

            Glide.with(context).load(AppConfig.QiUrl(list.get(position).image)).apply(new RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.error_image)).into(iv_image);
            tv_partnerName.setText(list.get(position).name);
            tv_address.setText(list.get(position).district + " " + list.get(position).addressDetail);
            tv_name.setText(list.get(position).contactName + " " + list.get(position).contactMobile);
            // A merchant without a line shows a prompt to set one; otherwise the row shows the
            // line name.
            if (TextUtils.isEmpty(list.get(position).lineName)) {
                tv_line.setText("设置线路");
            } else {
                tv_line.setText("配送线路 / " + list.get(position).lineName);
            }
            // Listeners are set again on each bind, so they capture the current position and not
            // the one the recycled view last held.
            convertView.findViewById(R.id.rl_group).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSeleteMerchantPPP(list.get(position));
                }
            });

            iv_replash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, ReplashActivity.class).putExtra("merchantBean", list.get(position)));
                }
            });
            tv_noVerification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null contact mobile is sent as an empty string; the mchId is passed as the
                    // user id for the lookup.
                    String mchID = mMerchantList.get(position).mchId;
                    String mobile = "";
                    if (mMerchantList.get(position).contactMobile != null) {
                        mobile = mMerchantList.get(position).contactMobile;
                    }
                    getBizUserID(mchID, mobile);
                }
            });
            return convertView;
        }
    }
}
