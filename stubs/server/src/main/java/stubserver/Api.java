// Stand-in for the app's REST server: its state (loaded from seed.json) and every path of
// IRemoteDBProtocols and ITestingService, answered in the JSON shapes of the app's entities.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Serves the app's routes from in-memory state that the constructor builds from a seed object: it
 * indexes courses, phases, lessons and items by id and maps each child to its owner by identity,
 * so access checks and progress views can walk from item to lesson, phase and course. handle
 * checks the route's HTTP method and resolves the bearer token to an Account. Non-public routes
 * without an account are refused inside an HTTP 200 carrying code 401. It then parses a JSON or
 * url-encoded body and route dispatches. Replies use the status/data envelope of ok and fail.
 * Progress lives on each Account, and handle and the test hooks are synchronized.
 */
final class Api {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int PAGE = 10;
    private static final String EXPIRED = "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại.";
    private static final Map<String, String> METHODS = new HashMap<>();
    private static final Set<String> PUBLIC = Set.of("register", "login", "login-facebook", "login-google",
            "password/reset", "password/check-password", "tutorial-page", "policies", "version", "errors/send",
            "youtube/streams");

    static {
        for (String route : new String[]{"online", "notifications", "comments", "online/my-courses", "courses/vip",
            "online/courses-level", "online/courses", "online/exercise-detail", "online/course-detail", "examinations",
            "examinations/detail", "examinations/detail-history", "examinations/ranks", "online/library-free",
            "examinations/list-of-questions", "member/information", "version", "tutorial-page", "policies",
            "flascard/detail", "youtube/streams"}) {
            METHODS.put(route, "GET");
        }
        for (String route : new String[]{"online/marked-view", "comments/save", "password/check-password", "password/reset",
            "register", "login", "login-facebook", "login-google", "examinations/save-detail", "member/change-avatar",
            "errors/send", "auth/logout", "notifications/active", "push-token"}) {
            METHODS.put(route, "POST");
        }
        METHODS.put("member/change-information", "PUT");
    }

    /** One account and everything the stand-in keeps for it. */
    static final class Account {
        int id;
        int admin;
        String email;
        String password;
        String name;
        String phone;
        String avatar;
        String pushToken;
        final Set<Integer> done = new HashSet<>();
        final Set<Integer> topicsDone = new HashSet<>();
        final Set<Integer> seen = new HashSet<>();
        final Set<Integer> notificationsDone = new HashSet<>();
        final Map<Integer, String> vip = new LinkedHashMap<>();
        final List<JsonObject> recent = new ArrayList<>();
        final List<JsonObject> history = new ArrayList<>();
    }

    private final JsonObject seed;
    private final String media;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<Integer, JsonObject> categories = new HashMap<>();
    private final Map<Integer, JsonObject> courses = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> phases = new HashMap<>();
    private final Map<Integer, JsonObject> lessons = new HashMap<>();
    private final Map<Integer, JsonObject> items = new LinkedHashMap<>();
    private final Map<JsonObject, JsonObject> parent = new IdentityHashMap<>();
    private final Map<Integer, JsonObject> exercises = new HashMap<>();
    private final Map<Integer, JsonObject> exams = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> levels = new HashMap<>();
    private final Map<Integer, String> levelKind = new HashMap<>();
    private final Map<Integer, JsonObject> topics = new HashMap<>();
    private final Map<Integer, JsonObject> libraries = new LinkedHashMap<>();
    private final Map<String, String> youtube = new HashMap<>();
    private int nextAccount = 1;
    private int nextComment = 1;
    private int nextNotification = 1;

