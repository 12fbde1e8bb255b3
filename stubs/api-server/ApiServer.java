// ApiServer: a small stand-in for the app's backend (the api/Frontend/... endpoints of MyApi), NOT the real server.
// State lives in memory, catalogue data comes from data.json, SMS codes go to stdout and sms.log. Orders are created
// unpaid; only the payment service's notice paid(orderId), which code in the same process alone can give (the tests'
// PaidAlipay shadow), turns one paid and makes what it bought take effect (a member card makes its buyer a member).
// A standalone run has no payment service, so there it stays unpaid for everyone and nobody becomes a member.
// Run: java stubs/api-server/ApiServer.java <port> [dataFile]   (listens on 127.0.0.1)
// Tests: ApiServer s = ApiServer.start(0); s.port(); ApiServer.lastCode(phone); s.paid(orderId); s.stop();
package stubs.apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.*;
import java.util.stream.Collectors;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings("unchecked")
public class ApiServer {
  private static final Map<String, String> LAST_CODES = new ConcurrentHashMap<>();
  private static final String NON_MEMBER = "NON_MEMBER", PROFILE = "avatar birthday email gender location nickname phone";
  private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
  private static final String[] CATEGORY_NAMES = {"", "会员卡", "咖啡", "加油", "福利咖啡", "商品"};

  /** The last verification code "sent" to this phone by any server in this JVM, or null. */
  public static String lastCode(String phone) { return LAST_CODES.get(phone); }

