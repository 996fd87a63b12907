/*
 * Edits an existing merchant passed in the launching intent under "merchantNewBean". initUi fills
 * the form from that bean, and two GET requests load the category and grade lists behind the
 * single-choice dialogs. NewLocationActivity and the picture picker return a location and an image
 * through onActivityResult. The working fields (category, grade, location, mchImage,
 * updateFileUrl) are shared by initUi, the dialog callbacks, onActivityResult and postData, and
 * postData sends whatever they hold at save time. When a new picture is pending, save fetches an
 * upload token, uploads the file, stores the returned key and only then posts; otherwise it posts
 * at once. On success the server's bean and the list position go back as the result.
 */
package com.brivivo.delivery.place.ui.activity.merchant;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.app.AppConfig;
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

public class MerchantEditActivity extends BaseActivity {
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
    /**
     * Filled only by the findCategoryList reply; dialog positions index straight into it.
     */
    ArrayList<DeliveryLineBean> mMerchantType = new ArrayList<>(); // 商户类别数组
    ArrayList<DeliveryLineBean> mDengjiType = new ArrayList<>(); // 等级数组
    String mchCatName;// 商户分类名称
    String mchCatId;// 商户分类id
    @ViewInject(R.id.tv_location)
    TextView tv_location;
    String mchProvince;//商户省份
    String mchCity; //商户城市
    String mchDistrict; //商户区、县
    String mchLongitude; //商户经度
    String mchLatitude; //商户纬度
    @ViewInject(R.id.iv_image)
    ImageView iv_image;
    /**
     * Starts as the existing image key from the bean and is replaced by the key the upload
     * returns, so an unchanged image is sent again as is.
     */
    String mchImage;// 商户图像

    /**
     * Local path of a newly picked picture, set only in onActivityResult; when non-empty, saving
     * must upload the file before posting.
     */
    String updateFileUrl;//图片路径
    String updateToken;// 图片上传token
    @ViewInject(R.id.tv_dengji)
    TextView tv_dengji;
    /**
     * gradeId and gradeName start from the bean in initUi and change only when an entry of
     * mDengjiType is picked; postData sends each only when non-empty.
     */
    String gradeId;
    String gradeName;