    Api(JsonObject seed, String media) {
        this.seed = seed;
        this.media = media;
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            categories.put(num(e, "id"), e.getAsJsonObject());
        }
        for (JsonElement c : seed.getAsJsonArray("courses")) {
            courses.put(num(c, "id"), c.getAsJsonObject());
            for (JsonElement p : arr(c, "phases")) {
                index(phases, p, c);
                youtube.put(str(p, "yt"), str(p, "title"));
                for (JsonElement l : arr(p, "lessons")) {
                    index(lessons, l, p);
                    for (JsonElement g : arr(l, "groups")) {
                        for (JsonElement i : arr(g, "items")) {
                            index(items, i, l);
                            if (has(i, "yt")) {
                                youtube.put(str(i, "yt"), str(i, "title"));
                            }
                        }
                    }
                }
            }
        }
        for (JsonElement e : seed.getAsJsonArray("exercises")) {
            exercises.put(num(e, "id"), e.getAsJsonObject());
        }
        for (JsonElement k : seed.getAsJsonArray("test_kinds")) {
            for (JsonElement l : arr(k, "levels")) {
                levels.put(num(l, "id"), l.getAsJsonObject());
                levelKind.put(num(l, "id"), str(k, "title"));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("exams")) {
            exams.put(num(e, "id"), e.getAsJsonObject());
        }
        for (JsonElement g : seed.getAsJsonArray("flashcards")) {
            for (JsonElement t : arr(g, "topics")) {
                topics.put(num(t, "id"), t.getAsJsonObject());
            }
        }
        for (JsonElement l : seed.getAsJsonArray("libraries")) {
            libraries.put(num(l, "id"), l.getAsJsonObject());
            for (JsonElement g : arr(l, "groups")) {
                for (JsonElement i : arr(g, "items")) {
                    youtube.put(str(i, "yt"), str(i, "title"));
                }
            }
        }
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            nextAccount = num(e, "id");
            Account a = newAccount(str(e, "email"), str(e, "password"), str(e, "name"));
            a.phone = str(e, "phone");
            a.admin = num(e, "admin");
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            comments.add(e.deepCopy().getAsJsonObject());
            nextComment = Math.max(nextComment, num(e, "id") + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            notifications.add(e.deepCopy().getAsJsonObject());
            nextNotification = Math.max(nextNotification, num(e, "id") + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("submissions")) {
            JsonObject s = e.getAsJsonObject();
            byEmail(str(s, "email")).history.add(score(exams.get(num(s, "exam")), s.getAsJsonObject("answers"),
                    str(s, "start_time"), str(s, "end_time")));
        }
    }

    private void index(Map<Integer, JsonObject> map, JsonElement child, JsonElement owner) {
        map.put(num(child, "id"), child.getAsJsonObject());
        parent.put(child.getAsJsonObject(), owner.getAsJsonObject());
    }

    // ---- test hooks ----

    synchronized String lastResetCode(String email) {
        return lastCodes.get(email.trim().toLowerCase());
    }

    synchronized void grantVip(String email, int courseId) {
        byEmail(email).vip.put(courseId, LocalDate.now().plusYears(1) + " 23:59:59");
    }

    synchronized void publishAndroidVersion(String version) {
        seed.getAsJsonObject("version").addProperty("android", version);
    }

    // ---- dispatch ----

    synchronized Object[] handle(String method, String route, Map<String, String> query, Map<String, String> headers,
                                 byte[] body) {
        String want = METHODS.get(route);
        if (want == null) {
            return new Object[]{404, fail(404, "Không tìm thấy đường dẫn.")};
        }
        if (!want.equals(method)) {
            return new Object[]{405, fail(405, "Phương thức không được hỗ trợ.")};
        }
        String token = headers.getOrDefault("authorization", "").replaceFirst("^Bearer\\s*", "").trim();
        Account me = tokens.get(token);
        if (me == null && !PUBLIC.contains(route)) {
            return new Object[]{200, fail(401, EXPIRED)};
        }
        JsonObject b = new JsonObject();
        String type = headers.getOrDefault("content-type", "");
        if (body.length > 0 && !type.startsWith("multipart/")) {
            try {
                b = type.startsWith("application/x-www-form-urlencoded") ? StubServer.form(new String(body,
                        StandardCharsets.UTF_8)) : JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                        .getAsJsonObject();
            } catch (RuntimeException e) {
                return new Object[]{200, fail(400, "Dữ liệu gửi lên không hợp lệ.")};
            }
        }
        return new Object[]{200, route(route, query, b, me, token, type, body)};
    }

    private JsonObject route(String route, Map<String, String> q, JsonObject b, Account me, String token, String type,
                             byte[] body) {
        switch (route) {
            case "register": return register(b);
            case "login": return login(b);
            case "login-facebook": return socialLogin(str(b, "token"), "Facebook");
            case "login-google": return socialLogin(str(b, "id_token"), "Google");
            case "password/reset": return requestCode(b);
            case "password/check-password": return resetPassword(b);
            case "auth/logout":
                tokens.remove(token);
                return ok("Đăng xuất thành công.", null);
            case "tutorial-page": return ok(null, obj("tutorials", list(seed.getAsJsonArray("tutorials"), t ->
                    obj("title", str(t, "title"), "thumbnail", url(str(t, "thumbnail"))))));
            case "policies": return ok(null, obj("policies", seed.getAsJsonArray("policies").deepCopy()));
            case "version": return ok(null, seed.getAsJsonObject("version").deepCopy());
            case "errors/send": return reportError(b, me);
            case "push-token":
                if (str(b, "token").isEmpty()) {
                    return fail(422, "Thiếu token thông báo.");
                }
                me.pushToken = str(b, "token");
                return ok("Lưu token thông báo thành công.", null);
            case "member/information": return ok(null, userData(me));
            case "member/change-information": return changeInformation(b, me);
            case "member/change-avatar": return changeAvatar(type, body, me, token);
            case "courses/vip": return ok(null, obj("vip_courses", vipList(me)));
            case "online": return online(me);
            case "online/courses-level": return coursesOfCategory(intq(q, "id_level"), me);
            case "online/my-courses": return myCourses(me);
            case "online/courses": return courseContent(intq(q, "id_course"), me);
            case "online/course-detail": return lessonDetail(intq(q, "id_part"), intq(q, "id_course"), me);
            case "online/exercise-detail": return exercise(intq(q, "id_exercise"), me);
            case "online/library-free": return library(intq(q, "id_library"));
            case "online/marked-view": return mark(b, me);
            case "comments": return comments(intq(q, "id_topic"), intq(q, "record"), intq(q, "id_parent"));
            case "comments/save": return saveComment(b, me);
            case "notifications": return notifications(intq(q, "record"), me);
            case "notifications/active": return seeNotification(num(b, "id_notification"), me);
            case "flascard/detail": return topic(intq(q, "id_topic"));
            case "examinations": return ok(null, obj("examinations", seed.getAsJsonArray("test_kinds").deepCopy()));
            case "examinations/list-of-questions": return examList(intq(q, "id_level"));
            case "examinations/detail": return examDetail(intq(q, "id_exam"));
            case "examinations/save-detail": return saveExam(b, me);
            case "examinations/detail-history": return history(me);
            case "examinations/ranks": return ranks(intq(q, "id_level"), me);
            default: return youtubeStreams(q.getOrDefault("v", q.getOrDefault("id", "")));
        }
    }

    // ---- accounts ----

    private Account newAccount(String email, String password, String name) {
        Account a = new Account();
        a.id = nextAccount++;
        a.email = email.trim().toLowerCase();
        a.password = password;
        a.name = name;
        a.phone = "";
        accounts.put(a.id, a);
        return a;
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    private JsonObject issue(Account a, String message) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte x : bytes) {
            token.append(String.format("%02x", x));
        }
        tokens.put(token.toString(), a);
        return ok(message, obj("access_token", token.toString()));
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String checkPassword(String password, String confirmation) {
        if (password.length() < 6) {
            return "Mật khẩu phải có ít nhất 6 ký tự.";
        }
        return password.equals(confirmation) ? null : "Mật khẩu nhập lại không khớp.";
    }

    private JsonObject register(JsonObject b) {
        String email = str(b, "email").trim();
        if (!validEmail(email)) {
            return fail(422, "Email không đúng định dạng.");
        }
        String error = checkPassword(str(b, "password"), str(b, "password_confirmation"));
        if (error != null) {
            return fail(422, error);
        }
        if (byEmail(email) != null) {
            return fail(422, "Email đã được sử dụng.");
        }
        return issue(newAccount(email, str(b, "password"), ""), "Đăng ký tài khoản thành công.");
    }

    private JsonObject login(JsonObject b) {
        Account a = byEmail(str(b, "email"));
        if (a == null || a.password == null || !a.password.equals(str(b, "password"))) {
            return fail(400, "Email hoặc mật khẩu không chính xác.");
        }
        return issue(a, "Đăng nhập thành công.");
    }

    /** The sign-in stand-in: the provider's token is the e-mail address of the account it names. */
    private JsonObject socialLogin(String token, String provider) {
        String email = token.trim();
        if (!validEmail(email)) {
            return fail(400, "Đăng nhập " + provider + " không thành công.");
        }
        Account a = byEmail(email);
        if (a == null) {
            a = newAccount(email, null, email.substring(0, email.indexOf('@')));
        }
        return issue(a, "Đăng nhập thành công.");
    }

    private JsonObject requestCode(JsonObject b) {
        Account a = byEmail(str(b, "email"));
        if (a == null) {
            return fail(404, "Email chưa được đăng ký.");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        pendingCodes.put(a.email, code);
        lastCodes.put(a.email, code);
        System.out.println("[stub-server] Mã xác nhận đặt lại mật khẩu cho " + a.email + ": " + code);
        return ok("Mã xác nhận đã được gửi tới email của bạn.", null);
    }

    private JsonObject resetPassword(JsonObject b) {
        Account a = byEmail(str(b, "email"));
        if (a == null) {
            return fail(404, "Email chưa được đăng ký.");
        }
        if (!str(b, "code").equals(pendingCodes.get(a.email))) {
            return fail(422, "Mã xác nhận không đúng hoặc đã hết hạn.");
        }
        String error = checkPassword(str(b, "password"), str(b, "password_confirmation"));
        if (error != null) {
            return fail(422, error);
        }
        pendingCodes.remove(a.email);
        a.password = str(b, "password");
        tokens.values().removeIf(x -> x == a);
        return ok("Đổi mật khẩu thành công, vui lòng đăng nhập lại.", null);
    }

    private JsonObject reportError(JsonObject b, Account me) {
        if (str(b, "error").isEmpty()) {
            return fail(422, "Thiếu nội dung lỗi.");
        }
        System.out.println("[stub-server] Báo lỗi" + (me == null ? "" : " từ " + me.email) + ": " + str(b, "error"));
        return ok("Đã ghi nhận lỗi.", null);
    }

    private JsonObject userData(Account a) {
        return obj("name", a.name, "email", a.email, "phone", a.phone, "avatar", a.avatar);
    }

    private JsonObject changeInformation(JsonObject b, Account me) {
        String name = str(b, "name").trim();
        String phone = str(b, "phone").trim();
        if (name.isEmpty()) {
            return fail(422, "Tên không được để trống.");
        }
        if (!phone.isEmpty() && !phone.matches("\\d{10}")) {
            return fail(422, "Số điện thoại không hợp lệ.");
        }
        me.name = name;
        me.phone = phone;
        return ok("Cập nhật thông tin thành công.", userData(me));
    }

    private JsonObject changeAvatar(String type, byte[] body, Account me, String token) {
        Object[] file = StubServer.multipartFile(type, body);
        if (file == null || ((byte[]) file[1]).length == 0) {
            return fail(422, "Chưa chọn ảnh đại diện.");
        }
        String name = ((String) file[0]).toLowerCase();
        String path = "avatar/" + me.id + "-" + (uploads.size() + 1) + (name.endsWith(".png") ? ".png" : ".jpg");
        uploads.put(path, (byte[]) file[1]);
        me.avatar = media + path;
        return ok("Cập nhật ảnh đại diện thành công.", obj("access_token", token, "thumbnail", me.avatar));
    }

    /** Course ids the account holds VIP for, with the ids of their phases, joined by "-". */
    private String vipList(Account me) {
        Set<Integer> ids = new TreeSet<>();
        for (Integer id : me.vip.keySet()) {
            ids.add(id);
            for (JsonElement p : arr(courses.get(id), "phases")) {
                ids.add(num(p, "id"));
            }
        }
        StringBuilder s = new StringBuilder();
        for (Integer id : ids) {
            s.append(s.length() == 0 ? "" : "-").append(id);
        }
        return s.toString();
    }

    // ---- courses ----

    private boolean open(JsonObject item, Account me) {
        JsonObject phase = parent.get(parent.get(item));
        JsonObject course = parent.get(phase);
        return num(course, "vip") == 0 || num(phase, "free") == 1 || me.vip.containsKey(num(course, "id"));
    }

    private List<JsonObject> itemsOf(JsonObject course) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject i : items.values()) {
            if (parent.get(parent.get(parent.get(i))) == course) {
                list.add(i);
            }
        }
        return list;
    }

