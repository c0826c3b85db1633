// Stand-in backend for the app's tests and runs (not the real service): every endpoint the app calls, the /dev/ operator actions and the seeded update package.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import standin.Backend.H;
import standin.Backend.Out;
import standin.Backend.Req;
import standin.State.Conf;
import standin.State.Entry;
import standin.State.Line;
import standin.State.Order;
import standin.State.Payment;
import standin.State.Route;
import standin.State.Slot;
import standin.State.Station;
import standin.State.User;
import standin.State.Withdraw;

import static standin.Backend.biz;
import static standin.State.booked;
import static standin.State.fmt;
import static standin.State.now;

/** Handlers run with the State locked (see Backend.handle). */
class Api {
    static final Pattern MOB = Pattern.compile("^1[3-9]\\d{9}$");
    static final Set<String> OCR_TYPES = new HashSet<>(Arrays.asList("idca", "idcb", "dlca", "vlca", "vlcb"));

    final Map<String, H> routes = new HashMap<>();
    /** Paths answered without a session. */
    final Set<String> open = new HashSet<>(Arrays.asList("/comm/base/sms/captcha", "/app/user/mob/signin", "/app/user/mob/signout",
            "/app/base/info/config", "/comm/data/cj/price/calc", "/dev/payment/finish", "/dev/audit", "/dev/line/assign"));

    private final State st;
    private final Push push;
    private final String base;
    private final SecureRandom rnd = new SecureRandom();

    Api(State st, Push push, String base) {
        this.st = st;
        this.push = push;
        this.base = base;
        routes.put("/comm/base/sms/captcha", this::captcha);
        routes.put("/app/user/mob/signin", this::signin);
        routes.put("/app/user/mob/signout", this::signout);
        routes.put("/app/base/info/config", this::config);
        routes.put("/app/base/info/member", this::member);
        routes.put("/app/cj/du/route/running", this::running);
        routes.put("/app/cj/du/route/start", (q, o) -> move(q, "Start", "行程当前状态无法开始", "Wait"));
        routes.put("/app/cj/du/route/finish", (q, o) -> move(q, "Finish", "行程当前状态无法完成", "Start"));
        routes.put("/app/cj/du/route/cancel", (q, o) -> move(q, "Cancel", "行程当前状态无法取消", "Wait", "Start"));
        routes.put("/app/cj/du/route/list", this::routeList);
        routes.put("/app/cj/du/route/plan", this::plan);
        routes.put("/app/cj/du/route/add", this::routeAdd);
        routes.put("/app/cj/du/route/create", this::routeCreate);
        routes.put("/app/cj/du/order/list", this::orderList);
        routes.put("/app/cj/du/order/create", this::orderCreate);
        routes.put("/app/cj/du/order/cancel", this::orderCancel);
        routes.put("/app/base/comm/vmob", this::vmob);
        routes.put("/app/cj/du/order/payqr", this::payqr);
        routes.put("/app/cj/du/order/pay", this::pay);
        routes.put("/dev/payment/finish", this::payFinish);
        routes.put("/app/cj/base/line/config", this::lineConfig);
        routes.put("/comm/data/cj/price/calc", this::priceCalc);
        routes.put("/app/cj/base/station/detail", this::station);
        routes.put("/app/wallet/amount/list", this::amountList);
        routes.put("/app/wallet/withdraw/apply", this::withdrawApply);
        routes.put("/app/wallet/withdraw/list", this::withdrawList);
        routes.put("/app/user/profile/withdraw", this::withdrawAccount);
        routes.put("/app/user/auth/idc/info", this::idcInfo);
        routes.put("/app/user/auth/idc/submit", this::idcSubmit);
        routes.put("/app/user/auth/dvc/info", this::dvcInfo);
        routes.put("/app/user/auth/dvc/submit", this::dvcSubmit);
        routes.put("/app/user/auth/ins/info", this::insInfo);
        routes.put("/app/user/auth/ins/bins/submit", this::insSubmit);
        routes.put("/comm/base/image/upload", this::upload);
        routes.put("/comm/data/plat/car/brand", this::brands);
        routes.put("/dev/audit", this::devAudit);
        routes.put("/dev/line/assign", this::devAssign);
    }

    // ---------- JSON helpers ----------

