// Stand-in for the app's backend server: the small web pages the app opens (bill, recharge, refund, agreement, password reset, park detail, about).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class Pages {

    private final StubServer server;
    private final Data data;
    private int orderNo = 1000;

    Pages(StubServer server) {
        this.server = server;
        this.data = server.data;
    }

    /** The user a page token proves for the page's api, or null. */
    private Data.User user(Map<String, String> q, String api) {
        String mobile = server.checkToken(q.get("token"), api, false);
        return mobile == null ? null : data.user(mobile);
    }

    String bill(Map<String, String> q) {
        Data.User u = user(q, "m=Member&a=mybill");
        if (u == null) return denied("我的账单");
        StringBuilder b = new StringBuilder("<p>账户余额：￥" + Data.money(u.amount) + "</p>");
        if (u.bills.isEmpty()) {
            b.append("<p>暂无账单</p>");
        } else {
            b.append("<table><tr><th>时间</th><th>项目</th><th>金额</th></tr>");
            for (int i = u.bills.size() - 1; i >= 0; i--) {
                String[] line = u.bills.get(i);
                b.append("<tr class=\"bill\"><td>").append(esc(line[0])).append("</td><td>").append(esc(line[1]))
                        .append("</td><td>").append(esc(line[2])).append("</td></tr>");
            }
            b.append("</table>");
        }
        return page("我的账单", b.toString());
    }

    String recharge(Map<String, String> q) {
        Data.User u = user(q, "m=Member&a=recharge");
        if (u == null) return denied("充值");
        int[] amounts = { 50, 100, 200 };
        String[] ali = new String[amounts.length];
        String[] wx = new String[amounts.length];
        StringBuilder b = new StringBuilder("<p>账户 " + esc(u.mobile) + "，余额：￥" + Data.money(u.amount) + "</p>");
        for (int i = 0; i < amounts.length; i++) {
            String no = "R" + u.mobile + (orderNo++);
            String fee = Data.money(amounts[i]);
            // Alipay's quoted-value mobile order strings also carry partner, seller, service and
            // notify fields, plus a sign and sign_type from the merchant key. This one has only
            // the order number, subject, body and fee.
            ali[i] = "out_trade_no=\"" + no + "\"&subject=\"账户充值\"&body=\"奇趴停车账户" + u.mobile + "充值"
                    + fee + "元\"&total_fee=\"" + fee + "\"";
            // WeChat Pay hands out real prepay ids from its own servers. Here the prepay id is
            // just "wx" plus the local order number, and appsign is a plain MD5 of id, nonce and
            // time.
            JsonObject w = new JsonObject();
            String nonce = Data.md5(no + System.nanoTime()).substring(0, 16);
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            w.addProperty("prepayid", "wx" + no);
            w.addProperty("noncestr", nonce);
            w.addProperty("timestamp", time);
            w.addProperty("appsign", Data.md5("wx" + no + nonce + time));
            wx[i] = w.toString();
            b.append("<p>充值 ￥").append(fee)
                    .append(" <button onclick=\"ali(").append(i).append(")\">支付宝支付</button>")
                    .append(" <button onclick=\"wx(").append(i).append(")\">微信支付</button></p>");
        }
        Gson gson = new Gson(); // its default escaping keeps "</script>" out of the literals
        b.append("<script>var ALI=").append(gson.toJson(ali)).append(";var WX=").append(gson.toJson(wx))
                .append(";function ali(i){window.parking_client.n_alipay(ALI[i]);}")
                .append("function wx(i){window.parking_client.n_wxpay(WX[i]);}</script>");
        return page("充值", b.toString());
    }

    String refund(Map<String, String> q) {
        Data.User u = user(q, "m=Member&a=refund");
        if (u == null) return denied("申请退款");
        String b = "<p>账户 " + esc(u.mobile) + "</p><p>可退款金额：￥" + Data.money(u.amount) + "</p>"
                + (u.amount > 0 ? "<p>退款将原路退回支付账户。</p>" : "<p>当前余额为零，无可退款项。</p>")
                + "<button onclick=\"window.parking_client.n_close()\">返回</button>";
        return page("申请退款", b);
    }

    String forgot(Map<String, String> q) {
        String token = q.get("token");
        if (server.checkToken(token, "m=Member&a=forgot", false) == null) return denied("忘记密码");
        String mobile = q.get("mobile");
        String code = q.get("code");
        String pwd = q.get("pwd");
        String msg = "";
        if (mobile != null && !mobile.isEmpty()) {
            Data.User u = data.user(mobile);
            if (u == null) {
                msg = "该手机号未注册";
            } else if (pwd == null || pwd.isEmpty()) {
                server.sendCode(mobile, "找回密码");
                msg = "验证码已发送";
            } else if (!server.takeCode(mobile, code)) {
                msg = "短信验证码错误";
            } else {
                u.password = pwd;
                msg = "密码已重置，请使用新密码登录";
            }
        } else {
            int i = token.indexOf("-u-");
            mobile = i > 0 ? token.substring(0, i) : "";
        }
        String hidden = "<input type=\"hidden\" name=\"m\" value=\"Member\"><input type=\"hidden\" name=\"a\" value=\"forgot\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + esc(token) + "\">";
        String b = (msg.isEmpty() ? "" : "<p class=\"msg\">" + esc(msg) + "</p>")
                + "<form action=\"/\" method=\"get\">" + hidden
                + "<p>手机号 <input name=\"mobile\" value=\"" + esc(mobile) + "\"> <button>获取验证码</button></p></form>"
                + "<form action=\"/\" method=\"get\">" + hidden
                + "<p>手机号 <input name=\"mobile\" value=\"" + esc(mobile) + "\"></p>"
                + "<p>验证码 <input name=\"code\"></p><p>新密码 <input name=\"pwd\" type=\"password\"></p>"
                + "<p><button>重置密码</button></p></form>";
        return page("忘记密码", b);
    }

    String agreement(Map<String, String> q) {
        if (server.checkToken(q.get("token"), "m=Register&a=agreement", false) == null) return denied("用户协议");
        String b = "<p>欢迎使用奇趴停车。注册即表示您同意以下条款：</p><ol>"
                + "<li>您提供的手机号与车牌信息须真实有效，账户仅限本人使用。</li>"
                + "<li>停车场位置、价格与空余车位信息仅供参考，以现场为准。</li>"
                + "<li>套餐购买后在有效期内使用，账户余额可申请退款。</li>"
                + "<li>我们仅为提供服务使用您的信息，不向第三方出售。</li></ol>";
        return page("用户协议", b);
    }

    String parkInfo(Map<String, String> q) {
        String token = q.get("token");
        String mobile = server.checkToken(token, "m=Park&a=parkinfo", false);
        if (mobile == null) return denied("车场详情");
        Data.Park p = data.parks.get(q.get("parkid"));
        if (p == null) return page("车场详情", "<p>车场不存在</p>");
        Data.User u = data.user(mobile);
        StringBuilder b = new StringBuilder();
        b.append("<h4>").append(esc(p.name)).append("</h4><p>地址：").append(esc(p.address)).append("</p>")
                .append("<p>价格：").append(p.price == null ? "暂无价格信息" : Data.priceText(p.price) + "元/小时")
                .append("</p><p>电子支付：").append(p.epay ? "支持" : "不支持")
                .append("</p><p>充电桩：").append(p.charging ? "有" : "无")
                .append("</p><p>空余车位：").append(p.free).append("</p><p>入口：");
        if (p.gates.isEmpty()) b.append("无");
        for (Data.Gate g : p.gates) {
            b.append(esc(g.name)).append(' ');
        }
        b.append("</p><h4>套餐</h4>");
        if (p.offers.isEmpty()) b.append("<p>暂无套餐</p>");
        for (int i = 0; i < p.offers.size(); i++) {
            Data.Offer o = p.offers.get(i);
            b.append("<p>").append(esc(o.name)).append(" ￥").append(Data.money(o.price)).append(" / ")
                    .append(o.days).append("天 ");
            if (u == null) {
                b.append("（登录后可购买）");
            } else if (u.cars.isEmpty()) {
                b.append("（请先添加车辆）");
            }
            for (int c = 0; u != null && c < u.cars.size(); c++) {
                String carnum = u.cars.get(c).CARNUM;
                b.append("<a class=\"buy\" href=\"/?m=Park&a=buy&parkid=").append(enc(p.id)).append("&offer=").append(i)
                        .append("&carnum=").append(enc(carnum)).append("&token=").append(enc(token)).append("\">购买（")
                        .append(esc(carnum)).append("）</a> ");
            }
            b.append("</p>");
        }
        return page("车场详情", b.toString());
    }

    String buy(Map<String, String> q) {
        String token = q.get("token");
        Data.User u = user(q, "m=Park&a=parkinfo");
        if (u == null) return denied("购买套餐");
        Data.Park p = data.parks.get(q.get("parkid"));
        int i;
        try {
            i = Integer.parseInt(q.get("offer"));
        } catch (NumberFormatException e) {
            i = -1;
        }
        String carnum = q.get("carnum");
        boolean ownCar = false;
        for (Data.Car c : u.cars) {
            ownCar |= c.CARNUM.equals(carnum);
        }
        if (p == null || i < 0 || i >= p.offers.size() || !ownCar) return page("购买套餐", "<p>购买信息有误</p>");
        Data.Offer o = p.offers.get(i);
        server.recordPurchase(u, p, o, carnum);
        return page("购买套餐", "<p class=\"msg\">购买成功：" + esc(p.name + o.name) + "，车牌" + esc(carnum) + "</p>"
                + "<p><a href=\"/?m=Park&a=parkinfo&parkid=" + enc(p.id) + "&token=" + enc(token) + "\">返回车场详情</a></p>");
    }

    String about() {
        return page("关于我们", "<p>奇趴停车：找车位、选入口、一键导航，在线购买停车套餐。</p>"
                + "<p>最新版本：" + StubServer.NEW_VERSION + "</p><p>收录停车场：" + data.parks.size() + " 个</p>");
    }

    private static String denied(String title) {
        return page(title, "<p class=\"msg\">身份验证失败，请重新登录</p>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>";
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