    private JsonObject courseItem(JsonObject c, Account me) {
        List<JsonObject> list = itemsOf(c);
        int videos = 0;
        int done = 0;
        for (JsonObject i : list) {
            videos += has(i, "yt") ? 1 : 0;
            done += me.done.contains(num(i, "id")) ? 1 : 0;
        }
        return obj("id", num(c, "id"), "title", str(c, "title"), "thumbnail", url("img/course-" + num(c, "id") + ".png"),
                "number_video", videos, "course_type", str(c, "course_type"), "level", num(c, "category"),
                "teachers", c.get("teachers").deepCopy(), "progress", list.isEmpty() ? 0 : done * 100 / list.size(),
                "expired_at", me.vip.get(num(c, "id")), "vip", num(c, "vip"));
    }

    private JsonObject online(Account me) {
        JsonArray recent = new JsonArray();
        for (JsonObject r : me.recent) {
            JsonObject item = items.get(num(r, "id"));
            recent.add(obj("id", num(r, "id"), "title", str(item, "title"), "thumbnail", url("img/video-" + num(r, "id")
                    + ".png"), "current_time", num(r, "current_time"), "course", str(parent.get(parent.get(parent.get(
                    item))), "title"), "id_part", num(parent.get(item), "id"), "id_course", num(parent.get(parent.get(
                    item)), "id")));
        }
        return ok(null, obj("banners", list(seed.getAsJsonArray("banners"), x -> obj("link", str(x, "link"),
                "thumbnail", url(str(x, "thumbnail")))), "course_categories", list(seed.getAsJsonArray("categories"),
                x -> obj("id", num(x, "id"), "title", str(x, "title"), "type", str(x, "type"), "course", str(x, "course"),
                "image", url(str(x, "image")))), "libraries", list(seed.getAsJsonArray("libraries"), this::libraryItem),
                "recent_videos", recent));
    }