    /** Object from key/value pairs; null values are left out (never JSON null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) continue;
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static BigDecimal money(double v) { return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP); }

    /** Pages a list: fills datas, sets pnum and returns the page's items. */
    static <T> List<T> page(Req q, Out o, List<T> all) {
        int size = Math.max(1, q.i("size", 10)), page = Math.max(1, q.i("page", 1));
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        o.data.addProperty("pnum", (all.size() + size - 1) / size);
        o.data.addProperty("total", all.size());
        return all.subList(from, to);
    }

    /** The list's snapshot time: the client's `time`, or now on a fresh first page. */
    static long snapshot(Req q, Out o) {
        long t = q.l("time", 0);
        if (t <= 0) t = now();
        o.data.addProperty("time", t);
        return t;
    }

    /** Optional start/end filter bounds ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"). */
    static long bound(String text, long def) {
        if (text.isEmpty()) return def;
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            long t = State.parse(text, p);
            if (t >= 0) return t;
        }
        throw biz("时间格式不正确");
    }

    User me(Req q) { return q.user; }

    Line myLine(User u) {
        Line l = u.lid == null ? null : st.line(u.lid);
        if (l == null) throw biz("您还没有分配线路");
        return l;
    }

    Route myRoute(User u, String rid) {
        Route r = st.route(rid);
        if (r == null || !r.uid.equals(u.id)) throw biz("行程不存在");
        return r;
    }

    /** The order with its route, when the route belongs to u. */
    Object[] myOrder(User u, String oid) {
        for (Route r : st.routes) {
            if (!r.uid.equals(u.id)) continue;
            for (Order o : r.orders) if (o.id.equals(oid) && !o.canceled) return new Object[]{r, o};
        }
        throw biz("订单不存在");
    }

    String[] ends(Route r) {
        Line l = st.line(r.lid);
        String a = l == null ? "" : l.sname, b = l == null ? "" : l.tname;
        return r.back ? new String[]{b, a} : new String[]{a, b};
    }

    JsonObject routeJson(Route r) {
        String[] e = ends(r);
        int adult = 0, child = 0, thing = 0;
        BigDecimal cin = BigDecimal.ZERO.setScale(2);
        for (Order o : r.orders) {
            if (o.canceled) continue;
            adult += o.adult; child += o.child; thing += o.thing;
            if (o.paid) cin = cin.add(o.pamt);
        }
        int count = booked(r);
        return obj("id", r.id, "lid", r.lid, "source", obj("name", e[0]), "target", obj("name", e[1]), "back", r.back, "book", r.book,
                "dtime", r.dtime, "ptime", r.ptime, "count", count, "seats", Math.max(0, r.seats - count), "state", r.state, "memo", r.memo,
                "adult", adult, "child", child, "thing", thing, "cin", cin);
    }

    // ---------- sign in ----------

    void captcha(Req q, Out o) {
        String mob = q.s("mob");
        if (!MOB.matcher(mob).matches()) throw biz("请输入正确的手机号码");
        State.Captcha c = new State.Captcha();
        c.mob = mob;
        c.code = String.format("%04d", rnd.nextInt(10000));
        c.vinfo = hex(12);
        c.expires = now() + 600;
        st.captchas.put(c.vinfo, c);
        st.lastCodes.put(mob, c.code);
        o.data = obj("vinfo", c.vinfo, "vcode", c.code, "limit", 60);
    }

    void signin(Req q, Out o) {
        String mob = q.s("mob");
        State.Captcha c = st.captchas.get(q.s("vinfo"));
        if (c == null || !c.mob.equals(mob) || c.expires < now()) throw biz("验证码已失效，请重新获取");
        if (!c.code.equals(q.s("vcode"))) throw biz("验证码错误");
        st.captchas.remove(c.vinfo);
        User u = st.userByMob(mob);
        if (u == null) {
            u = new User();
            u.id = st.next("U");
            u.mob = mob;
            u.name = "司机" + mob.substring(7);
            st.users.add(u);
        }
        String token = hex(16);
        st.tokens.put(token, u.id);
        o.data = obj("token", token, "uid", u.id, "name", u.name, "avatar", u.avatar, "mob", u.mob);
    }

    void signout(Req q, Out o) {
        if (q.token != null && st.tokens.remove(q.token) != null) {
            String token = q.token;
            o.after.add(() -> push.dropToken(token));
        }
    }

    void config(Req q, Out o) {
        JsonArray ver = new JsonArray();
        for (JsonElement e : st.ver) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            v.addProperty("url", str(v, "url").replace("{base}", base));
            ver.add(v);
        }
        o.top.add("ver", ver);
        o.data.add("ver", ver);
    }

    // ---------- member ----------

    void member(Req q, Out o) {
        User u = me(q);
        JsonObject d = obj("uid", u.id, "mob", u.mob, "name", u.name, "avatar", u.avatar,
                "ida", u.ida, "driver", u.driver, "ins", u.ins, "amount", u.balance, "car", carJson(u));
        Line l = u.lid == null ? null : st.line(u.lid);
        if (l != null) {
            d.add("cj", obj("lid", l.id, "route", true, "sname", l.sname, "tname", l.tname,
                    "line", l.sname + " - " + l.tname, "htel", st.htel));
        }
        if (u.aname != null || u.akey != null) d.add("withdraw", obj("aname", u.aname, "akey", u.akey));
        o.data = d;
    }

    /** The car, all blank (no seats) before the vehicle audit. */
    static JsonObject carJson(User u) {
        State.Car c = u.car == null ? new State.Car() : u.car;
        return obj("brand", c.brand, "model", c.model, "color", c.color, "cno", c.cno, "seats", u.car == null ? null : c.seats);
    }

    // ---------- routes ----------

    void running(Req q, Out o) {
        List<Route> list = new ArrayList<>();
        for (Route r : st.routes) if (r.uid.equals(me(q).id) && ("Wait".equals(r.state) || "Start".equals(r.state))) list.add(r);
        list.sort(Comparator.comparingLong(r -> r.dtime));
        for (Route r : list) o.datas.add(routeJson(r));
    }

    void move(Req q, String to, String refuse, String... from) {
        Route r = myRoute(me(q), q.need("id", "缺少行程编号"));
        if (!Arrays.asList(from).contains(r.state)) throw biz(refuse);
        r.state = to;
    }

    void routeList(Req q, Out o) {
        long snap = snapshot(q, o), start = bound(q.s("start"), Long.MIN_VALUE), end = bound(q.s("end"), Long.MAX_VALUE);
        List<Route> all = new ArrayList<>();
        for (Route r : st.routes) {
            if (r.uid.equals(me(q).id) && r.created <= snap && r.dtime >= start && r.dtime <= end) all.add(r);
        }
        all.sort(Comparator.comparingLong((Route r) -> r.dtime).reversed());
        if (q.i("page", 1) <= 1) {
            int adult = 0, child = 0, thing = 0;
            BigDecimal cin = BigDecimal.ZERO.setScale(2);
            for (Route r : all) {
                if ("Cancel".equals(r.state)) continue;
                JsonObject j = routeJson(r);
                adult += j.get("adult").getAsInt(); child += j.get("child").getAsInt(); thing += j.get("thing").getAsInt();
                cin = cin.add(j.get("cin").getAsBigDecimal());
            }
            o.data.addProperty("cin", cin);
            o.data.addProperty("adult", adult);
            o.data.addProperty("child", child);
            o.data.addProperty("thing", thing);
        }
        for (Route r : page(q, o, all)) o.datas.add(routeJson(r));
    }

    void plan(Req q, Out o) {
        Line l = myLine(me(q));
        String day = q.need("day", "请选择日期");
        if (State.parse(day, "yyyy-MM-dd") < 0) throw biz("日期格式不正确");
        day = fmt(State.parse(day, "yyyy-MM-dd"), "yyyy-MM-dd");
        JsonArray conf = new JsonArray();
        for (Slot s : l.plan.conf) {
            long at = State.parse(day + " " + s.depart, "yyyy-MM-dd HH:mm");
            int rc = 0;
            for (Route r : st.routes) {
                if (r.lid.equals(l.id) && r.back == s.back && r.dtime == at && !"Cancel".equals(r.state)) rc++;
            }
            conf.add(obj("depart", s.depart, "pick", s.pick, "back", s.back, "rc", rc));
        }
        o.data = obj("id", l.plan.id, "name", l.plan.name, "memo", l.plan.memo, "day", day, "conf", conf);
    }

    static long when(String text, String what) {
        long t = State.parse(text, "yyyy-MM-dd HH:mm");
        if (t < 0) throw biz(what + "格式不正确");
        return t;
    }

    void routeAdd(Req q, Out o) {
        User u = me(q);
        Line l = myLine(u);
        if (!l.plan.id.equals(q.s("pid"))) throw biz("时刻表不存在");
        boolean back = q.b("back");
        long dt = when(q.need("depart", "请选择出发时间"), "出发时间");
        String hm = fmt(dt, "HH:mm");
        Slot slot = null;
        for (Slot s : l.plan.conf) if (s.back == back && s.depart.equals(hm)) slot = s;
        if (slot == null) throw biz("所选班次不在时刻表中");
        long pt = State.parse(fmt(dt, "yyyy-MM-dd") + " " + slot.pick, "yyyy-MM-dd HH:mm");
        if (pt < dt) pt += 86400;
        o.data = obj("id", newRoute(u, l, back, false, dt, pt, q.s("memo")).id);
    }

    void routeCreate(Req q, Out o) {
        User u = me(q);
        Line l = myLine(u);
        long dt = when(q.need("depart", "请选择出发时间"), "出发时间");
        long pt = when(q.need("pick", "请选择接客时间"), "接客时间");
        if (pt < dt) throw biz("接客时间不能早于出发时间");
        o.data = obj("id", newRoute(u, l, q.b("back"), q.b("book"), dt, pt, q.s("memo")).id);
    }

    Route newRoute(User u, Line l, boolean back, boolean book, long dt, long pt, String memo) {
        if (u.car == null || u.car.seats < 2) throw biz("请先完成车辆认证");
        for (Route r : st.routes) {
            if (r.uid.equals(u.id) && r.dtime == dt && !"Cancel".equals(r.state) && !"Finish".equals(r.state)) throw biz("该时间已有行程");
        }
        Route r = new Route();
        r.id = st.next("R");
        r.uid = u.id;
        r.lid = l.id;
        r.back = back;
        r.book = book;
        r.dtime = dt;
        r.ptime = pt;
        r.memo = memo;
        r.seats = u.car.seats - 1;
        r.created = now();
        st.routes.add(r);
        return r;
    }

    // ---------- orders and payment ----------

    void orderList(Req q, Out o) {
        Route r = myRoute(me(q), q.need("rid", "缺少行程编号"));
        for (Order od : r.orders) {
            if (od.canceled) continue;
            Station s = st.station(od.sid), t = st.station(od.tid);
            o.datas.add(obj("id", od.id, "rid", r.id, "paid", od.paid, "cdel", !od.paid, "mob", od.mob,
                    "sid", od.sid, "sname", s == null ? "" : s.name, "saddr", od.saddr, "sloc", od.sloc,
                    "tid", od.tid, "tname", t == null ? "" : t.name, "taddr", od.taddr, "tloc", od.tloc,
                    "adult", od.adult, "child", od.child, "thing", od.thing, "memo", od.memo, "pamt", od.pamt));
        }
    }

    void orderCreate(Req q, Out o) {
        Route r = myRoute(me(q), q.need("rid", "缺少行程编号"));
        if (!"Wait".equals(r.state) && !"Start".equals(r.state)) throw biz("行程已结束，无法添加乘客");
        String mob = q.s("mob");
        if (!MOB.matcher(mob).matches()) throw biz("请填写正确的乘客手机号码");
        Conf c = conf(r.lid, q.s("sid"), q.s("tid"));
        if (c.back != r.back) throw biz("站点与行程方向不符");
        double[] s = loc(q.s("sloc"), "出发地点"), t = loc(q.s("tloc"), "到达地点");
        int adult = q.i("adult", 0), child = Math.max(0, q.i("child", 0)), thing = Math.max(0, q.i("thing", 0));
        if (adult < 1 || adult > 3) throw biz("成人数量须为1到3人");
        if (adult + child > r.seats - booked(r)) throw biz("余座不足，无法添加乘客");
        Order od = new Order();
        od.id = st.next("O");
        od.mob = mob;
        od.sid = c.sid;
        od.tid = c.tid;
        od.saddr = q.s("saddr");
        od.taddr = q.s("taddr");
        od.sloc = q.s("sloc");
        od.tloc = q.s("tloc");
        od.memo = q.s("memo");
        od.adult = adult;
        od.child = child;
        od.thing = thing;
        od.pamt = price(c, s, t).multiply(BigDecimal.valueOf(adult)).setScale(2, RoundingMode.HALF_UP);
        r.orders.add(od);
        o.data = obj("id", od.id, "pamt", od.pamt);
    }

    void orderCancel(Req q, Out o) {
        Order od = (Order) myOrder(me(q), q.need("id", "缺少订单编号"))[1];
        if (od.paid) throw biz("订单已支付，无法取消");
        od.canceled = true;
        od.cmemo = q.s("memo");
    }

    void vmob(Req q, Out o) {
        Order od = (Order) myOrder(me(q), q.need("oid", "缺少订单编号"))[1];
        o.data = obj("mob", od.mob);
    }

    Payment newPayment(User u, String oid, String cnl) {
        Object[] ro = myOrder(u, oid);
        Order od = (Order) ro[1];
        if (od.paid) throw biz("订单已支付");
        Payment p = new Payment();
        p.id = st.next("PAY");
        p.oid = od.id;
        p.rid = ((Route) ro[0]).id;
        p.uid = u.id;
        p.cnl = cnl;
        p.amt = od.pamt;
        p.created = now();
        st.payments.put(p.id, p);
        return p;
    }

    void payqr(Req q, Out o) throws Exception {
        String cnl = q.s("cnl");
        if (!"WXQR".equals(cnl) && !"ALIQR".equals(cnl)) throw biz("不支持的支付方式");
        Payment p = newPayment(me(q), q.need("id", "缺少订单编号"), cnl);
        o.data = obj("pid", p.id, "amt", p.amt, "cnl", cnl, "expire", fmt(p.created + 900, "yyyy-MM-dd HH:mm:ss") + " 前有效",
                "url", payLink(p), "qr", "data:image/png;base64," + qrPng(payLink(p)));
    }

    String payLink(Payment p) { return base + "/dev/payment/finish?pid=" + p.id; }

    static String qrPng(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    void pay(Req q, Out o) throws Exception {
        String cnl = q.s("cnl");
        if (!"ALIPAY".equals(cnl) && !"WXPAY".equals(cnl)) throw biz("不支持的支付方式");
        Payment p = newPayment(me(q), q.need("id", "缺少订单编号"), cnl);
        o.data = obj("pid", p.id, "amt", p.amt);
        if ("ALIPAY".equals(cnl)) {
            // This stub signs the order string with a plain MD5 of the string itself and sends no
            // sign_type, while Alipay's app payment signs with the merchant's RSA private key.
            String info = "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&timestamp=" + fmt(p.created, "yyyy-MM-dd HH:mm:ss")
                    + "&biz_content={\"out_trade_no\":\"" + p.id + "\",\"total_amount\":\"" + p.amt + "\",\"subject\":\"拼车订单" + p.oid + "\"}"
                    + "&notify_url=" + payLink(p);
            o.data.add("alipay", obj("info", info + "&sign=" + md5(info)));
        } else {
            String appid = q.s("appid"), nonce = hex(8), ts = String.valueOf(p.created), prepay = "wx" + p.id;
            // WeChat Pay computes this sign over the sorted fields with the merchant API key
            // appended as "&key=…". This stub hashes the same sorted fields with no key.
            String signed = "appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid=" + prepay + "&timestamp=" + ts;
            o.data.add("wxpay", obj("appid", appid, "partnerid", "1900000109", "prepayid", prepay, "package", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", ts, "sign", md5(signed).toUpperCase()));
        }
    }

    /** Operator: the payment is made. Marks the order paid, credits the driver and pushes to their sockets. */
    void payFinish(Req q, Out o) {
        Payment p = st.payments.get(q.need("pid", "缺少支付编号"));
        if (p == null) throw biz("支付单不存在");
        Route r = st.route(p.rid);
        Order od = null;
        for (Order x : r.orders) if (x.id.equals(p.oid)) od = x;
        o.data = obj("pid", p.id, "oid", p.oid, "rid", p.rid, "amt", p.amt, "paid", true);
        if (p.paid) return; // already done
        if (od == null || od.canceled) throw biz("订单已取消");
        if (od.paid) throw biz("订单已通过其他支付单支付");
        p.paid = true;
        od.paid = true;
        User u = st.user(p.uid);
        u.balance = u.balance.add(p.amt);
        Entry e = new Entry();
        e.id = st.next("E");
        e.act = "OrderIn";
        e.memo = "行程收入";
        e.rid = r.id;
        e.oid = od.id;
        e.amt = p.amt;
        e.flg = true;
        e.sum = u.balance;
        e.time = now();
        u.ledger.add(e);
        String msg = obj("type", "order", "rid", r.id, "oid", od.id).toString(), uid = u.id;
        o.after.add(() -> push.send(uid, msg));
    }

    // ---------- line, price, station ----------

    void lineConfig(Req q, Out o) {
        Line l = st.line(q.s("lid"));
        if (l == null) throw biz("线路不存在");
        for (Conf c : l.configs) {
            o.datas.add(obj("id", c.id, "lid", l.id, "back", c.back, "main", c.main, "adult", c.adult,
                    "source", stationRef(st.station(c.sid)), "target", stationRef(st.station(c.tid))));
        }
    }

    static JsonObject stationRef(Station s) {
        return obj("id", s.id, "name", s.name, "code", s.code, "area", s.area);
    }

    Conf conf(String lid, String sid, String tid) {
        Line l = st.line(lid);
        if (l != null) for (Conf c : l.configs) if (c.sid.equals(sid) && c.tid.equals(tid)) return c;
        throw biz("线路站点不存在");
    }

    static double[] loc(String text, String what) {
        String[] p = text.split(",");
        try {
            if (p.length == 2) return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (NumberFormatException ignored) {
            // falls through
        }
        throw biz("请选择" + what);
    }

    /** Per-adult price: a fixed "30" stays; a range "30-45" grows with the straight-line distance, topping out at 100 km. */
    static BigDecimal price(Conf c, double[] s, double[] t) {
        String[] r = c.adult.split("-");
        double min = Double.parseDouble(r[0].trim());
        if (r.length < 2) return money(min);
        double max = Double.parseDouble(r[1].trim());
        return money(min + (max - min) * Math.min(1, km(s, t) / 100));
    }

    /** Haversine distance of two "lng,lat" points. */
    static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]), dLng = Math.toRadians(b[0] - a[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    void priceCalc(Req q, Out o) {
        Conf c = conf(q.s("lid"), q.s("sid"), q.s("tid"));
        double[] s = loc(q.s("sloc"), "出发地点"), t = loc(q.s("tloc"), "到达地点");
        o.data = obj("ap", price(c, s, t), "km", money(km(s, t)), "adult", c.adult);
    }

    void station(Req q, Out o) {
        Station s = st.station(q.s("sid"));
        if (s == null) throw biz("站点不存在");
        JsonArray points = new JsonArray(), area = new JsonArray();
        for (JsonObject p : s.points) points.add(p.deepCopy());
        for (String locs : s.polys) area.add(obj("locs", locs));
        o.data = obj("id", s.id, "name", s.name, "code", s.code, "pickup", s.pickup, "point", points, "area", area);
    }

    // ---------- wallet ----------

    void amountList(Req q, Out o) {
        User u = me(q);
        long snap = snapshot(q, o), start = bound(q.s("start"), Long.MIN_VALUE), end = bound(q.s("end"), Long.MAX_VALUE);
        List<Entry> all = new ArrayList<>();
        for (Entry e : u.ledger) if (e.time <= snap && e.time >= start && e.time <= end) all.add(e);
        all.sort(Comparator.comparingLong((Entry e) -> e.time).reversed());
        o.data.addProperty("amt", u.balance);
        for (Entry e : page(q, o, all)) {
            JsonObject j = obj("id", e.id, "act", e.act, "memo", e.memo, "amt", e.amt, "flg", e.flg, "sum", e.sum,
                    "time", fmt(e.time, "yyyy-MM-dd HH:mm:ss"));
            Route r = e.rid == null ? null : st.route(e.rid);
            if (r != null) {
                int ac = 0, tc = 0;
                for (Order od : r.orders) {
                    if (od.canceled || (e.oid != null && !od.id.equals(e.oid))) continue;
                    ac += od.adult;
                    tc += od.thing;
                }
                String[] ends = ends(r);
                j.add("route", obj("id", r.id, "cno", u.car == null ? "" : u.car.cno, "line", ends[0] + " -> " + ends[1],
                        "ac", ac, "tc", tc, "time", fmt(r.dtime, "yyyy-MM-dd HH:mm")));
            }
            o.datas.add(j);
        }
    }

    void withdrawApply(Req q, Out o) {
        User u = me(q);
        if (u.akey == null || u.akey.isEmpty()) throw biz("请先设置提现账户");
        BigDecimal amt;
        try {
            amt = new BigDecimal(q.need("amt", "请输入提现金额"));
        } catch (NumberFormatException e) {
            throw biz("提现金额格式不正确");
        }
        amt = amt.setScale(2, RoundingMode.DOWN);
        if (amt.signum() <= 0) throw biz("提现金额须大于0");
        if (amt.compareTo(u.balance) > 0) throw biz("可提现余额不足");
        u.balance = u.balance.subtract(amt);
        Withdraw w = new Withdraw();
        w.id = st.next("W");
        w.amt = amt;
        w.time = now();
        u.withdraws.add(w);
        Entry e = new Entry();
        e.id = st.next("E");
        e.act = "Withdraw";
        e.memo = "提现到支付宝 " + u.akey;
        e.amt = amt;
        e.flg = false;
        e.sum = u.balance;
        e.time = w.time;
        u.ledger.add(e);
        o.data = obj("id", w.id, "amt", amt, "amount", u.balance, "state", w.state);
    }

    void withdrawList(Req q, Out o) {
        User u = me(q);
        long snap = snapshot(q, o), start = bound(q.s("start"), Long.MIN_VALUE), end = bound(q.s("end"), Long.MAX_VALUE);
        List<Withdraw> all = new ArrayList<>();
        for (Withdraw w : u.withdraws) if (w.time <= snap && w.time >= start && w.time <= end) all.add(w);
        all.sort(Comparator.comparingLong((Withdraw w) -> w.time).reversed());
        for (Withdraw w : page(q, o, all)) {
            o.datas.add(obj("id", w.id, "amt", w.amt, "state", w.state, "time", fmt(w.time, "yyyy-MM-dd HH:mm:ss")));
        }
    }

    void withdrawAccount(Req q, Out o) {
        User u = me(q);
        String aname = q.need("aname", "请填写真实姓名"), akey = q.need("akey", "请填写支付宝账号");
        if (akey.endsWith("@")) throw biz("支付宝账号格式不正确");
        u.aname = aname;
        u.akey = akey;
        o.data = obj("aname", aname, "akey", akey);
    }

    // ---------- audits and uploads ----------

    void idcInfo(Req q, Out o) {
        User u = me(q);
        o.data = u.idc.deepCopy();
        o.data.addProperty("state", u.ida);
    }

    void idcSubmit(Req q, Out o) {
        User u = me(q);
        if ("Pass".equals(u.ida)) throw biz("身份证已认证");
        String pica = upload(q, "pica", "请上传身份证人像面"), picb = upload(q, "picb", "请上传身份证国徽面");
        JsonObject a = ocrOf(pica), b = ocrOf(picb);
        u.idc = obj("pica", pica, "picb", picb, "name", str(a, "name"), "sno", str(a, "sno"), "expire", str(b, "expire"));
        u.ida = "Wait";
    }

    void dvcInfo(Req q, Out o) {
        User u = me(q);
        JsonObject dlc = u.dlc.deepCopy(), vlc = u.vlc.deepCopy();
        dlc.addProperty("state", u.driver);
        vlc.addProperty("state", u.driver);
        o.data = obj("car", u.car == null ? null : carJson(u), "dlc", dlc, "vlc", vlc, "state", u.driver);
    }

    void dvcSubmit(Req q, Out o) {
        User u = me(q);
        if ("Pass".equals(u.driver)) throw biz("车辆已认证");
        String dpica = upload(q, "dpica", "请上传驾驶证正本"), vpica = upload(q, "vpica", "请上传行驶证正本"),
                vpicb = upload(q, "vpicb", "请上传行驶证副本");
        String brand = q.need("brand", "请选择车辆品牌"), model = q.need("model", "请选择车辆型号"), color = q.need("color", "请选择车身颜色");
        int seats = q.i("seats", 0);
        if (seats != 5 && seats != 7) throw biz("座位数须为5或7");
        State.Car c = new State.Car();
        c.brand = brand;
        c.model = model;
        c.color = color;
        c.cno = str(ocrOf(vpica), "cno");
        c.seats = seats;
        u.car = c;
        u.dlc = obj("pica", dpica, "fget", str(ocrOf(dpica), "fget"));
        u.vlc = obj("pica", vpica, "picb", vpicb);
        u.driver = "Wait";
    }

    void insInfo(Req q, Out o) {
        User u = me(q);
        JsonObject bins = u.bins.deepCopy();
        bins.addProperty("state", u.ins);
        o.data = obj("car", carJson(u), "bins", bins, "state", u.ins);
    }

    void insSubmit(Req q, Out o) {
        User u = me(q);
        String pic = upload(q, "pic", "请上传保单照片");
        String expire = q.need("expire", "请选择保险到期时间");
        long t = State.parse(expire, "yyyy-MM-dd");
        if (t < 0) throw biz("到期时间格式不正确");
        if (t + 86400 <= now()) throw biz("保险已过期");
        u.bins = obj("pic", pic, "expire", fmt(t, "yyyy-MM-dd"));
        u.ins = "Wait";
    }

    /** A submitted picture must be a url this server handed out. */
    String upload(Req q, String key, String missing) {
        String url = q.need(key, missing);
        if (!url.startsWith(base + "/files/") || !st.files.containsKey(url.substring(base.length() + 7))) {
            throw biz("图片不存在，请重新上传");
        }
        return url;
    }

    JsonObject ocrOf(String url) {
        JsonObject r = st.ocr.get(url.substring(url.lastIndexOf('/') + 1));
        return r == null ? new JsonObject() : r;
    }

    void upload(Req q, Out o) {
        String type = q.need("type", "缺少图片类型");
        if (!OCR_TYPES.contains(type) && !"img".equals(type)) throw biz("不支持的图片类型");
        Backend.Part f = q.files.get("file");
        if (f == null || f.bytes.length == 0) throw biz("请选择图片");
        String ext = f.filename.contains(".") ? f.filename.substring(f.filename.lastIndexOf('.')).toLowerCase() : ".jpg";
        if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = ".jpg";
        String name = type + "-" + hex(8) + ext;
        st.files.put(name, f.bytes);
        o.data = obj("url", base + "/files/" + name, "type", type);
        if (OCR_TYPES.contains(type)) {
            // The OCR stand-in reads key=value lines of the uploaded file.
            Map<String, String> kv = new HashMap<>();
            for (String line : new String(f.bytes, StandardCharsets.UTF_8).split("\\r?\\n")) {
                int eq = line.indexOf('=');
                if (eq > 0) kv.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
            String[] keys = type.equals("idca") ? new String[]{"name", "sno"} : type.equals("idcb") ? new String[]{"expire"}
                    : type.equals("dlca") ? new String[]{"fget"} : type.equals("vlca") ? new String[]{"cno"} : new String[]{"seats"};
            JsonObject ocr = new JsonObject();
            for (String k : keys) ocr.addProperty(k, kv.containsKey(k) ? kv.get(k) : "");
            st.ocr.put(name, ocr);
            o.data.add("ocr", ocr);
        }
    }

    void brands(Req q, Out o) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.brands) list.add(e.getAsJsonObject().deepCopy());
        list.sort(Comparator.comparing((JsonObject b) -> str(b, "fc")).thenComparing(b -> str(b, "name")));
        for (JsonObject b : list) o.datas.add(b);
    }

    // ---------- operator actions (/dev/) ----------

    User devUser(Req q) {
        User u = st.userByMob(q.s("mob"));
        if (u == null) throw biz("用户不存在");
        return u;
    }

    /** /dev/audit?mob=&kind=ida|driver|ins&state=None|Wait|Pass|Reject|Expire (Expire for ins only). */
    void devAudit(Req q, Out o) {
        User u = devUser(q);
        String kind = q.s("kind"), state = q.s("state");
        List<String> ok = new ArrayList<>(Arrays.asList("None", "Wait", "Pass", "Reject"));
        if ("ins".equals(kind)) ok.add("Expire");
        if (!ok.contains(state)) throw biz("审核状态不正确");
        if ("ida".equals(kind)) u.ida = state;
        else if ("driver".equals(kind)) u.driver = state;
        else if ("ins".equals(kind)) u.ins = state;
        else throw biz("审核类型不正确");
        o.data = obj("mob", u.mob, "kind", kind, "state", state);
    }

    /** /dev/line/assign?mob=&lid= (blank lid takes the line away). */
    void devAssign(Req q, Out o) {
        User u = devUser(q);
        String lid = q.s("lid");
        if (!lid.isEmpty() && st.line(lid) == null) throw biz("线路不存在");
        u.lid = lid.isEmpty() ? null : lid;
        o.data = obj("mob", u.mob, "lid", lid);
    }

    // ---------- misc ----------

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder r = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) r.append(String.format("%02x", x));
            return r.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
