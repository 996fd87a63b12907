// Stand-in for the app's backend: the endpoints under /v4200, each reply computed from the state and the request.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import server.State.*;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.stream.Collectors;

import static server.State.*;

class Api {
    static final Map<String, String> STATUS = new LinkedHashMap<>();
    static final Map<String, String> PAY = new LinkedHashMap<>();
    static {
        String[] s = {"APPROVING", "待审核", "APPROVED", "待配送", "DELIVERY", "配送中", "RECEIVENOPAY", "待收款",
                "FINISHED", "已完成", "ONVOID", "待作废", "VOID", "已作废"};
        for (int i = 0; i < s.length; i += 2) STATUS.put(s[i], s[i + 1]);
        String[] p = {"CASH", "现金支付", "WXSCAN", "微信扫码支付", "ALISCAN", "支付宝扫码支付", "ALLINPAY_WX", "通联微信支付",
                "ALLINPAY_ALI", "通联支付宝支付", "ALLINPAY_ALI_OFFLINE", "支付宝网页支付"};
        for (int i = 0; i < p.length; i += 2) PAY.put(p[i], p[i + 1]);
    }

    static class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }

    final State s;
    String message;

    Api(State s) { this.s = s; }

    static Fail fail(String msg) { return new Fail("500", msg); }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    static boolean empty(String v) { return v == null || v.trim().isEmpty(); }

    static JSONObject err(String code, String msg) { return o("success", false, "code", code, "message", msg); }

    JSONObject call(String path, JSONObject p, String token) {
        synchronized (s) {
            message = "操作成功";
            try {
                for (Trade t : s.trades.values()) settle(t);
                Object data;
                if (path.equals("/api/user/account/login")) data = login(p);
                else {
                    User me = token == null ? null : s.tokens.get(token);
                    if (me == null) return err("401", "登录已过期,请重新登录");
                    data = route(path, p, me);
                }
                return o("success", true, "code", "200", "message", message, "data", data);
            } catch (Fail f) {
                return err(f.code, f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                return err("500", "服务器繁忙,请稍后重试");
            }
        }
    }

    Object login(JSONObject p) {
        String account = p.getString("account"), password = p.getString("password");
        if (empty(account) || empty(password)) throw fail("请输入账号和密码");
        User u = null;
        for (User x : s.users) if (x.account.equals(account.trim())) u = x;
        if (u == null) throw fail("账号不存在");
        if (!u.password.equals(password)) throw fail("密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, u);
        Site st = s.site(u.siteId);
        return o("token", token, "userId", u.userId, "userName", u.userName, "roleId", u.roleId, "roleCode", u.roleCode,
                "roleName", u.roleName, "partnerId", st.partnerId, "partnerName", st.partnerName, "siteId", st.siteId,
                "siteName", st.siteName, "groupName", u.groupName, "newVersion", s.version.versionName,
                "siteUserType", st.siteUserType, "account", u.account, "loginAccount", u.account, "fzzTel", st.fzzTel);
    }

    Object route(String path, JSONObject p, User me) {
        String a = path.startsWith("/api/app/partner/") ? path.substring(16) : path;
        switch (a) {
            // ---- common lists
            case "/common/findLineList": {
                List<Object> l = new ArrayList<>();
                if ("true".equals(p.getString("flag"))) l.add(o("id", "", "name", "全部"));
                for (Line x : s.lines) l.add(o("id", x.id, "name", x.name));
                return l;
            }
            case "/common/findShareTypeList": return withAll(p, s.shareTypes, "code");
            case "/common/findCategoryList": return withAll(p, s.categories, "id");
            case "/common/findGradeList": return s.grades.stream().map(g -> o("sId", g.sId, "name", g.name)).collect(Collectors.toList());
            case "/common/partnerUserQuery": {
                List<Object> l = new ArrayList<>();
                for (User u : s.users) if (u.roleCode.equals("DRIVER") && u.siteId.equals(me.siteId)) l.add(o("userId", u.userId, "userName", u.userName, "mobile", u.mobile));
                return o("pageInfo", page(l, 1, l.size() + 1));
            }
            // ---- account
            case "/api/user/account/info": {
                Site st = s.site(me.siteId);
                return o("name", me.userName, "partnerName", st.partnerName, "account", me.account, "mobile", me.mobile, "groupName", me.groupName, "roleName", me.roleName);
            }
            case "/api/user/account/qiniu_token_erp": {
                String policy = JSON.toJSONString(o("scope", "merchant", "deadline", System.currentTimeMillis() / 1000 + 3600));
                return o("token", "standin:" + UUID.randomUUID().toString().replace("-", "") + ":"
                        + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8)));
            }
            case "/api/user/account/mod_password": {
                String old = p.getString("oldPassword"), nw = p.getString("newPassword");
                if (empty(old) || empty(nw)) throw fail("请输入密码");
                if (!me.password.equals(old)) throw fail("原密码错误");
                if (!nw.equals(p.getString("newPasswordAgain"))) throw fail("两次输入的新密码不一致");
                me.password = nw;
                s.tokens.values().removeIf(u -> u == me);
                message = "修改密码成功,请重新登录";
                return null;
            }
            // ---- orders
            case "/order/payBulletin": {
                long from = empty(p.getString("startTime")) ? since(1) : ms(p.getString("startTime"));
                long to = empty(p.getString("endTime")) ? Long.MAX_VALUE : end(p.getString("endTime"));
                double total = 0, paid = 0;
                int n = 0, pn = 0;
                for (Order o : s.orders) {
                    long c = ms(o.createTime);
                    if (!o.status.equals("VOID") && c >= from && c <= to) { n++; total += total(o); }
                    if (o.paid && ms(o.paymentTime) >= from && ms(o.paymentTime) <= to) { pn++; paid += o.paidAmount; }
                }
                return o("ordOrderTotalPrice", money(total), "ordOrderTotalNum", n, "ordCommodityPrice", money(paid), "ordCommodityNum", pn);
            }
            case "/order/integralAndIntegralActivityQuery": {
                Site st = s.site(me.siteId);
                return o("open", st.integral > 0, "partnerAvailableIntegral", st.integral, "deductionAmount", money(st.integral / 100.0));
            }
            case "/order/dailyCommission_list": {
                JSONObject d = new JSONObject(true);
                for (String k : STATUS.keySet()) d.put(k.toLowerCase(), 0);
                for (Order o : s.orders)
                    if (!me.roleCode.equals("DRIVER") || me.userId.equals(o.deliveryUserId)) d.put(o.status.toLowerCase(), d.getIntValue(o.status.toLowerCase()) + 1);
                return d;
            }
            case "/order/orderStatus_list": {
                List<Object> l = new ArrayList<>();
                if ("true".equals(p.getString("flag"))) l.add(o("orderStatus", "", "orderStatusName", "全部"));
                STATUS.forEach((k, v) -> l.add(o("orderStatus", k, "orderStatusName", v)));
                return o("list", l);
            }
            case "/order/order_list": return orderList(p);
            case "/order/stayReturnOrder_list": {
                String kw = p.getString("keyWords");
                List<Object> l = new ArrayList<>();
                for (Order o : sorted())
                    if ((o.status.equals("DELIVERY") || o.status.equals("FINISHED")) && o.refundNo == null && matches(o, kw)) l.add(row(o));
                return o("pageInfo", page(l, p.getIntValue("pageNum"), 10));
            }
            case "/order/orderDetail": {
                Order o = order(p.getString("ordOrderNo"));
                List<Object> lines = new ArrayList<>();
                for (OrderLine l : o.lines)
                    lines.add(o("ordProductSsuName", l.name, "ordProductSsuImgMain", l.image, "ordProductSsuCode", l.ssuCode, "ordSpecifications", l.spec,
                            "ordMarketPrice", money(l.market), "ordProductBuyPrice", money(l.price), "ordProductNum", qty(l.qty - l.returned)));
                JSONObject vo = row(o);
                vo.putAll(o("ordDeliveryName", o.contactName, "ordDeliveryPhone", o.contactPhone, "ordTotalDiscountAmount", money(market(o) - goods(o)),
                        "ordMarketPrice", money(market(o)), "ordBusinessRebateAmount", money(o.rebate), "paymentAmount", money(o.paid ? o.paidAmount : 0),
                        "ordPaymentType", "OFFLINE", "ordPaymentTypeName", "线下支付", "ordPaymentMethodName", PAY.get(o.paymentMethod),
                        "ordPaymentedTime", o.paymentTime, "ordOrderNote", o.note == null ? "" : o.note, "promotionReductionPrice", o.reduction,
                        "gifts", o.gifts.stream().map(g -> o("giftName", g.name, "giftNum", g.num)).collect(Collectors.toList())));
                return o("orderVO", vo, "orderProductListVO", lines);
            }
            case "/order/returnOrderDetail": {
                Return r = s.returnOrder(p.getString("returnNo"));
                if (r == null) throw fail("退货单不存在");
                Order o = s.order(r.orderNo);
                double amount = 0;
                List<Object> lines = new ArrayList<>();
                for (OrderLine l : r.lines) {
                    amount += l.price * l.qty;
                    lines.add(o("ordProductSsuName", l.name, "ordProductSsuImgMain", l.image, "ordProductSsuCode", l.ssuCode, "ordSpecifications", l.spec,
                            "returnPrice", money(l.price), "returnNum", qty(l.qty)));
                }
                List<Object> gifts = new ArrayList<>();
                if (r.type.equals("ALL")) for (Gift g : o.gifts) gifts.add(o("giveawayname", g.name, "giveawaynum", qty(g.num)));
                return o("orderVO", o("returnType", r.type, "returnOrderNo", o.ordOrderNo, "ordOrderMchName", o.mchName,
                        "ordDeliveryAddress", o.address, "ordDeliveryName", o.contactName, "ordDeliveryPhone", o.contactPhone, "ordLineName", o.lineName,
                        "ordDeliveryUserName", o.deliveryUserName, "returnPrice", money(amount), "returnOrderPrice", money(goods(o) + amount),
                        "createTime", r.createTime, "returnReason", r.reason == null ? "" : r.reason), "orderProductListVO", lines, "giveaway", gifts);
            }
            case "/order/pass": {
                Order o = order(p.getString("ordOrderNo"));
                canAct(me, o, "APPROVING");
                if (empty(o.deliveryUserId)) throw fail("请编辑商户路线/配送员");
                o.status = "APPROVED";
                return null;
            }
            case "/order/invalid": {
                Order o = order(p.getString("ordOrderNo"));
                canAct(me, o, "APPROVING", "APPROVED", "ONVOID");
                if (o.paid) throw fail("该订单已付款，暂不能作废");
                o.status = "VOID";
                o.abnormalNote = p.getString("ordAbnormalNote");
                for (OrderLine l : o.lines) { Product x = s.product(l.ssuCode); if (x != null && !o.types.contains("RETAIL")) x.booked -= l.qty; }
                return null;
            }
            case "/order/modify": {
                Order o = order(p.getString("ordOrderNo"));
                canAct(me, o, "APPROVING", "APPROVED");
                if (!empty(p.getString("ordLineId"))) {
                    Line l = s.line(p.getString("ordLineId"));
                    if (l == null) throw fail("线路不存在");
                    o.lineId = l.id; o.lineName = l.name;
                }
                if (!empty(p.getString("ordDeliveryUserId"))) courier(o, p.getString("ordDeliveryUserId"));
                if (p.getString("ordOrderNote") != null) o.note = p.getString("ordOrderNote");
                return null;
            }
            case "/order/out": {
                JSONArray nos = p.getJSONArray("ordOrderNos");
                if (nos == null || nos.isEmpty()) throw fail("请选择您要出发的订单");
                List<Order> list = new ArrayList<>();
                for (Object no : nos) { Order o = order((String) no); canAct(me, o, "APPROVED"); list.add(o); }
                for (Order o : list) {
                    if (!empty(p.getString("ordDeliveryUserId"))) courier(o, p.getString("ordDeliveryUserId"));
                    if (empty(o.deliveryUserId)) throw fail("订单" + o.ordOrderNo + "未设置配送员");
                }
                for (Order o : list) o.status = "DELIVERY";
                return null;
            }
            case "/order/arrive": return arrive(p, me);
            case "/order/finish_return": {
                Order o = order(p.getString("ordOrderNo"));
                canAct(me, o, "DELIVERY", "RECEIVENOPAY", "FINISHED");
                Return r = newReturn(o, p, "RTPART");
                JSONArray list = p.getJSONArray("orderProductListVO");
                for (Object x : list == null ? new JSONArray() : list) {
                    JSONObject j = (JSONObject) x;
                    int n = (int) Math.round(Double.parseDouble(j.getString("returnProductNum") == null ? "0" : j.getString("returnProductNum")));
                    for (OrderLine l : o.lines) if (l.ssuCode.equals(j.getString("ssuCode"))) addReturn(r, l, Math.min(n, l.qty - l.returned));
                }
                return saveReturn(o, r);
            }
            case "/order/trade_status": {
                Trade t = s.trades.get(p.getString("outOrderNo"));
                if (t == null) throw fail("交易不存在");
                return o("outOrderNo", t.outOrderNo, "ordTradeStatus", t.paid ? "Y" : "N");
            }
            case "/order/sendPaymentSMS": {
                JSONArray nos = p.getJSONArray("orderNos");
                if (nos == null || nos.isEmpty()) throw fail("请选择订单");
                for (Object no : nos) if (order((String) no).paid) throw fail("订单" + no + "已付款");
                message = "已向商户发送付款短信";
                return null;
            }
            case "/order/buildOrder": {
                Merchant m = merchant(p.getString("cartMchId"));
                List<Item> items = items(p.getJSONArray("ssuList"), m);
                Calc c = calc(items);
                Order o = newOrder(items, c);
                s.fillFromMerchant(o, m);
                o.mchId = m.mchId;
                o.status = "APPROVING";
                o.note = p.getString("ordOrderNote");
                o.types.add("ENTRUST");
                Line l = s.line(m.lineId);
                if (l != null) { o.lineId = l.id; o.lineName = l.name; if (l.driverId != null) courier(o, l.driverId); }
                for (Item it : items) { it.p.booked += it.q; cart(m.mchId).remove(it.p.ssuCode); }
                return o("buildOrderVo", o("ordOrderNo", o.ordOrderNo, "ordPaymentType", "OFFLINE", "ordPaymentTypeName", "线下支付",
                        "ordPaymentMethod", "EMPTY", "createTime", o.createTime, "ordCommodityPrice", money(total(o))));
            }
            case "/order/retail": return retail(p, me);
            // ---- statistics
            case "/order/statisticsAppIndexNewMch": {
                List<Merchant> ms = scope(p.getString("userId"), me);
                String[] n = new String[3];
                for (int t = 1; t <= 3; t++) { long f = since(t); n[t - 1] = "" + ms.stream().filter(m -> ms(m.createTime) >= f).count(); }
                return o("info", Collections.singletonList(o("jr_newsfs", n[0], "bz_newsfs", n[1], "by_newsfs", n[2])));
            }
            case "/order/statisticsAppIndexOrder": {
                Set<String> ids = ids(scope(p.getString("userId"), me));
                String[] n = new String[3];
                for (int t = 1; t <= 3; t++) {
                    double sum = 0;
                    for (Order o : s.orders) if (ids.contains(o.mchId) && !o.status.equals("VOID") && ms(o.createTime) >= since(t)) sum += total(o);
                    n[t - 1] = money(sum).getString("amount");
                }
                return o("info", Collections.singletonList(o("jr_order_total_price", n[0], "bz_order_total_price", n[1], "by_order_total_price", n[2])));
            }
            case "/merchant/mchinfo/getUpcoming": {
                String id = empty(p.getString("salePersonId")) ? me.userId : p.getString("salePersonId");
                int total = 0, done = 0;
                for (Merchant m : s.merchants) if (id.equals(m.ownerId)) { total++; if (m.mchFeedbackTime) done++; }
                return o("tobeMaintained", total, "finishMaintained", done, "noMaintained", total - done);
            }
            case "/merchant/mchinfo/myPerformance": return performance(p, me);
            // ---- merchants
            case "/merchant/mchinfo/findMchInfoByPage": {
                String kw = p.getString("keyWords");
                List<Object> l = new ArrayList<>();
                for (Merchant m : s.merchants)
                    if (eq(p, "lineId", m.lineId) && eq(p, "shareType", m.shareType) && eq(p, "catId", m.catId)
                            && (!"true".equals(p.getString("belong")) || me.userId.equals(m.ownerId))
                            && (empty(kw) || (m.name + m.contactName + m.contactMobile + m.addressDetail).contains(kw.trim()))) l.add(merchantRow(m, me));
                Collections.reverse(l);
                return o("pageInfo", page(l, p.getIntValue("pageNum"), 10));
            }
            case "/merchant/mchinfo/setMchInfoLine": {
                Merchant m = merchant(p.getString("mchId"));
                Line l = s.line(p.getString("lineId"));
                if (l == null) throw fail("线路不存在");
                m.lineId = l.id;
                message = "设置成功";
                return merchantRow(m, me);
            }
            case "/merchant/mchinfo/insert": {
                Merchant m = new Merchant();
                m.mchId = "M" + (++s.seq);
                m.ownerId = me.userId;
                m.oriShareName = me.userName;
                m.shareType = s.shareTypes.get(0).getString("code");
                m.gradeId = s.grades.get(0).sId;
                m.createTime = now();
                editMerchant(m, p);
                s.merchants.add(m);
                message = "新增商户成功";
                return merchantRow(m, me);
            }
            case "/merchant/mchinfo/update": {
                Merchant m = merchant(p.getString("mchId"));
                if (!me.userId.equals(m.ownerId)) throw fail("只能编辑自己的商户");
                editMerchant(m, p);
                message = "编辑商户成功";
                return merchantRow(m, me);
            }
            case "/merchant/mchinfo/feedbackList": {
                List<Object> l = new ArrayList<>();
                for (JSONObject f : s.feedbackTypes) l.add(o("typeName", f.getString("typeName"), "typeNameId", f.getIntValue("typeNameId"), "isSelect", false));
                return o("list", l);
            }
            case "/merchant/mchinfo/AddFeedback": {
                Merchant m = merchant(p.getString("mchId"));
                JSONArray f = p.getJSONArray("feedback");
                if (f == null || f.isEmpty()) throw fail("请选择维护内容");
                s.feedbacks.add(o("mchId", m.mchId, "salePersonId", empty(p.getString("salePersonId")) ? me.userId : p.getString("salePersonId"),
                        "feedback", f, "createTime", now()));
                m.mchFeedbackTime = true;
                message = "维护成功";
                return null;
            }
            case "/api/app/member/getBizUserId": {
                Merchant m = merchant(p.getString("userId"));
                if (m.bizUserId == null) m.bizUserId = "BIZ" + m.mchId;
                return o("bizUserId", m.bizUserId);
            }
            case "/api/app/member/sendCode": {
                String phone = p.getString("userPhone");
                if (phone == null || !phone.matches("1\\d{10}")) throw fail("请填写正确的联系电话");
                if (bizMerchant(p.getString("bizUserId")) == null) throw fail("会员不存在");
                s.smsCodes.put(p.getString("bizUserId"), phone + ":" + phone.substring(5));
                message = "验证码已发送";
                return null;
            }
            case "/api/app/member/vaildCode": {
                Merchant m = bizMerchant(p.getString("bizUserId"));
                String sent = s.smsCodes.get(p.getString("bizUserId"));
                if (m == null || sent == null) throw fail("请先获取验证码");
                if (!sent.equals(p.getString("phone") + ":" + p.getString("code"))) throw fail("验证码错误");
                s.smsCodes.remove(p.getString("bizUserId"));
                m.allinpayMember = true;
                message = "已成功认证";
                return null;
            }
            // ---- products
            case "/product/list": {
                List<Object> l = new ArrayList<>();
                for (Product x : s.products)
                    if (eq(p, "ssuStatus", "" + x.status) && inCategory(x, p.getString("categoryId")) && kw(x, p.getString("keyWords"))) l.add(ssu(x, null));
                return o("pageInfo", page(l, p.getIntValue("pageNum"), 10));
            }
            case "/product/proxy_ssu_list": {
                Merchant m = merchant(p.getString("merchantId"));
                List<Object> l = new ArrayList<>();
                for (Product x : s.products) if (x.status == 1 && kw(x, p.getString("keyWords"))) l.add(ssu(x, m));
                return o("pageInfo", page(l, p.getIntValue("pageNum"), 10));
            }
            case "/product/query_category_list": {
                List<Object> roots = new ArrayList<>();
                for (Category c : s.productCategories)
                    if (c.parentId == 0) roots.add(o("id", c.id, "label", c.label, "children", categories(c.id)));
                return o("categoryVos", roots);
            }
            case "/product/ssu_up_detail": {
                Product x = product(p.getString("ssuCode"));
                Grade d = s.grades.get(0);
                List<Object> gl = new ArrayList<>();
                for (Grade g : s.grades) {
                    GradePrice gp = null;
                    for (GradePrice y : x.gradePrices) if (y.gradeId.equals(g.sId)) gp = y;
                    double pr = gp == null ? x.pricing : gp.pricing;
                    gl.add(o("ssuGradeId", g.sId, "ssuGradeName", g.name, "ssuPricing", money(pr),
                            "ssuGradePrice", money(gp == null ? pr * g.onlineRatio : gp.selling),
                            "ssuMarketPrice", money(gp == null ? Math.ceil(pr * g.marketRatio) : gp.market),
                            "gradeOnlineRatio", g.onlineRatio, "gradeMarketRadio", g.marketRatio));
                }
                return o("ssuCode", x.ssuCode, "ssuName", x.ssuName, "ssuStatus", "" + x.status, "productNum", qty(x.stock),
                        "ssuBookedNum", qty(x.booked), "ssuSellingLockedNum", qty(x.locked), "ssuSellingAvailableNum", qty(x.available()),
                        "ssuPricing", money(x.pricing), "ssuSellingPrice", money(x.selling), "ssuMarketPrice", money(x.market),
                        "upShelfTime", x.upShelfTime == null ? now() : x.upShelfTime,
                        "downShelfTime", x.downShelfTime == null ? fmt(System.currentTimeMillis() + 30 * 86400000L) : x.downShelfTime,
                        "gradeOnlineRatio", d.onlineRatio, "gradeMarketRadio", d.marketRatio, "gradePriceList", gl);
            }
            case "/product/up_ssu": {
                Product x = product(p.getString("ssuCode"));
                double pricing = amount(p.get("ssuPricing")), selling = amount(p.get("ssuSellingPrice")), market = amount(p.get("ssuMarketPrice"));
                if (pricing <= 0 || selling <= 0) throw fail("请输入正确的价格");
                int locked = (int) amount(p.get("ssuSellingLockedNum"));
                if (locked < 0 || locked > x.stock - x.booked) throw fail("锁定数量不能大于" + (x.stock - x.booked));
                x.pricing = r2(pricing); x.selling = r2(selling); x.market = r2(market); x.locked = locked;
                x.upShelfTime = p.getString("upShelfTime"); x.downShelfTime = p.getString("downShelfTime");
                JSONArray gl = p.getJSONArray("gradePriceList");
                if (gl != null) {
                    x.gradePrices.clear();
                    for (Object y : gl) {
                        JSONObject j = (JSONObject) y;
                        GradePrice g = new GradePrice();
                        g.gradeId = j.getString("ssuGradeId");
                        g.pricing = r2(amount(j.get("ssuPricing"))); g.selling = r2(amount(j.get("ssuGradePrice"))); g.market = r2(amount(j.get("ssuMarketPrice")));
                        if (g.selling > 0) x.gradePrices.add(g);
                    }
                }
                x.status = 1;
                message = "上架成功";
                return null;
            }
            case "/product/ssu_delete": {
                Product x = product(p.getString("ssuCode"));
                if (x.booked > 0) throw fail("该商品有未完成的订单,暂不能删除");
                s.products.remove(x);
                for (Map<String, Integer> c : s.carts.values()) c.remove(x.ssuCode);
                message = "删除成功";
                return o("ssuCode", x.ssuCode);
            }
            case "/product/ssu_price_update": {
                Product x = product(p.getString("ssuCode"));
                if (p.containsKey("ssuPricing")) x.pricing = r2(amount(p.get("ssuPricing")));
                if (p.containsKey("ssuSellingPrice")) x.selling = r2(amount(p.get("ssuSellingPrice")));
                if (p.containsKey("ssuMarketPrice")) x.market = r2(amount(p.get("ssuMarketPrice")));
                if (x.selling <= 0) throw fail("请输入正确的价格");
                message = "改价成功";
                return ssu(x, null);
            }
            case "/product/ssu_status_update": {
                Product x = product(p.getString("ssuCode"));
                x.status = empty(p.getString("ssuStatus")) ? 3 - x.status : p.getIntValue("ssuStatus") == 1 ? 1 : 2;
                message = x.status == 1 ? "上架成功" : "下架成功";
                return ssu(x, null);
            }
            // ---- cart
            case "/ordercart/num": {
                int n = 0;
                for (int q : cart(merchant(p.getString("cartMchId")).mchId).values()) n += q;
                return o("totalNum", qty(n));
            }
            case "/ordercart/detail": return cartDetail(merchant(p.getString("cartMchId")));
            case "/ordercart/detail_by_ssu_code": {
                Integer q = cart(merchant(p.getString("cartMchId")).mchId).get(p.getString("ssuCode"));
                return o("ssuCode", p.getString("ssuCode"), "productNum", qty(q == null ? 0 : q));
            }
            case "/ordercart/up_and_down": {
                Merchant m = merchant(p.getString("cartMchId"));
                Product x = product(p.getString("ssuCode"));
                int q = (int) Math.round(amount(p.get("productNum")));
                if (q <= 0) cart(m.mchId).remove(x.ssuCode);
                else cart(m.mchId).put(x.ssuCode, checkQty(x, q));
                return o("productNum", qty(Math.max(q, 0)));
            }
            case "/ordercart/delete": {
                Merchant m = merchant(p.getString("cartMchId"));
                JSONArray codes = p.getJSONArray("ssuCodes");
                if (codes == null || codes.isEmpty()) throw fail("请选择需要删除的商品");
                for (Object c : codes) cart(m.mchId).remove(c);
                message = "删除成功";
                return null;
            }
            case "/ordercart/queryBarCartUp": {
                Merchant m = merchant(p.getString("cartMchId"));
                Product x = barcode(p.getString("ssuBarCode"));
                Integer q = cart(m.mchId).get(x.ssuCode);
                int n = checkQty(x, (q == null ? 0 : q) + 1);
                cart(m.mchId).put(x.ssuCode, n);
                return o("message", x.ssuName + " 已加入购物车,共" + n + "件");
            }
            case "/ordercart/cart_settlement": {
                Merchant m = merchant(p.getString("cartMchId"));
                List<Item> items = items(p.getJSONArray("productSsuVoList"), m);
                Calc c = calc(items);
                List<Object> rows = new ArrayList<>();
                for (Item it : items) rows.add(cartItem(it, m));
                List<Object> gifts = c.gifts.stream().map(g -> o("ssu_name", g.name, "num", g.num)).collect(Collectors.toList());
                return o("ordOrderTotalNum", qty(c.count), "ordCommodityPrice", money(c.goods), "ordTotalDiscountAmount", money(c.market - c.goods),
                        "ordMarketPrice", money(c.market), "queryCartPartnerListVO", Collections.singletonList(o("cartMchId", m.mchId, "cartMchName", m.name,
                                "appSsuListVoList", rows, "fsinfo", c.fsinfo, "gifts", gifts, "promotionReductionPrice", c.reduce)));
            }
            // ---- retail
            case "/ordercart/retailQueryMch":
                if (!me.roleCode.equals("OPERATE") && !me.roleCode.equals("PARTNER")) throw fail("当前账号未开通零售");
                return o("mchId", "", "mchName", "零售客户");
            case "/ordercart/retailqueryBarCartUp": {
                Product x = barcode(p.getString("ssuBarCode"));
                checkQty(x, 1);
                Item it = new Item(x, 1, x.selling, x.market);
                return o("message", "已扫描 " + x.ssuName, "ptSsuInfos", Collections.singletonList(retailItem(it, "0")));
            }
            case "/ordercart/retailAgainCartUp": {
                Order last = null;
                for (Order o : s.orders) if (o.types.contains("RETAIL") && !o.paid && !o.status.equals("VOID")) last = o;
                if (last == null) throw fail("没有未支付的零售订单");
                List<Object> l = new ArrayList<>();
                for (OrderLine ol : last.lines) {
                    Product x = s.product(ol.ssuCode);
                    if (x != null) l.add(retailItem(new Item(x, ol.qty, ol.price, ol.market), ol.price == x.selling ? "0" : money(ol.price).getString("amount")));
                }
                return o("message", "已恢复上次未支付订单", "ptSsuInfos", l);
            }
            case "/ordercart/retailCartSettlement": {
                List<Item> items = new ArrayList<>();
                List<Object> rows = new ArrayList<>();
                JSONArray list = p.getJSONArray("productSsuVoList");
                for (Object y : list == null ? new JSONArray() : list) {
                    JSONObject j = (JSONObject) y;
                    Product x = product(j.getString("ssuCode"));
                    int q = (int) Math.round(j.getJSONObject("productNum").getDoubleValue("num") / 100);
                    double custom = amount(j.get("customPrice"));
                    Item it = new Item(x, q, custom > 0 ? custom : x.selling, x.market);
                    items.add(it);
                    rows.add(retailItem(it, custom > 0 ? j.getString("customPrice") : "0"));
                }
                Calc c = calc(items);
                List<Object> gifts = c.gifts.stream().map(g -> o("gifeName", g.name, "gifeQuantity", qty(g.num))).collect(Collectors.toList());
                return o("fsinfo", c.fsinfo, "appPartnerListVoList", Collections.singletonList(o("appSsuListVoList", rows)),
                        "ordCommodityPrice", money(c.goods), "ordTotalSsuMarketPrice", money(c.market), "ordOrderTotalNum", qty(c.count),
                        "cxinfo", o("reduceMoney", c.reduce > 0 ? money(c.reduce) : null, "giftVoList", gifts));
            }
            // ---- promotions
            case "/promotion/query": {
                List<Object> l = new ArrayList<>();
                for (Promotion x : s.promotions)
                    if (ms(x.endTime) > System.currentTimeMillis())
                        l.add(o("id", x.id, "eventName", x.eventName, "eventTypeName", x.eventTypeName, "describe", x.describe, "startTime", x.startTime, "endTime", x.endTime));
                return l;
            }
            case "/promotion/detail": {
                Promotion x = promotion(p);
                List<Object> codes = new ArrayList<>();
                for (String c : x.ssuCodes) { Product y = s.product(c); if (y != null) codes.add(o("ssuName", y.ssuName, "ssuCode", c)); }
                List<Object> tiers = new ArrayList<>();
                for (Tier t : x.tiers) tiers.add(o("promotion", tierText(x, t), "ssuCode", codes));
                return o("rule", x.rule, "enventMark", x.eventMark, "promotionSsuCodeVoList", tiers,
                        "startTime", x.startTime, "endTime", x.endTime, "nowTime", now(), "isDisplay", 0);
            }
            case "/promotion/detail_shop": {
                Promotion x = promotion(p);
                List<Object> l = new ArrayList<>();
                for (String c : x.ssuCodes) { Product y = s.product(c); if (y != null && y.status == 1) l.add(ssu(y, null)); }
                return o("type", x.eventMark, "appEndGoodsClientSsuSpecVos", l);
            }
        }
        throw new Fail("404", "接口不存在");
    }

    // ---- orders

    Order order(String no) {
        Order o = no == null ? null : s.order(no);
        if (o == null) throw fail("订单不存在");
        return o;
    }

    List<Order> sorted() {
        List<Order> l = new ArrayList<>(s.orders);
        l.sort((x, y) -> y.createTime.compareTo(x.createTime));
        return l;
    }

    boolean matches(Order o, String kw) {
        return empty(kw) || o.ordOrderNo.contains(kw.trim()) || (o.mchName != null && o.mchName.contains(kw.trim()));
    }

    Object orderList(JSONObject p) {
        String st = p.getString("startTime"), et = p.getString("endTime");
        List<Object> l = new ArrayList<>();
        double sum = 0;
        for (Order o : sorted()) {
            long c = ms(o.createTime);
            if (eq(p, "ordOrderStatus", o.status) && eq(p, "ordLineId", o.lineId) && eq(p, "ordOrderMchId", o.mchId)
                    && eq(p, "ordDeliveryUserId", o.deliveryUserId) && matches(o, p.getString("keyWords"))
                    && (empty(st) || c >= ms(st)) && (empty(et) || c <= end(et))) {
                l.add(row(o));
                sum += commodity(o);
            }
        }
        return o("totalNum", l.size(), "totalAmount", money(sum), "pageInfo", page(l, p.getIntValue("pageNum"), 10));
    }

    JSONObject row(Order o) {
        return o("ordOrderNo", o.ordOrderNo, "ordOrderMchId", o.mchId, "ordOrderMchName", o.mchName, "ordOrderMchImage", o.mchImage,
                "ordDeliveryAddress", o.address, "createTime", o.createTime, "ordOrderStatus", o.status, "ordOrderStatusName", STATUS.get(o.status),
                "ordPaymentStatus", o.paid ? "Y" : "N", "ordPaymentStatusName", o.paid ? "已支付" : "未支付", "ordPaymentMethod", o.paymentMethod,
                "ordCommodityPrice", money(commodity(o)), "ordOrderTotalPrice", money(total(o)), "ordOrderTotalNum", qty(count(o)),
                "ordOrderTypeList", o.types, "ordLineId", o.lineId, "ordLineName", o.lineName == null ? "" : o.lineName,
                "ordDeliveryUserId", o.deliveryUserId, "ordDeliveryUserName", o.deliveryUserName, "ordRefundTradeNo", o.refundNo,
                "ordAbnormalNote", o.abnormalNote);
    }

    // sales can't act on orders; drivers only on their own; the order's status must allow the action
    void canAct(User me, Order o, String... statuses) {
        if (me.roleCode.startsWith("SALER")) throw fail("当前账号无权操作订单");
        if (me.roleCode.equals("DRIVER") && !me.userId.equals(o.deliveryUserId)) throw fail("只能操作自己配送的订单");
        if (!Arrays.asList(statuses).contains(o.status)) throw fail("订单状态不允许此操作(" + STATUS.get(o.status) + ")");
    }

    void courier(Order o, String userId) {
        User u = s.user(userId);
        if (u == null || !u.roleCode.equals("DRIVER")) throw fail("配送员不存在");
        o.deliveryUserId = u.userId;
        o.deliveryUserName = u.userName;
    }

    Object arrive(JSONObject p, User me) {
        Order o = order(p.getString("ordOrderNo"));
        String fin = p.getString("isFinish");
        JSONArray ret = p.getJSONArray("orderProductListVO");
        if ("1".equals(fin) && ret != null && !ret.isEmpty()) {
            canAct(me, o, "DELIVERY", "RECEIVENOPAY", "FINISHED");
            Return r = newReturn(o, p, "ALL");
            for (OrderLine l : o.lines) addReturn(r, l, l.qty - l.returned);
            return saveReturn(o, r);
        }
        if ("1".equals(fin)) {
            canAct(me, o, "DELIVERY");
            if (o.paid) finish(o); else o.status = "RECEIVENOPAY";
            return null;
        }
        canAct(me, o, "DELIVERY", "RECEIVENOPAY");
        double total = total(o);
        String method = p.getString("ordPaymentMethod");
        if (o.paid || total == 0) {
            if (!o.paid) pay(o, "CASH", 0, 0);
            return o("phase", "ORDERCOMPLETE");
        }
        Merchant m = s.merchant(o.mchId);
        Grade g = m == null ? null : s.grade(m.gradeId);
        double ratio = g == null ? 0 : g.rebateRatio;
        if (empty(method)) {
            List<Object> l = new ArrayList<>();
            PAY.forEach((k, v) -> l.add(o("ordPayMethod", k, "ordPayMethodName", v, "ordPayImage", "pay/" + k.toLowerCase() + ".png", "isSelect", false)));
            return o("phase", "SHOWPAYMENTMETHOD", "ordPaymentMethodPriceList", l,
                    "otherPricesOfOrderVO", o("ordMarketPrice", money(market(o)), "ordOrderTotalPrice", money(total), "gradeRebateRedio", ratio));
        }
        if (!PAY.containsKey(method)) throw fail("不支持的支付方式");
        if (method.equals("CASH")) {
            pay(o, method, total, 0);
            return o("phase", "ORDERCOMPLETE");
        }
        String day = now().substring(0, 10);
        if (s.trades.values().stream().filter(x -> day.equals(x.day)).count() >= s.dailyTradeLimit) return o("phase", "PAY", "thirdPayVO", o("qrCode", ""));
        Trade t = trade(o, method, total, r2(total * ratio));
        String qr = method.equals("ALLINPAY_ALI_OFFLINE") ? "http://web.shop.example/#/pay?outOrderNo=" + t.outOrderNo : payUrl(method, t.outOrderNo);
        return o("phase", "PAY", "thirdPayVO", o("qrCode", qr, "outOrderNo", t.outOrderNo, "thirdPayAmount", money(t.amount)));
    }

    static String payUrl(String method, String no) {
        return (method.contains("WX") ? "weixin://wxpay/bizpayurl?pr=" : "https://qr.alipay.com/") + no;
    }

    Trade trade(Order o, String method, double total, double rebate) {
        Trade t = new Trade();
        t.outOrderNo = s.no("T");
        t.orderNo = o.ordOrderNo;
        t.method = method;
        t.day = now().substring(0, 10);
        t.rebate = rebate;
        t.amount = r2(total - rebate);
        s.trades.put(t.outOrderNo, t);
        return t;
    }

    // a paid trade completes its order once
    void settle(Trade t) {
        if (!t.paid || t.done) return;
        t.done = true;
        Order o = s.order(t.orderNo);
        if (o != null && !o.paid) pay(o, t.method, t.amount, t.rebate);
    }

    void pay(Order o, String method, double amount, double rebate) {
        o.paid = true;
        o.paymentMethod = method;
        o.paymentTime = now();
        o.paidAmount = r2(amount);
        o.rebate = rebate;
        if (o.status.equals("RECEIVENOPAY")) finish(o);
    }

    void finish(Order o) {
        o.status = "FINISHED";
        boolean retail = o.types.contains("RETAIL");
        for (OrderLine l : o.lines) {
            Product x = s.product(l.ssuCode);
            if (x == null) continue;
            if (!retail) x.booked -= l.qty;
            x.stock -= l.qty - l.returned;
        }
    }

    Return newReturn(Order o, JSONObject p, String type) {
        if (o.refundNo != null) throw fail("该订单已有退单");
        Return r = new Return();
        r.returnNo = s.no("TH");
        r.orderNo = o.ordOrderNo;
        r.type = type;
        r.reason = p.getString("returnReason");
        r.createTime = now();
        return r;
    }

    void addReturn(Return r, OrderLine l, int n) {
        if (n <= 0) return;
        OrderLine x = new OrderLine();
        x.ssuCode = l.ssuCode; x.name = l.name; x.spec = l.spec; x.image = l.image; x.price = l.price; x.market = l.market; x.qty = n;
        r.lines.add(x);
        l.returned += n;
    }

    // a return on a finished order puts the goods back in stock; otherwise the order is delivered with the rest
    Object saveReturn(Order o, Return r) {
        if (r.lines.isEmpty()) throw fail("请选择退货商品");
        s.returns.add(r);
        o.refundNo = r.returnNo;
        if (!o.types.contains("RTPART")) o.types.add("RTPART");
        if (o.status.equals("FINISHED")) {
            for (OrderLine l : r.lines) { Product x = s.product(l.ssuCode); if (x != null) x.stock += l.qty; }
        } else if (o.paid || total(o) == 0) finish(o);
        else o.status = "RECEIVENOPAY";
        message = "创建退单成功";
        return o("returnNo", r.returnNo);
    }

    Order newOrder(List<Item> items, Calc c) {
        if (items.isEmpty()) throw fail("请选择需要购买的商品");
        Order o = new Order();
        o.ordOrderNo = s.no("DD");
        o.createTime = now();
        for (Item it : items) {
            OrderLine l = new OrderLine();
            l.ssuCode = it.p.ssuCode; l.qty = it.q; l.price = r2(it.price); l.market = it.market;
            s.fillLine(l, it.p, null);
            o.lines.add(l);
        }
        o.reduction = c.reduce;
        o.gifts = c.gifts;
        s.orders.add(o);
        return o;
    }

    Object retail(JSONObject p, User me) {
        if (!me.roleCode.equals("OPERATE") && !me.roleCode.equals("PARTNER")) throw fail("当前账号未开通零售");
        String method = p.getString("ordPaymentMethod");
        if (!"CASH".equals(method) && !"WXSCAN".equals(method) && !"ALISCAN".equals(method)) throw fail("不支持的支付方式");
        Order o;
        if (empty(p.getString("orderNumber"))) {
            List<Item> items = new ArrayList<>();
            for (Object y : p.getJSONArray("ssuList")) {
                JSONObject j = (JSONObject) y;
                Product x = product(j.getString("ssuCode"));
                int q = j.getIntValue("productNum");
                if (q <= 0) throw fail("商品数量错误");
                checkQty(x, q);
                double custom = amount(j.get("customPrice"));
                items.add(new Item(x, q, custom > 0 ? custom : x.selling, x.market));
            }
            o = newOrder(items, calc(items));
            o.mchName = "零售客户";
            o.address = s.site(me.siteId).siteName;
            o.contactName = me.userName;
            o.contactPhone = me.mobile;
            o.status = "RECEIVENOPAY";
            o.types.add("RETAIL");
        } else {
            o = order(p.getString("orderNumber"));
            if (!o.types.contains("RETAIL")) throw fail("不是零售订单");
            if (o.paid) throw fail("该订单已支付");
        }
        double total = total(o);
        Trade t = null;
        if (method.equals("CASH")) pay(o, method, total, 0);
        else t = trade(o, method, total, r2(total * s.retailRebateRatio));
        return o("buildOrderVo", o("ordOrderNo", o.ordOrderNo, "ordOrderMchId", "", "createTime", o.createTime,
                "ordCommodityPrice", money(t == null ? total : t.amount), "ordOrderTotalPrice", money(total), "replayMoney", money(t == null ? 0 : t.rebate),
                "ordPaymentMethod", method, "ordPaymentMethodName", PAY.get(method), "ordPaymentType", "OFFLINE", "ordPaymentTypeName", "线下支付",
                "outerOrderNum", t == null ? null : t.outOrderNo, "payURl", t == null ? null : payUrl(method, t.outOrderNo)));
    }

    // ---- statistics

    // a salesman's own merchants; everybody else sees the whole site
    List<Merchant> scope(String userId, User me) {
        User u = empty(userId) ? me : s.user(userId);
        if (u == null) throw fail("用户不存在");
        if (!u.roleCode.equals("SALER")) return s.merchants;
        return s.merchants.stream().filter(m -> u.userId.equals(m.ownerId)).collect(Collectors.toList());
    }

    static Set<String> ids(List<Merchant> ms) { return ms.stream().map(m -> m.mchId).collect(Collectors.toSet()); }

    Object performance(JSONObject p, User me) {
        int type = p.getIntValue("dateType");
        if (type < 1 || type > 3) type = 1;
        long from = since(type);
        List<Merchant> ms = scope(p.getString("salePersonId"), me);
        Set<String> ids = ids(ms);
        int development = (int) ms.stream().filter(m -> ms(m.createTime) >= from).count();
        Map<String, Order> first = new HashMap<>();
        for (Order o : s.orders)
            if (ids.contains(o.mchId) && !o.status.equals("VOID") && (!first.containsKey(o.mchId) || first.get(o.mchId).createTime.compareTo(o.createTime) > 0))
                first.put(o.mchId, o);
        int activation = (int) first.values().stream().filter(o -> ms(o.createTime) >= from).count();
        double[] sum = new double[5];
        for (Order o : s.orders) {
            if (!ids.contains(o.mchId) || !o.paid || ms(o.createTime) < from) continue;
            boolean isFirst = first.get(o.mchId) == o, online = !o.paymentMethod.equals("CASH");
            sum[(isFirst ? 0 : 2) + (online ? 0 : 1)] += o.paidAmount;
            if (isFirst && total(o) < 100) sum[4] += o.paidAmount;
        }
        return o("development", development, "activation", activation, "firstOnline", money(sum[0]), "firstOffline", money(sum[1]),
                "oldOnline", money(sum[2]), "oldOffline", money(sum[3]), "firstLessHundred", money(sum[4]));
    }

    // ---- merchants

    Merchant merchant(String id) {
        Merchant m = id == null ? null : s.merchant(id);
        if (m == null) throw fail("商户不存在");
        return m;
    }

    Merchant bizMerchant(String biz) {
        for (Merchant m : s.merchants) if (biz != null && biz.equals(m.bizUserId)) return m;
        return null;
    }

    JSONObject merchantRow(Merchant m, User me) {
        JSONObject j = (JSONObject) JSON.toJSON(m);
        Grade g = s.grade(m.gradeId);
        Line l = m.lineId == null ? null : s.line(m.lineId);
        j.putAll(o("partnerName", s.site(me.siteId).partnerName, "catName", State.name(s.categories, "id", m.catId),
                "gradeName", g == null ? null : g.name, "lineName", l == null ? null : l.name, "belong", me.userId.equals(m.ownerId)));
        j.remove("ageHours");
        j.remove("ownerId");
        return j;
    }

    static final String[][] MCH = {{"mchName", "name"}, {"mchContactName", "contactName"}, {"mchContactMobile", "contactMobile"},
            {"mchTelephone", "telephone"}, {"mchAddressDetail", "addressDetail"}, {"mchCatId", "catId"}, {"mchProvince", "province"},
            {"mchCity", "city"}, {"mchDistrict", "district"}, {"mchLongitude", "longitude"}, {"mchLatitude", "latitude"},
            {"mchImage", "image"}, {"gradeId", "gradeId"}};

    void editMerchant(Merchant m, JSONObject p) {
        try {
            for (String[] f : MCH) if (!empty(p.getString(f[0]))) Merchant.class.getField(f[1]).set(m, p.getString(f[0]).trim());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (empty(m.name)) throw fail("商户名称不能为空");
        if (m.contactMobile == null || !m.contactMobile.matches("1\\d{10}")) throw fail("请填写正确的联系电话");
        if (State.name(s.categories, "id", m.catId) == null) throw fail("请选择商户类别");
        if (s.grade(m.gradeId) == null) throw fail("请选择商户等级");
    }

    // ---- products and carts

    Product product(String code) {
        Product x = code == null ? null : s.product(code);
        if (x == null) throw fail("未找到该商品");
        return x;
    }

    Product barcode(String code) {
        for (Product x : s.products) if (x.barCode.equals(code)) {
            if (x.status != 1) throw fail(x.ssuName + " 已下架");
            return x;
        }
        throw fail("条码不存在");
    }

    int checkQty(Product x, int q) {
        if (x.status != 1) throw fail(x.ssuName + " 已下架");
        int max = x.limited != null ? Math.min(x.limited, x.available()) : x.available();
        if (q > max) throw fail(x.ssuName + " 库存不足,最多可购买" + max + "件");
        return q;
    }

    boolean kw(Product x, String kw) {
        return empty(kw) || (x.ssuName + x.ssuAlias + x.ssuCode + x.barCode).contains(kw.trim());
    }

    boolean inCategory(Product x, String cat) {
        if (empty(cat)) return true;
        for (Category c : s.productCategories) if (c.id == x.categoryId) return cat.equals("" + c.id) || cat.equals("" + c.parentId);
        return false;
    }

    Map<String, Integer> cart(String mchId) { return s.carts.computeIfAbsent(mchId, k -> new LinkedHashMap<>()); }

    JSONObject ssu(Product x, Merchant m) {
        GradePrice g = s.price(x, m);
        Grade d = m == null ? s.grades.get(0) : s.grade(m.gradeId);
        return o("ssuId", x.ssuId, "ssuCode", x.ssuCode, "ssuName", x.ssuName, "ssuAlias", x.ssuAlias, "ssuImgMain", x.image,
                "ssuSkuSpecDesc", x.spec, "ssuSpec", x.spec, "ssuBarCode", x.barCode, "ssuStatus", x.status, "ssuPricing", money(g.pricing), "ssuSellingPrice", money(g.selling), "ssuMarketPrice", money(g.market),
                "ssuSellingAvailableNum", qty(x.available()), "gradeOnlineRatio", d.onlineRatio, "gradeMarketRadio", d.marketRatio);
    }

    // a category's children; below the top level a leaf has no "children"
    List<Object> categories(int parentId) {
        List<Object> l = new ArrayList<>();
        for (Category k : s.productCategories)
            if (k.parentId == parentId) {
                List<Object> ch = categories(k.id);
                l.add(o("id", k.id, "label", k.label, "children", ch.isEmpty() ? null : ch));
            }
        return l;
    }

    JSONObject cartItem(Item it, Merchant m) {
        JSONObject j = ssu(it.p, m);
        j.putAll(o("productNum", qty(it.q), "ssuStatus", it.p.status == 1 && it.p.available() > 0 ? 1 : 0,
                "limitedNum", it.p.limited == null ? null : qty(it.p.limited)));
        return j;
    }

    JSONObject retailItem(Item it, String customPrice) {
        JSONObject j = ssu(it.p, null);
        j.putAll(o("productNum", qty(it.q), "customPrice", customPrice));
        return j;
    }

    // items posted back from a cart list: ssuCode and productNum{quantity} at the merchant's price
    List<Item> items(JSONArray list, Merchant m) {
        List<Item> items = new ArrayList<>();
        if (list == null) return items;
        for (Object y : list) {
            JSONObject j = (JSONObject) y;
            Product x = product(j.getString("ssuCode"));
            int q = (int) Math.round(amount(j.get("productNum")));
            if (q <= 0) throw fail("商品数量错误");
            checkQty(x, q);
            GradePrice g = s.price(x, m);
            items.add(new Item(x, q, g.selling, g.market));
        }
        return items;
    }

    Object cartDetail(Merchant m) {
        Map<Promotion, List<Item>> groups = new LinkedHashMap<>();
        List<Item> rest = new ArrayList<>(), all = new ArrayList<>();
        for (Map.Entry<String, Integer> e : cart(m.mchId).entrySet()) {
            Product x = s.product(e.getKey());
            GradePrice g = s.price(x, m);
            Item it = new Item(x, e.getValue(), g.selling, g.market);
            all.add(it);
            Promotion pr = promotionOf(x);
            if (pr == null) rest.add(it); else groups.computeIfAbsent(pr, k -> new ArrayList<>()).add(it);
        }
        JSONObject d = new JSONObject();
        if (all.isEmpty()) return d;
        List<Object> pl = new ArrayList<>();
        groups.forEach((pr, items) -> pl.add(o("prompt", o("eventId", pr.id, "eventName", pr.eventName, "prompt", prompt(pr, items)),
                "appSsuListVoList", items.stream().map(i -> cartItem(i, m)).collect(Collectors.toList()))));
        if (!rest.isEmpty()) pl.add(o("appSsuListVoList", rest.stream().map(i -> cartItem(i, m)).collect(Collectors.toList())));
        d.put("appPartnerListVoList", Collections.singletonList(o("cartMchId", m.mchId, "cartMchName", m.name, "promotionList", pl,
                "appSsuListVoList", all.stream().map(i -> cartItem(i, m)).collect(Collectors.toList()))));
        return d;
    }

    // ---- promotions

    static class Item {
        final Product p; final int q; final double price, market;
        Item(Product p, int q, double price, double market) { this.p = p; this.q = q; this.price = price; this.market = market; }
    }

    static class Calc {
        double goods, market, reduce;
        int count;
        List<Gift> gifts = new ArrayList<>();
        JSONArray fsinfo = new JSONArray();
    }

    Promotion promotion(JSONObject p) {
        Promotion x = s.promotion(p.getIntValue("promotionId"));
        if (x == null) throw fail("活动不存在");
        return x;
    }

    Promotion promotionOf(Product x) {
        for (Promotion pr : s.promotions) if (s.running(pr) && pr.ssuCodes.contains(x.ssuCode)) return pr;
        return null;
    }

    static double sum(List<Item> items) { double t = 0; for (Item i : items) t += i.price * i.q; return r2(t); }

    // the highest tier a promotion's goods reach, or null
    static Tier reached(Promotion pr, double amount) {
        Tier best = null;
        for (Tier t : pr.tiers) if (amount >= t.threshold && (best == null || t.threshold > best.threshold)) best = t;
        return best;
    }

    static String tierText(Promotion pr, Tier t) {
        String th = money(t.threshold).getString("amount");
        return pr.eventMark.startsWith("2") ? "满" + th + "元赠" + t.giftName + t.giftNum + "件" : "满" + th + "元减" + money(t.reduce).getString("amount") + "元";
    }

    String prompt(Promotion pr, List<Item> items) {
        double amount = sum(items);
        Tier got = reached(pr, amount), next = null;
        for (Tier t : pr.tiers) if (t.threshold > amount && (next == null || t.threshold < next.threshold)) next = t;
        String more = next == null ? "" : "再购" + money(next.threshold - amount).getString("amount") + "元可" + tierText(pr, next);
        return got == null ? more : "已" + tierText(pr, got) + (more.isEmpty() ? "" : "," + more);
    }

    // totals of priced items with running promotions applied
    Calc calc(List<Item> items) {
        Calc c = new Calc();
        for (Item i : items) { c.goods += i.price * i.q; c.market += i.market * i.q; c.count += i.q; }
        c.goods = r2(c.goods);
        c.market = r2(c.market);
        for (Promotion pr : s.promotions) {
            if (!s.running(pr)) continue;
            List<Item> in = items.stream().filter(i -> pr.ssuCodes.contains(i.p.ssuCode)).collect(Collectors.toList());
            Tier t = reached(pr, sum(in));
            if (in.isEmpty() || t == null) continue;
            c.reduce = r2(c.reduce + t.reduce);
            if (t.giftName != null) { Gift g = new Gift(); g.name = t.giftName; g.num = t.giftNum; c.gifts.add(g); }
            c.fsinfo.add(o("eventId", pr.id, "eventName", pr.eventName, "eventMark", pr.eventMark, "promotion", tierText(pr, t)));
        }
        return c;
    }

    // ---- helpers

    static List<Object> withAll(JSONObject p, List<JSONObject> list, String key) {
        List<Object> l = new ArrayList<>();
        if ("true".equals(p.getString("flag"))) l.add(o(key, "", "name", "全部"));
        l.addAll(list);
        return l;
    }

    static boolean eq(JSONObject p, String key, String value) { return empty(p.getString(key)) || p.getString(key).equals(value); }

    static long end(String t) { return ms(t) + (t.length() > 16 ? 999 : t.length() > 10 ? 59999 : 86399999); }

    // a number from a money or quantity object, or a plain number or string
    static double amount(Object v) {
        if (v instanceof JSONObject) v = ((JSONObject) v).containsKey("amount") ? ((JSONObject) v).get("amount") : ((JSONObject) v).get("quantity");
        if (v == null || empty(v.toString())) return 0;
        try { return Double.parseDouble(v.toString().trim()); } catch (NumberFormatException e) { throw fail("数字格式错误"); }
    }

    static JSONObject page(List<Object> all, int pageNum, int size) {
        int n = Math.max(pageNum, 1), from = Math.min((n - 1) * size, all.size());
        return o("list", all.subList(from, Math.min(from + size, all.size())), "total", all.size(), "pageNum", n, "pageSize", size);
    }
}