    private JsonObject libraryItem(JsonElement l) {
        int count = 0;
        for (JsonElement g : arr(l, "groups")) {
            count += arr(g, "items").size();
        }
        return obj("id", num(l, "id"), "title", str(l, "title"), "number_video", count, "thumbnail",
                url("img/library-" + num(l, "id") + ".png"), "type", str(l, "type"));
    }

    private JsonObject coursesOfCategory(int id, Account me) {
        JsonObject category = categories.get(id);
        if (category == null) {
            return fail(404, "Không tìm thấy danh mục.");
        }
        JsonArray list = new JsonArray();
        if ("flashcard".equals(str(category, "type"))) {
            for (JsonElement g : seed.getAsJsonArray("flashcards")) {
                list.add(obj("title", str(g, "title"), "topics", list(arr(g, "topics"), t -> obj("id", num(t, "id"),
                        "name", str(t, "name"), "image", url("img/topic-" + num(t, "id") + ".png"), "completed",
                        me.topicsDone.contains(num(t, "id")) ? 1 : 0))));
            }
        } else {
            for (JsonObject c : courses.values()) {
                if (num(c, "category") == id) {
                    list.add(courseItem(c, me));
                }
            }
        }
        return ok(null, obj("title", str(category, "title"), "course_categories", list));
    }

    /** The courses the account has started: any item completed or any video watched. */
    private JsonObject myCourses(Account me) {
        Set<JsonObject> started = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
        for (JsonObject r : me.recent) {
            started.add(parent.get(parent.get(parent.get(items.get(num(r, "id"))))));
        }
        for (Integer id : me.done) {
            started.add(parent.get(parent.get(parent.get(items.get(id)))));
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : courses.values()) {
            if (started.contains(c)) {
                list.add(courseItem(c, me));
            }
        }
        return ok(null, obj("title", "Khoá học của tôi", "course_categories", list));
    }

    private JsonArray servers(String id, String yt) {
        JsonArray list = new JsonArray();
        if (yt != null) {
            list.add(obj("title", "YouTube", "url", url("youtube/embed/" + yt), "type", "vn"));
        } else {
            list.add(obj("title", "Server Việt Nam", "url", url("video/" + id + "/vn.m3u8"), "type", "vn"));
        }
        list.add(obj("title", "Server Nhật Bản", "url", url("video/" + id + "/jp.m3u8"), "type", "jp"));
        return list;
    }

    private JsonObject courseContent(int id, Account me) {
        JsonObject course = courses.containsKey(id) ? courses.get(id) : parent.get(phases.get(id));
        if (course == null) {
            return fail(404, "Không tìm thấy khoá học.");
        }
        return ok(null, obj("title", str(course, "title"), "phases", list(arr(course, "phases"), p -> obj("id", num(p, "id"),
                "title", str(p, "title"), "video_description", str(p, "intro"), "video_descriptions",
                servers("phase-" + num(p, "id"), str(p, "yt")), "active", num(p, "active"), "lesson_titles",
                list(arr(p, "lessons"), l -> obj("id", num(l, "id"), "title", str(l, "title")))))));
    }

