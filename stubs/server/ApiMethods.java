/*
 * Replacement of the app's API server: the work of each API method the app sends, on ServerState.
 * One register(...) line per method: add new ones the same way.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.UUID;

import server.ApiServer.ApiError;
import server.ApiServer.Call;
import server.ServerState.User;

class ApiMethods {

    static void register(ApiServer s) {
        s.method("sms.sendSmsCode", false, ApiMethods::sendSmsCode);
        s.method("user.resetPasswordSmsCode", false, ApiMethods::sendSmsCode);
        s.method("sms.verifySmsCode", false, ApiMethods::verifySmsCode);
        s.method("email.sendEmailCode", false, ApiMethods::sendEmailCode);
        s.method("email.verifyEmailCode", false, ApiMethods::verifyEmailCode);
        s.method("user.register", false, ApiMethods::register);
        s.method("user.login", false, ApiMethods::login);
        s.method("user.logout", false, c -> {
            c.server.state.sessions.remove(c.sessionId);
            return null;
        });
        s.method("user.resetPassword", false, ApiMethods::resetPassword);
        s.method("user.centerInformation", true, ApiMethods::centerInformation);
        s.method("user.centerResetPassword", true, ApiMethods::centerResetPassword);
        s.method("home.page", false, c -> readData(c.server, "home.json"));
        s.method("more.noticeList", false, ApiMethods::noticeList);
        s.method("more.articleDetail", false, ApiMethods::articleDetail);
        s.method("general.checkAPPVersion", false, ApiMethods::checkAppVersion);
        s.method("general.checkH5Version", false, ApiMethods::checkH5Version);
        s.method("upload.image", true, ApiMethods::uploadImage);
        s.method("account.enterpriseAuthentication", true, ApiMethods::enterpriseAuthentication);
        s.method("account.bankAuthentication", true, ApiMethods::bankAuthentication);
        s.method("sellTicket.tradingStatus", true, c -> {
            JsonObject data = new JsonObject();
            data.addProperty("isReal", c.user.isReal);
            return data;
        });
        s.method("tools.adjustDay", false, ApiMethods::adjustDay);
    }

    // ---- users ----

    static String phone(Call c) throws ApiError {
        String phone = c.get("phone");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError("PHONE_ERROR", "手机号码不正确");
        }
        return phone;
    }

    static String required(Call c, String name, String what) throws ApiError {
        String value = c.get(name);
        if (value.isEmpty()) {
            throw new ApiError("PARAM_ERROR", what + "不能为空");
        }
        return value;
    }

    /** sms.sendSmsCode and user.resetPasswordSmsCode: a new code for the phone and scene. */
    static JsonElement sendSmsCode(Call c) throws ApiError {
        return sendCode(c, phone(c), required(c, "smsScene", "短信场景"), "REGISTER", "该手机号已注册");
    }

    /** A new code for the target and scene: the register scene only for a new target, the others only for a user. */
    private static JsonElement sendCode(Call c, String target, String scene, String registerScene, String registered)
            throws ApiError {
        User user = c.server.state.findUser(target);
        if (registerScene.equals(scene) && user != null) {
            throw new ApiError("USER_EXISTS", registered);
        }
        if (!registerScene.equals(scene) && user == null) {
            throw new ApiError("USER_NOT_EXISTS", "用户不存在");
        }
        c.server.state.sendCode(target, scene);
        return null;
    }

    /** sms.verifySmsCode: checks the code of the phone and scene (VERIFY_ADMIN_PHONE when none is sent). */
    static JsonElement verifySmsCode(Call c) throws ApiError {
        String phone = phone(c);
        String code = required(c, "smsCode", "验证码");
        String scene = c.get("smsScene").isEmpty() ? "VERIFY_ADMIN_PHONE" : c.get("smsScene");
        if (!c.server.state.checkCode(phone, scene, code)) {
            throw new ApiError("SMS_CODE_ERROR", "验证码错误或已过期");
        }
        return null;
    }

    static String email(Call c) throws ApiError {
        String email = required(c, "email", "邮箱");
        if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
            throw new ApiError("EMAIL_ERROR", "邮箱不正确");
        }
        return email;
    }

    /** email.sendEmailCode: a new code for the address and scene (EMAIL_REGISTER or EMAIL_PASSWORD_RETRIEVAL). */
    static JsonElement sendEmailCode(Call c) throws ApiError {
        return sendCode(c, email(c), required(c, "emailScene", "邮件场景"), "EMAIL_REGISTER", "该邮箱已注册");
    }

    static JsonElement verifyEmailCode(Call c) throws ApiError {
        String email = email(c);
        String code = required(c, "emailCode", "验证码");
        if (!c.server.state.checkCode(email, required(c, "emailScene", "邮件场景"), code)) {
            throw new ApiError("EMAIL_CODE_ERROR", "验证码错误或已过期");
        }
        return null;
    }

    static JsonElement register(Call c) throws ApiError {
        String phone = phone(c);
        String password = required(c, "password", "密码");
        String code = required(c, "smsCode", "验证码");
        ServerState state = c.server.state;
        if (state.findUser(phone) != null) {
            throw new ApiError("USER_EXISTS", "该手机号已注册");
        }
        if (!state.checkCode(phone, "REGISTER", code)) {
            throw new ApiError("SMS_CODE_ERROR", "验证码错误或已过期");
        }
        state.useCode(phone, "REGISTER");
        User user = state.addUser(phone, password);
        JsonObject data = session(state, user);
        // The new user's welcome ticket (a data file), shown by the registration red-bag page.
        readData(c.server, "welcome_ticket.json").entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
        return data;
    }

    static JsonElement login(Call c) throws ApiError {
        String phone = required(c, "phone", "手机号码");
        User user = c.server.state.findUser(phone);
        if (user == null) {
            throw new ApiError("USER_NOT_EXISTS", "用户不存在");
        }
        if (!user.password.equals(c.get("password"))) {
            throw new ApiError("PASSWORD_ERROR", "密码错误");
        }
        return session(c.server.state, user);
    }

    private static JsonObject session(ServerState state, User user) {
        JsonObject data = new JsonObject();
        data.addProperty("sessionId", state.openSession(user));
        data.addProperty("headImage", user.headImage);
        data.addProperty("isReal", user.isReal);
        data.addProperty("enterpriseType", user.enterpriseType);
        return data;
    }

    /**
     * user.resetPassword: the new password of the user of phone (or email), once the code of the
     * scene seneType was checked before.
     */
    static JsonElement resetPassword(Call c) throws ApiError {
        String target = c.get("phone").isEmpty() ? c.get("email") : c.get("phone");
        User user = c.server.state.findUser(target);
        if (user == null) {
            throw new ApiError("USER_NOT_EXISTS", "用户不存在");
        }
        String scene = c.get("seneType");
        ServerState state = c.server.state;
        if (!state.verified(target, scene)) {
            throw new ApiError("SMS_CODE_ERROR", "验证码错误或已过期");
        }
        String password = required(c, "password", "密码");
        state.useCode(target, scene);
        user.password = password;
        // Sessions opened with the old password end.
        state.sessions.values().removeIf(user.phone::equals);
        return null;
    }

    static JsonElement centerResetPassword(Call c) throws ApiError {
        if (!c.user.password.equals(c.get("oldPassword"))) {
            throw new ApiError("PASSWORD_ERROR", "原密码错误");
        }
        c.user.password = required(c, "newPassword", "新密码");
        return null;
    }

    /** user.centerInformation: the profile; ID and account numbers masked unless clearCipher is "1". */
    static JsonElement centerInformation(Call c) {
        User u = c.user;
        boolean clear = "1".equals(c.get("clearCipher"));
        JsonObject data = new JsonObject();
        data.addProperty("isReal", u.isReal);
        for (String name : new String[]{"userName", "userAddress", "enterpriseName", "businessLicense", "legalPersonName"}) {
            data.addProperty(name, u.enterprise.getOrDefault(name, ""));
        }
        String idCard = u.enterprise.getOrDefault("legalPersonIDCard", "");
        data.addProperty("legalPersonIDCard", clear ? idCard : mask(idCard));
        data.addProperty("businessLicense_img", u.enterprise.getOrDefault("businessLicenseURL", ""));
        data.addProperty("userIDCardPotosProts", u.enterprise.getOrDefault("userIDCardPotosProtsURL", ""));
        data.addProperty("userIDCardPotosCons", u.enterprise.getOrDefault("userIDCardPotosConsURL", ""));
        String account = u.bank.getOrDefault("bankAccout", "");
        data.addProperty("bankAccout", clear ? account : mask(account));
        data.addProperty("openingBank", u.bank.getOrDefault("openingBank", ""));
        data.addProperty("openingBankNumber", u.bank.getOrDefault("openingBankNumber", ""));
        return data;
    }

    private static String mask(String value) {
        if (value.length() < 8) {
            return value;
        }
        return value.substring(0, 3) + "*".repeat(value.length() - 7) + value.substring(value.length() - 4);
    }

    // ---- enterprise authentication ----

    private static final String[] ENTERPRISE_FIELDS = {"userName", "userAddress", "enterpriseName", "businessLicense",
            "legalPersonName", "legalPersonIDCard", "businessLicenseURL", "userIDCardPotosProtsURL", "userIDCardPotosConsURL"};

    static JsonElement enterpriseAuthentication(Call c) throws ApiError {
        if (c.user.isReal == 1 || c.user.isReal == 2) {
            throw new ApiError("AUTH_STATE_ERROR", c.user.isReal == 1 ? "认证审核中" : "已认证");
        }
        for (String name : ENTERPRISE_FIELDS) {
            required(c, name, name);
        }
        length(c.get("enterpriseName"), 6, 255, "企业名称格式不正确");
        length(c.get("businessLicense"), 12, 20, "营业执照号格式不正确");
        if (!c.get("legalPersonIDCard").matches("\\d{17}[\\dXx]|\\d{15}")) {
            throw new ApiError("PARAM_ERROR", "身份证号格式不正确");
        }
        for (String name : new String[]{"businessLicenseURL", "userIDCardPotosProtsURL", "userIDCardPotosConsURL"}) {
            String url = c.get(name);
            if (!c.server.state.uploads.containsKey(url.substring(url.lastIndexOf('/') + 1))) {
                throw new ApiError("IMAGE_ERROR", "请先上传照片");
            }
        }
        c.user.enterprise.clear();
        for (String name : ENTERPRISE_FIELDS) {
            c.user.enterprise.put(name, c.get(name));
        }
        c.user.bank.clear();
        return null;
    }

    /** The account must be in the name of the enterprise of step 1; then the authentication goes to review. */
    static JsonElement bankAuthentication(Call c) throws ApiError {
        if (c.user.enterprise.isEmpty() || c.user.isReal == 1 || c.user.isReal == 2) {
            throw new ApiError("AUTH_STATE_ERROR", "请先完成企业信息认证");
        }
        String name = required(c, "accoutName", "账户名称");
        if (!name.equals(c.user.enterprise.get("enterpriseName"))) {
            throw new ApiError("PARAM_ERROR", "账户名称须与企业名称一致");
        }
        if (!c.get("bankAccout").matches("\\d{12,20}")) {
            throw new ApiError("PARAM_ERROR", "银行账号格式不正确");
        }
        length(required(c, "openingBank", "开户行全称"), 6, 255, "开户行全称格式不正确");
        if (!c.get("openingBankNumber").matches("\\d{12}")) {
            throw new ApiError("PARAM_ERROR", "开户行行号格式不正确");
        }
        for (String field : new String[]{"accoutName", "bankAccout", "openingBank", "bankBranch", "openingBankNumber"}) {
            c.user.bank.put(field, c.get(field));
        }
        c.user.isReal = 1;
        c.user.enterpriseType = "1";
        return null;
    }

    private static void length(String value, int min, int max, String message) throws ApiError {
        if (value.length() < min || value.length() > max) {
            throw new ApiError("PARAM_ERROR", message);
        }
    }

    /** upload.image: the Base64 photo (PNG or JPEG) stored and served back at the URL returned. */
    static JsonElement uploadImage(Call c) throws ApiError {
        String photo = required(c, "photo", "图片");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(photo.substring(photo.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        boolean png = bytes.length > 8 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        boolean jpeg = bytes.length > 3 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8;
        if (!png && !jpeg) {
            throw new ApiError("IMAGE_ERROR", "图片格式不正确");
        }
        String name = UUID.randomUUID().toString().replace("-", "") + (png ? ".png" : ".jpg");
        c.server.state.uploads.put(name, bytes);
        JsonObject data = new JsonObject();
        data.addProperty("url", c.server.baseUrl() + "/files/" + name);
        return data;
    }

    // ---- home, more, tools ----

    static JsonObject readData(ApiServer server, String file) throws ApiError {
        try {
            String text = new String(Files.readAllBytes(new File(server.dataDir, file).toPath()), StandardCharsets.UTF_8);
            return new Gson().fromJson(text, JsonObject.class);
        } catch (IOException e) {
            throw new ApiError("DATA_ERROR", "数据暂不可用");
        }
    }

    static JsonElement noticeList(Call c) throws ApiError {
        JsonArray all = readData(c.server, "articles.json").getAsJsonArray("list");
        int pageNum = Math.max(1, number(c.get("pageNum"), 1));
        int pageSize = Math.max(1, number(c.get("pageSize"), 20));
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(all.size(), pageNum * pageSize); i++) {
            JsonObject article = all.get(i).getAsJsonObject().deepCopy();
            article.remove("articleDetail");
            list.add(article);
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalNum", all.size());
        data.addProperty("totalPage", Math.max(1, (all.size() + pageSize - 1) / pageSize));
        data.addProperty("pageNum", pageNum);
        data.add("list", list);
        return data;
    }

    static JsonElement articleDetail(Call c) throws ApiError {
        String id = required(c, "articleId", "文章编号");
        for (JsonElement article : readData(c.server, "articles.json").getAsJsonArray("list")) {
            if (id.equals(article.getAsJsonObject().get("articleId").getAsString())) {
                return article;
            }
        }
        throw new ApiError("ARTICLE_NOT_EXISTS", "公告不存在");
    }

    private static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Negative, zero or positive as dotted version a is older, the same or newer than b. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? number(x[i], 0) : 0) - (i < y.length ? number(y[i], 0) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** updateType 0: up to date, 1: a newer version, 2: forced, the app being older than minAppVersion. */
    static JsonElement checkAppVersion(Call c) throws ApiError {
        String version = required(c, "appVersion", "版本号");
        ApiServer s = c.server;
        int type = compareVersions(version, s.minAppVersion) < 0 ? 2 : compareVersions(version, s.appVersion) < 0 ? 1 : 0;
        JsonObject data = new JsonObject();
        data.addProperty("updateType", type);
        data.addProperty("remoteVersion", s.appVersion);
        data.addProperty("newDescription", s.appDescription);
        try {
            data.addProperty("appSize", s.apk().length);
        } catch (IOException e) {
            throw new ApiError("DATA_ERROR", "安装包暂不可用");
        }
        data.addProperty("appUrl", s.baseUrl() + "/files/" + s.apkName());
        return data;
    }

    /** The newest H5 package, its MD5 (lower-case hex) and its URL; the app compares the versions. */
    static JsonElement checkH5Version(Call c) throws ApiError {
        ApiServer s = c.server;
        JsonObject data = new JsonObject();
        data.addProperty("version", s.h5Version);
        data.addProperty("isFullPackage", "1");
        try {
            data.addProperty("md5", ApiServer.hex(MessageDigest.getInstance("MD5").digest(s.h5Package())));
        } catch (Exception e) {
            throw new ApiError("DATA_ERROR", "H5包暂不可用");
        }
        data.addProperty("online", s.h5Online);
        data.addProperty("onlineFile", "index.html");
        data.addProperty("url", s.baseUrl() + "/files/" + s.h5PackageName());
        return data;
    }

    /**
     * tools.adjustDay: a due date on a Saturday moves 2 days, on a Sunday 1, and a paper bill
     * (projectTag "1") takes 3 days more; value days run from discountingDate to dueDate plus those.
     */
    static JsonElement adjustDay(Call c) throws ApiError {
        LocalDate from = date(c.get("discountingDate"));
        LocalDate due = date(c.get("dueDate"));
        if (due.isBefore(from)) {
            throw new ApiError("DATE_ERROR", "到期日不能早于贴现日");
        }
        int adjust = due.getDayOfWeek() == DayOfWeek.SATURDAY ? 2 : due.getDayOfWeek() == DayOfWeek.SUNDAY ? 1 : 0;
        if ("1".equals(c.get("projectTag"))) {
            adjust += 3;
        }
        JsonObject data = new JsonObject();
        data.addProperty("adjustDays", String.valueOf(adjust));
        data.addProperty("valueDays", String.valueOf(ChronoUnit.DAYS.between(from, due) + adjust));
        return data;
    }

    private static LocalDate date(String text) throws ApiError {
        try {
            return LocalDate.parse(text, DateTimeFormatter.ofPattern("y-M-d"));
        } catch (RuntimeException e) {
            throw new ApiError("DATE_ERROR", "日期格式不正确");
        }
    }
}
