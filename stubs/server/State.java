// Stand-in for the app's backend: its in-memory data, seeded from seed.json, public so tests can read and set it.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Holds the data as public lists and maps. load parses seed.json with fastjson into a new State
 * and then calls init, which turns the seed's hour offsets into timestamps from the current clock,
 * copies merchant, product, line and driver details into each order, sets paid amounts, adds the
 * quantities of open non-retail orders to each product's booked count, and gives return lines
 * their order line's name and prices. The lookup methods scan their list and return the first
 * match or null. The static helpers round amounts to two places half-up and shape money and
 * quantity JSON.
 */
public class State {
    public List<Site> sites = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Line> lines = new ArrayList<>();
    public List<JSONObject> shareTypes = new ArrayList<>();
    public List<JSONObject> categories = new ArrayList<>();
    public List<Grade> grades = new ArrayList<>();
    public List<Merchant> merchants = new ArrayList<>();
    public List<Category> productCategories = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    public List<Promotion> promotions = new ArrayList<>();
    public List<JSONObject> feedbackTypes = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Return> returns = new ArrayList<>();
    public List<JSONObject> feedbacks = new ArrayList<>();
    public Version version = new Version();
    public double retailRebateRatio;
    // trades the processor opens a day; past it, it gives no QR code
    public int dailyTradeLimit = 1000;
    // outOrderNo -> trade; tests pay one with trades.get(no).paid = true
    public Map<String, Trade> trades = new LinkedHashMap<>();
    public Map<String, User> tokens = new HashMap<>();
    // mchId -> ssuCode -> quantity
    public Map<String, Map<String, Integer>> carts = new HashMap<>();
    // bizUserId -> "phone:code"
    public Map<String, String> smsCodes = new HashMap<>();
    public Map<String, byte[]> files = new HashMap<>();
    int seq = 100;

    public static class Site { public String siteId, siteName, partnerId, partnerName, siteUserType, fzzTel; public int integral; }
    public static class User { public String userId, account, password, userName, mobile, roleCode, roleName, roleId, groupName, siteId; }
    public static class Line { public String id, name, driverId; }
    public static class Grade { public String sId, name; public double onlineRatio, marketRatio, rebateRatio; }
    public static class Merchant {
        public String mchId, name, contactName, contactMobile, telephone, image, province, city, district, addressDetail,
                latitude, longitude, catId, gradeId, lineId, shareType, oriShareName, createTime, ownerId, bizUserId;
        public boolean allinpayMember, mchFeedbackTime;
        public int ageHours;
    }
    public static class Category { public int id, parentId; public String label; }
    public static class Product {
        public int ssuId, categoryId, status = 1, stock, booked, locked;
        public Integer limited;
        public String ssuCode, barCode, ssuName, ssuAlias, spec, image, upShelfTime, downShelfTime;
        public double pricing, selling, market;
        public List<GradePrice> gradePrices = new ArrayList<>();
        public int available() { return Math.max(0, stock - booked - locked); }
    }
    public static class GradePrice { public String gradeId; public double pricing, selling, market; }
    public static class Promotion {
        public int id, startHours, endHours;
        public String eventName, eventTypeName, eventMark, describe, rule, startTime, endTime;
        public List<String> ssuCodes = new ArrayList<>();
        public List<Tier> tiers = new ArrayList<>();
    }
    public static class Tier { public double threshold, reduce; public String giftName; public int giftNum; }
    public static class Order {
        public String ordOrderNo, mchId, mchName, mchImage, address, contactName, contactPhone, lineId, lineName,
                deliveryUserId = "", deliveryUserName = "", status, paymentMethod, paymentTime, createTime, note, abnormalNote, refundNo;
        public boolean paid;
        public double reduction, rebate, paidAmount;
        public int ageHours;
        public List<String> types = new ArrayList<>();
        public List<OrderLine> lines = new ArrayList<>();
        public List<Gift> gifts = new ArrayList<>();
    }
    public static class OrderLine { public String ssuCode, name, spec, image; public int qty, returned; public double price, market; }
    public static class Gift { public String name; public int num; }
    public static class Return { public String returnNo, orderNo, type, reason, createTime; public List<OrderLine> lines = new ArrayList<>(); }
    public static class Trade { public String outOrderNo, orderNo, method, day; public double amount, rebate; public boolean paid, done; }
    public static class Version { public int versionCode = 1, forceUpdate; public String versionName = "1.0", updateMsg = ""; public long fileSize = 4096, updateTime; }