  public static void main(String[] args) throws IOException {
    if (args.length == 0) { System.err.println("usage: java stubs/api-server/ApiServer.java <port> [dataFile]"); System.exit(2); }
    ApiServer s = start(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : defaultDataFile()));
    System.out.println("ApiServer (stand-in backend) on http://127.0.0.1:" + s.port() + "/  SMS log: " + s.smsLog);
  }

  /** Starts on 127.0.0.1 (port 0 = a free port) with -Dapi.data or stubs/api-server/data.json. */
  public static ApiServer start(int port) throws IOException { return start(port, Path.of(defaultDataFile())); }

  public static ApiServer start(int port, Path dataFile) throws IOException {
    ApiServer s = new ApiServer(dataFile);
    s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    s.http.createContext("/", s::handle);
    s.http.start();
    return s;
  }

  public int port() { return http.getAddress().getPort(); }

  public void stop() { http.stop(0); }

  private static String defaultDataFile() { return System.getProperty("api.data", "stubs/api-server/data.json"); }

  // ---------------------------------------------------------------- state
  interface Handler { Object handle(Req r) throws Exception; }
  record Route(String method, Handler handler) {}
  record Reply(String desc, Object data) {}
  record Code(String code, long expires) {}
  record Upload(String type, byte[] bytes) {}

  static final class Refused extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int code;
    Refused(int code, String desc) { super(desc); this.code = code; }
  }

  static final class User {
    String id, phone, inviteCode, inviter = "", created, reward = "0";
    final Map<String, Object> profile = fill(PROFILE, Map.of()); // the UserInfoVO text fields
    Map<String, Object> card; // the member card held (a member_cards entry of data.json), null for none
    String memberStart = "", memberEnd = "", gift = "", giftStatus = ""; // the card's opening gift: status "1" pending, "2" taken
    boolean readFirstConsume;
    final Map<String, String> booked = new HashMap<>(); // welfare_id -> the welfare_stores_id booked for it
    final Set<String> prizes = new HashSet<>(); // lottery_draw_config_ids of the draws already claimed
    final List<Map<String, Object>> points = new ArrayList<>(); // 乐子 ledger (IntegralList items), oldest first
  }

  private HttpServer http;
  private final Map<String, Object> data;
  private final Path smsLog;
  private final Map<String, Route> routes = new HashMap<>();
  private final SecureRandom rnd = new SecureRandom();
  private final Map<String, User> usersByPhone = new HashMap<>(), usersById = new LinkedHashMap<>();
  private final Map<String, Code> codes = new HashMap<>();
  private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
  // orders carry the MyOrderItemVO fields plus user_id and request details; status 1 = unpaid, which they all stay
  private final List<Map<String, Object>> orders = new ArrayList<>(), feedback = new ArrayList<>(), posts = new ArrayList<>(),
      withdrawals = new ArrayList<>();
  private int nextUserId = 10001, nextSeq = 1;

  private ApiServer(Path dataFile) throws IOException {
    String text = Files.readString(dataFile);
    data = (Map<String, Object>) parse(text);
    // the files data.json names (start-up poster, goods images, the offered APK) are served as the placeholders of this folder
    Path here = Path.of(defaultDataFile()).resolveSibling("");
    Upload image = new Upload("image/png", Files.readAllBytes(here.resolve("placeholder.png")));
    Upload apk = new Upload("application/vnd.android.package-archive", Files.readAllBytes(here.resolve("placeholder.apk")));
    for (Matcher mt = Pattern.compile("[\\w-]+\\.(jpg|png|apk)").matcher(text); mt.find(); )
      uploads.put(mt.group(), mt.group(1).equals("apk") ? apk : image);
    String log = System.getProperty("sms.log");
    smsLog = log != null ? Path.of(log) : dataFile.toAbsolutePath().resolveSibling("sms.log");
    post("Index/appDownload", r -> m("Android", data.get("app_version")));
    get("AppIndex/startUp", r -> m("data", data.get("start_up")));
    get("AppIndex/index", this::home);
    post("Login/checkAndSendVerCode", this::sendCode);
    post("Login/userRegister", this::register);
    post("Login/userLogin", this::login);
    post("UserCenter/userInfo", this::userInfo);
    post("UserCenter/getUserConsumptionFund", r -> m("balance", num(points(user(r))[2]))); // the available 乐子
    post("UserCenter/uploadAvatar", this::uploadAvatar);
    post("UserCenter/modifyUserInfo", this::modifyUserInfo);
    post("UserCenter/userUnifiedAlert", this::userAlert);
    get("Invite/history", this::inviteHistory);
    post("MemberCard/memberCardList", r -> each(list("member_cards"), c -> fill("card_id card_name price status", c)));
    get("Member/getExchangeCode", this::exchangeCode);
    post("Member/exchange", this::exchangeCode);
    post("GoodsOrder/getCombinePayForMemberAndGoodsPrice", this::goodsPrice);
    post("GoodsOrder/userOrderCanDeductionLeziAmount", this::leziDeduction);
    post("GoodsOrder/order", this::goodsOrder);
    post("Welfare/buy", this::buyGift);
    post("Welfare/appointmentStore", this::appointStore);
    post("Welfare/list", r -> { User u = user(r); return each(list("benefits"), b -> with(fill(BENEFIT + " type cost_price profit", b),
        "appointment", u.booked.containsKey(s(b, "id")) ? "2" : "1")); });
    post("Welfare/storeList", this::storeList);
    post("Welfare/checkGiftIsGet", this::checkGift);
    post("Integral/integralInfo", this::integralInfo);
    post("Integral/userLeZiInfo", this::leziInfo);
    post("Integral/hasReadIntegralFirstConsumeAlert", r -> { user(r).readFirstConsume = true; return null; });
    post("Integral/withdrawlApply", this::withdraw);
    post("UserOrder/getOrderList", this::orderList);
    post("HaiweiOrder/pay", this::coffeePay);
    post("HomeIcon/list", this::homeIcons);
    post("Insurance/add", this::insure);
    post("PaymentHandler/paymentSettingList", r -> m("data", list("payments")));
    post("Goods/getGoodsCityWhereGoodsNumMoreThan20", this::cityList);
    post("FeedBack/create", this::feedback);
    post("Goods/getGoodsAttr", this::goodsAttr);
    post("Information/add", this::publish);
    post("LotteryDraw/receiveLotteryDraw", this::receivePrize);
    post("Institution/payForInstitution", this::payInstitution);
    post("Member/initializationCheck", this::initCheck);
    post("Member/payForMemberInApp", this::buyCard);
  }

  private void get(String path, Handler h) { routes.put("api/Frontend/" + path, new Route("GET", h)); }

  private void post(String path, Handler h) { routes.put("api/Frontend/" + path, new Route("POST", h)); }

  // ---------------------------------------------------------------- HTTP
  private void handle(HttpExchange ex) throws IOException {
    try (ex) {
      String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
      if (path.startsWith("uploads/")) {
        Upload u = uploads.get(path.substring(8));
        if (u == null) { ex.sendResponseHeaders(404, -1); return; }
        ex.getResponseHeaders().set("Content-Type", u.type());
        ex.sendResponseHeaders(200, u.bytes().length);
        ex.getResponseBody().write(u.bytes());
        return;
      }
      String host = ex.getRequestHeaders().getFirst("Host"), base = "http://" + (host != null ? host : "127.0.0.1:" + port());
      Map<String, Object> env;
      try {
        Route route = routes.get(path);
        if (route == null) throw no(404, "接口不存在");
        if (!route.method().equals(ex.getRequestMethod())) throw no(405, "请求方式错误");
        Req req = new Req(ex, base);
        Object out;
        synchronized (this) { out = route.handler().handle(req); }
        Reply reply = out instanceof Reply rp ? rp : new Reply("成功", out);
        env = m("returnCode", 200, "returnDesc", reply.desc(), "returnData", reply.data());
      } catch (Refused e) {
        env = m("returnCode", e.code, "returnDesc", e.getMessage(), "returnData", null);
      } catch (Exception e) {
        e.printStackTrace();
        env = m("returnCode", 500, "returnDesc", "服务器繁忙，请稍后再试", "returnData", null);
      }
      System.out.println("[api] " + ex.getRequestMethod() + " /" + path + " -> " + env.get("returnCode") + " " + env.get("returnDesc"));
      byte[] body = toJson(env).replace("{base}", base).getBytes(UTF_8);
      ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
    }
  }

  /** One request: query, url-encoded form and multipart text fields in one map; multipart files apart. */
  static final class Req {
    final Map<String, String> p = new HashMap<>();
    final Map<String, List<Upload>> files = new HashMap<>();
    final String base;

    Req(HttpExchange ex, String base) throws IOException {
      this.base = base;
      form(ex.getRequestURI().getRawQuery());
      String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1); // one char per byte
      String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
      if (!type.startsWith("multipart/")) form(new String(body.getBytes(ISO_8859_1), UTF_8));
      else for (String part : body.split(Pattern.quote("--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1")))) {
        int head = part.indexOf("\r\n\r\n");
        String headers = head < 0 ? "" : part.substring(0, head), name = attr(headers, "[; ]name=\"([^\"]*)\"");
        if (name == null) continue;
        String content = part.substring(head + 4).replaceFirst("\r\n\\z", "");
        if (attr(headers, "filename=\"([^\"]*)\"") == null) p.put(name, new String(content.getBytes(ISO_8859_1), UTF_8));
        else files.computeIfAbsent(name, k -> new ArrayList<>())
            .add(new Upload(Objects.requireNonNullElse(attr(headers, "(?i)content-type:\\s*([^\\r\\n;]+)"), "application/octet-stream"),
                content.getBytes(ISO_8859_1)));
      }
    }

    private void form(String s) {
      if (s != null && !s.isEmpty())
        for (String kv : s.split("&")) {
          int i = kv.indexOf('=');
          p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private static String attr(String headers, String regex) {
      Matcher mt = Pattern.compile(regex).matcher(headers);
      return mt.find() ? mt.group(1) : null;
    }

    String p(String k) { return p.getOrDefault(k, "").trim(); }

    int i(String k, int def) { return (int) dbl(p(k), def); }
  }

  // ---------------------------------------------------------------- account
  private Object sendCode(Req r) throws IOException {
    String phone = phone(r.p("phone")), code = String.format("%06d", rnd.nextInt(1_000_000));
    codes.put(phone, new Code(code, System.currentTimeMillis() + (long) dbl(rule("code_valid_seconds"), 300) * 1000));
    LAST_CODES.put(phone, code);
    System.out.println("[sms] " + phone + " " + code);
    Files.writeString(smsLog, phone + " " + code + "\n", UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    return new Reply("验证码已发送", m("is_platform_user", usersByPhone.containsKey(phone) ? 1 : 0));
  }

  private void useCode(String phone, String code) {
    Code c = codes.get(phone);
    if (c == null) throw no(400, "请先获取验证码");
    if (System.currentTimeMillis() > c.expires()) throw no(400, "验证码已过期，请重新获取");
    if (!c.code().equals(code)) throw no(400, "验证码错误");
    codes.remove(phone);
  }

  private Object register(Req r) {
    String phone = phone(r.p("phone"));
    if (usersByPhone.containsKey(phone)) throw no(400, "该手机号已注册，请直接登录");
    if (!r.p("exchange_code").isEmpty()) throw no(404, "兑换码无效");
    User inviter = r.p("inviter").isEmpty() ? null : usersById.values().stream()
        .filter(u -> u.inviteCode.equalsIgnoreCase(r.p("inviter"))).findFirst().orElseThrow(() -> no(400, "邀请码无效"));
    useCode(phone, r.p("check_code"));
    User u = new User();
    u.id = String.valueOf(nextUserId++);
    u.phone = phone;
    with(u.profile, "phone", phone, "nickname", "用户" + phone.substring(7));
    u.inviteCode = newInviteCode();
    u.created = now(0);
    if (inviter != null) { // the inviter earns the reward points the data file sets
      u.inviter = inviter.id;
      u.reward = num(dbl(rule("invite_reward_points"), 0));
      inviter.points.add(m("amount", u.reward, "create_time", u.created, "status", "0", "title", "邀请好友注册", "type", "1"));
    }
    usersByPhone.put(phone, u);
    usersById.put(u.id, u);
    return new Reply("注册成功", m("user_id", u.id));
  }

  private Object login(Req r) {
    User u = usersByPhone.get(phone(r.p("phone")));
    if (u == null) throw no(404, "该手机号未注册，请先注册");
    if (!r.p("exchange_code").isEmpty()) throw no(404, "兑换码无效");
    useCode(u.phone, r.p("check_code"));
    return new Reply("登录成功", m("user_id", u.id, "user_tag", userTag(u), "invite_code", u.inviteCode));
  }

  private Object initCheck(Req r) {
    User u = usersById.get(r.p("user_id"));
    var domains = map(data.get("domains"));
    var out = m("image_path", "{base}/uploads/", "invite_code", u == null ? "" : u.inviteCode, "user_info", null, "member_info", null,
        "haiwei_domain", s(domains, "haiwei"), "tuan_domain", s(domains, "tuan"));
    if (u == null) return out; // guest or unknown id: no member fields, the app keeps what it has
    boolean member = member(u);
    out.put("user_info", m("member_end", u.memberEnd, "member_start", u.memberStart, "member_status", member ? 1 : 0, "member_type",
        member ? s(u.card, "card_id") : ""));
    out.put("member_info", with(fill("create_time update_time", Map.of()), "id", member ? s(u.card, "card_id") : "",
        "name", member ? s(u.card, "card_name") : "非会员", "tag_mark", member ? s(u.card, "tag_mark") : NON_MEMBER,
        "valid_days", member ? (int) dbl(s(u.card, "valid_days"), 0) : 0, "is_delete", 0, "start_time", u.memberStart, "end_time", u.memberEnd));
    return out;
  }

  private Object userInfo(Req r) {
    User u = usersById.get(r.p("user_id"));
    if (u == null) // status 2 makes the app log out
      return new Reply("用户不存在，请重新登录", with(fill(PROFILE, Map.of()), "status", 2, "member_end", "", "user_saved_amount", 0.0));
    double saved = mine(u).filter(o -> List.of(2, 5).contains(o.get("status"))).mapToDouble(o -> (double) o.get("saved")).sum();
    var out = m("status", 1);
    out.putAll(u.profile);
    return with(out, "member_end", u.memberEnd, "user_saved_amount", Math.round(saved * 100) / 100.0, "user_tag", userTag(u));
  }

  private Object modifyUserInfo(Req r) {
    User u = user(r);
    var given = fill("gender email nickname location birthday", Map.of());
    given.replaceAll((k, v) -> r.p(k));
    given.values().removeIf(""::equals); // only the fields sent non-empty change
    if (given.isEmpty()) throw no(400, "没有要修改的内容");
    if (!List.of("男", "女", "保密", "").contains(s(given, "gender"))) throw no(400, "性别只能是男、女或保密");
    if (!s(given, "email").matches("|[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw no(400, "邮箱格式不正确");
    u.profile.putAll(given);
    return new Reply("修改成功", null);
  }

  private Object uploadAvatar(Req r) {
    User u = user(r);
    List<Upload> f = r.files.getOrDefault("img_data", List.of());
    if (f.isEmpty() || f.get(0).bytes().length == 0) throw no(400, "请选择头像图片");
    u.profile.put("avatar", store(r, "avatar_" + u.id, f.get(0)));
    return new Reply("上传成功", m("avatar_url", u.profile.get("avatar")));
  }

  /** type 1: first completed order (paid, or a free prize) not yet acknowledged; type 2: a new member whose opening gift is pending. */
  private Object userAlert(Req r) {
    User u = user(r);
    int type = r.i("type", 0);
    if (type != 1 && type != 2) throw no(400, "未知的提醒类型");
    return m("info", m("is_alert", type == 1 ? !u.readFirstConsume && mine(u).anyMatch(o -> o.get("status").equals(2)) ? 1 : 0
        : member(u) && "1".equals(u.giftStatus) ? 1 : 0));
  }

  private Object inviteHistory(Req r) {
    User u = user(r);
    List<User> all = usersById.values().stream().filter(f -> f.inviter.equals(u.id)).collect(Collectors.toList());
    Collections.reverse(all);
    int page = Math.max(1, r.i("page", 1)), size = Math.max(1, r.i("page_count", 10));
    return m("invite_list", page(all, page, size).stream().map(f -> m("income", f.reward, "invite_time", f.created,
        "invite_user_nickname", f.profile.get("nickname"), "member_type", 0)).collect(Collectors.toList()), "page", page, "page_count", size,
        "total", all.size(), "total_income", num(all.stream().mapToDouble(f -> dbl(f.reward, 0)).sum()),
        "total_invite_num", String.valueOf(all.size()));
  }

  private Object exchangeCode(Req r) {
    user(r);
    if (r.p("exchange_code").isEmpty()) throw no(400, "请输入兑换码");
    throw no(404, "兑换码无效"); // this stand-in knows no exchange codes, so none can be checked or redeemed
  }

  // ---------------------------------------------------------------- home and catalogue
  private static final String GOODS = "appointment_method bonus bonus_type brand buy_time_end buy_time_start category create_time desc "
      + "discount distance distance_1 exclusive_for_new_start_time expire_time extend_goods_id goods_id goods_no id img is_appointment "
      + "is_channel_limit is_exclusive_for_new is_expire is_judge_member_status is_out_stock is_purchase_limit is_reward judge_end_time "
      + "judge_member_status_list judge_start_time locked_stock lx_price origin_price platform_limited purchase_limit_number reward "
      + "sell_price settled_amount stock supplier_id tag_url title update_time valid_status_sku_valid_status";
  private static final String BENEFIT = "content create_time id img_url market_price name update_time zhiele_price";

  private Object home(Req r) {
    String city = cityOf(r.p("city"));
    double lon = dbl(r.p("longitude"), 121.478488), lat = dbl(r.p("latitude"), 31.231666);
    List<Map<String, Object>> goods = list("goods").stream().filter(g -> s(g, "city").equals(city)).map(g -> goodsView(g, lon, lat))
        .sorted(Comparator.comparingDouble(g -> dbl(s(g, "distance_1"), 0))).collect(Collectors.toList());
    var index = each(list("index_recommend"), ir -> with(fill("create_time id is_delete title type update_time", ir),
        "goods_list", filter(goods, g -> ((List<Object>) ir.getOrDefault("goods_ids", List.of())).contains(g.get("id"))),
        "img_show_pattern", (int) dbl(s(ir, "img_show_pattern"), 1), "position", (int) dbl(s(ir, "position"), 0)));
    var cats = each(list("categories"), c -> m("goods_list", filter(goods, g -> s(g, "category").equals(s(c, "category_id"))),
        "category_id", (int) dbl(s(c, "category_id"), 0), "title", s(c, "title")));
    var coffee = each(list("coffee"), c -> with(fill("description favorable_price goods_no img_url original_cost title", c),
        "id", s(c, "goods_no"), "show_type", (int) dbl(s(c, "show_type"), 1)));
    var recommend = m("coffee", coffee, "free_goods", List.of(), "oil", List.of());
    for (String tab : List.of("foods", "no_appointment_goods", "parenting")) { // the three bottom goods tabs: a field filter each
      var match = map(map(data.get("tabs")).get(tab));
      var list = filter(goods, g -> match.entrySet().stream().allMatch(e -> s(g, e.getKey()).equals(String.valueOf(e.getValue()))));
      recommend.put(tab, m("goods_list", list, "total", list.size()));
    }
    map(recommend.get("foods")).put("list_recommend", list("food_ads"));
    return m("banner", list("banners"), "category_recommend", cats, "index_recommend", index, "location", city, "module", List.of(),
        "recommend", recommend, "slogan", list("slogans"), "user_free_goods_info", freeGoods(usersById.get(r.p("user_id"))));
  }

  /** A catalogue goods entry in the shape of HomePageInfoVO.Goods, with the distance from the caller. */
  private static Map<String, Object> goodsView(Map<String, Object> g, double lon, double lat) {
    var v = with(fill(GOODS, Map.of()), "is_copy", "0", "is_group_buy", 0, "tags", List.of(), "valid_status", 1, "status", "1",
        "is_delete", "0", "is_hidden", "0", "valid_status_name", "有效");
    v.putAll(g);
    double meters = distance(lon, lat, dbl(s(g, "longitude"), lon), dbl(s(g, "latitude"), lat));
    double sell = dbl(s(g, "sell_price"), 0), origin = dbl(s(g, "origin_price"), 0);
    return with(v, "goods_id", s(g, "id"), "name", s(g, "title"), "distance_1", String.valueOf(Math.round(meters)),
        "distance", meters < 1000 ? Math.round(meters) + "m" : String.format("%.1fkm", meters / 1000),
        "discount", origin > 0 ? String.format("%.1f折", sell / origin * 10) : "", "is_out_stock", dbl(s(g, "stock"), 1) <= 0 ? "1" : "0",
        "is_expire", expired(s(g, "expire_time")) ? "1" : "0", "is_purchase_limit", dbl(s(g, "purchase_limit_number"), 0) > 0 ? "1" : "0");
  }

  /** The draws of data.json's lottery_draws this user has won (invited at least min_invites friends) and not yet claimed. */
  private List<Map<String, Object>> prizes(User u) {
    if (u == null) return List.of();
    long invited = usersById.values().stream().filter(f -> f.inviter.equals(u.id)).count();
    return list("lottery_draws").stream().filter(d -> invited >= dbl(s(d, "min_invites"), 1) && !u.prizes.contains(s(d, "lottery_draw_config_id")))
        .collect(Collectors.toList());
  }

  private Map<String, Object> freeGoods(User u) {
    var won = prizes(u);
    return m("is_win_free_goods", won.isEmpty() ? 0 : 1, "win_free_goods_list",
        each(won, d -> m("lottery_draw_config_id", s(d, "lottery_draw_config_id"), "status", 1, "is_receive", 0)));
  }

  /** Claims a won draw: an order for its goods at no cost, so nothing is left to pay and it is complete (status 2) at once. */
  private Object receivePrize(Req r) {
    User u = user(r);
    var d = prizes(u).stream().filter(x -> s(x, "lottery_draw_config_id").equals(r.p("lottery_draw_config_id"))).findFirst()
        .orElseThrow(() -> no(404, "您没有可领取的奖品"));
    var g = goods(s(d, "goods_id"));
    u.prizes.add(s(d, "lottery_draw_config_id"));
    var o = order(u, 5, s(g, "title"), "抽奖免费领取", 0, 1, s(g, "expire_time"), dbl(s(g, "sell_price"), 0));
    o.putAll(m("status", 2, "goods_id", s(g, "id"), "num", 1));
    return m("order_id", o.get("id"));
  }

  private Object homeIcons(Req r) {
    var icons = each(list("home_icons"), i -> with(fill("create_time id img_url name sort update_time url", i), "is_delete", "0", "is_sale", "1"));
    icons.sort(Comparator.comparingDouble(i -> dbl(s(map(i), "sort"), 0)));
    int size = Math.max(1, r.i("page_size", 10)), page = Math.max(1, r.i("page", 1)), max = Math.max(1, (icons.size() + size - 1) / size);
    return m("data_list", page(icons, page, size), "page_info", m("data_count", String.valueOf(icons.size()), "page_current", page,
        "page_max", max, "page_next", Math.min(page + 1, max), "page_prev", Math.max(page - 1, 1)));
  }

  private Object cityList(Req r) {
    int min = (int) dbl(rule("city_min_goods"), 20);
    return m("list", list("cities").stream().map(c -> s(c, "name"))
        .filter(c -> list("goods").stream().filter(g -> s(g, "city").equals(c)).count() >= min).collect(Collectors.toList()));
  }

  private Object goodsAttr(Req r) {
    var g = goods(r.p("goods_id"));
    if (!r.p("attr_name").equals("full_params")) throw no(400, "不支持的商品属性");
    return m("goods_attr", m("for_app", m("custField", s(g, "cust_field"), "isSingle", s(g, "is_single").isEmpty() ? "1" : s(g, "is_single"),
        "supplier_id", s(g, "supplier_id"))));
  }

  // ---------------------------------------------------------------- prices and orders
  /** Unit prices of the goods (or its sku), the combined member card's price, and goods at member price plus that card. */
  private Object goodsPrice(Req r) {
    var g = goods(r.p("goods_id"));
    var price = price(g, r.p("sku_id"));
    int num = quantity(g, r.i("num", 0));
    double sell = dbl(s(price, "sell_price"), 0), vip = dbl(s(price, "vip_price"), sell), card = dbl(s(combineCard(), "price"), 0);
    return m("member_price", money(card), "goods_pay_price", money(vip), "sell_price", money(sell), "pay_price", money(vip * num + card));
  }

  private Object leziDeduction(Req r) {
    User u = user(r);
    quantity(goods(r.p("goods_id")), r.i("num", 0));
    double price = dbl(r.p("price"), -1);
    if (price < 0) throw no(400, "价格不正确");
    return m("deduction_amount", (float) Math.min(price, points(u)[2]));
  }

  private Object goodsOrder(Req r) {
    User u = user(r);
    var g = goods(r.p("goods_id"));
    var price = price(g, r.p("sku_id"));
    int num = quantity(g, r.i("num", 0)), pay = r.i("pay_method", 0);
    if (!List.of(1, 2, 4).contains(pay)) throw no(400, "不支持的支付方式");
    if (!r.p("phone").isEmpty() && !r.p("phone").matches("1\\d{10}")) throw no(400, "手机号格式不正确");
    double sell = dbl(s(price, "sell_price"), 0), unit = sell, card = 0;
    boolean group = r.i("group_buy", 0) == 1;
    if (group) {
      if (dbl(s(g, "is_group_buy"), 0) != 1) throw no(400, "该商品不支持拼团");
      unit = dbl(s(g, "group_price"), sell);
    } else if (r.i("is_pay_for_member", 0) == 1) { // goods at member price bought together with the member card
      unit = dbl(s(price, "vip_price"), sell);
      card = dbl(s(combineCard(), "price"), 0);
    } else if (member(u)) unit = dbl(s(price, "vip_price"), sell);
    if ("11".equals(s(g, "supplier_id"))) { // ticket goods need visitors: Base64 of a ZiWoYouVO JSON
      Object people;
      try { people = map(parse(new String(Base64.getDecoder().decode(r.p("ziwoyou_extend_params")), UTF_8))).get("peoples"); }
      catch (RuntimeException e) { people = null; }
      if (!(people instanceof List<?> l) || l.isEmpty()) throw no(400, "请填写出行人信息");
    }
    // 乐子 pay for the goods only: a member card's part is always left to the payment service
    double total = unit * num + card, fund = r.i("use_consumption_fund", 0) == 1 ? Math.min(points(u)[2], unit * num) : 0;
    String desc = num + "份" + (group ? "（拼团）" : "") + (card > 0 ? " + " + s(combineCard(), "card_name") : "");
    var o = order(u, 5, s(g, "title"), desc, total - fund, pay, s(g, "expire_time"), (sell - unit) * num);
    o.putAll(m("goods_id", s(g, "id"), "num", num, "sku_id", r.p("sku_id"), "phone", r.p("phone"), "user_name", r.p("user_name"),
        "channel", r.p("channel"), "card_id", card > 0 ? s(combineCard(), "card_id") : "", "fund_deduction", fund,
        "ziwoyou_extend_params", r.p("ziwoyou_extend_params")));
    if (fund > 0) u.points.add(m("amount", num(fund), "create_time", now(0), "status", "2", "title", "购物抵扣", "type", "2"));
    if (total - fund == 0) o.put("status", 2); // the fund covered it all: nothing is left to pay
    return m("order_info", o.get("order_info"), "order_id", o.get("id"), "direct_order_result", total - fund == 0 ? 1 : 0);
  }

  private Object coffeePay(Req r) {
    User u = user(r);
    var c = find("coffee", "goods_no", r.p("goods_no"), "商品不存在");
    int count = r.i("count", 0);
    if (count < 1 || count > dbl(rule("max_coffee_count"), 10)) throw no(400, "购买数量不正确");
    return orderInfo(order(u, 2, s(c, "title"), count + "杯", dbl(s(c, "favorable_price"), 0) * count, 1, now(30), 0));
  }

  private Object payInstitution(Req r) {
    User u = user(r);
    var inst = find("institutions", "id", r.p("institution_id"), "商户不存在");
    var store = find("stores", "id", r.p("store_id"), "门店不存在");
    if (!((List<Object>) inst.getOrDefault("store_ids", List.of())).contains(r.p("store_id"))) throw no(404, "该商户没有此门店");
    if (!r.p("pay_price").matches("\\d+(\\.\\d{1,2})?") || dbl(r.p("pay_price"), 0) <= 0) throw no(400, "请输入正确的金额");
    String period = r.p("period").isEmpty() ? "0" : r.p("period");
    if (!((List<Object>) inst.getOrDefault("periods", List.of("0"))).contains(period)) throw no(400, "不支持该分期数");
    return orderInfo(order(u, 5, s(inst, "name"), s(store, "name") + ("0".equals(period) ? "" : " 分" + period + "期"),
        dbl(r.p("pay_price"), 0), 1, "", 0));
  }

  private Object buyCard(Req r) {
    User u = user(r);
    var c = find("member_cards", "card_id", r.p("card_id"), "会员卡不存在");
    if (!"1".equals(s(c, "status"))) throw no(400, "该会员卡已下架");
    int pay = r.i("pay_type", 0);
    if (pay != 1 && pay != 2) throw no(400, "不支持的支付方式");
    return orderInfo(with(order(u, 1, s(c, "card_name"), "会员卡", dbl(s(c, "price"), 0), pay == 2 ? 1 : 2, "", 0), "card_id", s(c, "card_id")));
  }

  /** Stores an UNPAID order. pay 1 = Alipay, 2 = WeChat, 4 = UnionPay; order_info is an unsigned stand-in for that channel. */
  private Map<String, Object> order(User u, int category, String title, String desc, double amount, int pay, String expire, double saved) {
    String id = now(0).replaceAll("\\D", "") + String.format("%04d", nextSeq++ % 10000);
    String info = switch (pay) {
      case 2 -> toJson(m("noncestr", Long.toHexString(rnd.nextLong()), "partnerid", "STUB_PARTNER", "prepayid", "wx" + id, "sign", "",
          "timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
      case 4 -> id + String.format("%06d", rnd.nextInt(1_000_000));
      default -> "app_id=STUB_APP_ID&method=alipay.trade.app.pay&charset=utf-8&version=1.0&biz_content=" + URLEncoder.encode(toJson(
          m("out_trade_no", id, "total_amount", money(amount), "subject", title, "product_code", "QUICK_MSECURITY_PAY")), UTF_8);
    };
    var o = m("amount", money(amount), "category", category, "category_name", CATEGORY_NAMES[category], "description", desc,
        "order_time", now(0), "title", title, "expire_time", expire, "status", 1, "id", id, "user_id", u.id, "pay_method", pay,
        "order_info", info, "saved", saved);
    orders.add(o);
    return o;
  }

  private static Map<String, Object> orderInfo(Map<String, Object> o) {
    return m("order_info", o.get("order_info"), "order_id", o.get("id"), "order_amount", o.get("amount"), "order_type", o.get("category"));
  }

  private java.util.stream.Stream<Map<String, Object>> mine(User u) { return orders.stream().filter(o -> o.get("user_id").equals(u.id)); }

  private Object orderList(Req r) {
    var cats = Arrays.asList(r.p("category").split("\\s*,\\s*"));
    List<Object> list = mine(user(r)).filter(o -> cats.contains(s(o, "category")))
        .map(o -> with(fill("amount category category_name description order_time title expire_time status id", o),
            "expire_status", expired(s(o, "expire_time")) ? 1 : 0)).collect(Collectors.toList());
    Collections.reverse(list);
    list = page(list, Math.max(1, r.i("page", 1)), Math.max(1, r.i("page_count", 10)));
    if (list.isEmpty()) throw no(404, "没有订单"); // the app reads this text as "end of the list"
    return list;
  }

  // ---------------------------------------------------------------- payments and membership
  /** The payment service's notice that an order was paid: the order turns paid (status 2) and what it bought takes effect. */
  public synchronized void paid(String orderId) {
    var o = orders.stream().filter(x -> x.get("id").equals(orderId) && x.get("status").equals(1)).findFirst()
        .orElseThrow(() -> new IllegalArgumentException("no unpaid order " + orderId));
    o.put("status", 2);
    User u = usersById.get(s(o, "user_id"));
    if (!s(o, "card_id").isEmpty()) join(u, find("member_cards", "card_id", s(o, "card_id"), "会员卡不存在"));
    if (!s(o, "gift_id").isEmpty() && s(o, "gift_id").equals(u.gift)) u.giftStatus = "2";
  }

  /** A paid member card: a new member gets the card's opening gift; the term runs from now or from a current end. */
  private static void join(User u, Map<String, Object> c) {
    if (!member(u)) { u.memberStart = now(0); u.memberEnd = now(0); u.gift = s(c, "gift_id"); u.giftStatus = "1"; }
    int days = (int) dbl(s(c, "valid_days"), 0); // 0: for life
    u.memberEnd = days == 0 || u.memberEnd.startsWith("2099") ? "2099-12-31 23:59:59"
        : LocalDateTime.parse(u.memberEnd, TIME).plusDays(days).format(TIME);
    u.card = c;
  }

  private static boolean member(User u) { return u.card != null && !expired(u.memberEnd); }

  // ---------------------------------------------------------------- welfare (member benefits)
  private User member(Req r, String why) {
    User u = user(r);
    if (!member(u)) throw no(403, why); // gifts and bookings belong to members
    return u;
  }

  /** The ¥1 coffee gift: an unpaid order of it; once paid, the gift is taken. */
  private Object buyGift(Req r) {
    User u = member(r, "开通会员后才能购买开卡礼");
    var g = find("gifts", "id", r.p("gift_id"), "开卡礼不存在");
    if (!"2".equals(s(g, "type"))) throw no(400, "该开卡礼无需购买");
    return orderInfo(with(order(u, 4, s(g, "type_name"), "开卡礼", dbl(s(g, "price"), 0), 1, now(30), 0), "gift_id", s(g, "id")));
  }

  /** The insurance gift: a policy for the member; a pending insurance gift is then taken. */
  private Object insure(Req r) {
    User u = member(r, "开通会员后才能领取开卡礼");
    if (list("gifts").stream().anyMatch(g -> s(g, "id").equals(u.gift) && "1".equals(s(g, "type")))) u.giftStatus = "2";
    return new Reply("投保成功", m("id", u.id + "-" + u.gift, "kit_url", "", "policy_no", "P" + now(0).replaceAll("\\D", "") + u.id));
  }

  private Object storeList(Req r) {
    User u = user(r);
    String welfare = s(find("benefits", "id", r.p("welfare_id"), "福利不存在"), "id");
    return each(list("stores"), st -> s(st, "welfare_id").equals(welfare) ? with(fill("address create_time id name phone update_time welfare_id", st),
        "appointment", s(st, "id").equals(u.booked.get(welfare)) ? "2" : "1") : null);
  }

  /** A member books one store for each benefit. */
  private Object appointStore(Req r) {
    String welfare = s(find("benefits", "id", r.p("welfare_id"), "福利不存在"), "id"), store = r.p("welfare_stores_id");
    if (!s(find("stores", "id", store, "门店不存在"), "welfare_id").equals(welfare)) throw no(400, "该门店不提供此福利");
    User u = member(r, "开通会员后才能预约福利门店");
    if (u.booked.containsKey(welfare)) throw no(400, "您已预约过该福利");
    u.booked.put(welfare, store);
    return new Reply("预约成功", null);
  }

  /** GiftCheckVO: the opening gift of the member's card; without a card there is none to show. */
  private Object checkGift(Req r) {
    User u = user(r);
    var out = with(fill("gifts_status gifts_status_name id status status_name type type_name", Map.of()), "show_gifts", 0, "user_id", u.id);
    if (!member(u) || u.gift.isEmpty()) return out;
    var g = find("gifts", "id", u.gift, "开卡礼不存在");
    String name = "1".equals(u.giftStatus) ? "待领取" : "已领取";
    return with(out, "show_gifts", 1, "id", u.gift, "type", s(g, "type"), "type_name", s(g, "type_name"), "status", u.giftStatus,
        "status_name", name, "gifts_status", u.giftStatus, "gifts_status_name", name);
  }

  // ---------------------------------------------------------------- points (乐子), feedback, posts
  /** {total earned, current = earned - withdrawn, available = current - frozen (status 1)} */
  private static double[] points(User u) {
    double earned = 0, spent = 0, frozen = 0;
    for (var p : u.points) {
      double a = dbl(s(p, "amount"), 0);
      if ("2".equals(s(p, "type"))) spent += a;
      else { earned += a; if ("1".equals(s(p, "status"))) frozen += a; }
    }
    return new double[]{earned, earned - spent, earned - spent - frozen};
  }

  private Object integralInfo(Req r) {
    User u = user(r);
    double[] t = points(u);
    List<Object> all = new ArrayList<>(u.points);
    Collections.reverse(all);
    int page = Math.max(1, r.i("page", 1)), size = Math.max(1, r.i("page_count", 10));
    return m("available_num", num(t[2]), "current_num", num(t[1]), "integral_list", page(all, page, size),
        "list_total", String.valueOf(all.size()), "page", String.valueOf(page), "page_count", String.valueOf(size), "total", num(t[0]));
  }

  private Object leziInfo(Req r) {
    double[] t = points(user(r));
    return m("is_channel_user", "0", "available_total", num(t[2]), "total_achieve", (float) t[0], "can_withdraw", (float) t[2]);
  }

  /** Records a cash-out request (type 2, status 2) against the available points; the money itself is never sent. */
  private Object withdraw(Req r) {
    User u = user(r);
    double amount = dbl(r.p("integral_amount"), 0), min = dbl(rule("withdraw_min"), 15);
    if (r.p("alipay_account").isEmpty() || r.p("real_name").isEmpty()) throw no(400, "请输入完整信息");
    if (amount <= 0) throw no(400, "请输入正确的提现数量");
    if (amount < min) throw no(400, "最低提现" + num(min) + "乐子");
    if (amount > points(u)[2]) throw no(400, "可提现乐子不足");
    u.points.add(m("amount", num(amount), "create_time", now(0), "status", "2", "title", "提现到支付宝", "type", "2"));
    withdrawals.add(m("user_id", u.id, "amount", num(amount), "alipay_account", r.p("alipay_account"), "real_name", r.p("real_name")));
    return new Reply("申请提现成功", null);
  }

  private Object feedback(Req r) {
    User u = user(r);
    if (r.p("content").isEmpty()) throw no(400, "请填写反馈信息");
    feedback.add(m("user_id", u.id, "content", r.p("content"), "order_no", r.p("order_no"), "user_authoration_id", r.p("user_authoration_id"),
        "time", now(0)));
    return new Reply("感谢您的反馈", null);
  }

  private Object publish(Req r) {
    User u = user(r);
    List<Upload> photos = r.files.getOrDefault("file[]", List.of());
    if (photos.isEmpty()) throw no(400, "至少选择一张照片");
    if (r.p("content").isEmpty()) throw no(400, "请填写内容");
    String id = String.valueOf(posts.size() + 1);
    List<String> urls = new ArrayList<>();
    for (Upload p : photos) urls.add(store(r, "info_" + id, p));
    posts.add(m("id", id, "user_id", u.id, "title", r.p("title"), "content", r.p("content"), "location", r.p("location"),
        "longitude", r.p("longitude"), "latitude", r.p("latitude"), "images", urls, "create_time", now(0)));
    return new Reply("发表成功", m("id", id, "images", urls));
  }

  // ---------------------------------------------------------------- helpers
  private User user(Req r) {
    User u = usersById.get(r.p("user_id"));
    if (u == null) throw no(401, "请先登录");
    return u;
  }

  private static Map<String, Object> userTag(User u) {
    return member(u) ? m("name", s(u.card, "card_name"), "tag_mark", s(u.card, "tag_mark"), "start_time", u.memberStart, "end_time", u.memberEnd)
        : m("name", "非会员", "tag_mark", NON_MEMBER, "start_time", "", "end_time", "");
  }

  private static String phone(String phone) {
    if (!phone.matches("1\\d{10}")) throw no(400, "请输入正确的手机号");
    return phone;
  }

  private Map<String, Object> goods(String id) { return find("goods", "id", id, "商品不存在"); }

  private Map<String, Object> combineCard() { return find("member_cards", "card_id", rule("combine_card_id"), "会员卡不存在"); }

  /** The goods' own price, or that of one of its skus when sku_id names one. */
  private static Map<String, Object> price(Map<String, Object> g, String sku) {
    if (sku.isEmpty() || "0".equals(sku)) return g;
    for (var k : (List<Map<String, Object>>) g.getOrDefault("skus", List.of())) if (sku.equals(s(k, "sku_id"))) return k;
    throw no(404, "商品规格不存在");
  }

  private static int quantity(Map<String, Object> g, int num) {
    int limit = (int) dbl(s(g, "purchase_limit_number"), 0);
    if (num < 1) throw no(400, "购买数量不正确");
    if (limit > 0 && num > limit) throw no(400, "每人限购" + limit + "份");
    if (num > dbl(s(g, "stock"), Integer.MAX_VALUE)) throw no(400, "库存不足");
    return num;
  }

  /** First entry of data list `key` whose `field` equals `value`, else refused with `missing`. */
  private Map<String, Object> find(String key, String field, String value, String missing) {
    return list(key).stream().filter(x -> s(x, field).equals(value)).findFirst().orElseThrow(() -> no(404, missing));
  }

  private List<Map<String, Object>> list(String key) { return (List<Map<String, Object>>) data.getOrDefault(key, List.of()); }

  private String rule(String key) { return s(map(data.get("rules")), key); }

  private String cityOf(String city) {
    String c = city.isEmpty() ? "上海市" : city;
    return list("cities").stream().map(x -> s(x, "name")).filter(n -> n.equals(c) || n.equals(c + "市")).findFirst().orElse(c);
  }

  /** Maps each item; null results are left out. */
  private static List<Object> each(List<Map<String, Object>> items, Function<Map<String, Object>, Object> f) {
    return items.stream().map(f).filter(Objects::nonNull).collect(Collectors.toList());
  }

  private static List<Object> filter(List<Map<String, Object>> items, java.util.function.Predicate<Map<String, Object>> keep) {
    return items.stream().filter(keep).collect(Collectors.toList());
  }

  private static <T> List<T> page(List<T> all, int page, int size) {
    int from = (int) Math.min((long) (page - 1) * size, all.size());
    return new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
  }

  /** Keeps an uploaded file in memory and returns the URL this server serves it at. */
  private String store(Req r, String stem, Upload u) {
    String name = stem + "_" + Long.toHexString(rnd.nextLong() & Long.MAX_VALUE);
    uploads.put(name, u);
    return r.base + "/uploads/" + name;
  }

  private String newInviteCode() {
    String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    while (true) {
      StringBuilder sb = new StringBuilder();
      for (int k = 0; k < 6; k++) sb.append(abc.charAt(rnd.nextInt(abc.length())));
      if (usersById.values().stream().noneMatch(u -> u.inviteCode.contentEquals(sb))) return sb.toString();
    }
  }

  private static double distance(double lon1, double lat1, double lon2, double lat2) {
    double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
    double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
    return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }

  /** Beijing time, `days` from now, as yyyy-MM-dd HH:mm:ss. */
  private static String now(int days) {
    return LocalDateTime.now(ZoneId.of("Asia/Shanghai")).plusDays(days).format(TIME);
  }

  private static boolean expired(String time) { return !time.isEmpty() && time.compareTo(now(0)) < 0; }
  private static String money(double v) { return String.format("%.2f", v); }
  private static String num(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : money(v).replaceAll("0+$", ""); }
  private static double dbl(String s, double def) { try { return Double.parseDouble(s.trim()); } catch (RuntimeException e) { return def; } }
  private static Refused no(int code, String desc) { return new Refused(code, desc); }
  private static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : Map.of(); }

  private static String s(Map<String, Object> m, String k) {
    Object v = m.get(k);
    return v == null ? "" : v instanceof Double d && d == Math.rint(d) ? String.valueOf(d.longValue()) : v.toString();
  }

  static Map<String, Object> m(Object... kv) { return with(new LinkedHashMap<>(), kv); }

  /** Puts the key/value pairs into the map and returns it. */
  private static Map<String, Object> with(Map<String, Object> map, Object... kv) {
    for (int k = 0; k < kv.length; k += 2) map.put((String) kv[k], kv[k + 1]);
    return map;
  }

  /** A map with every space-separated key, taking values from src and "" where src has none. */
  private static Map<String, Object> fill(String keys, Map<String, Object> src) {
    Map<String, Object> out = new LinkedHashMap<>();
    for (String k : keys.split(" ")) out.put(k, src.getOrDefault(k, ""));
    return out;
  }

  // ---------------------------------------------------------------- tiny JSON
  static Object parse(String text) {
    int[] at = {0};
    Object v = value(text, at);
    if (skip(text, at) < text.length()) throw new IllegalArgumentException("JSON: trailing text at " + at[0]);
    return v;
  }

  private static int skip(String t, int[] at) {
    while (at[0] < t.length() && Character.isWhitespace(t.charAt(at[0]))) at[0]++;
    return at[0];
  }

  private static void expect(String t, int[] at, char ch) {
    if (t.charAt(skip(t, at)) != ch) throw new IllegalArgumentException("JSON: '" + ch + "' expected at " + at[0]);
    at[0]++;
  }

  private static Object value(String t, int[] at) {
    char c = t.charAt(skip(t, at));
    if (c == '{' || c == '[') {
      Map<String, Object> obj = new LinkedHashMap<>();
      List<Object> arr = new ArrayList<>();
      at[0]++;
      if (t.charAt(skip(t, at)) != (c == '{' ? '}' : ']')) {
        do {
          if (c == '[') { arr.add(value(t, at)); continue; }
          String key = (String) value(t, at);
          expect(t, at, ':');
          obj.put(key, value(t, at));
        } while (t.charAt(skip(t, at)) == ',' && at[0]++ >= 0);
      }
      expect(t, at, c == '{' ? '}' : ']');
      return c == '{' ? obj : arr;
    }
    if (c == '"') {
      StringBuilder sb = new StringBuilder();
      for (at[0]++; t.charAt(at[0]) != '"'; at[0]++) {
        char ch = t.charAt(at[0]);
        if (ch == '\\') {
          ch = t.charAt(++at[0]);
          if (ch == 'u') { sb.append((char) Integer.parseInt(t.substring(at[0] + 1, at[0] + 5), 16)); at[0] += 4; continue; }
          ch = switch (ch) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> ch; };
        }
        sb.append(ch);
      }
      at[0]++;
      return sb.toString();
    }
    for (String word : new String[]{"true", "false", "null"})
      if (t.startsWith(word, at[0])) { at[0] += word.length(); return word.equals("null") ? null : Boolean.valueOf(word); }
    int start = at[0];
    while (at[0] < t.length() && "+-0123456789.eE".indexOf(t.charAt(at[0])) >= 0) at[0]++;
    String n = t.substring(start, at[0]);
    if (n.isEmpty()) throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + start);
    return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
  }

  static String toJson(Object o) {
    StringBuilder sb = new StringBuilder();
    write(sb, o);
    return sb.toString();
  }

  private static void write(StringBuilder sb, Object o) {
    if (o == null || o instanceof Boolean || o instanceof Integer || o instanceof Long || o instanceof Float) sb.append(o);
    else if (o instanceof Double d) sb.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf(d.longValue()) : d.toString());
    else if (o instanceof Map<?, ?> map) {
      sb.append('{');
      map.forEach((k, v) -> { if (sb.charAt(sb.length() - 1) != '{') sb.append(','); write(sb, String.valueOf(k)); sb.append(':'); write(sb, v); });
      sb.append('}');
    } else if (o instanceof Collection<?> list) {
      sb.append('[');
      list.forEach(x -> { if (sb.charAt(sb.length() - 1) != '[') sb.append(','); write(sb, x); });
      sb.append(']');
    } else {
      sb.append('"');
      for (char ch : o.toString().toCharArray())
        if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
        else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
        else sb.append(ch);
      sb.append('"');
    }
  }
}
