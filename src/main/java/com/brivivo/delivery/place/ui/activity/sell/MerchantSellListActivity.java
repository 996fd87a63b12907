/*
 * Loads merchants page by page from the server into a pull-to-refresh list, and shows each one
 * with its verification badge, maintenance label and delivery line. A right-side panel offers
 * line, ownership and category chips; confirming copies the picks into the applied filters and
 * reloads from page 1. Tapping a row opens a bottom sheet with contact details and actions, where
 * assigning a line posts to the server and then updates the open sheet and the row in place. The
 * pageNum counter, the filter fields, the cached chip lists and both popup fields are shared
 * across these flows. Any success from maintenance or verification reloads the list from page 1.
 */
package com.brivivo.delivery.place.ui.activity.sell;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.brivivo.delivery.place.ui.activity.merchant.LuckMerchantOrderActivity;
import com.brivivo.delivery.place.ui.activity.merchant.MerchantAddActivity;
import com.brivivo.delivery.place.ui.activity.merchant.MerchantEditActivity;
import com.brivivo.delivery.place.ui.activity.merchant.MerchantSearchActivity;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.weight.LinearLineWrapLayout;
import com.brivivo.delivery.place.weight.PayVerificationPop;
import com.brivivo.delivery.place.weight.xList.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 商户
 */
public class MerchantSellListActivity extends BaseActivity {
    /**
     * Holds the merchant rows and also serves as the anchor view for every popup and dialog shown
     * here.
     */
    @ViewInject(R.id.xlv)
    XListView xlv;
    /**
     * Shown only when page 1 comes back empty; tapping it retries a refresh.
     */
    @ViewInject(R.id.tv_error)
    TextView tv_error;