    private JsonObject lessonDetail(int idPart, int idCourse, Account me) {
        JsonObject lesson = lessons.get(idPart);
        JsonObject phase = parent.get(lesson);
        if (lesson == null || idCourse > 0 && idCourse != num(phase, "id") && idCourse != num(parent.get(phase), "id")) {
            return fail(404, "Không tìm thấy bài học.");
        }
        int videos = 0;
        JsonArray groups = new JsonArray();
        for (JsonElement g : arr(lesson, "groups")) {
            JsonArray documents = new JsonArray();
            for (JsonElement e : arr(g, "items")) {
                JsonObject i = e.getAsJsonObject();
                int id = num(i, "id");
                boolean video = has(i, "yt");
                videos += video ? 1 : 0;
                // An item the account can't open comes without its video servers: the app has nothing to play.
                documents.add(obj("id", id, "title", str(i, "title"), "description", str(i, "desc"), "active",
                        open(i, me) ? 1 : 0, "video_url", video ? url("youtube/embed/" + str(i, "yt")) : null,
                        "id_exercise", num(i, "ex"), "id_flashcard", num(i, "fc"), "videos", video && open(i, me) ? servers(
                        String.valueOf(id), has(i, "on_youtube") ? str(i, "yt") : null) : new JsonArray(), "document",
                        has(i, "pdf") ? url("pdf/document-" + id + ".pdf") : null, "completed", me.done.contains(id) ? 1 : 0));
            }
            groups.add(obj("id", num(g, "id"), "title", str(g, "title"), "type", "video", "documents", documents));
        }
        return ok(null, obj("title", str(lesson, "title"), "number_video", videos, "vip", num(parent.get(phase), "vip"),
                "lesson_videos", groups));
    }

    private JsonObject exerciseRS(JsonElement g) {
        return obj("text", has(g, "text") ? str(g, "text") : null, "image", has(g, "image") ? url(str(g, "image")) : null,
                "audio", has(g, "audio") ? url(str(g, "audio")) : null, "questions", list(arr(g, "questions"), q -> {
                    int type = has(q, "type") ? num(q, "type") : 1;
                    JsonArray answers = new JsonArray();
                    int i = 0;
                    for (JsonElement a : arr(q, "answers")) {
                        answers.add(obj("id", num(q, "id") * 10 + i, "answer", a.getAsString(), "type",
                                type != 1 || num(q, "ok") == i ? 1 : 0));
                        i++;
                    }
                    return obj("id", num(q, "id"), "text", str(q, "text"), "image", null, "audio", null,
                            "number_right_answer", type == 1 ? 1 : answers.size(), "type", type, "point",
                            has(q, "point") ? num(q, "point") : 1, "answers", answers);
                }));
    }

    private JsonObject exercise(int id, Account me) {
        JsonObject ex = exercises.get(id);
        if (ex == null) {
            return fail(404, "Không tìm thấy bài tập.");
        }
        for (JsonObject i : items.values()) {
            if (num(i, "ex") == id && !open(i, me)) {
                return fail(403, "Bài tập thuộc khoá học VIP.");
            }
        }
        return ok(null, obj("id", id, "title", str(ex, "title"), "reference_point", num(ex, "reference_point"),
                "excercises", list(arr(ex, "groups"), this::exerciseRS)));
    }

    private JsonObject library(int id) {
        JsonObject l = libraries.get(id);
        if (l == null) {
            return fail(404, "Không tìm thấy thư viện.");
        }
        int[] n = {0};
        return ok(null, obj("lesson_videos", list(arr(l, "groups"), g -> obj("title", str(g, "title"), "type", "video",
                "documents", list(arr(g, "items"), i -> obj("title", str(i, "title"), "description", str(i, "desc"),
                "video_url", url("youtube/embed/" + str(i, "yt")), "videos", servers("library-" + id + "-" + ++n[0],
                str(i, "yt"))))))));
    }

    /** online/marked-view: type 0 video, 1 exercise, anything else a flashcard topic. */
    private JsonObject mark(JsonObject b, Account me) {
        int id = num(b, "id");
        int type = num(b, "type");
        int part = num(b, "id_part");
        int success = 1;
        if (type == 0) {
            JsonObject item = items.get(id);
            if (item == null || !has(item, "yt")) {
                return fail(404, "Không tìm thấy video.");
            }
            if (!open(item, me)) {
                return fail(403, "Video thuộc khoá học VIP.");
            }
            me.recent.removeIf(r -> num(r, "id") == id);
            me.recent.add(0, obj("id", id, "current_time", num(b, "current_time")));
            if (me.recent.size() > 5) {
                me.recent.remove(5);
            }
            if (num(b, "completed") == 1) {
                me.done.add(id);
            }
        } else if (type == 1) {
            JsonObject ex = exercises.get(id);
            List<JsonObject> found = itemsWith("ex", id, part);
            if (ex == null || found.isEmpty()) {
                return fail(404, "Không tìm thấy bài tập.");
            }
            if (!open(found.get(0), me)) {
                return fail(403, "Bài tập thuộc khoá học VIP.");
            }
            success = num(b, "point") >= num(ex, "reference_point") ? 1 : 0;
            for (JsonObject i : found) {
                if (success == 1) {
                    me.done.add(num(i, "id"));
                }
            }
        } else {
            int topicId = id;
            for (JsonObject n : visibleNotifications(me)) {
                if (type == 4 && num(n, "id") == id && "FLASHCARD_HANDLER".equals(str(n, "category"))) {
                    topicId = num(n.getAsJsonObject("payloads"), "id_flashcard");
                }
            }
            JsonObject topic = topics.get(topicId);
            if (topic == null) {
                return fail(404, "Không tìm thấy chủ đề flashcard.");
            }
            success = num(b, "point") >= num(topic, "pass") ? 1 : 0;
            if (success == 1) {
                me.topicsDone.add(topicId);
                for (JsonObject i : itemsWith("fc", topicId, part)) {
                    me.done.add(num(i, "id"));
                }
                for (JsonObject n : visibleNotifications(me)) {
                    if (has(n, "payloads") && num(n.getAsJsonObject("payloads"), "id_flashcard") == topicId) {
                        me.notificationsDone.add(num(n, "id"));
                    }
                }
            }
        }
        return ok("Đã lưu tiến trình học.", obj("success", success));
    }

