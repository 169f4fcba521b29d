/*
 * Part of the stand-in for the app's API server (see ApiServer): accounts with passwords, SMS
 * codes (no SMS gateway: each code is printed on the console and kept for checking), tokens,
 * the profile, upload tokens, feedback, device reports and click events.
 */
package apiserver;

import static apiserver.ApiServer.obj;

import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Req;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Accounts {

    private static final long SMS_LIFE = 5 * 60 * 1000L;
    private static final int CREDITS_A_GRADE = 50;

    /** One account. */
    static final class User {
        int id;
        String mobileNo;
        String salt;
        String passwordHash;
        String token = "";
        String nickname = "";
        String icon = "";
        int credits;
        int status = 1;
        JSONObject identity = new JSONObject();
        long createTime = System.currentTimeMillis();
    }

    private final ApiServer server;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    /** phone -> {code, purpose, expiry} */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    final List<JSONObject> feedback = new ArrayList<>();
    final Map<String, JSONObject> machines = new LinkedHashMap<>();
    final List<JSONObject> events = new ArrayList<>();

    Accounts(ApiServer server) {
        this.server = server;
    }

    void register(Map<String, Function<Req, JSONObject>> routes) {
        routes.put("user/sendSMSForRegister", req -> sendSms(req, "register"));
        routes.put("user/sendSMSForChangePasswd", req -> sendSms(req, "changePasswd"));
        routes.put("user/register", this::registerUser);
        routes.put("user/login0", this::login);
        routes.put("user/changePasswd", this::changePassword);
        routes.put("user/getInfo", req -> json(req.user()));
        routes.put("user/completeInfo", this::completeInfo);
        routes.put("user/speedUpAudit", this::speedUpAudit);
        routes.put("user/getUploadIconToken", req -> server.uploadToken(req, "icon", req.user().id));
        routes.put("user/getCommunityUploadToken", req -> server.uploadToken(req, "community", req.user().id));
        routes.put("user/advise", this::advise);
        routes.put("user/addMachine", this::addMachine);
        routes.put("user/addEvent", this::addEvent);
    }

    User byToken(String token) {
        return token.isEmpty() ? null : byToken.get(token);
    }

    User byId(String id) {
        try {
            return users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    String smsCode(String phone) {
        String[] kept = smsCodes.get(phone);
        return kept == null ? null : kept[0];
    }

    /** The user as login, register and getInfo give it (UserManager.updateUser reads it). */
    JSONObject json(User user) {
        int grade = grade(user);
        return obj("id", user.id, "mobileNo", user.mobileNo, "account", user.mobileNo, "token", user.token,
                "nickname", user.nickname, "icon", user.icon, "signin", 0, "status", user.status,
                "credits", user.credits, "grade", grade, "gradeObj", gradeObj(user),
                "news", server.community.unreadNotices(user), "name", user.identity.optString("name"),
                "identityNo", user.identity.optString("idNo"), "createTime", ApiServer.time(user.createTime));
    }

    /** The author of a post or reply, as the community shows it. */
    JSONObject author(User user) {
        return obj("id", user.id, "nickname", user.nickname.isEmpty() ? masked(user.mobileNo) : user.nickname,
                "icon", user.icon, "grade", grade(user), "gradeObj", gradeObj(user));
    }

    private static int grade(User user) {
        return Math.min(10, 1 + user.credits / CREDITS_A_GRADE);
    }

    private static JSONObject gradeObj(User user) {
        int grade = grade(user);
        return obj("id", grade, "grade", grade, "name", "Lv" + grade, "credits", user.credits,
                "nextGradeCredits", grade * CREDITS_A_GRADE, "icon", "");
    }

    static String masked(String phone) {
        return phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    void addCredits(User user, int credits) {
        user.credits += credits;
    }

    // ---------------------------------------------------------------- account

    private static String checkPhone(Req req) {
        String phone = req.field("phone").trim();
        if (!phone.matches("1\\d{10}")) {
            throw ApiError.fail("请输入正确的手机号码");
        }
        return phone;
    }

    private JSONObject sendSms(Req req, String purpose) {
        String phone = checkPhone(req);
        server.checkCaptcha(req.field("captchaToken"), req.field("captchaCode"));
        if (purpose.equals("register") && byPhone.containsKey(phone)) {
            throw ApiError.fail("该手机号已注册,请直接登录");
        }
        if (purpose.equals("changePasswd") && !byPhone.containsKey(phone)) {
            throw ApiError.fail("该手机号尚未注册");
        }
        String code = String.format("%06d", ApiServer.RANDOM.nextInt(1000000));
        smsCodes.put(phone, new String[]{code, purpose, String.valueOf(System.currentTimeMillis() + SMS_LIFE)});
        System.out.println("[SMS] to " + phone + " (" + purpose + "): " + code);
        return obj("msg", "短信发送成功");
    }

    private void checkSms(String phone, String purpose, String code) {
        String[] kept = smsCodes.get(phone);
        if (kept == null || !kept[1].equals(purpose) || !kept[0].equals(code.trim())) {
            throw ApiError.fail("短信验证码错误");
        }
        if (Long.parseLong(kept[2]) < System.currentTimeMillis()) {
            throw ApiError.fail("短信验证码已过期,请重新获取");
        }
        smsCodes.remove(phone);
    }

    private static void checkPassword(String password) {
        if (password.length() < 6 || password.length() > 20) {
            throw ApiError.fail("密码长度须为6-20位");
        }
    }

    private JSONObject registerUser(Req req) {
        String phone = checkPhone(req);
        if (byPhone.containsKey(phone)) {
            throw ApiError.fail("该手机号已注册,请直接登录");
        }
        checkPassword(req.field("password"));
        checkSms(phone, "register", req.field("smsCode"));
        User user = new User();
        user.id = users.size() + 1;
        user.mobileNo = phone;
        setPassword(user, req.field("password"));
        users.put(user.id, user);
        byPhone.put(phone, user);
        newToken(user);
        return ApiServer.put(json(user), "msg", "注册成功");
    }

    private JSONObject login(Req req) {
        User user = byPhone.get(req.field("phone").trim());
        if (user == null || !hash(user.salt, req.field("password")).equals(user.passwordHash)) {
            throw ApiError.fail("手机号或密码错误");
        }
        newToken(user);
        return ApiServer.put(json(user), "msg", "登录成功");
    }

    private JSONObject changePassword(Req req) {
        String phone = checkPhone(req);
        User user = byPhone.get(phone);
        if (user == null) {
            throw ApiError.fail("该手机号尚未注册");
        }
        checkPassword(req.field("password"));
        checkSms(phone, "changePasswd", req.field("smsCode"));
        setPassword(user, req.field("password"));
        byToken.remove(user.token);
        user.token = "";
        return obj("msg", "密码修改成功,请重新登录");
    }

    private static void setPassword(User user, String password) {
        byte[] salt = new byte[8];
        ApiServer.RANDOM.nextBytes(salt);
        user.salt = ApiServer.hex(salt);
        user.passwordHash = hash(user.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            return ApiServer.hex(MessageDigest.getInstance("SHA-256")
                    .digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A login replaces the user's earlier token. */
    private void newToken(User user) {
        byToken.remove(user.token);
        byte[] bytes = new byte[16];
        ApiServer.RANDOM.nextBytes(bytes);
        user.token = ApiServer.hex(bytes);
        byToken.put(user.token, user);
    }

    // ---------------------------------------------------------------- profile

    /** An empty field leaves that value as it is; the nickname can be set once. */
    private JSONObject completeInfo(Req req) {
        User user = req.user();
        String nickname = req.field("nickname").trim();
        if (!nickname.isEmpty()) {
            if (!user.nickname.isEmpty() && !user.nickname.equals(nickname)) {
                throw ApiError.fail("用户名只允许修改一次");
            }
            if (nickname.length() > 8 || nickname.contains("官方") || !nickname.matches("[\\p{L}\\p{N}_]+")) {
                throw ApiError.fail("昵称须为1-8个字,不能含有特殊字符");
            }
            user.nickname = nickname;
        }
        String icon = req.field("icon").trim();
        if (!icon.isEmpty()) {
            user.icon = req.url(icon.contains("/") ? icon : "files/" + icon);
        }
        return ApiServer.put(json(user), "msg", "提交成功");
    }

    private JSONObject speedUpAudit(Req req) {
        User user = req.user();
        if (req.field("name").trim().isEmpty() || req.field("address").trim().isEmpty()) {
            throw ApiError.fail("请填写姓名和住址");
        }
        if (!req.field("idNo").trim().matches("\\d{17}[\\dXx]")) {
            throw ApiError.fail("身份证号码格式不正确");
        }
        if (!req.field("sex").equals("0") && !req.field("sex").equals("1")) {
            throw ApiError.fail("性别不正确");
        }
        user.identity = obj("name", req.field("name").trim(), "idNo", req.field("idNo").trim().toUpperCase(),
                "sex", req.field("sex"), "address", req.field("address").trim(), "flag", req.field("flag"),
                "time", ApiServer.time(System.currentTimeMillis()));
        return obj("msg", "提交成功,我们将加快为您审核");
    }

    private JSONObject advise(Req req) {
        String content = req.field("content").trim();
        if (content.isEmpty() || content.length() > 500) {
            throw ApiError.fail("反馈内容须为1-500个字");
        }
        feedback.add(obj("content", content, "phone", req.field("phone"), "time", ApiServer.time(System.currentTimeMillis())));
        return obj("msg", "感谢您的反馈,我们会尽快处理");
    }

    /** A device's report, kept by its id (the first report of a device on its first start). */
    private JSONObject addMachine(Req req) {
        JSONObject device = new JSONObject();
        for (Map.Entry<String, String> field : req.fields.entrySet()) {
            ApiServer.put(device, field.getKey(), field.getValue());
        }
        String id = req.field("deviceId").isEmpty() ? req.field("androidId") : req.field("deviceId");
        machines.put(id.isEmpty() ? "device" + (machines.size() + 1) : id, device);
        return obj("msg", "ok", "count", machines.size());
    }

    private JSONObject addEvent(Req req) {
        if (req.field("action").isEmpty()) {
            throw ApiError.fail("缺少事件名称");
        }
        events.add(obj("category", req.field("category"), "action", req.field("action"), "label", req.field("label"),
                "eventName", req.field("eventName"), "key", req.field("key"), "time", ApiServer.time(System.currentTimeMillis())));
        return obj("msg", "ok", "count", events.size());
    }
}
