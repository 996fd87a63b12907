package com.brivivo.delivery.place.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Most values come in two spellings, with and without the mch prefix. Each is a separate field, so
 * expect the spelling the response did not use to be null.
 */
public class MerchantNewBean implements Serializable {
    public MerchantNewBean data;
    public String mchId;// 商家ID
    public String mchName;// 商家名称
    public String name;// 商家名称//收货客户
    public String mchContactName;// 商家联系人
    public String contactName;// 商家联系人//收货联系人
    public String mchContactMobile;// 商家联系人手机
    public String contactMobile;// 商家联系人手机//收货电话
    public String mchAddressDetail;// 商家地址详情
    public String addressDetail;// 商家地址详情//收货详细地址
    public String mchTelephone;// 商家电话
    public String telephone;// 商家电话
    public String mchImage;// 商家图片
    public String image;// 商家图片
    public String mchProvince;// 商家省
    public String province;// 商家省
    public String mchCity;// 商家城市
    public String city;// 商家城市
    public String mchDistrict;// 商家地区
    public String district;// 商家地区
    /**
     * Coordinates arrive as text, and Double.parseDouble throws NumberFormatException on empty or
     * malformed values.
     */
    public String mchLatitude;// 纬度
    public String latitude;// 纬度
    public String mchLongitude;// 经度
    public String longitude;// 经度
    public String mchCatId;// 分类ID
    public String catId;// 分类ID
    public String mchCatName;// 分类名称
    public String catName;// 分类名称
    public String partnerName;// 合伙人名称
    public String createTime;// 到店时间
    public String lineId;// 线路ID
    public String lineName;// 线路名称
    public String gradeId;// 等级ID
    public String gradeName;// 等级名称
    public boolean mchFeedbackTime;// 最近到店时间是否在[开始、结束]时间内, true:是, false:否
    public boolean allinpayMember;// 商家是否注册了通联会员

    public MerchantNewBean pageInfo;
    public List<MerchantNewBean> list;
    public String total;

    public String oriShareName;
    /**
     * belong is a boxed Boolean that is null when absent, and unboxing it then throws
     * NullPointerException.
     */
    public Boolean belong;
    public String shareType;

}