    private List<JsonObject> itemsWith(String key, int value, int lesson) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject i : items.values()) {
            if (num(i, key) == value && (lesson <= 0 || !lessons.containsKey(lesson) || num(parent.get(i), "id") == lesson)) {
                list.add(i);
            }
        }
        return list;
    }

    // ---- comments and notifications ----

    private JsonObject commentJson(JsonObject c, boolean withReplies) {
        Account a = byEmail(str(c, "email"));
        JsonObject json = obj("id", num(c, "id"), "comment", str(c, "comment"), "topic_id", num(c, "topic"), "parent_id",
                has(c, "parent") ? num(c, "parent") : null, "created_at", str(c, "at"), "updated_at", str(c, "at"),
                "type", 1, "user", obj("id", a.id, "name", a.name.isEmpty() ? a.email : a.name, "avatar", a.avatar,
                "admin", a.admin));
        if (withReplies) {
            JsonArray replies = new JsonArray();
            for (JsonObject r : comments) {
                if (num(r, "parent") == num(c, "id")) {
                    replies.add(commentJson(r, false));
                }
            }
            json.add("replies", replies);
        }
        return json;
    }

    private JsonObject comments(int topic, int record, int idParent) {
        if (!items.containsKey(topic)) {
            return fail(404, "Không tìm thấy video.");
        }
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject c : comments) {
            if (num(c, "topic") == topic && !has(c, "parent")) {
                top.add(0, c);
            }
        }
        int to = Math.min(top.size(), Math.max(record, 0) + PAGE);
        for (int i = to; i < top.size(); i++) {
            if (num(top.get(i), "id") == idParent) {
                to = i + 1;
            }
        }
        JsonArray page = new JsonArray();
        for (int i = Math.max(record, 0); i < to; i++) {
            page.add(commentJson(top.get(i), true));
        }
        return ok(null, obj("comments", page));
    }

    private JsonObject saveComment(JsonObject b, Account me) {
        String text = str(b, "comment").trim();
        int topic = num(b, "id_topic");
        int parentId = num(b, "id_parent");
        if (text.isEmpty()) {
            return fail(422, "Bạn chưa nhập nội dung.");
        }
        JsonObject item = items.get(topic);
        if (item == null) {
            return fail(404, "Không tìm thấy video.");
        }
        JsonObject parentComment = null;
        for (JsonObject c : comments) {
            if (parentId > 0 && num(c, "id") == parentId && num(c, "topic") == topic) {
                parentComment = has(c, "parent") ? comment(num(c, "parent")) : c;
            }
        }
        if (parentId > 0 && parentComment == null) {
            return fail(404, "Không tìm thấy bình luận.");
        }
        String now = LocalDateTime.now().format(TIME);
        JsonObject c = obj("id", nextComment++, "topic", topic, "email", me.email, "comment", text, "at", now);
        if (parentComment != null) {
            c.addProperty("parent", num(parentComment, "id"));
            if (!str(parentComment, "email").equals(me.email)) {
                notifications.add(obj("id", nextNotification++, "to", str(parentComment, "email"), "title",
                        (me.name.isEmpty() ? me.email : me.name) + " đã trả lời bình luận của bạn", "body", text,
                        "category", "REPLY_COMMENT_HANDLER", "payloads", obj("id_course", num(parent.get(parent.get(
                        item)), "id"), "id_part", num(parent.get(item), "id"), "id_topic", topic, "id_parent",
                        num(parentComment, "id")), "create_at", now));
            }
        }
        comments.add(c);
        return ok("Gửi bình luận thành công.", commentJson(c, parentComment == null));
    }

    private JsonObject comment(int id) {
        for (JsonObject c : comments) {
            if (num(c, "id") == id) {
                return c;
            }
        }
        return null;
    }

    private List<JsonObject> visibleNotifications(Account me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : notifications) {
            if (!has(n, "to") || str(n, "to").equalsIgnoreCase(me.email)) {
                list.add(0, n);
            }
        }
        return list;
    }

    private JsonObject notifications(int record, Account me) {
        List<JsonObject> list = visibleNotifications(me);
        JsonArray page = new JsonArray();
        for (int i = Math.max(record, 0); i < Math.min(list.size(), Math.max(record, 0) + PAGE); i++) {
            JsonObject n = list.get(i);
            int id = num(n, "id");
            page.add(obj("id", id, "title", str(n, "title"), "body", str(n, "body"), "category", str(n, "category"),
                    "payloads", has(n, "payloads") ? n.get("payloads").deepCopy() : null, "seen", me.seen.contains(id)
                    ? 1 : 0, "completed", me.notificationsDone.contains(id) ? 1 : 0, "create_at", str(n, "create_at")));
        }
        return ok(null, obj("notifications", page));
    }

    private JsonObject seeNotification(int id, Account me) {
        for (JsonObject n : visibleNotifications(me)) {
            if (num(n, "id") == id) {
                me.seen.add(id);
                return ok("Đã xem thông báo.", null);
            }
        }
        return fail(404, "Không tìm thấy thông báo.");
    }

    private JsonObject topic(int id) {
        JsonObject t = topics.get(id);
        if (t == null) {
            return fail(404, "Không tìm thấy chủ đề flashcard.");
        }
        int[] n = {0};
        return ok(null, obj("title", str(t, "name"), "flashcards", list(arr(t, "cards"), c -> {
            JsonArray card = c.getAsJsonArray();
            String file = "flashcard-" + id + "-" + ++n[0];
            return obj("name", card.get(0).getAsString(), "audio", url("audio/" + file + ".wav"), "sino_vn",
                    card.get(2).getAsString(), "description", card.get(3).getAsString(), "furigana",
                    card.get(1).getAsString(), "image", url("img/" + file + ".png"));
        }), "pass", num(t, "pass")));
    }

    // ---- examinations ----

    private String levelOf(JsonObject exam) {
        return str(levels.get(num(exam, "level")), "level");
    }

    private JsonObject examList(int level) {
        if (!levels.containsKey(level)) {
            return fail(404, "Không tìm thấy trình độ.");
        }
        JsonArray list = new JsonArray();
        for (JsonObject e : exams.values()) {
            if (num(e, "level") == level) {
                int duration = 0;
                for (JsonElement p : arr(e, "parts")) {
                    duration += num(p, "duration");
                }
                list.add(obj("id", num(e, "id"), "title", str(e, "title"), "duration", duration, "happening",
                        num(e, "happening"), "time", str(e, "time"), "skills", list(arr(e, "parts"), p -> obj("name",
                        str(p, "title"), "duration", num(p, "duration"), "type", num(p, "type")))));
            }
        }
        return ok(null, obj("title", levelKind.get(level) + " " + str(levels.get(level), "title"), "examinations", list));
    }

    private JsonObject openExam(int id) {
        JsonObject exam = exams.get(id);
        return exam == null || num(exam, "happening") == 2 ? null : exam;
    }

    private JsonObject examDetail(int id) {
        JsonObject e = openExam(id);
        if (e == null) {
            return exams.containsKey(id) ? fail(403, "Đề thi chưa mở.") : fail(404, "Không tìm thấy đề thi.");
        }
        return ok(null, obj("id", id, "title", str(e, "title"), "max_point", num(e, "max_point"), "min_point",
                num(e, "min_point"), "type", levelOf(e), "examinations", list(arr(e, "parts"), p -> obj("id",
                num(p, "id"), "title", str(p, "title"), "duration", num(p, "duration"), "type", num(p, "type"),
                "time_break", num(p, "time_break"), "audio", has(p, "audio") ? url(str(p, "audio")) : null,
                "max_point", num(p, "max_point"), "min_point", num(p, "min_point"), "excercises",
                list(arr(p, "groups"), this::exerciseRS)))));
    }

    /** The text a choice shows once its HTML is rendered: ruby readings and tags dropped. */
    private static String plain(String html) {
        return html.replaceAll("(?s)<(rt|rp)>.*?</\\1>", "").replaceAll("<[^>]*>", "").replace("&nbsp;", " ")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim();
    }

    /** Scores answers (question id -> chosen or written text, or answer id) against the keys. */
    private JsonObject score(JsonObject exam, JsonObject answers, String start, String end) {
        Map<Integer, String> chosen = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : answers.entrySet()) {
            String digits = e.getKey().replaceAll(".*?(\\d+)$", "$1");
            if (digits.matches("\\d+") && e.getValue().isJsonPrimitive()) {
                chosen.put(Integer.parseInt(digits), e.getValue().getAsString().trim());
            }
        }
        int total = 0;
        boolean pass = true;
        JsonArray parts = new JsonArray();
        for (JsonElement p : arr(exam, "parts")) {
            int point = 0;
            for (JsonElement g : arr(p, "groups")) {
                for (JsonElement q : exerciseRS(g).getAsJsonArray("questions")) {
                    String answer = chosen.get(num(q, "id"));
                    for (JsonElement a : arr(q, "answers")) {
                        if (answer != null && num(a, "type") == 1 && (plain(str(a, "answer")).equals(plain(answer))
                                || String.valueOf(num(a, "id")).equals(answer))) {
                            point += num(q, "point");
                            break;
                        }
                    }
                }
            }
            total += point;
            pass &= point >= num(p, "min_point");
            parts.add(obj("title", str(p, "title"), "point", String.valueOf(point), "type", num(p, "type")));
        }
        return obj("exam", num(exam, "id"), "title", str(exam, "title"), "start_time", start, "end_time", end, "total",
                String.valueOf(total), "pass", pass && total >= num(exam, "min_point") ? 1 : 0, "parts", parts);
    }

    private JsonObject saveExam(JsonObject b, Account me) {
        JsonObject exam = openExam(str(b, "id_exam").matches("\\d+") ? Integer.parseInt(str(b, "id_exam")) : -1);
        if (exam == null) {
            return fail(404, "Không tìm thấy đề thi.");
        }
        JsonObject answers;
        try {
            answers = str(b, "answers").isBlank() ? new JsonObject() : JsonParser.parseString(str(b, "answers"))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            return fail(422, "Dữ liệu bài làm không hợp lệ.");
        }
        String now = LocalDateTime.now().format(TIME);
        JsonObject result = score(exam, answers, str(b, "start_time").isEmpty() ? now : str(b, "start_time"),
                str(b, "end_time").isEmpty() ? now : str(b, "end_time"));
        me.history.add(result);
        JsonObject shown = result.deepCopy();
        shown.remove("exam");
        JsonArray examinations = new JsonArray();
        examinations.add(shown);
        JsonArray histories = new JsonArray();
        histories.add(obj("type", levelOf(exam), "examinations", examinations));
        return ok("Nộp bài thành công.", obj("histories", histories));
    }

    private JsonObject history(Account me) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (int i = me.history.size() - 1; i >= 0; i--) {
            JsonObject h = me.history.get(i);
            String level = levelOf(exams.get(num(h, "exam")));
            groups.computeIfAbsent(level, k -> new JsonArray()).add(obj("title", str(h, "title"), "typeExam", level,
                    "start_time", str(h, "start_time"), "end_time", str(h, "end_time"), "total", str(h, "total"),
                    "pass", num(h, "pass"), "parts", list(arr(h, "parts"), p -> obj("title", str(p, "title"),
                    "point", str(p, "point")))));
        }
        JsonArray list = new JsonArray();
        groups.forEach((level, examinations) -> list.add(obj("type", level, "examinations", examinations)));
        return ok(null, obj("histories", list));
    }

    private JsonObject ranks(int levelId, Account me) {
        JsonObject level = levels.get(levelId);
        if (level == null) {
            return fail(404, "Không tìm thấy trình độ.");
        }
        JsonArray categoriesJson = new JsonArray();
        for (JsonElement kind : seed.getAsJsonArray("test_kinds")) {
            JsonArray examinations = new JsonArray();
            for (JsonElement l : arr(kind, "levels")) {
                if (num(l, "type") == 3 || !str(l, "level").equals(str(level, "level"))) {
                    continue;
                }
                for (JsonObject e : exams.values()) {
                    if (num(e, "level") == num(l, "id") && openExam(num(e, "id")) != null) {
                        examinations.add(obj("title", str(e, "title"), "charts", chart(num(e, "id"), me)));
                    }
                }
            }
            if (examinations.size() > 0) {
                categoriesJson.add(obj("title", str(kind, "title"), "examinations", examinations));
            }
        }
        return ok(null, obj("title", categoriesJson.size() == 0 ? "" : "Bảng xếp hạng " + str(level, "level"),
                "categories", categoriesJson));
    }

    private JsonArray chart(int exam, Account me) {
        List<Object[]> best = new ArrayList<>();
        for (Account a : accounts.values()) {
            int top = -1;
            for (JsonObject h : a.history) {
                if (num(h, "exam") == exam) {
                    top = Math.max(top, Integer.parseInt(str(h, "total")));
                }
            }
            if (top >= 0) {
                best.add(new Object[]{a, top});
            }
        }
        best.sort(Comparator.comparingInt(x -> -(Integer) x[1]));
        JsonArray charts = new JsonArray();
        for (int i = 0; i < best.size(); i++) {
            Account a = (Account) best.get(i)[0];
            charts.add(obj("rank", i + 1, "name", a.name.isEmpty() ? a.email : a.name, "avatar_url", a.avatar,
                    "score", String.valueOf(best.get(i)[1]), "highlight", a == me ? 1 : 0));
        }
        return charts;
    }

    private JsonObject youtubeStreams(String id) {
        if (!youtube.containsKey(id)) {
            return fail(404, "Không tìm thấy video YouTube.");
        }
        JsonArray streams = new JsonArray();
        streams.add(obj("itag", 18, "height", 360, "audio_bitrate", 96, "url", url("youtube/" + id + "/360.m3u8")));
        streams.add(obj("itag", 22, "height", 720, "audio_bitrate", 192, "url", url("youtube/" + id + "/720.m3u8")));
        return ok(null, obj("id", id, "title", youtube.get(id), "streams", streams));
    }

    // ---- JSON helpers ----

    private String url(String path) {
        return path == null || path.startsWith("http") ? path : media + path;
    }

    static JsonObject ok(String message, JsonElement data) {
        return obj("status", obj("code", 200, "message", message == null ? "Thành công" : message), "data", data);
    }

    static JsonObject fail(int code, String message) {
        return obj("status", obj("code", code, "message", message), "data", null);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private interface Mapper {
        JsonElement map(JsonElement e);
    }

    private static JsonArray list(Iterable<? extends JsonElement> source, Mapper mapper) {
        JsonArray out = new JsonArray();
        for (JsonElement e : source) {
            out.add(mapper.map(e));
        }
        return out;
    }

    private static boolean has(JsonElement o, String key) {
        return o != null && o.getAsJsonObject().has(key) && !o.getAsJsonObject().get(key).isJsonNull();
    }

    static String str(JsonElement o, String key) {
        return has(o, key) ? o.getAsJsonObject().get(key).getAsString() : "";
    }

    static int num(JsonElement o, String key) {
        try {
            return has(o, key) ? o.getAsJsonObject().get(key).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonArray arr(JsonElement o, String key) {
        return has(o, key) ? o.getAsJsonObject().getAsJsonArray(key) : new JsonArray();
    }

    private static int intq(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(q.getOrDefault(key, "-1").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
