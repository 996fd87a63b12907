/*
 * Shows a paged, filterable list of merchants in an XListView, plus the popups that act on one
 * merchant. getNetData builds its query from the confirmed filters lineId, shareType and catId and
 * from pageNum, then appends each reply to mMerchantList, which the inner adapter reads by
 * position. The filter popup fetches its line, share type and category lists once and draws them
 * as chips through initAddView; only its confirm button copies the picked values into the filters
 * and reloads page 1. Tapping a row opens a detail popup whose actions start other screens, change
 * the merchant's line through showSetLine, or open the edit screen with request code 1111, whose
 * result onActivityResult writes back into the list.
 */
package com.brivivo.delivery.place.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.LVBaseAdapter;
import com.brivivo.delivery.place.app.AppConfig;
import com.brivivo.delivery.place.base.BaseFragment;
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
 * Fields are filled by view injection and by request callbacks. mMerchantList is the object the
 * adapter shows, so it is cleared, appended to and edited in place and never replaced.
 */
public class HomeFragmentThree extends BaseFragment {
    @ViewInject(R.id.xlv)
    XListView xlv;
    @ViewInject(R.id.tv_search)
    TextView tv_search;
    @ViewInject(R.id.tv_error)
    TextView tv_error;
    /**
     * Last page number requested. It is 0 before any request, raised before each request and
     * lowered again when a request fails.
     */
    private int pageNum = 0;
    /**
     * The adapter is built on this same list object, so replacing it instead of mutating it would
     * leave the adapter showing the old rows.
     */
    private List<MerchantNewBean> mMerchantList = new ArrayList<>();
    private MerchantNewAdapter adapter;
    /**
     * Each popup field points at its open popup, and its dismiss listener sets it back to null, so
     * the field is null whenever that popup is not showing.
     */
    PopupWindow popupWindow, merchantPopupWindow;
    /**
     * Confirmed filters sent by getNetData; a null or empty value leaves that field out of the
     * query.
     */
    String lineId, shareType, catId;
    // The chips last tapped in the filter popup; confirming makes them the filters above.
    String pickedLineId, pickedShareType, pickedCatId;
    /**
     * The line-name view of the most recently built detail popup. showSetLine's success callback
     * writes the new line name into it.
     */
    TextView tv_lineName;
    // setLineList is the set-line dialog's own list, fetched without the filter's "all" entry.
    List<DeliveryLineBean> lineList, shareList, categoryList, setLineList;


    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(activity, R.layout.activity_new_home_three, null);
    }

    @Override
    protected void onVisible() {
        super.onVisible();

    }

    @Override

    protected void addListener() {
        // Pull-to-refresh starts again at page 1, and load-more asks for the page after pageNum.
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

        // Loads the first page as soon as the list listener is in place.
        getNetData(true);
    }

    /**
     * xUtils binds this method to the four views by id, and the switch picks the action from the
     * clicked view's id.
     */
    @Event({R.id.iv_merchant_select, R.id.iv_merchant_add, R.id.tv_error, R.id.tv_search})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_merchant_add:
                Intent intent = new Intent(activity, MerchantAddActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_merchant_select:
                /*=================弹出筛选框======================*/
                showSeletePPP();

                break;
            case R.id.tv_error:
                // tv_error is the empty-list message. Tapping it retries page 1 with the current
                // filters.
                getNetData(true);
                break;
            case R.id.tv_search:
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        activity, tv_search, "searchTv");//与xml文件对应
                startActivity(new Intent(activity, MerchantSearchActivity.class), options.toBundle());

                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds every chip in llwl from data and highlights the entries whose isSelect is set.
     * selectType decides which picked field a tap writes. The isSelect flags live on the beans of
     * the cached lists, so a highlight survives closing and reopening the popup.
     */
    private void initAddView(final List<DeliveryLineBean> data, final LinearLineWrapLayout llwl, int selectType) {
        // Clearing the layout first stops a redraw from doubling the chips.
        llwl.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            // Copied into a final local so that each click listener captures its own chip's index.
            final int finalI = i;
            View inflate = View.inflate(activity, R.layout.ppp_home_framgent_three_select, null);
            final TextView tv_msg = (TextView) inflate.findViewById(R.id.tv_msg);
            tv_msg.setText(data.get(i).name);
            if (data.get(i).isSelect) {
                tv_msg.setBackgroundResource(R.drawable.rectangle_e4f5ff_border_0099ff);
                tv_msg.setTextColor(0xFF0099FF);
            } else {
                tv_msg.setBackgroundResource(R.drawable.shape_f0_2);
                tv_msg.setTextColor(0xFF333333);
            }
            tv_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every flag is cleared before the tapped one is set, so exactly one chip
                    // stays marked. For example, tapping chip 2 after chip 0 leaves only chip 2
                    // highlighted after the redraw.
                    for (int j = 0; j < data.size(); j++) {

                        data.get(j).isSelect = false;
                    }
                    data.get(finalI).isSelect = true;
                    initAddView(data, llwl, selectType);
                    // 0 picks the line by id, 1 the share type by code, and any other value the
                    // category by id. The confirm button makes the picks the filters that
                    // getNetData reads, so a tap alone changes no request.
                    if (selectType == 0) {
                        pickedLineId = data.get(finalI).id;
                    } else if (selectType == 1) {
                        pickedShareType = data.get(finalI).code;
                    } else {
                        pickedCatId = data.get(finalI).id;
                    }

                    LogUtil.d(selectType + ":::" + data.get(finalI).id + "::::" + data.get(finalI).code);
                }
            });

            //===========================重新赋予大小===========================
            LinearLineWrapLayout.LayoutParams layoutParams = new LinearLineWrapLayout.LayoutParams(LinearLineWrapLayout.LayoutParams.WRAP_CONTENT, LinearLineWrapLayout.LayoutParams.WRAP_CONTENT);
            // Sets a 12dp left margin and a 10dp bottom margin, converted to pixels by
            // DensityUtil.dip2px, to space the chips apart.
            layoutParams.setMargins(DensityUtil.dip2px(12), 0, 0, DensityUtil.dip2px(10));
            llwl.addView(inflate, layoutParams);
        }
    }

    /**
     * Builds the filter popup and shows it at the top right of the list's window. Each chip group
     * is filled at once from its cached list, or later when its fetch replies, so the popup can
     * appear before its chips do.
     */
    public void showSeletePPP() {
        View view = View.inflate(activity, R.layout.ppp_new_select_merchant, null);

        LinearLineWrapLayout llwl_line = (LinearLineWrapLayout) view.findViewById(R.id.llwl_line);
        LinearLineWrapLayout llwl_share = (LinearLineWrapLayout) view.findViewById(R.id.llwl_share);
        LinearLineWrapLayout llwl_category = (LinearLineWrapLayout) view.findViewById(R.id.llwl_category);

        view.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pick carries over from earlier openings of the popup. A group that was never
                // tapped in any opening still has a null pick, so its filter is left off.
                lineId = pickedLineId;
                shareType = pickedShareType;
                catId = pickedCatId;
                // Reloads from page 1 so that the first-page reply clears the rows loaded under
                // the old filters.
                getNetData(true);
                popupWindow.dismiss();
            }
        });


        // One map carrying flag "true" is reused for all three list requests.
        Map<String, String> paramsMap = getParamsMap();
        paramsMap.put("flag", "true");
        // Each list is fetched once and kept, so later openings of the popup show the earlier
        // selection highlighted. The set-line action fetches its own list with flag "false".
        if (lineList == null) {
            httpGET("/api/app/partner/common/findLineList", paramsMap, new MyRequestCallBack() {
                @Override
                public void succeed(String info_data) {
                    lineList = JsonUtils.parseJson(info_data, DeliveryLineBean.class).data;

                    // Marking the first entry only highlights it. The picks stay as they were
                    // until a chip is tapped.
                    if (!lineList.isEmpty()) {
                        lineList.get(0).isSelect = true;
                    }
                    initAddView(lineList, llwl_line, 0);
                }
            }, true);
        } else {
            initAddView(lineList, llwl_line, 0);
        }


        if (shareList == null) {
            httpGET("/api/app/partner/common/findShareTypeList", paramsMap, new MyRequestCallBack() {
                @Override
                public void succeed(String info_data) {
                    shareList = JsonUtils.parseJson(info_data, DeliveryLineBean.class).data;
                    if (!shareList.isEmpty()) {
                        shareList.get(0).isSelect = true;
                    }
                    initAddView(shareList, llwl_share, 1);
                }
            }, true);
        } else {
            initAddView(shareList, llwl_share, 1);
        }


        if (categoryList == null) {
            httpGET("/api/app/partner/common/findCategoryList", paramsMap, new MyRequestCallBack() {
                @Override
                public void succeed(String info_data) {
                    categoryList = JsonUtils.parseJson(info_data, DeliveryLineBean.class).data;
                    if (!categoryList.isEmpty()) {
                        categoryList.get(0).isSelect = true;
                    }
                    initAddView(categoryList, llwl_category, 2);
                }
            }, true);
        } else {
            initAddView(categoryList, llwl_category, 2);
        }


        // A tap on the popup's root, outside any child that handles its own clicks, closes the
        // popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // The popup wraps its content and is anchored to the top right of the list's window.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_right_to_left);//设置动画
        // Making the popup focusable and giving it a background lets it take touches and the back
        // key. Together with outside-touchable, a tap outside it dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dims the host window to half alpha while the popup is up. Only the dismiss listener
        // restores full alpha, so every path that closes the popup has to go through dismiss.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(xlv, Gravity.RIGHT | Gravity.TOP, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1;
                activity.getWindow().setAttributes(lp);
                // Clearing the field marks the popup as closed. The confirm and root click
                // handlers call dismiss through this field, so they rely on it still pointing at
                // this popup while it is open.
                popupWindow = null;
            }
        });
    }

    /*============获取网络数据============*/
    private void getNetData(boolean refresh) {
        // A refresh resets the counter so that the increment below asks for page 1.
        if (refresh) {
            pageNum = 0;
        }
        Map<String, String> paramsMap = getParamsMap();

        // Empty filters are left out of the query, so the list stays unfiltered until a picked
        // chip has been confirmed.
        if (!TextUtils.isEmpty(lineId)) {
            paramsMap.put("lineId", lineId);
        }
        if (!TextUtils.isEmpty(shareType)) {
            paramsMap.put("shareType", shareType);
        }
        if (!TextUtils.isEmpty(catId)) {
            paramsMap.put("catId", catId);
        }
        // pageNum is raised before the request goes out, so a refresh (reset to 0) asks for page 1
        // and each load-more asks for the next page; a failure steps it back. The callback reads
        // the same field, so pageNum == 1 there means this reply is a first page.
        paramsMap.put("pageNum", ++pageNum + "");
        httpGET("/api/app/partner/merchant/mchinfo/findMchInfoByPage", paramsMap, new MyRequestCallBack() {
            @Override
            public void error(String error) {
                // Undoes the early increment so the next load-more retries the same page. For
                // example, if the request for page 3 fails, pageNum drops back to 2 and the next
                // load asks for page 3 again.
                pageNum--;
                lvLoadSucceed(xlv);
            }

            @Override
            public void succeed(String info_data) {
                MerchantNewBean merchantNewBeanPage = JsonUtils.parseJson(info_data, MerchantNewBean.class);
                List<MerchantNewBean> list = merchantNewBeanPage.data.pageInfo.list;
                // Rows are cleared only when the reply is a first page. Load-more therefore
                // appends, while a refresh or a filter change replaces the rows.
                if (pageNum == 1)
                    mMerchantList.clear();
                lvLoadSucceed(xlv);
                // The empty message shows only when the first page has no rows. An empty later
                // page keeps the rows already loaded and hides the message.
                if (pageNum == 1 && list.size() == 0) {
                    tv_error.setVisibility(View.VISIBLE);
                } else {
                    tv_error.setVisibility(View.GONE);
                }
                // A page with fewer than 10 rows is taken as the last one, so load-more is turned
                // off. A final page of exactly 10 rows leaves load-more on for one more request.
                if (list.size() < 10) {//没有下一页了
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }

                mMerchantList.addAll(list);
                // The adapter is created on the first successful reply and is only notified after
                // that, because it already holds mMerchantList.
                if (adapter == null) {
                    adapter = new MerchantNewAdapter(activity, mMerchantList);
                    xlv.setAdapter(adapter);

                } else {
                    adapter.notifyDataSetChanged();

                }


            }
        }, true);


    }

    /**
     * Looks up the pay account id for merchant mchID, then builds a PayVerificationPop over the
     * list with the merchant id, that account id and the mobile number.
     */
    private void getBizUserID(String mchID, String mobile) {

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", mchID);

        httpGET("/api/app/member/getBizUserId", paramsMap, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {

                BizUserIdData bizUserIdData = JsonUtils.parseJson(info_data, BizUserIdData.class);
                // The parsed reply and its data must both be present; otherwise a failure toast is
                // shown and no popup is built.
                if (!isEmpty(bizUserIdData) && !isEmpty(bizUserIdData.getData())) {
                    String bizUserID = bizUserIdData.getData().getBizUserId();
                    // An empty account id stops here with a toast, so the popup is never built
                    // without one.
                    if (isEmpty(bizUserID)) {
                        toast("系统繁忙，请稍候再试");
                        return;
                    }
                    PayVerificationPop payPop = new PayVerificationPop(activity, xlv, mchID, bizUserID, mobile);
                    // When verification succeeds, the list reloads from page 1 so that every row
                    // reads allinpayMember again.
                    payPop.setVerificationSuccessListener(() -> getNetData(true));
                } else {
                    toast("数据获取失败，请重试");
                }


            }
        }, true);
    }