    /**
     * Points at the line label of the most recently opened detail sheet, so that showSetLine can
     * update it when its request returns later.
     */
    TextView tv_lineName;
    /**
     * Accumulates every page loaded since the last refresh; a page-1 reply clears it before
     * appending.
     */
    List<MerchantNewBean> mMerchantList = new ArrayList<>();
    /**
     * The last page number requested; 0 means a refresh is about to start.
     */
    int pageNum = 0;
    /**
     * Applied filters; getNetData leaves out any that are null or empty, so "" means no filter.
     */
    String lineId, catId, belong;
    // The chips last tapped in the filter panel; confirming makes them the filters above.
    String pickedLineId, pickedCatId, pickedBelong;
    /**
     * Created on the first successful reply; later replies only notify it.
     */
    MerchantNewAdapter adapter;
    /**
     * Each is non-null only while its popup is showing, because its dismiss listener sets it back
     * to null.
     */
    PopupWindow popupWindow, merchantPopupWindow;
    /**
     * Static, so one setting covers every instance; when true each bound row makes its maintain
     * label visible.
     */
    public static boolean showMaintain = false;
    /**
     * Request code for the maintenance screen, matched in onActivityResult.
     */
    public static int MAINTAIN_CODE = 20326;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout must supply every id that is injected and bound through @Event in this class.
        setContentView(R.layout.activity_new_sell_merchant_list);
    }

    @Override
    protected void addListener() {
        // Both gestures go through getNetData: a refresh restarts at page 1, and load-more asks
        // for the next page.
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
        // The first load starts as soon as the listeners are attached.
        getNetData(true);
    }

    /**
     * xUtils routes clicks on each listed id to this method, so each id needs a case below.
     */
    @Event({R.id.iv_merchant_back, R.id.tv_search, R.id.tv_error, R.id.iv_merchant_select, R.id.iv_merchant_add})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_merchant_back:
                finish();
                break;
            case R.id.tv_search:
                startActivity(new Intent(context, MerchantSearchActivity.class));
                break;
            case R.id.iv_merchant_add:
                startActivity(new Intent(context, MerchantAddActivity.class));
                break;
            // Retry after an empty first page, with the current filters.
            case R.id.tv_error:
                getNetData(true);
                break;
            case R.id.iv_merchant_select:
                showSelectPPP();
                break;
        }
    }

    // setLineList is the set-line dialog's own list, fetched without the filter's "all" entry.
    List<DeliveryLineBean> lineList, belongList, categoryList, setLineList;

    /**
     * Rebuilds the chip row from data, highlighting entries whose isSelect is set. A tap makes
     * that entry the only selected one, redraws the row and stores its id as the pick given by
     * selectType: 0 line, 1 belong, anything else category. The picks become the filters only
     * when tv_next confirms them and triggers a refresh.
     */
    private void initAddView(final List<DeliveryLineBean> data, final LinearLineWrapLayout llwl, final int selectType) {
        // Clearing first lets a tap call this again to redraw the row without duplicating chips.
        llwl.removeAllViews();
        int count = data.size();
        for (int i = 0; i < count; i++) {
            View inflate = View.inflate(context, R.layout.ppp_home_framgent_three_select, null);
            TextView tv_msg = (TextView) inflate.findViewById(R.id.tv_msg);
            tv_msg.setText(data.get(i).name);
            // The highlight comes only from the bean's isSelect flag. Because the lists are
            // cached, a highlight persists the next time the panel opens.
            if (data.get(i).isSelect) {
                tv_msg.setBackgroundResource(R.drawable.rectangle_e4f5ff_border_0099ff);
                tv_msg.setTextColor(Color.parseColor("#ff0099ff"));
            } else {
                tv_msg.setBackgroundResource(R.drawable.shape_f0_2);
                tv_msg.setTextColor(Color.parseColor("#ff333333"));
            }
            final int finalI = i;
            tv_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Single selection: every flag is cleared before the tapped one is set.
                    int count = data.size();
                    for (int j = 0; j < count; j++) {
                        data.get(j).isSelect = false;
                    }
                    data.get(finalI).isSelect = true;
                    // Redraws the whole row, so each chip gets new colours and a new listener
                    // bound to its own index.
                    initAddView(data, llwl, selectType);
                    if (selectType == 0) {
                        pickedLineId = data.get(finalI).id;
                    } else if (selectType == 1) {
                        pickedBelong = data.get(finalI).id;
                    } else {
                        pickedCatId = data.get(finalI).id;
                    }
                    LogUtil.d(selectType + ":::" + data.get(finalI).id + "::::" + data.get(finalI).code);
                }
            });
            // Each chip wraps its text, with 12dp to its left and 10dp below, so the wrap layout
            // can flow chips onto new lines.
            LinearLineWrapLayout.LayoutParams layoutParams = new LinearLineWrapLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DensityUtil.dip2px(12), 0, 0, DensityUtil.dip2px(10));
            llwl.addView(inflate, layoutParams);
        }
    }

    /**
     * Builds a new filter panel on every call and fills its three chip rows from the cached lists,
     * fetching the two server lists the first time. It then shows the panel at the top right over
     * the list, with the window dimmed.
     */
    public void showSelectPPP() {
        View view = View.inflate(context, R.layout.ppp_new_select_merchant_sell, null);
        final LinearLineWrapLayout llwl_line = (LinearLineWrapLayout) view.findViewById(R.id.llwl_line);
        final LinearLineWrapLayout llwl_share = (LinearLineWrapLayout) view.findViewById(R.id.llwl_share);
        final LinearLineWrapLayout llwl_category = (LinearLineWrapLayout) view.findViewById(R.id.llwl_category);
        view.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: after "我的商户" is tapped, pickedBelong is "true", so the reload sends
                // belong=true; picking "全部商户" gives "", which the request leaves out.
                lineId = pickedLineId;
                belong = pickedBelong;
                catId = pickedCatId;
                getNetData(true);
                // Dismissing runs the listener below, which restores the window's alpha and clears
                // the field.
                popupWindow.dismiss();
            }
        });
        // One map with flag=true serves both the line and the category requests.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("flag", "true");
        // The line and category lists are fetched once and reused. The first entry is only
        // highlighted, and the picks stay unchanged until a chip is tapped.
        if (lineList == null) {
            // This request uses flag=true, while the set-line action fetches its own list with
            // flag=false.
            httpGET("/api/app/partner/common/findLineList", paramsMap, new MyRequestCallBack() {
                @Override
                public void succeed(String info_data) {
                    lineList = JsonUtils.parseJson(info_data, DeliveryLineBean.class).data;
                    if (!lineList.isEmpty()) lineList.get(0).isSelect = true;
                    initAddView(lineList, llwl_line, 0);
                }
            }, true);
        } else {
            initAddView(lineList, llwl_line, 0);
        }
        if (belongList == null) {
            // The ownership list is built locally with two entries, and only once: id "" means all
            // merchants and id "true" means only the user's own.
            belongList = new ArrayList<>();
            DeliveryLineBean deliveryLineBeanAll = new DeliveryLineBean();
            deliveryLineBeanAll.name = "全部商户";
            deliveryLineBeanAll.id = "";
            deliveryLineBeanAll.isSelect = true;
            DeliveryLineBean deliveryLineBeanMy = new DeliveryLineBean();
            deliveryLineBeanMy.name = "我的商户";
            deliveryLineBeanMy.id = "true";
            belongList.add(deliveryLineBeanAll);
            belongList.add(deliveryLineBeanMy);
            initAddView(belongList, llwl_share, 1);
        } else {
            initAddView(belongList, llwl_share, 1);
        }
        if (categoryList == null) {
            // Fetched once like the line list; until it arrives the category row stays empty.
            httpGET("/api/app/partner/common/findCategoryList", paramsMap, new MyRequestCallBack() {
                @Override
                public void succeed(String info_data) {
                    categoryList = JsonUtils.parseJson(info_data, DeliveryLineBean.class).data;
                    if (!categoryList.isEmpty()) categoryList.get(0).isSelect = true;
                    initAddView(categoryList, llwl_category, 2);
                }
            }, true);
        } else {
            initAddView(categoryList, llwl_category, 2);
        }

        // A tap on the panel's own background closes it, while chips and the confirm button handle
        // their own taps.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_right_to_left);
        popupWindow.setFocusable(true);
        // A transparent background together with outside-touchable lets a tap outside the panel
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Dims the host window to half opacity while the panel is open; onDismiss sets it back to
        // 1.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.5f;
        context.getWindow().setAttributes(lp);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored to the list and placed at the top right, where the right-to-left animation
        // slides it in.
        popupWindow.showAtLocation(xlv, Gravity.RIGHT | Gravity.TOP, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
                popupWindow = null;
            }
        });
    }

    /**
     * A refresh resets pageNum to 0 so the pre-increment below sends 1. Load-more sends 2, 3 and
     * so on. The field is advanced before the request goes out; each callback keeps the page it
     * asked for, and a failure steps the field back.
     */
    private void getNetData(final boolean isRefresh) {
        if (isRefresh) pageNum = 0;
        Map<String, String> paramsMap = new HashMap<>();
        // Only non-empty filters become query parameters, so the "all" chips (id "") send nothing.
        if (!TextUtils.isEmpty(lineId)) paramsMap.put("lineId", lineId);
        if (!TextUtils.isEmpty(belong)) paramsMap.put("belong", belong);
        if (!TextUtils.isEmpty(catId)) paramsMap.put("catId", catId);
        paramsMap.put("pageNum", (++pageNum) + "");
        // Snapshot of the page this call asks for, compared against the field when the reply
        // arrives.
        final int page = pageNum;
        httpGET("/api/app/partner/merchant/mchinfo/findMchInfoByPage", paramsMap, new MyRequestCallBack() {
            @Override
            public void error(String error) {
                // The failed page is asked for again by the next load-more.
                if (page == pageNum) pageNum--;
                // The loading indicator is stopped on every failure, stale or not.
                lvLoadSucceed(xlv);
            }

            @Override
            public void succeed(String info_data) {
                // A newer request has moved on; its reply stops the spinner.
                if (page != pageNum) return;
                // Rows sit under data.pageInfo.list in the reply.
                List<MerchantNewBean> list = JsonUtils.parseJson(info_data, MerchantNewBean.class).data.pageInfo.list;
                // A page-1 reply replaces the list, while later pages append to it.
                if (pageNum == 1) mMerchantList.clear();
                lvLoadSucceed(xlv);
                if (pageNum == 1 && list.size() == 0) tv_error.setVisibility(View.VISIBLE);
                else tv_error.setVisibility(View.GONE);
                // Fewer than 10 rows is read as the last page. With 7 rows, load-more is turned
                // off; with exactly 10 it stays on, and a following empty page turns it off.
                if (list.size() < 10) xlv.setPullLoadEnable(false);
                else xlv.setPullLoadEnable(true);
                mMerchantList.addAll(list);
                if (adapter == null) {
                    adapter = new MerchantNewAdapter(context, mMerchantList);
                    xlv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the maintenance screen counts. It reloads from page 1 and
        // broadcasts "maintainHome" and "maintainDetails" so other listening screens can refresh
        // too.
        if (requestCode == MAINTAIN_CODE && resultCode == RESULT_OK) {
            getNetData(true);
            sendBroadcast(new Intent("maintainHome"));
            sendBroadcast(new Intent("maintainDetails"));
        }
    }

    /**
     * Binds one merchant per row, reusing recycled views, and wires each row's tap targets to the
     * bean at that position.
     */
    private class MerchantNewAdapter extends LVBaseAdapter<MerchantNewBean> {
        public MerchantNewAdapter(Context context, List<MerchantNewBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled view is offered; the fields below are then reset or
            // overwritten for the new merchant.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_new_home_merchant, null);
            }
            ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            TextView iv_replash = (TextView) convertView.findViewById(R.id.iv_replash);
            TextView tv_partnerName = (TextView) convertView.findViewById(R.id.tv_partnerName);
            TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_line = (TextView) convertView.findViewById(R.id.tv_line);
            TextView tv_isVerification = (TextView) convertView.findViewById(R.id.tv_isVerification);
            TextView tv_noVerification = (TextView) convertView.findViewById(R.id.tv_noVerification);
            // Both badges are hidden first, so a recycled row cannot keep the previous merchant's
            // badge before one is shown again.
            tv_isVerification.setVisibility(View.GONE);
            tv_noVerification.setVisibility(View.GONE);

            if (mMerchantList.get(position).allinpayMember) {
                tv_isVerification.setVisibility(View.VISIBLE);
            } else {
                tv_noVerification.setVisibility(View.VISIBLE);
            }

            //设置维护文本
            TextView maintainText = convertView.findViewById(R.id.itemMerchant_maintain);
            if (showMaintain)
                maintainText.setVisibility(View.VISIBLE);
            // When mchFeedbackTime is true the row shows a plain green "done" label, and the click
            // listener below ignores taps on it.
            if (mMerchantList.get(position).mchFeedbackTime) {
                maintainText.setText("已维护");
                maintainText.setBackground(null);
                maintainText.setTextColor(getResources().getColor(R.color.color_green));
            } else {
                maintainText.setText("立即维护");
                maintainText.setBackground(getResources().getDrawable(R.drawable.selector_green_e5_press_2));
                maintainText.setTextColor(getResources().getColor(R.color.color_white));
            }

            // The image path is turned into a full URL by AppConfig.QiUrl. Glide shows
            // default_image while loading and error_image if the load fails.
            Glide.with(context).load(AppConfig.QiUrl(list.get(position).image))
                    .apply(new RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.error_image))
                    .into(iv_image);
            tv_partnerName.setText(list.get(position).name);
            tv_address.setText(list.get(position).district + " " + list.get(position).addressDetail);
            tv_name.setText(list.get(position).contactName + " " + list.get(position).contactMobile);
            // With no line set, the label shows a "set line" prompt instead of the line's name.
            if (TextUtils.isEmpty(list.get(position).lineName)) tv_line.setText("设置线路");
            else tv_line.setText("配送线路 / " + list.get(position).lineName);
            // Tapping the row body opens the detail sheet for this merchant.
            convertView.findViewById(R.id.rl_group).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSelectMerchantPPP(list.get(position));
                }
            });
            iv_replash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bean travels as an Intent extra, which requires it to be Serializable or
                    // Parcelable.
                    startActivity(new Intent(context, ReplashActivity.class).putExtra("merchantBean", list.get(position)));
                }
            });
            //通联验证
            tv_noVerification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null contact mobile becomes "" before the lookup, so the popup never
                    // receives null.
                    String mchID = mMerchantList.get(position).mchId;
                    String mobile = "";
                    if (mMerchantList.get(position).contactMobile != null) {
                        mobile = mMerchantList.get(position).contactMobile;
                    }
                    getBizUserID(mchID, mobile);
                }
            });
            maintainText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Already maintained merchants do nothing; otherwise the result comes back
                    // through onActivityResult with MAINTAIN_CODE.
                    if (mMerchantList.get(position).mchFeedbackTime)
                        return;
                    Intent intent = new Intent(context, SaleMaintainActivity.class);
                    intent.putExtra("mchId", mMerchantList.get(position).mchId);
                    startActivityForResult(intent, MAINTAIN_CODE);
                }
            });
            return convertView;
        }
    }

    /**
     * 根据商户id获取用户bizUserId
     */
    private void getBizUserID(String mchID, String mobile) {
        Map<String, String> paramsMap = new HashMap<>();
        // The merchant id is sent as the userId parameter.
        paramsMap.put("userId", mchID);
        httpGET("/api/app/member/getBizUserId", paramsMap, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                BizUserIdData bizUserIdData = JsonUtils.parseJson(info_data, BizUserIdData.class);
                // The reply must contain both the wrapper and its data; a missing part shows the
                // retry toast.
                if (!isEmpty(bizUserIdData) && !isEmpty(bizUserIdData.getData())) {
                    String bizUserID = bizUserIdData.getData().getBizUserId();
                    // An empty id in an otherwise valid reply gets the busy toast instead of a
                    // popup.
                    if (isEmpty(bizUserID)) {
                        toast("系统繁忙，请稍候再试");
                        return;
                    }
                    // The verification popup is anchored to the list. Its success listener reloads
                    // from page 1, so the row's badge reflects the new state.
                    PayVerificationPop payPop = new PayVerificationPop(context, xlv, mchID,
                            bizUserID, mobile);
                    payPop.setVerificationSuccessListener(() -> getNetData(true));
                } else {
                    toast("数据获取失败，请重试");
                }
            }
        }, true);
    }

    /**
     * Builds and shows a full-width bottom sheet, 510dp tall, with the merchant's details and
     * actions. Every button acts on the bean passed in.
     */
    private void showSelectMerchantPPP(final MerchantNewBean merchantNewBean) {
        View view = View.inflate(context, R.layout.ppp_new_select_merchant_detail, null);
        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
        TextView tv_partnerName = (TextView) view.findViewById(R.id.tv_partnerName);
        TextView tv_location = (TextView) view.findViewById(R.id.tv_location);
        TextView tv_gradeName = (TextView) view.findViewById(R.id.tv_gradeName);
        // Stored in the field rather than a local, so that a line assignment finishing later can
        // update this label.
        tv_lineName = (TextView) view.findViewById(R.id.tv_lineName);
        TextView tv_catName = (TextView) view.findViewById(R.id.tv_catName);
        TextView tv_contactMobile = (TextView) view.findViewById(R.id.tv_contactMobile);
        TextView tv_shareType = (TextView) view.findViewById(R.id.tv_shareType);
        TextView tv_oriShareName = (TextView) view.findViewById(R.id.tv_oriShareName);
        TextView tv_createTime = (TextView) view.findViewById(R.id.tv_createTime);
        TextView tv_isVerification=view.findViewById(R.id.isVerificationTv);
        TextView tv_noVerification=view.findViewById(R.id.noVerificationTv);
        // Only the matching badge is made visible; the other keeps its layout default.
        if (merchantNewBean.allinpayMember) {
            tv_isVerification.setVisibility(View.VISIBLE);
        } else {
            tv_noVerification.setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.iv_close).findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                merchantPopupWindow.dismiss();
            }
        });
        view.findViewById(R.id.tv_luck_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, LuckMerchantOrderActivity.class).putExtra("ordOrderMchId", merchantNewBean.mchId));
            }
        });
        view.findViewById(R.id.iv_shouji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mobile and landline icons dial different fields of the bean.
                callPhone(merchantNewBean.contactMobile);
            }
        });
        view.findViewById(R.id.iv_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callPhone(merchantNewBean.telephone);
            }
        });
        view.findViewById(R.id.tv_replash_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, ReplashActivity.class).putExtra("merchantBean", merchantNewBean));
            }
        });
        view.findViewById(R.id.tv_set_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The line list is fetched once with flag=false and reused without fetching again.
                if (setLineList == null) {
                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("flag", "false");
                    httpGET("/api/app/partner/common/findLineList", paramsMap, new MyRequestCallBack() {
                        @Override
                        public void succeed(String info_data) {
                            setLineList = JsonUtils.parseJson(info_data, DeliveryLineBean.class).data;
                            showSetLine(setLineList, merchantNewBean);
                        }
                    }, true);
                } else {
                    showSetLine(setLineList, merchantNewBean);
                }

            }
        });
        view.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only merchants whose belong flag is true can be edited. The sheet closes only
                // when the editor actually opens.
                if (merchantNewBean.belong) {
                    startActivity(new Intent(context, MerchantEditActivity.class).putExtra("merchantNewBean", merchantNewBean));
                    merchantPopupWindow.dismiss();
                } else {
                    toast("您没有权限编辑该商户");
                }
            }
        });
        Glide.with(context).load(AppConfig.QiUrl(merchantNewBean.image))
                .apply(new RequestOptions().placeholder(R.drawable.default_image)
                        .error(R.drawable.error_image))
                .into(iv_image);
        tv_partnerName.setText(merchantNewBean.name);
        tv_location.setText(merchantNewBean.province + " " + merchantNewBean.city + " " + merchantNewBean.district + " " + merchantNewBean.addressDetail);
        // Grade, line and category rows are hidden when their value is empty rather than shown
        // blank.
        if (!TextUtils.isEmpty(merchantNewBean.gradeName))
            tv_gradeName.setText(merchantNewBean.gradeName);
        else tv_gradeName.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(merchantNewBean.lineName))
            tv_lineName.setText(merchantNewBean.lineName);
        else tv_lineName.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(merchantNewBean.catName))
            tv_catName.setText(merchantNewBean.catName);
        else tv_catName.setVisibility(View.GONE);
        // HTML font tags render the label in grey and the name/mobile value in black within a
        // single TextView.
        String contactMobileStr = "<font color='#666666'>手机：</font>" + "<font color='#000000'>" + merchantNewBean.contactName + "/" + merchantNewBean.contactMobile + "</font>";
        tv_contactMobile.setText(Html.fromHtml(contactMobileStr));
        // The landline row appears only when a telephone number exists, and the whole row is
        // hidden otherwise.
        if (!TextUtils.isEmpty(merchantNewBean.telephone)) {
            TextView tv_telephone = (TextView) view.findViewById(R.id.tv_telephone);
            String telephoneStr = "<font color='#666666'>座机：</font>" + "<font color='#000000'>" + merchantNewBean.telephone + "</font>";
            tv_telephone.setText(Html.fromHtml(telephoneStr));
        } else view.findViewById(R.id.rl_telephone).setVisibility(View.GONE);
        tv_shareType.setText(merchantNewBean.shareType);
        tv_oriShareName.setText(merchantNewBean.oriShareName);
        tv_createTime.setText(merchantNewBean.createTime);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guarded, since the field is null once the sheet has already been dismissed.
                if (merchantPopupWindow != null) {
                    merchantPopupWindow.dismiss();
                }
            }
        });
        merchantPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(510));
        merchantPopupWindow.setFocusable(true);
        merchantPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style_down_to_up);
        merchantPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Dims the window to half opacity while the sheet is shown; onDismiss restores full
        // opacity and clears the field.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.5f;
        context.getWindow().setAttributes(lp);
        merchantPopupWindow.setOutsideTouchable(true);
        merchantPopupWindow.showAtLocation(xlv, Gravity.BOTTOM, 0, 0);
        merchantPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
                merchantPopupWindow = null;
            }
        });
    }

    /**
     * Offers the lines by name in a single-choice dialog. The chosen index maps back to the same
     * position in lineList, and its id and name are posted with the merchant id.
     */
    private void showSetLine(final List<DeliveryLineBean> lineList, final MerchantNewBean merchantNewBean) {
        // An empty list shows a toast pointing to back-office setup instead of a dialog.
        if (lineList.size() > 0) {
            String[] tempStr = new String[lineList.size()];
            int count = lineList.size();
            for (int i = 0; i < count; i++) {
                tempStr[i] = lineList.get(i).name;
            }
            DialogUtils.SingleSelectDialog(context, "设置商户线路", tempStr, new DialogUtils.SingleDialogCallBack() {
                @Override
                public void selectCallBack(final int position) {
                    // A DeliveryLineBean carries the request body, filling only lineId, lineName
                    // and mchId before it is serialized to JSON.
                    DeliveryLineBean deliveryLineBean = new DeliveryLineBean();
                    deliveryLineBean.lineId = lineList.get(position).id;
                    deliveryLineBean.lineName = lineList.get(position).name;
                    deliveryLineBean.mchId = merchantNewBean.mchId;
                    httpPOST("/api/app/partner/merchant/mchinfo/setMchInfoLine", JsonUtils.Object2Json(deliveryLineBean), new MyRequestCallBack() {
                        @Override
                        public void succeed(String info_data) {
                            toast("设置成功");
                            // This path starts only from a detail sheet, and opening a sheet sets
                            // tv_lineName first.
                            if (tv_lineName != null) {
                                tv_lineName.setVisibility(View.VISIBLE);
                                // The line is written into the row's own bean, so the sheet label
                                // and, after the notify below, the list row both show it without a
                                // reload.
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
            toast("没有可用的线路,先到后台设置");
        }
    }

}