    @ViewInject(R.id.tv_shareType)
    TextView tv_shareType;
    @ViewInject(R.id.tv_oriShareName)
    TextView tv_oriShareName;
    @ViewInject(R.id.tv_createTime)
    TextView tv_createTime;
    @ViewInject(R.id.ll_edit)
    LinearLayout ll_edit;
    /**
     * Bean from the launching intent: initUi reads the display values from it, postData takes
     * mchId from it, and it is forwarded to NewLocationActivity.
     */
    MerchantNewBean merchantNewBean;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_merchant_add);
    }


    @Override
    protected void addListener() {
        // initUi and postData both read this bean, and postData takes mchId from it, so the caller
        // has to pass it. Only the first run fills the fields from it.
        boolean first = merchantNewBean == null;
        merchantNewBean = (MerchantNewBean) getIntent().getSerializableExtra("merchantNewBean");
        head.setBack(1, "编辑商户", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int position) {
                finish();
            }
        });

        // The list is cleared only after the "data" array has been read, so a reply without that
        // array throws before clear and the previous list stays.
        httpGET("/api/app/partner/common/findCategoryList", new HashMap<>(), new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                try {
                    JSONObject jsonObject = new JSONObject(info_data);
                    JSONArray ja_data = jsonObject.getJSONArray("data");
                    int size = ja_data.length();
                    mMerchantType.clear();
                    for (int i = 0; i < size; i++) {
                        mMerchantType.add(JsonUtils.parseJson(ja_data.optString(i), DeliveryLineBean.class));
                    }
                    // An empty list only shows a toast; clicking the category row later re-runs
                    // addListener to request it again.
                    if (mMerchantType.size() == 0) {
                        toast("没有可用的商户类别。无法创建用户");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, true);

        // Same pattern for the grade list, with no toast when it is empty; the grade click reports
        // that case instead.
        httpGET("/api/app/partner/common/findGradeList", new HashMap<>(), new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                try {
                    JSONObject jsonObject = new JSONObject(info_data);
                    JSONArray ja_data = jsonObject.getJSONArray("data");
                    int size = ja_data.length();
                    mDengjiType.clear();
                    for (int i = 0; i < size; i++) {
                        mDengjiType.add(JsonUtils.parseJson(ja_data.optString(i), DeliveryLineBean.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, true);
        ll_edit.setVisibility(View.VISIBLE);
        if (first) initUi();
    }

    private void initUi() {
        // When the bean is missing or belong is false, v_image is shown and the other listed views
        // are hidden; otherwise their layout visibility is kept.
        if (merchantNewBean == null || !merchantNewBean.belong) {
            findViewById(R.id.v_image).setVisibility(View.VISIBLE);
            findViewById(R.id.v_mchName).setVisibility(View.GONE);
            findViewById(R.id.v_mchContactName).setVisibility(View.GONE);
            findViewById(R.id.v_mchContactMobile).setVisibility(View.GONE);
            findViewById(R.id.v_mchTelephone).setVisibility(View.GONE);
            findViewById(R.id.v_mchCatName).setVisibility(View.GONE);
            findViewById(R.id.v_location).setVisibility(View.GONE);
            findViewById(R.id.v_mchAddressDetail).setVisibility(View.GONE);
        }

        // An existing image is loaded through AppConfig.QiUrl with placeholder and error
        // drawables, and the upload prompt text is cleared; with no image the prompt shows and the
        // image view is hidden.
        if (!TextUtils.isEmpty(merchantNewBean.image)) {
            mchImage = merchantNewBean.image;
            Glide.with(context).load(AppConfig.QiUrl(mchImage))
                    .apply(new RequestOptions().placeholder(R.drawable.default_image)
                            .error(R.drawable.error_image))
                    .into(iv_image);
            ((TextView) findViewById(R.id.tv_select_image)).setText("");
            iv_image.setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.tv_select_image)).setText("点击上传");
            iv_image.setVisibility(View.GONE);
        }

        // The form reads name, contactName and the other plain fields, while postData writes the
        // mch-prefixed fields of a new bean.
        et_mchName.setText(merchantNewBean.name);
        et_mchContactName.setText(merchantNewBean.contactName);
        et_mchContactMobile.setText(merchantNewBean.contactMobile);
        et_mchTelephone.setText(merchantNewBean.telephone);

        // Seeding the working fields means a save without changes sends the original grade,
        // location and category again.
        gradeId = merchantNewBean.gradeId;
        gradeName = merchantNewBean.gradeName;
        tv_dengji.setText(gradeName);
        et_mchAddressDetail.setText(merchantNewBean.addressDetail);
        mchProvince = merchantNewBean.province;
        mchCity = merchantNewBean.city;
        mchDistrict = merchantNewBean.district;

        mchLongitude = merchantNewBean.longitude;
        mchLatitude = merchantNewBean.latitude;
        // The label is built as "province city district"; string concatenation shows a null part
        // as "null", so the location check in save sees non-empty text.
        tv_location.setText(mchProvince + " " + mchCity + " " + mchDistrict);

        mchCatName = merchantNewBean.catName;
        mchCatId = merchantNewBean.catId;
        tv_mchCatName.setText(mchCatName);

        // These three are display-only and are not sent by postData.
        tv_shareType.setText(merchantNewBean.shareType);
        tv_oriShareName.setText(merchantNewBean.oriShareName);
        tv_createTime.setText(merchantNewBean.createTime);
    }

    @Event(value = {R.id.tv_mchCatName, R.id.tv_location, R.id.tv_save, R.id.tv_select_image, R.id.iv_image, R.id.tv_dengji})
    private void onClick(View v) {
        switch (v.getId()) {
            // Both the prompt text and the image open the picker; the picked file is handled by
            // the CHOOSE_REQUEST branch of onActivityResult.
            case R.id.tv_select_image:
            case R.id.iv_image:
                selectPic(1);//选择商户图片
                break;
            case R.id.tv_dengji:
                if (mDengjiType.size() > 0) {
                    // Names are copied in list order, so the position the dialog returns is also
                    // the index into mDengjiType.
                    String[] tempStr = new String[mDengjiType.size()];
                    for (int i = 0, ll = mDengjiType.size(); i < ll; i++) {
                        tempStr[i] = mDengjiType.get(i).name;
                    }
                    DialogUtils.SingleSelectDialog(context, "选择商户等级", tempStr, new DialogUtils.SingleDialogCallBack() {
                        @Override
                        public void selectCallBack(int position) {
                            // Grades take their id from sId, while categories take it from id.
                            gradeId = mDengjiType.get(position).sId;
                            gradeName = mDengjiType.get(position).name;
                            tv_dengji.setText(gradeName);
                        }
                    });
                } else {
                    toast("没有可用的商户等级类别");
                }
                break;

            case R.id.tv_location:
                // Request code 1111 must match the check in onActivityResult, which reads the
                // returned location.
                startActivityForResult(new Intent(context, NewLocationActivity.class)
                        .putExtra("merchantNewBean", merchantNewBean), 1111);
                break;
            case R.id.tv_mchCatName:
                if (mMerchantType.size() > 0) {
                    // Same index mapping as the grade dialog, filling mchCatId and mchCatName.
                    String[] tempStr = new String[mMerchantType.size()];
                    for (int i = 0, ll = mMerchantType.size(); i < ll; i++) {
                        tempStr[i] = mMerchantType.get(i).name;
                    }
                    DialogUtils.SingleSelectDialog(context, "选择商户类型", tempStr, new DialogUtils.SingleDialogCallBack() {
                        @Override
                        public void selectCallBack(int position) {
                            mchCatId = mMerchantType.get(position).id;
                            mchCatName = mMerchantType.get(position).name;
                            tv_mchCatName.setText(mchCatName);
                        }
                    });
                } else {
                    // This re-runs the setup: both list requests, whose replies replace the lists.
                    // initUi does not run again, so the fields keep what the user has edited.
                    addListener();
                    toast("等待请求重新商户类型");
                }

                break;
            case R.id.tv_save:
                // Checks run in order: name, contact, mobile, category id, location text, address
                // detail; the first failure shows a toast, focuses the text field if there is one
                // and returns without any request. Telephone is optional.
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
                // The category is checked by its id, not by the label shown.
                if (TextUtils.isEmpty(mchCatId)) {
                    toast("请选择商户类别");
                    return;
                }
                if (TextUtils.isEmpty(tv_location.getText().toString().trim())) {
                    toast("请选择所属区域");
                    return;
                }
                if (TextUtils.isEmpty(et_mchAddressDetail.getText().toString().trim())) {
                    toast("详细地址不能为空");
                    et_mchAddressDetail.requestFocus();
                    return;
                }

                // A pending picture switches save to the token, upload, then post path.
                if (!TextUtils.isEmpty(updateFileUrl)) {
                    httpGET("/api/user/account/qiniu_token_erp", new HashMap<>(), new MyRequestCallBack() {
                        @Override
                        public void succeed(String info_data) {
                            try {
                                toast("图片上传中！请稍等");
                                JSONObject jsonObject = new JSONObject(info_data);
                                // The token is read from data.token; a missing key throws a
                                // JSONException that is caught, so nothing is uploaded or posted.
                                updateToken = jsonObject.getJSONObject("data").getString("token");

                                if (!TextUtils.isEmpty(updateToken)) {
                                    UploadManager up = new UploadManager();
                                    // No key is passed to the upload, and the stored key is read
                                    // back from the response.
                                    up.put(new File(updateFileUrl), null, updateToken, new UpCompletionHandler() {
                                        @Override
                                        public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                            try {
                                                // A null response means the upload failed;
                                                // updateFileUrl is still set, so the next save
                                                // retries the upload.
                                                if (jsonObject != null) {
                                                    LogUtil.d(jsonObject.getString("key") + "上传了一张图片");
                                                    // mchImage is replaced before postData runs, so the
                                                    // new key is the one sent.
                                                    mchImage = jsonObject.getString("key");
                                                    postData();
                                                } else {
                                                    toast("请重新点击保存");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }, null);
                                } else {
                                    toast("后台异常,图片库异常");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, true);
                } else {
                    postData();
                }

                break;
            default:
                break;
        }
    }

    private void postData() {
        // This local bean shadows the field; this.merchantNewBean still supplies mchId for the
        // update.
        MerchantNewBean merchantNewBean = new MerchantNewBean();
        merchantNewBean.mchName = et_mchName.getText().toString().trim();
        merchantNewBean.mchContactName = et_mchContactName.getText().toString().trim();
        merchantNewBean.mchContactMobile = et_mchContactMobile.getText().toString().trim();
        // Telephone and each value below are set only when non-empty, so empty values stay unset
        // on the request bean instead of becoming empty strings.
        if (!TextUtils.isEmpty(et_mchTelephone.getText().toString().trim())) {
            merchantNewBean.mchTelephone = et_mchTelephone.getText().toString().trim();
        }
        merchantNewBean.mchAddressDetail = et_mchAddressDetail.getText().toString().trim();
        merchantNewBean.mchId = this.merchantNewBean.mchId;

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
        httpPOST("/api/app/partner/merchant/mchinfo/update", JsonUtils.Object2Json(merchantNewBean), new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                Intent in = new Intent();
                // The reply's data bean is returned so the caller can refresh its entry; position
                // is echoed from the launching intent, or -1 if it was absent.
                in.putExtra("merchantNewBean", JsonUtils.parseJson(info_data, MerchantNewBean.class).data);
                in.putExtra("position", getIntent().getIntExtra("position", -1));//传回列表中的位置
                setResult(RESULT_OK, in);
                // The result is set before the dialog, and finish waits until the dialog is
                // dismissed so the success message stays visible.
                DialogUtils.singleDialog(context, "提示", "编辑商户成功", "关闭", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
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
        // The "location" extra is split on commas and its first three parts become province, city
        // and district, e.g. "P,C,D" gives "P", "C", "D" and the label "P C D".
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            LogUtil.d(data.getStringExtra("location"));
            String[] locations = data.getStringExtra("location").split(",");
            mchProvince = locations[0];
            mchCity = locations[1];
            mchDistrict = locations[2];

            tv_location.setText(locations[0] + " " + locations[1] + " " + locations[2]);
            LatLng latLng = data.getParcelableExtra("latLng");
            // Coordinates become strings by concatenation, e.g. longitude 113.5 becomes "113.5".
            mchLongitude = latLng.longitude + "";
            mchLatitude = latLng.latitude + "";

            // The returned address text replaces whatever detail address the user had typed.
            et_mchAddressDetail.setText(data.getStringExtra("addressStr"));
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK && data != null) {
            //选择图片后返回列表展示
            LogUtil.i("图片选择的 resultCode =" + resultCode);
            // Only the first picked item is used; an empty or null selection leaves the current
            // picture as it is.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList == null || selectList.isEmpty()) {
                return;
            }
            updateFileUrl = selectList.get(0).getPath();
            // On API 29 and above the path from getAndroidQToPath replaces the plain path.
            if (Build.VERSION.SDK_INT >= 29) {
                updateFileUrl = selectList.get(0).getAndroidQToPath();//Android Q及以上使用该路径上传
            }
            LogUtil.i("图片选择的 updateFileUrl =" + updateFileUrl);
            // Only a local preview is shown here; the upload happens when the user saves.
            Glide.with(context).load(updateFileUrl).into(iv_image);
            ((TextView) findViewById(R.id.tv_select_image)).setText("");
            iv_image.setVisibility(View.VISIBLE);
        }
    }
}