/*=========================================商户详情弹窗=========================================*/

    private void showSeleteMerchantPPP(final MerchantNewBean merchantNewBean, final int position) {
        // Builds the bottom detail popup for one merchant. position is the merchant's row index;
        // it goes to the edit screen so that the edit result can replace that row.
        View view = View.inflate(activity, R.layout.ppp_new_select_merchant_detail, null);

        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
        TextView tv_partnerName = (TextView) view.findViewById(R.id.tv_partnerName);
        TextView tv_location = (TextView) view.findViewById(R.id.tv_location);
        TextView tv_gradeName = (TextView) view.findViewById(R.id.tv_gradeName);
        // Stored in the field rather than in a local so that showSetLine can update it after the
        // line is changed from this popup.
        tv_lineName = (TextView) view.findViewById(R.id.tv_lineName);
        TextView tv_catName = (TextView) view.findViewById(R.id.tv_catName);
        TextView tv_contactMobile = (TextView) view.findViewById(R.id.tv_contactMobile);
        TextView tv_shareType = (TextView) view.findViewById(R.id.tv_shareType);
        TextView tv_oriShareName = (TextView) view.findViewById(R.id.tv_oriShareName);
        TextView tv_createTime = (TextView) view.findViewById(R.id.tv_createTime);
        TextView tv_isVerification = (TextView) view.findViewById(R.id.isVerificationTv);
        TextView tv_noVerification = (TextView) view.findViewById(R.id.noVerificationTv);

        // Only one of the two badges is made visible here. The other keeps whatever visibility the
        // freshly inflated layout gives it.
        if (merchantNewBean.allinpayMember) {
            tv_isVerification.setVisibility(View.VISIBLE);
        } else {
            tv_noVerification.setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.iv_close).findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                merchantPopupWindow.dismiss();
            }
        });
        view.findViewById(R.id.tv_luck_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, LuckMerchantOrderActivity.class).putExtra("ordOrderMchId", merchantNewBean.mchId));
            }
        });
        view.findViewById(R.id.iv_shouji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callPhone(merchantNewBean.contactMobile);
            }
        });
        view.findViewById(R.id.iv_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone(merchantNewBean.telephone);
            }
        });
        view.findViewById(R.id.tv_replash_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ReplashActivity.class).putExtra("merchantBean", merchantNewBean));
            }
        });

        // The set-line list is fetched with flag "false" on first use and cached in setLineList.
        // Later taps reuse the cache, so this fragment instance does not fetch the list again.
        view.findViewById(R.id.tv_set_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setLineList == null) {
                    Map<String, String> paramsMap = getParamsMap();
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
            public void onClick(View v) {
                // belong decides whether editing is allowed. Only then is the edit screen started
                // for result and this popup closed; otherwise a toast is shown.
                if (merchantNewBean.belong) {
                    // The bean and its row position go out as extras, and onActivityResult reads
                    // both back under the same keys.
                    startActivityForResult(new Intent(activity, MerchantEditActivity.class).putExtra("merchantNewBean", merchantNewBean).putExtra("position", position), 1111);
                    merchantPopupWindow.dismiss();
                } else {
                    toast("您没有权限编辑该商户");
                }

            }
        });


        // The image value passes through AppConfig.QiUrl before loading. Glide shows the
        // placeholder while loading and the error image if loading fails.
        Glide.with(activity)
                .load(AppConfig.QiUrl(merchantNewBean.image))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_image)
                        .error(R.drawable.error_image))
                .into(iv_image);
        tv_partnerName.setText(merchantNewBean.name);
        tv_location.setText(merchantNewBean.province + " " + merchantNewBean.city + " " + merchantNewBean.district + " " + merchantNewBean.addressDetail);

        // An empty grade, line or category hides its view instead of showing a blank label.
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

        // Html.fromHtml shows the grey label and the black value in a single TextView, with
        // contactName and contactMobile joined by a slash.
        String contactMobileStr = "<font color='#666666'>手机：</font>" +
                "<font color='#000000'>" + merchantNewBean.contactName + "/" + merchantNewBean.contactMobile + "</font>";
        tv_contactMobile.setText(Html.fromHtml(contactMobileStr));

        // Without a landline, the whole row is hidden, not just its text.
        if (!TextUtils.isEmpty(merchantNewBean.telephone)) {
            TextView tv_telephone = (TextView) view.findViewById(R.id.tv_telephone);
            String telephoneStr = "<font color='#666666'>座机：</font>" +
                    "<font color='#000000'>" + merchantNewBean.telephone + "</font>";
            tv_telephone.setText(Html.fromHtml(telephoneStr));
        } else {
            view.findViewById(R.id.rl_telephone).setVisibility(View.GONE);
        }
        tv_shareType.setText(merchantNewBean.shareType);
        tv_oriShareName.setText(merchantNewBean.oriShareName);
        tv_createTime.setText(merchantNewBean.createTime);


        // The null check covers a tap that arrives after the popup has been dismissed and the
        // field cleared.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (merchantPopupWindow != null)
                    merchantPopupWindow.dismiss();
            }
        });


        // Full width and a fixed height of 510dp in pixels, anchored to the bottom of the list's
        // window with a slide-up animation.
        merchantPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(510));
        merchantPopupWindow.setFocusable(true);
        merchantPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style_down_to_up);//设置动画
        merchantPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Uses the same half-alpha dimming as the filter popup, undone in this popup's dismiss
        // listener.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);//使得背景变暗
        merchantPopupWindow.setOutsideTouchable(true);
        merchantPopupWindow.showAtLocation(xlv, Gravity.BOTTOM, 0, 0);
        merchantPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1;
                activity.getWindow().setAttributes(lp);
                // Clearing the field is what the root click handler's null check relies on.
                merchantPopupWindow = null;
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1111 with RESULT_OK are handled. RESULT_OK is Activity's
        // static constant, read here through the instance.
        if (requestCode == 1111 && activity.RESULT_OK == resultCode) {
            // -1 is the default when no position extra came back, and in that case the list is
            // left as it is.
            int tempPosition = data.getIntExtra("position", -1);
            if (tempPosition != -1) {
                MerchantNewBean merchantNewBean = (MerchantNewBean) data.getSerializableExtra("merchantNewBean");
                // Removing the old entry and inserting the edited bean at the same index keeps the
                // list's size and order. For example, an edit of row 4 puts the new bean back at
                // index 4.
                mMerchantList.remove(tempPosition);
                mMerchantList.add(tempPosition, merchantNewBean);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Offers the line names in a single-choice dialog. On a pick, it posts the merchant id with
     * the chosen line's id and name as JSON. On success it writes the line onto the same bean the
     * list row holds, so notifyDataSetChanged redraws that row, and onto tv_lineName in the detail
     * popup.
     */
    private void showSetLine(final List<DeliveryLineBean> lineList, final MerchantNewBean merchantNewBean) {
        if (lineList.size() > 0) {
            // Names are copied into the array by index, so the dialog's position maps straight
            // back to lineList.
            String tempStr[] = new String[lineList.size()];
            for (int i = 0; i < lineList.size(); i++) {
                tempStr[i] = lineList.get(i).name;
            }
            DialogUtils.SingleSelectDialog(activity, "设置商户线路", tempStr, new DialogUtils.SingleDialogCallBack() {
                @Override
                public void selectCallBack(final int position) {
                    // A new DeliveryLineBean serves as the request body, carrying the chosen line
                    // in lineId and lineName and the merchant in mchId.
                    DeliveryLineBean deliveryLineBean = new DeliveryLineBean();
                    deliveryLineBean.lineId = lineList.get(position).id;
                    deliveryLineBean.lineName = lineList.get(position).name;
                    deliveryLineBean.mchId = merchantNewBean.mchId;
                    httpPOST("/api/app/partner/merchant/mchinfo/setMchInfoLine", JsonUtils.Object2Json(deliveryLineBean), new MyRequestCallBack() {
                        @Override
                        public void succeed(String info_data) {
                            toast("设置成功");
                            // tv_lineName refers to the last detail popup built. It is made
                            // visible because an empty line name had hidden it when the popup was
                            // built.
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
            // An empty list shows a toast instead of an empty dialog.
            toast("没有可用的线路,先到后台设置");
        }
    }

    /*============派送商户适配器============*/
    private class MerchantNewAdapter extends LVBaseAdapter<MerchantNewBean> {
        /**
         * Passes the fragment's mMerchantList to the base adapter; getView also reads rows
         * straight from that field.
         */
        public MerchantNewAdapter(Context context, List<MerchantNewBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row reuses its inflated view. Every view below is set again on each call,
            // so nothing from the previous row stays on screen.
            if (convertView == null)
                convertView = View.inflate(context, R.layout.item_new_home_merchant, null);
            ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            TextView iv_replash = (TextView) convertView.findViewById(R.id.iv_replash);
            TextView tv_partnerName = (TextView) convertView.findViewById(R.id.tv_partnerName);
            TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_line = (TextView) convertView.findViewById(R.id.tv_line);
            TextView tv_isVerification = (TextView) convertView.findViewById(R.id.tv_isVerification);
            TextView tv_noVerification = (TextView) convertView.findViewById(R.id.tv_noVerification);

            // Both badges are hidden first, because a recycled row may still show the badge from
            // the row it last held.
            tv_isVerification.setVisibility(View.GONE);
            tv_noVerification.setVisibility(View.GONE);
            if (mMerchantList.get(position).allinpayMember) {
                tv_isVerification.setVisibility(View.VISIBLE);
            } else {
                tv_noVerification.setVisibility(View.VISIBLE);
            }

            Glide.with(context)
                    .load(AppConfig.QiUrl(mMerchantList.get(position).image))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_image)
                            .error(R.drawable.error_image))
                    .into(iv_image);
            tv_partnerName.setText(mMerchantList.get(position).name);
            tv_address.setText(mMerchantList.get(position).district + " " + mMerchantList.get(position).addressDetail);
            tv_name.setText(mMerchantList.get(position).contactName + " " + mMerchantList.get(position).contactMobile);
            // An empty line name shows a prompt to set a line instead of the line label.
            if (TextUtils.isEmpty(mMerchantList.get(position).lineName)) {
                tv_line.setText("设置线路");
            } else {
                tv_line.setText("配送线路 / " + mMerchantList.get(position).lineName);
            }
            // Listeners are attached again on each call so that they capture this row's position,
            // not the position the recycled view had before.
            convertView.findViewById(R.id.rl_group).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSeleteMerchantPPP(mMerchantList.get(position), position);
                }
            });
            iv_replash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, ReplashActivity.class).putExtra("merchantBean", mMerchantList.get(position)));
                }
            });

            // Tapping the unverified badge starts the verification flow for this row's merchant. A
            // null contact mobile is sent as an empty string.
            tv_noVerification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
