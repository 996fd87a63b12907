package com.brivivo.delivery.place.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * 极光推送常驻后台服务
 */
public class DeliveryJpushService extends JCommonService {
}