    public static State load() {
        try (InputStream in = State.class.getResourceAsStream("/server/seed.json")) {
            State s = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), State.class);
            s.init();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("seed /server/seed.json", e);
        }
    }

    // turns the seed's relative hours into times and fills order lines from products and merchants
    void init() {
        long now = System.currentTimeMillis();
        version.updateTime = now;
        for (Merchant m : merchants) m.createTime = fmt(now - m.ageHours * 3600000L);
        for (Promotion p : promotions) {
            p.startTime = fmt(now + p.startHours * 3600000L);
            p.endTime = fmt(now + p.endHours * 3600000L);
        }
        for (Order o : orders) {
            o.createTime = fmt(now - o.ageHours * 3600000L);
            Merchant m = merchant(o.mchId);
            if (m != null) fillFromMerchant(o, m);
            for (OrderLine l : o.lines) fillLine(l, product(l.ssuCode), m);
            Line l = line(o.lineId);
            if (l != null) o.lineName = l.name;
            User d = user(o.deliveryUserId);
            if (d != null) o.deliveryUserName = d.userName;
            if (o.paid) { o.paymentTime = o.createTime; o.paidAmount = total(o); }
            boolean open = !o.types.contains("RETAIL") && !o.status.equals("VOID") && !o.status.equals("FINISHED");
            for (OrderLine ol : o.lines) { Product p = product(ol.ssuCode); if (open && p != null) p.booked += ol.qty; }
        }
        for (Return r : returns) {
            r.createTime = order(r.orderNo).createTime;
            for (OrderLine rl : r.lines)
                for (OrderLine ol : order(r.orderNo).lines)
                    if (ol.ssuCode.equals(rl.ssuCode)) { rl.name = ol.name; rl.spec = ol.spec; rl.image = ol.image; rl.price = ol.price; rl.market = ol.market; }
        }
    }

    void fillFromMerchant(Order o, Merchant m) {
        o.mchName = m.name; o.mchImage = m.image; o.address = m.district + " " + m.addressDetail;
        o.contactName = m.contactName; o.contactPhone = m.contactMobile;
    }

    void fillLine(OrderLine l, Product p, Merchant m) {
        l.name = p.ssuName; l.spec = p.spec; l.image = p.image;
        if (l.price == 0) { GradePrice g = price(p, m); l.price = g.selling; l.market = g.market; }
    }

    // the price a merchant pays: its grade's price if the product has one
    GradePrice price(Product p, Merchant m) {
        for (GradePrice g : p.gradePrices) if (m != null && g.gradeId.equals(m.gradeId)) return g;
        GradePrice g = new GradePrice();
        g.pricing = p.pricing; g.selling = p.selling; g.market = p.market;
        return g;
    }

    public User user(String id) { for (User u : users) if (u.userId.equals(id)) return u; return null; }
    public Site site(String id) { for (Site s : sites) if (s.siteId.equals(id)) return s; return null; }
    public Line line(String id) { for (Line l : lines) if (l.id.equals(id)) return l; return null; }
    public Grade grade(String id) { for (Grade g : grades) if (g.sId.equals(id)) return g; return null; }
    public Merchant merchant(String id) { for (Merchant m : merchants) if (m.mchId.equals(id)) return m; return null; }
    public Product product(String code) { for (Product p : products) if (p.ssuCode.equals(code)) return p; return null; }
    public Order order(String no) { for (Order o : orders) if (o.ordOrderNo.equals(no)) return o; return null; }
    public Return returnOrder(String no) { for (Return r : returns) if (r.returnNo.equals(no)) return r; return null; }
    public Promotion promotion(int id) { for (Promotion p : promotions) if (p.id == id) return p; return null; }

    static String name(List<JSONObject> list, String key, String id) {
        for (JSONObject j : list) if (String.valueOf(j.get(key)).equals(id)) return j.getString("name");
        return null;
    }

    // order amounts: goods at the merchant's price less returns, total after promotion reduction
    static double goods(Order o) { double s = 0; for (OrderLine l : o.lines) s += l.price * (l.qty - l.returned); return r2(s); }
    static double market(Order o) { double s = 0; for (OrderLine l : o.lines) s += l.market * (l.qty - l.returned); return r2(s); }
    static int count(Order o) { int n = 0; for (OrderLine l : o.lines) n += l.qty - l.returned; return n; }
    static double total(Order o) { return Math.max(0, r2(goods(o) - o.reduction)); }
    static double commodity(Order o) { return o.paid ? o.paidAmount : total(o); }

    boolean running(Promotion p) {
        long now = System.currentTimeMillis();
        return ms(p.startTime) <= now && now <= ms(p.endTime);
    }

    String no(String prefix) { return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq); }

    static double r2(double v) { return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue(); }
    static String fmt(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }
    static String now() { return fmt(System.currentTimeMillis()); }

    // parses "yyyy-MM-dd[ HH:mm[:ss]]"
    static long ms(String s) {
        String p = s.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : s.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        try { return new SimpleDateFormat(p).parse(s).getTime(); } catch (Exception e) { throw new Api.Fail("500", "时间格式错误"); }
    }

    // start of today (1), this week (2) or this month (3)
    static long since(int type) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        if (type == 2) c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (type == 3) c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    static JSONObject money(double v) {
        BigDecimal b = BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
        return Api.o("amount", b.toPlainString(), "cent", b.movePointRight(2).intValue(), "centFactor", 100,
                "currency", "CNY", "standardString", b.toPlainString());
    }

    static JSONObject qty(double q) {
        Object n = q == Math.rint(q) ? (Object) Math.round(q) : (Object) q;
        return Api.o("quantity", n, "num", Math.round(q * 100), "unit", "件", "quantityToNumConversionRatio", 100);
    }
}
