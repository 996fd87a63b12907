/*
 * Collects a new merchant's details in a form and posts them to the insert endpoint. When it
 * starts, it fetches the category and grade lists, which then feed single-choice dialogs. The
 * location screen (request 1111) fills province, city, district and coordinates, and the image
 * picker fills a local file path. Saving checks the required fields in order. If an image was
 * picked, it fetches an upload token, uploads the file and stores the returned key before calling
 * postData; otherwise it calls postData directly. All of this state lives in fields written by
 * dialogs and results and read by postData.
 */
package com.brivivo.delivery.place.ui.activity.merchant;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.DeliveryLineBean;
import com.brivivo.delivery.place.bean.MerchantNewBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.weight.BackHeadView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MerchantAddActivity extends BaseActivity {
    @ViewInject(R.id.head)
    BackHeadView head;
    @ViewInject(R.id.et_mchName)
    EditText et_mchName;
    @ViewInject(R.id.et_mchContactName)
    EditText et_mchContactName;
    @ViewInject(R.id.et_mchContactMobile)
    EditText et_mchContactMobile;
    @ViewInject(R.id.et_mchTelephone)
    EditText et_mchTelephone;
    @ViewInject(R.id.et_mchAddressDetail)
    EditText et_mchAddressDetail;
    @ViewInject(R.id.tv_mchCatName)
    TextView tv_mchCatName;
    @ViewInject(R.id.tv_location)
    TextView tv_location;
    @ViewInject(R.id.tv_dengji)
    TextView tv_dengji;
    @ViewInject(R.id.iv_image)
    ImageView iv_image;

    /**
     * Backing lists for the two dialogs. A dialog's chosen index is used to look up the same
     * position in its list.
     */
    ArrayList<DeliveryLineBean> mMerchantType = new ArrayList<>();
    ArrayList<DeliveryLineBean> mDengjiType = new ArrayList<>();

    /**
     * The location fields are written only by the location result in onActivityResult. They stay
     * null until then, and postData leaves null values out of the request.
     */
    String mchCity;
    String mchProvince;
    String mchDistrict;
    String mchLongitude;
    String mchLatitude;
    String mchCatId;
    String mchCatName;
    /**
     * mchImage holds the key returned by the upload, while updateFileUrl holds the local path of
     * the picked image. A non-empty path makes saving upload the image first.
     */
    String mchImage;
    String updateToken;
    String updateFileUrl;
    String gradeId;
    String gradeName;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_merchant_add);
    }

    @Override
    protected void addListener() {
        head.setBack(1, "新增商户", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int whcih) {
                finish();
            }
        });

        // Each reply replaces its list with the parsed items.
        httpGET("/api/app/partner/common/findCategoryList", new HashMap<>(), new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                try {
                    JSONObject json = new JSONObject(info_data);
                    JSONArray data = json.getJSONArray("data");
                    int count = data.length();
                    // Clearing first keeps a repeated request from duplicating entries, since
                    // addListener can run again from the category tap.
                    mMerchantType.clear();
                    for (int i = 0; i < count; i++) {
                        mMerchantType.add(JsonUtils.parseJson(data.optString(i), DeliveryLineBean.class));
                    }

                    if (mMerchantType.size() == 0) {
                        toast("没有可用的商户类别。无法创建用户");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, true);

        httpGET("/api/app/partner/common/findGradeList", new HashMap<>(), new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                try {
                    JSONObject json = new JSONObject(info_data);
                    JSONArray data = json.getJSONArray("data");
                    int count = data.length();
                    mDengjiType.clear();
                    for (int i = 0; i < count; i++) {
                        mDengjiType.add(JsonUtils.parseJson(data.optString(i), DeliveryLineBean.class));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, true);

    }

    private void goLocation() {
        Intent intent = new Intent(context, NewLocationActivity.class);
        // 1111 is the request code that onActivityResult matches to read the chosen location.
        startActivityForResult(intent, 1111);
    }

    /**
     * xUtils injection routes clicks on these six views to this method.
     */
    @Event({R.id.tv_mchCatName, R.id.tv_location, R.id.tv_save, R.id.iv_image, R.id.tv_select_image, R.id.tv_dengji})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_select_image:
            case R.id.iv_image:
                // The picked image comes back in onActivityResult's CHOOSE_REQUEST branch.
                selectPic(1);
                break;
            case R.id.tv_dengji: {
                if (mDengjiType.size() > 0) {
                    // The names are built in list order, so the dialog's index maps straight back
                    // to the same bean.
                    String[] tempStr = new String[mDengjiType.size()];
                    int count = mDengjiType.size();
                    for (int i = 0; i < count; i++) {
                        tempStr[i] = mDengjiType.get(i).name;
                    }
                    DialogUtils.SingleSelectDialog(context, "选择商户类型", tempStr, new DialogUtils.SingleDialogCallBack() {
                        @Override
                        public void selectCallBack(int which) {
                            // The grade id is read from sId, while the category id is read from
                            // id.
                            gradeId = mDengjiType.get(which).sId;
                            gradeName = mDengjiType.get(which).name;
                            tv_dengji.setText(gradeName);
                        }
                    });
                } else {
                    toast("没有可用的商户等级类别");
                }
            }
            break;
            case R.id.tv_location: {
                // Below API 23, location permissions are granted at install time, so no runtime
                // request is needed.
                if (Build.VERSION.SDK_INT < 23) {
                    goLocation();
                } else {
                    AndPermission.with(context).runtime().permission(Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION).onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            goLocation();
                        }
                    }).onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            toast("授予定位权限获取当前位置");
                        }
                    }).start();
                }
            }
            break;
            case R.id.tv_mchCatName: {
                if (mMerchantType.size() > 0) {
                    String[] tempStr = new String[mMerchantType.size()];
                    int count = mMerchantType.size();
                    for (int i = 0; i < count; i++) {
                        tempStr[i] = mMerchantType.get(i).name;
                    }
                    DialogUtils.SingleSelectDialog(context, "选择商户类型", tempStr, new DialogUtils.SingleDialogCallBack() {
                        @Override
                        public void selectCallBack(int which) {
                            mchCatId = mMerchantType.get(which).id;
                            mchCatName = mMerchantType.get(which).name;
                            tv_mchCatName.setText(mchCatName);
                        }
                    });
                } else {
                    // Running addListener again re-sends both list requests and sets the back
                    // button again. The user has to tap once more after the categories arrive.
                    addListener();
                    toast("等待请求重新商户类型");
                }
            }
            break;
            case R.id.tv_save: {
                // Checks run in this order, and the first failure shows a toast and stops the
                // save. Telephone, grade and image are optional.
                if (TextUtils.isEmpty(et_mchName.getText().toString().trim())) {
                    toast("商户名称不能为空");
                    et_mchName.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(et_mchContactName.getText().toString().trim())) {
                    toast("联系人不能为空");
                    et_mchContactName.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(et_mchContactMobile.getText().toString().trim())) {
                    toast("联系手机不能为空");
                    et_mchContactMobile.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(mchCatId)) {
                    toast("请选择商户类别");
                    return;
                }
                // The area is checked through the label text, which only the location result
                // fills.
                if (TextUtils.isEmpty(tv_location.getText().toString().trim())) {
                    toast("请选择所属区域");
                    return;
                }


                if (TextUtils.isEmpty(et_mchAddressDetail.getText().toString().trim())) {
                    toast("详细地址不能为空");
                    et_mchAddressDetail.requestFocus();
                    return;
                }

                // With an image picked, postData runs only from the upload callback, after
                // mchImage is set. A failed token or upload leaves the form as it is, so the user
                // can save again.
                if (!TextUtils.isEmpty(updateFileUrl)) {
                    httpGET("/api/user/account/qiniu_token_erp", new HashMap<>(), new MyRequestCallBack() {
                        @Override
                        public void succeed(String info_data) {
                            try {
                                JSONObject jsonObject = new JSONObject(info_data);
                                updateToken = jsonObject.getJSONObject("data").getString("token");
                                if (TextUtils.isEmpty(updateToken)) {
                                    toast("后台异常,图片库异常");
                                    return;
                                }
                                UploadManager uploadManager = new UploadManager();
                                // No key is passed here, so the stored key is read from the
                                // response res afterwards.
                                uploadManager.put(new File(updateFileUrl), null, updateToken, new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject res) {
                                        try {
                                            if (res != null) {
                                                LogUtil.d(res.getString("key") + "上传了一张图片");
                                                mchImage = res.getString("key");
                                                postData();
                                            } else {
                                                toast("请重新点击保存");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, true);
                } else {
                    postData();
                }
            }
            break;
        }
    }

    private void postData() {
        // Required values are always copied, trimmed. Optional ones are set only when non-empty,
        // so unset fields keep the bean's defaults.
        MerchantNewBean merchantNewBean = new MerchantNewBean();
        merchantNewBean.mchName = et_mchName.getText().toString().trim();
        merchantNewBean.mchContactName = et_mchContactName.getText().toString().trim();
        merchantNewBean.mchContactMobile = et_mchContactMobile.getText().toString().trim();
        if (notEmpty(et_mchTelephone.getText().toString().trim())) {
            merchantNewBean.mchTelephone = et_mchTelephone.getText().toString().trim();

        }
        merchantNewBean.mchAddressDetail = et_mchAddressDetail.getText().toString().trim();

        if (notEmpty(mchCatName)) {
            merchantNewBean.mchCatName = mchCatName;
        }
        if (notEmpty(mchCatId)) {
            merchantNewBean.mchCatId = mchCatId;
        }
        if (notEmpty(mchProvince)) {
            merchantNewBean.mchProvince = mchProvince;
        }
        if (notEmpty(mchCity)) {
            merchantNewBean.mchCity = mchCity;
        }
        if (notEmpty(mchDistrict)) {
            merchantNewBean.mchDistrict = mchDistrict;
        }
        if (notEmpty(mchLongitude)) {
            merchantNewBean.mchLongitude = mchLongitude;
        }
        if (notEmpty(mchLatitude)) {
            merchantNewBean.mchLatitude = mchLatitude;
        }
        if (notEmpty(mchImage)) {
            merchantNewBean.mchImage = mchImage;
        }
        if (notEmpty(gradeId)) {
            merchantNewBean.gradeId = gradeId;
        }
        if (notEmpty(gradeName)) {
            merchantNewBean.gradeName = gradeName;
        }
        // The bean is sent as a JSON body.
        httpPOST("/api/app/partner/merchant/mchinfo/insert", JsonUtils.Object2Json(merchantNewBean), new MyRequestCallBack() {

            @Override
            public void succeed(String info_data) {
                // The activity closes only after the success dialog is dismissed.
                DialogUtils.singleDialog(context, "提示", "新增商户成功", "关闭", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        context.finish();
                    }
                });
            }
        }, true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled location screen returns without RESULT_OK and changes nothing.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            LogUtil.d(data.getStringExtra("location"));
            // The location extra must hold at least three comma-separated parts, in the order
            // province, city, district. For example, "P,C,D" gives mchProvince "P", mchCity "C"
            // and mchDistrict "D".
            String[] locations = data.getStringExtra("location").split(",");
            mchProvince = locations[0];
            mchCity = locations[1];
            mchDistrict = locations[2];

            tv_location.setText(locations[0] + " " + locations[1] + " " + locations[2]);

            // The coordinates are stored as strings by concatenation. For example, a latitude of
            // 22.5 becomes "22.5".
            LatLng latLng = data.getParcelableExtra("latLng");
            mchLongitude = latLng.longitude + "";
            mchLatitude = latLng.latitude + "";

            et_mchAddressDetail.setText(data.getStringExtra("addressStr"));
        }
        //图片选择
        else if (requestCode == PictureConfig.CHOOSE_REQUEST && data != null) {
            LogUtil.i("图片选择的 resultCode =" + resultCode);
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList == null || selectList.isEmpty()) {
                return;//没有选中图片
            }
            // 图片路径
            updateFileUrl = selectList.get(0).getPath();
            if (Build.VERSION.SDK_INT >= 29) {
                // Android Q 及以上使用 AndroidQToPath
                updateFileUrl = selectList.get(0).getAndroidQToPath();
            }
            LogUtil.i("图片选择的 updateFileUrl =" + updateFileUrl);
            // Shows a preview of the picked file, clears the placeholder text and makes the image
            // view visible.
            Glide.with(context).load(updateFileUrl).into(iv_image);

            ((TextView) findViewById(R.id.tv_select_image)).setText("");
            findViewById(R.id.iv_image).setVisibility(View.VISIBLE);
        }

    }
}
