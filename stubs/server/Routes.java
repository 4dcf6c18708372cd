// Stand-in for the app's backend server: the endpoint handlers, one per path the app calls.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The handlers, keyed by the path after the base URL. Each reads the request's parameters and
 * answers the `data` of the bean the app parses, or throws {@link StubServer.Fail} for an error.
 * Records in the store use the bean's field names, so most lists return them as they are.
 */
final class Routes {
    interface H {
        Object run(Req r);
    }

    /** One request: its parameters and the store, with small lookup helpers. */
    static final class Req {
        final StubServer s;
        final JSONObject p;
        final JSONObject db;

        Req(StubServer s, JSONObject p) {
            this.s = s;
            this.p = p;
            this.db = s.db;
        }

        String s(String k) {
            Object v = p.get(k);
            return v == null ? "" : v.toString();
        }

        int i(String k) {
            try {
                return (int) Double.parseDouble(s(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        @SuppressWarnings("unchecked")
        List<JSONObject> rows(String n) {
            JSONArray a = db.getJSONArray(n);
            if (a == null) db.put(n, a = new JSONArray());
            return (List<JSONObject>) (List<?>) a;
        }

        List<JSONObject> where(String n, Predicate<JSONObject> f) {
            return rows(n).stream().filter(f).collect(Collectors.toList());
        }

        JSONObject byId(String n, Object id) {
            for (JSONObject o : rows(n)) if (String.valueOf(o.get("id")).equals(String.valueOf(id))) return o;
            return null;
        }

        JSONObject need(String n, Object id, String what) {
            JSONObject o = byId(n, id);
            if (o == null) throw new StubServer.Fail(1, what + "不存在");
            return o;
        }

        JSONObject add(String n, JSONObject o) {
            int max = 0;
            for (JSONObject r : rows(n)) max = Math.max(max, r.getIntValue("id"));
            o.put("id", max + 1);
            rows(n).add(o);
            return o;
        }

        /** The calling teacher, from teacher_id, teacherId or user_id; code 6 when unknown. */
        JSONObject teacher() {
            for (String k : new String[]{"teacher_id", "teacherId", "user_id"}) {
                JSONObject t = i(k) == 0 ? null : byId("teachers", i(k));
                if (t != null) return t;
            }
            throw new StubServer.Fail(6, "用户不存在");
        }

        int classId() {
            return teacher().getIntValue("classId");
        }

        JSONObject cls(int id) {
            JSONObject c = byId("classes", id);
            return c == null ? new JSONObject() : c;
        }

        /** The student, which must be in the calling teacher's class (or asking to join it). */
        JSONObject myStudent(int id) {
            JSONObject st = need("students", id, "学生");
            int c = classId();
            if (st.getIntValue("classId") != c && st.getIntValue("newClassId") != c) throw new StubServer.Fail(1, "该学生不在本班");
            return st;
        }

        List<JSONObject> classStudents(int classId, int auditState) {
            return where("students", o -> o.getIntValue("classId") == classId && o.getIntValue("auditState") == auditState);
        }

        /** One page of the list by pageNo/pageSize (1 and 20 when absent), with the paging fields. */
        <T> JSONObject page(List<T> l) {
            int no = Math.max(1, i("pageNo")), size = i("pageSize") > 0 ? i("pageSize") : 20;
            List<T> sub = l.subList(Math.min(l.size(), (no - 1) * size), Math.min(l.size(), no * size));
            return o("list", new ArrayList<>(sub), "pageNo", no, "pageSize", size, "total", l.size(),
                    "maxPageNo", (l.size() + size - 1) / size);
        }

        JSONObject article(int id) {
            JSONObject a = need("articles", id, "动态");
            if (a.getIntValue("classId") != classId()) throw new StubServer.Fail(1, "动态不存在");
            return a;
        }
    }

    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static void fail(boolean cond, String msg) {
        if (cond) throw new StubServer.Fail(1, msg);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static String nowText() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static LocalDate dayOf(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static String digits(String s) {
        return s.replaceAll("\\D", "");
    }

    static List<String> split(String s) {
        return Arrays.stream(s.split("[,;，\\s]+")).filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }

    static JSONArray arr(JSONObject o, String k) {
        JSONArray a = o.getJSONArray(k);
        if (a == null) o.put(k, a = new JSONArray());
        return a;
    }

    static boolean in(JSONObject o, String k, Object v) {
        return arr(o, k).stream().anyMatch(x -> String.valueOf(x).equals(String.valueOf(v)));
    }

    static final Random RANDOM = new Random();

    // ---------------------------------------------------------------- shapes shared by handlers

    static JSONObject user(Req r, JSONObject t) {
        JSONObject c = r.cls(t.getIntValue("classId")), sc = r.byId("schools", t.getIntValue("schoolId"));
        return o("id", t.get("id"), "phone", t.get("phone"), "userName", t.get("userName"), "photo", t.get("photo"),
                "faceUrl", t.get("faceUrl"), "classId", t.get("classId"), "className", c.getString("name"),
                "schoolId", t.get("schoolId"), "schoolName", sc == null ? "" : sc.get("name"),
                "schoolAddress", sc == null ? "" : sc.get("address"), "userSign", t.get("userSign"), "rongCloudToken", "");
    }

    static JSONObject studentItem(Req r, JSONObject st, int exchangeFlag) {
        JSONObject c = r.cls(st.getIntValue("classId")), n = r.cls(st.getIntValue("newClassId"));
        return o("id", st.get("id"), "name", st.get("name"), "birthday", st.get("birthday"), "sex", "男".equals(st.get("sex")) ? "1" : "2",
                "faceUrl", st.get("faceUrl"), "photo", st.get("photo"), "parentPhone", st.get("parentPhone"),
                "relation", st.get("relation"), "className", c.get("name"), "oldClassId", st.get("classId"),
                "oldClassName", c.get("name"), "newClassId", st.getIntValue("newClassId"), "newClassName", n.get("name"),
                "exchangeFlag", exchangeFlag, "classExchangeFlag", st.getIntValue("classExchangeFlag"),
                "status", st.get("auditState"), "servicePausedDate", st.getString("servicePausedDate"));
    }

    static JSONObject articleOut(Req r, JSONObject a) {
        JSONObject o = (JSONObject) a.clone();
        int me = r.i("user_id") > 0 ? r.i("user_id") : r.i("teacher_id");
        o.put("is_liked", in(a, "likedBy", me));
        o.put("likeCount", arr(a, "likedBy").size());
        o.put("commentCount", arr(a, "comment_list").size());
        o.put("pushCount", arr(a, "targetIds").size());
        JSONObject sub = r.byId("subjects", a.getIntValue("subjectId")), att = attachments(sub);
        att.put("pictureGroup", att.getJSONArray("pictureJson").isEmpty() ? new JSONArray()
                : List.of(o("courseName", sub.get("courseName"), "theme", sub.get("theme"), "list", att.getJSONArray("pictureJson"))));
        o.put("attachmentList", att);
        o.put("attachmentCount", sub == null ? 0 : arr(sub, "attachments").size());
        o.remove("likedBy");
        return o;
    }

    /** A parent as a push target (CirclePushBean item). */
    static JSONObject pushTarget(Req r, JSONObject pa) {
        JSONObject st = r.byId("students", pa.getIntValue("studentId"));
        return o("deviceId", pa.getString("deviceId"), "photo", pa.get("parentPhoto"), "relation", pa.get("relation"),
                "studentName", st == null ? "" : st.get("name"), "targetId", String.valueOf(pa.get("id")));
    }

    static List<JSONObject> classParents(Req r, int classId) {
        return r.where("parents", pa -> {
            JSONObject st = r.byId("students", pa.getIntValue("studentId"));
            return st != null && st.getIntValue("classId") == classId && st.getIntValue("auditState") == 1
                    && !"temporary".equals(pa.getString("userType"));
        });
    }

    /** A material's attachments as CoursePictureBean rows, split by type into the *Json lists. */
    static JSONObject attachments(JSONObject subject) {
        JSONObject out = o("pictureJson", new JSONArray(), "audioJson", new JSONArray(), "videoJson", new JSONArray(), "txtJson", new JSONArray());
        if (subject == null) return out;
        for (Object x : arr(subject, "attachments")) {
            JSONObject a = pic(subject, (JSONObject) x);
            String k = new String[]{"", "pictureJson", "audioJson", "videoJson", "txtJson"}[a.getIntValue("attachmentType")];
            out.getJSONArray(k).add(a);
        }
        return out;
    }

    static JSONObject pic(JSONObject subject, JSONObject a) {
        JSONObject o = (JSONObject) a.clone();
        o.put("id", String.valueOf(a.get("id")));
        o.put("subjectId", subject.get("id"));
        o.put("courseName", subject.get("courseName"));
        o.put("theme", subject.get("theme"));
        o.put("sourceType", "1");
        o.put("fileCount", arr(subject, "attachments").stream().filter(x -> ((JSONObject) x).getIntValue("attachmentType") == a.getIntValue("attachmentType")).count());
        return o;
    }

    static JSONObject courseOut(Req r, JSONObject c) {
        JSONObject o = (JSONObject) c.clone();
        JSONObject sub = r.byId("subjects", c.getIntValue("subjectId"));
        JSONObject at = attachments(sub);
        o.putAll(at);
        List<Object> all = new ArrayList<>();
        at.values().forEach(v -> all.addAll((JSONArray) v));
        o.put("list", all);
        o.put("attachmentCount", all.size());
        o.put("id", String.valueOf(c.get("id")));
        return o;
    }

    static JSONObject subjectOut(JSONObject s) {
        JSONObject o = o("id", String.valueOf(s.get("id")), "subjectId", s.get("id"), "courseName", s.get("courseName"),
                "theme", s.get("theme"), "content", s.get("content"), "userName", s.get("userName"), "photo", s.get("photo"),
                "subjectUrl", s.get("url"), "permission", s.get("permission"), "attachmentCount", arr(s, "attachments").size());
        o.putAll(attachments(s));
        return o;
    }

    /** Materials matching a search type (1 course name, 2 theme, 3 publisher, 4 image text, 5 material name) and key. */
    static List<JSONObject> searchSubjects(Req r, int type, String key, String categories) {
        List<String> cats = split(categories);
        return r.where("subjects", s -> {
            if (!cats.isEmpty() && !cats.contains(String.valueOf(s.get("categoryId")))) return false;
            if (key.isEmpty()) return true;
            switch (type) {
                case 2: return s.getString("theme").contains(key);
                case 3: return s.getString("userName").contains(key);
                case 4: case 5: return arr(s, "attachments").stream().anyMatch(a -> (((JSONObject) a).getString("name") + ((JSONObject) a).getString("content")).contains(key));
                default: return s.getString("courseName").contains(key);
            }
        });
    }

    static JSONObject videoUrl(Req r, int classId, boolean preview) {
        JSONObject c = r.cls(classId), live = c.getJSONObject("live");
        boolean on = live != null && live.getBooleanValue("isLive");
        return o("playUrl", r.s.baseUrl() + "media/" + (preview ? "preview" : "live") + "-" + classId + ".flv",
                "voiceOn", on ? live.getIntValue("voiceOn") : 1, "className", c.get("name"),
                "courseName", on ? live.get("title") : "", "classId", classId, "is_live", on, "live", on);
    }

    static JSONObject robotOf(Req r, boolean need) {
        int c = r.classId();
        for (JSONObject rb : r.rows("robots")) if (rb.getIntValue("classId") == c) return rb;
        if (need) throw new StubServer.Fail(17, "机器人未连接");
        return null;
    }

    static int points(Req r, int teacherId) {
        return r.where("points", p -> p.getIntValue("teacherId") == teacherId).stream().mapToInt(p -> p.getIntValue("score")).sum();
    }

    static int balance(Req r, int teacherId) {
        return r.where("wallet", w -> w.getIntValue("teacherId") == teacherId).stream().mapToInt(w -> w.getIntValue("changeAmount")).sum();
    }

    // observation: child items with their main item, and the answers of a record
    static List<JSONObject[]> childItems(Req r) {
        List<JSONObject[]> l = new ArrayList<>();
        for (JSONObject m : r.rows("observeItems"))
            for (Object c : arr(m, "childItemList")) l.add(new JSONObject[]{m, (JSONObject) c});
        return l;
    }

    static JSONObject[] childItem(Req r, int id) {
        for (JSONObject[] mc : childItems(r)) if (mc[1].getIntValue("childItemId") == id) return mc;
        throw new StubServer.Fail(1, "观察项不存在");
    }

    static Map<String, String> answers(JSONObject rec) {
        Map<String, String> m = new LinkedHashMap<>();
        if (rec != null) for (String kv : rec.getString("answers").split(";")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i).trim(), kv.substring(i + 1));
        }
        return m;
    }

    static JSONObject latestRecord(Req r, int studentId, int childItemId) {
        return r.where("observeRecords", x -> x.getIntValue("studentId") == studentId && x.getIntValue("childItemId") == childItemId)
                .stream().max(Comparator.comparingLong(x -> x.getLongValue("recordDate"))).orElse(null);
    }

    /** Per target of a child item: {target, questions, answered} for the student's latest record. */
    static JSONObject childView(Req r, int studentId, JSONObject child) {
        Map<String, String> ans = answers(latestRecord(r, studentId, child.getIntValue("childItemId")));
        JSONArray targets = new JSONArray();
        int q = 0, a = 0, tRec = 0;
        for (Object x : arr(child, "targets")) {
            JSONObject t = (JSONObject) x;
            int tq = arr(t, "questions").size();
            int ta = (int) arr(t, "questions").stream().filter(y -> ans.containsKey(((JSONObject) y).getString("questionId"))).count();
            targets.add(o("targetName", t.get("targetName"), "questionCount", tq, "recordQuestionCount", ta));
            q += tq;
            a += ta;
            if (ta > 0) tRec++;
        }
        return o("childItemName", child.get("childItemName"), "childItemTotalQuestionCount", q,
                "childItemTotalRecordQuestionCount", a, "targetViewList", targets, "_targets", targets.size(), "_targetRec", tRec);
    }

    static JSONObject saveObservation(Req r, int sendFlag) {
        JSONObject t = r.teacher();
        int sid = r.i("student_id"), cid = r.i("child_item_id");
        r.myStudent(sid);
        childItem(r, cid);
        fail(r.s("question_answer").isBlank(), "请选择记录后再发送");
        JSONObject rec = r.where("observeRecords", x -> x.getIntValue("studentId") == sid && x.getIntValue("childItemId") == cid
                && x.getIntValue("sendFlag") == 0).stream().findFirst().orElse(null);
        if (rec == null) rec = r.add("observeRecords", o("studentId", sid, "childItemId", cid));
        rec.fluentPut("teacherId", t.get("id")).fluentPut("answers", r.s("question_answer")).fluentPut("suggestion", r.s("suggestion"))
                .fluentPut("suggestionType", r.i("suggestion_type")).fluentPut("teacherPhoto", r.s("teacher_photo"))
                .fluentPut("weidouPhoto", r.s("weidou_photo")).fluentPut("startDate", r.s("start_date"))
                .fluentPut("endDate", r.s("end_date")).fluentPut("recordDate", System.currentTimeMillis()).fluentPut("sendFlag", sendFlag);
        return rec;
    }

    static final Comparator<JSONObject> NEWEST = Comparator.comparingLong((JSONObject x) -> x.getLongValue("createDate")).reversed();

    // ---------------------------------------------------------------- the routes

    static Map<String, H> all() {
        Map<String, H> m = new HashMap<>();

        // ---- account (login, register, forgotten password, device) ----
        m.put("teacher/login/by_phone", r -> {
            String phone = r.s("phone").replaceAll("\\s", "");
            fail(phone.isEmpty(), "请输入手机号");
            JSONObject t = r.rows("teachers").stream().filter(x -> phone.equals(x.getString("phone"))).findFirst().orElse(null);
            fail(t == null || !t.getString("password").equalsIgnoreCase(r.s("password")), "手机号或密码错误");
            return user(r, t);
        });
        m.put("teacher/login/by_face", r -> {
            String url = r.s("face_url");
            // A face matches only when face_url equals a stored URL exactly, unlike the backend,
            // which recognises the face in the picture.
            JSONObject t = r.rows("teachers").stream().filter(x -> !url.isEmpty() && url.equals(x.getString("faceUrl"))).findFirst().orElse(null);
            fail(t == null, "人脸识别失败，请重试");
            return user(r, t);
        });
        m.put("teacher/login/get_verification_code", r -> {
            String phone = r.s("phone").replaceAll("\\s", "");
            fail(!phone.matches("1\\d{10}"), "手机号格式不正确");
            fail("0".equals(r.s("type")) && r.rows("teachers").stream().anyMatch(x -> phone.equals(x.getString("phone"))), "该手机号已注册");
            JSONObject codes = r.db.getJSONObject("smsCodes");
            if (codes == null) r.db.put("smsCodes", codes = new JSONObject());
            JSONObject c = codes.getJSONObject(phone);
            int sent = c != null && today().equals(c.getString("date")) ? c.getIntValue("count") : 0;
            fail(sent >= 4, "每天最多发送4次验证码");
            // four digits: the app's code view (PhoneCodeView) takes four
            String code = String.format("%04d", RANDOM.nextInt(10000));
            codes.put(phone, o("code", code, "date", today(), "count", sent + 1));
            // The code is only printed to standard output, unlike the backend, which sends it to
            // the phone by SMS.
            System.out.println("server stand-in: SMS code for " + phone + " is " + code);
            return "";
        });
        m.put("teacher/login/register_next_step", r -> {
            String phone = r.s("new_phone").replaceAll("\\s", "");
            JSONObject codes = r.db.getJSONObject("smsCodes");
            JSONObject c = codes == null ? null : codes.getJSONObject(phone);
            fail(c == null || !c.getString("code").equals(r.s("new_code")), "验证码错误");
            fail(r.rows("teachers").stream().anyMatch(x -> phone.equals(x.getString("phone"))), "该手机号已注册");
            c.put("verified", true);
            return o("classId", 0, "schoolId", 0, "schoolName", "", "className", "", "userType", "teacher");
        });
        m.put("teacher/login/find_area", r -> o("list", r.db.getJSONArray("area")));
        m.put("teacher/login/find_school", r -> o("list", r.where("schools", s ->
                        (r.s("province").isEmpty() || r.s("province").equals(s.getString("province")))
                        && (r.s("city").isEmpty() || r.s("city").equals(s.getString("city")))
                        && (r.s("district").isEmpty() || r.s("district").equals(s.getString("district"))))
                .stream().map(s -> o("id", String.valueOf(s.get("id")), "name", s.get("name"))).collect(Collectors.toList())));
        m.put("teacher/login/find_class", r -> o("list", r.where("classes", c -> c.getIntValue("schoolId") == r.i("school_id"))
                .stream().map(c -> o("id", String.valueOf(c.get("id")), "name", c.get("name"))).collect(Collectors.toList())));
        m.put("teacher/login/register", r -> {
            String phone = r.s("phone").replaceAll("\\s", "");
            JSONObject codes = r.db.getJSONObject("smsCodes");
            fail(codes == null || codes.getJSONObject(phone) == null || !codes.getJSONObject(phone).getBooleanValue("verified"), "请先验证手机号");
            fail(r.rows("teachers").stream().anyMatch(x -> phone.equals(x.getString("phone"))), "该手机号已注册");
            // Any non-blank face_url passes here; no face comparison is made.
            if (r.s("face_url").isBlank()) throw new StubServer.Fail(2, "人脸不匹配");
            fail(r.s("username").isBlank() || r.s("password").isBlank(), "请填写姓名和密码");
            JSONObject c = r.byId("classes", r.i("class_id"));
            fail(c == null || c.getIntValue("schoolId") != r.i("school_id"), "请选择学校和班级");
            JSONObject t = r.add("teachers", o("phone", phone, "password", r.s("password"), "userName", r.s("username"),
                    "photo", r.s("face_url"), "faceUrl", r.s("face_url"), "classId", c.get("id"), "schoolId", c.get("schoolId")));
            t.put("userSign", "sig-" + t.get("id"));
            return user(r, t);
        });
        m.put("teacher/login/recognize_face", r -> {
            String url = r.s("face_url");
            // As with face login, this is an exact URL match and not face recognition.
            JSONObject t = r.rows("teachers").stream().filter(x -> !url.isEmpty() && url.equals(x.getString("faceUrl"))).findFirst().orElse(null);
            fail(t == null, "未识别到该人脸");
            return o("user_id", String.valueOf(t.get("id")));
        });
        m.put("teacher/login/modify_password", r -> {
            JSONObject t = r.need("teachers", r.i("user_id"), "用户");
            fail(!r.s("face_url").equals(t.getString("faceUrl")), "人脸验证失败");
            fail(r.s("new_password").isBlank(), "请输入新密码");
            t.put("password", r.s("new_password"));
            return user(r, t);
        });
        m.put("teacher/login/login_out", r -> {
            r.teacher().put("deviceId", "");
            return "";
        });
        m.put("common/update_user_device", r -> {
            r.teacher().fluentPut("deviceId", r.s("device_id")).put("deviceType", r.s("device_type"));
            return "";
        });
        m.put("common/openApp/phone_information", r -> {
            r.teacher().fluentPut("phoneInformation", r.s("phone_information")).put("appVersion", r.s("app_version"));
            return "";
        });
        m.put("common/app/background", r -> {
            r.teacher().put("backgroundAt", nowText());
            return "";
        });
        m.put("common/get_version", r -> r.db.getJSONObject("version"));
        m.put("common/upload", r -> r.s.baseUrl() + "media/" + r.s("key"));
        m.put("common/send_message", r -> {
            r.add("sentMessages", o("target", r.s("target"), "title", r.s("title"), "content", r.s("content"), "appType", r.s("app_type"), "date", nowText()));
            return "";
        });
        m.put("common/get_leave_type", r -> {
            JSONArray names = r.db.getJSONObject("leaveTypes").getJSONArray(r.s("leave_type"));
            return o("list", names == null ? List.of() : names.stream().map(n -> o("name", n)).collect(Collectors.toList()));
        });

        // ---- home: attendance, leave, pick-up, messages ----
        m.put("teacher/message/window", r -> {
            JSONObject t = r.teacher();
            JSONObject w = r.where("messages", x -> x.getBooleanValue("window") && !in(x, "shownTo", t.get("id"))
                    && (x.getIntValue("userId") == 0 || x.getIntValue("userId") == t.getIntValue("id"))).stream().findFirst().orElse(null);
            if (w == null) return null;
            arr(w, "shownTo").add(t.get("id"));
            return o("id", w.get("id"), "pushType", w.get("pushType"), "title", w.get("title"), "content", w.get("content"),
                    "externalUrl", w.get("externalUrl"), "pictureUrl", w.get("pictureUrl"));
        });
        m.put("teacher/attendance/v1", r -> {
            JSONObject c = r.need("classes", r.i("class_id"), "班级");
            String date = r.s("date").isEmpty() ? today() : r.s("date");
            List<JSONObject> items = new ArrayList<>();
            int attend = 0, leave = 0, exception = 0;
            for (JSONObject st : r.classStudents(c.getIntValue("id"), 1)) {
                JSONObject a = r.where("attendance", x -> x.getIntValue("studentId") == st.getIntValue("id") && date.equals(x.getString("date"))).stream().findFirst().orElse(null);
                JSONObject l = r.where("leaves", x -> x.getIntValue("studentId") == st.getIntValue("id")
                        && x.getString("beginDate").substring(0, 10).compareTo(date) <= 0 && x.getString("endDate").substring(0, 10).compareTo(date) >= 0).stream().findFirst().orElse(null);
                String in = a == null ? "" : a.getString("intoTime"), out = a == null ? "" : a.getString("outTime");
                if (!in.isEmpty()) attend++;
                else if (l != null) leave++;
                if (!in.isEmpty() && out.isEmpty() && date.compareTo(today()) < 0) exception++;
                items.add(o("studentId", st.get("id"), "studentName", st.get("name"), "pic", a != null ? a.get("intoPic") : st.get("photo"),
                        "intoTime", in, "outTime", out, "signDate", in.isEmpty() ? "" : date + " " + in, "leaveName", l == null ? "" : l.get("leaveType")));
            }
            JSONObject sc = r.byId("schools", c.getIntValue("schoolId"));
            return o("className", c.get("name"), "schoolName", sc == null ? "" : sc.get("name"), "studentNumber", items.size(),
                    "attendNumber", attend, "leaveNumber", leave, "absenceNumber", items.size() - attend - leave,
                    "exceptionNumber", exception, "isVip", c.getIntValue("isVip"), "list", items);
        });
        m.put("teacher/attendance/v1/detail", r -> {
            JSONObject st = r.need("students", r.i("student_id"), "学生");
            LocalDate first = LocalDate.parse(r.s("date").substring(0, 7) + "-01");
            JSONArray days = new JSONArray();
            for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
                JSONObject dd = dayData(r, st, d);
                dd.put("date", String.valueOf(d.getDayOfMonth()));
                days.add(dd);
            }
            return o("firstDayWeek", first.getDayOfWeek().getValue(), "isVip", r.cls(st.getIntValue("classId")).getIntValue("isVip"),
                    "pic", st.get("photo"), "studentName", st.get("name"), "dateData", days);
        });
        m.put("teacher/attendance/v1/detail/date", r -> dayData(r, r.need("students", r.i("student_id"), "学生"), LocalDate.parse(r.s("date"))));
        m.put("teacher/leave/class_leave_list", r -> r.page(r.where("leaves", x -> x.getIntValue("classId") == r.i("class_id") && x.getIntValue("studentId") > 0)
                .stream().sorted(Comparator.comparingInt((JSONObject x) -> x.getIntValue("id")).reversed()).collect(Collectors.toList())));
        m.put("teacher/leave/list", r -> {
            int t = r.teacher().getIntValue("id");
            return r.page(r.where("leaves", x -> x.getIntValue("teacherId") == t)
                    .stream().sorted(Comparator.comparingInt((JSONObject x) -> x.getIntValue("id")).reversed()).collect(Collectors.toList()));
        });
        m.put("teacher/leave/add", r -> {
            JSONObject t = r.teacher();
            fail(r.s("leave_name").isBlank(), "请选择请假类型");
            fail(r.s("start_date").isBlank() || r.s("end_date").isBlank(), "请选择请假时间");
            fail(r.s("start_date").compareTo(r.s("end_date")) > 0, "结束时间不能早于开始时间");
            return r.add("leaves", o("teacherId", t.get("id"), "classId", t.get("classId"), "userName", t.get("userName"),
                    "leaveType", r.s("leave_name"), "beginDate", r.s("start_date"), "endDate", r.s("end_date"),
                    "leaveDay", r.s("leave_day"), "leaveCause", r.s("leave_cause"), "leaveState", "待审批", "leaveStateCode", "2"));
        });
        m.put("teacher/main_page/transfer", r -> {
            int c = r.i("class_id") > 0 ? r.i("class_id") : r.classId();
            return o("list", r.classStudents(c, 1).stream().map(st -> {
                List<JSONObject> fam = r.where("parents", pa -> pa.getIntValue("studentId") == st.getIntValue("id"));
                return o("studentId", st.get("id"), "studentName", st.get("name"), "studentPhoto", st.get("photo"),
                        "parentCount", fam.stream().filter(pa -> !"temporary".equals(pa.getString("userType"))).count(),
                        "temporaryCount", fam.stream().filter(pa -> "temporary".equals(pa.getString("userType"))).count(),
                        "familyList", fam.stream().map(pa -> o("parentName", pa.get("parentName"), "parentPhoto", pa.get("parentPhoto"),
                                "phone", pa.get("phone"), "userType", "temporary".equals(pa.getString("userType")) ? "临时接送人" : pa.get("relation"))).collect(Collectors.toList()));
            }).collect(Collectors.toList()));
        });

        // ---- home: students ----
        m.put("teacher/main_page/student_list", r -> r.page(r.classStudents(r.classId(), r.i("audit_state"))
                .stream().map(st -> studentItem(r, st, 0)).collect(Collectors.toList())));
        m.put("teacher/main_page/student/class/exchange/list", r -> {
            int c = r.classId();
            return r.page(r.where("students", st -> st.getIntValue("classExchangeFlag") == 1 && (st.getIntValue("classId") == c || st.getIntValue("newClassId") == c))
                    .stream().map(st -> studentItem(r, st, st.getIntValue("newClassId") == c ? 2 : 1)).collect(Collectors.toList()));
        });
        m.put("teacher/main_page/student_delete", r -> {
            JSONObject st = r.myStudent(r.i("student_id"));
            fail(st.getIntValue("classExchangeFlag") == 1, "该学生正在换班，无法删除");
            r.rows("students").remove(st);
            return "";
        });
        H register = r -> {
            // the verify call names its student and no teacher: a named student is found by its id alone
            JSONObject t = r.i("student_id") > 0 ? null : r.teacher();
            fail(r.s("student_name").isBlank(), "请输入学生姓名");
            String phone = r.s("phone").replaceAll("\\s", "");
            fail(!phone.isEmpty() && !phone.matches("1\\d{10}"), "家长手机号格式不正确");
            JSONObject st = r.i("student_id") > 0 ? r.need("students", r.i("student_id"), "学生") : r.where("students", x -> x.getIntValue("classId") == t.getIntValue("classId")
                    && x.getIntValue("auditState") == 2 && r.s("student_name").equals(x.getString("name"))).stream().findFirst().orElse(null);
            if (st == null) st = r.add("students", o("classId", t.get("classId"), "classExchangeFlag", 0, "videoSwitch", 1, "letter", "#"));
            st.fluentPut("name", r.s("student_name")).fluentPut("sex", "1".equals(r.s("sex")) ? "男" : "女").fluentPut("birthday", r.s("birthday"))
                    .fluentPut("relation", r.s("relation")).fluentPut("auditState", 1);
            if (!r.s("face_url").isEmpty()) st.fluentPut("faceUrl", r.s("face_url")).put("photo", r.s("face_url"));
            if (!phone.isEmpty()) {
                st.put("parentPhone", phone);
                int sid = st.getIntValue("id");
                if (r.where("parents", pa -> pa.getIntValue("studentId") == sid && phone.equals(pa.getString("phone"))).isEmpty())
                    r.add("parents", o("studentId", sid, "parentName", r.s("student_name") + r.s("relation"), "relation", r.s("relation"),
                            "phone", phone, "userType", "parent", "parentPhoto", "", "deviceId", ""));
            }
            return "";
        };
        m.put("teacher/main_page/student/register", register);
        m.put("teacher/main_page/student/audit_parent_student", register);
        m.put("teacher/main_page/student/update_face", r -> {
            fail(r.s("face_url").isBlank(), "请先拍摄照片");
            r.need("students", r.i("student_id"), "学生").fluentPut("faceUrl", r.s("face_url")).put("photo", r.s("face_url"));
            return "";
        });
        for (String[] k : new String[][]{{"graduation", "4"}, {"transfer_school", "5"}, {"out_school", "6"}})
            m.put("teacher/main_page/student/" + k[0], r -> {
                JSONObject st = r.need("students", r.i("student_id"), "学生");
                fail(st.getIntValue("classExchangeFlag") == 1, "该学生正在换班，无法操作");
                st.fluentPut("auditState", Integer.parseInt(k[1])).put("leftDate", today());
                return "";
            });
        m.put("teacher/main_page/student/paused_service", r -> {
            r.myStudent(r.i("student_id")).fluentPut("auditState", 3).put("servicePausedDate", today());
            return "";
        });
        m.put("teacher/main_page/student/restore_service", r -> {
            JSONObject st = r.myStudent(r.i("student_id"));
            fail(st.getIntValue("auditState") != 3, "该学生未暂停服务");
            st.fluentPut("auditState", 1).put("servicePausedDate", "");
            return "";
        });
        m.put("teacher/main_page/v1/parent_edit_phone", r -> {
            String phone = r.s("phone").replaceAll("\\s", "");
            fail(!phone.matches("1\\d{10}"), "手机号格式不正确");
            JSONObject st = r.need("students", r.i("student_id"), "学生");
            String old = st.getString("parentPhone");
            st.put("parentPhone", phone);
            r.where("parents", pa -> pa.getIntValue("studentId") == st.getIntValue("id") && String.valueOf(old).equals(pa.getString("phone"))).forEach(pa -> pa.put("phone", phone));
            return "";
        });
        m.put("teacher/main_page/student/class", r -> {
            JSONObject t = r.teacher();
            return o("list", r.where("classes", c -> c.getIntValue("schoolId") == t.getIntValue("schoolId") && c.getIntValue("id") != t.getIntValue("classId"))
                    .stream().map(c -> o("id", String.valueOf(c.get("id")), "name", c.get("name"))).collect(Collectors.toList()));
        });
        m.put("teacher/main_page/student/class/exchange", r -> {
            JSONObject st = r.myStudent(r.i("studentId"));
            JSONObject c = r.need("classes", r.i("newClassId"), "班级");
            fail(c.getIntValue("id") == st.getIntValue("classId"), "学生已在该班级");
            fail(st.getIntValue("classExchangeFlag") == 1, "该学生已在换班中");
            st.fluentPut("classExchangeFlag", 1).put("newClassId", c.get("id"));
            return "";
        });
        m.put("teacher/main_page/student/class/exchange/audit", r -> {
            JSONObject st = r.myStudent(r.i("studentId"));
            fail(st.getIntValue("classExchangeFlag") != 1 || st.getIntValue("newClassId") != r.classId(), "没有待审核的换班申请");
            if (r.i("opinion") == 1) st.put("classId", st.get("newClassId"));
            st.fluentPut("classExchangeFlag", 0).put("newClassId", 0);
            return "";
        });
        m.put("teacher/main_page/share_link", r -> {
            JSONObject t = r.teacher();
            String sid = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
            r.add("shareLinks", o("sid", sid, "teacherId", t.get("id"), "classId", t.get("classId")));
            return o("sid", sid);
        });
        m.put("teacher/main_page/push/list", r -> o("list", classParents(r, r.classId()).stream().map(pa -> pushTarget(r, pa)).collect(Collectors.toList())));
        m.put("teacher/video/collection/push/list", m.get("teacher/main_page/push/list"));

        // ---- home: notices and system messages ----
        m.put("teacher/main_page/publish_notice", r -> {
            JSONObject t = r.teacher();
            fail(r.s("title").isBlank(), "请输入标题");
            fail(r.s("content").isBlank(), "请输入内容");
            return r.add("notices", o("schoolId", t.get("schoolId"), "classId", t.get("classId"), "title", r.s("title"), "content", r.s("content"),
                    "createName", t.get("userName"), "date", System.currentTimeMillis(), "type", 1, "articleType", r.i("articleType"),
                    "targetIds", r.p.getJSONArray("targetIds"), "readBy", List.of(t.get("id"))));
        });
        m.put("teacher/notice/v1/list", r -> {
            JSONObject t = r.teacher();
            return r.page(notices(r, t).stream().map(n -> o("id", n.get("id"), "title", n.get("title"), "content", n.get("content"),
                    "date", n.get("date"), "createName", n.get("createName"), "type", n.get("type"),
                    "isRead", in(n, "readBy", t.get("id")) ? "1" : "0")).collect(Collectors.toList()));
        });
        m.put("teacher/my_page/notice/detail", r -> {
            JSONObject t = r.teacher(), n = r.need("notices", r.i("notice_id"), "通知");
            if (!in(n, "readBy", t.get("id"))) arr(n, "readBy").add(t.get("id"));
            return n;
        });
        m.put("teacher/main_page/delete_notice", r -> {
            JSONObject t = r.teacher();
            arr(r.need("notices", r.i("notice_id"), "通知"), "hiddenFor").add(t.get("id"));
            return "";
        });
        m.put("teacher/message/v1/delete", r -> {
            JSONObject t = r.teacher();
            List<String> ids = split(r.s("notice_ids"));
            fail(ids.isEmpty(), "请选择要删除的消息");
            String col = r.i("notice_type") == 2 ? "messages" : "notices";
            for (String id : ids) arr(r.need(col, id, "消息"), "hiddenFor").add(t.get("id"));
            return "";
        });
        m.put("teacher/my_page/notice/clear", r -> {
            JSONObject t = r.teacher();
            notices(r, t).forEach(n -> arr(n, "hiddenFor").add(t.get("id")));
            return "";
        });
        m.put("teacher/message/list", r -> {
            JSONObject t = r.teacher();
            return r.page(messages(r, t).stream().map(x -> message(x, t)).collect(Collectors.toList()));
        });
        m.put("teacher/message/clear", r -> {
            JSONObject t = r.teacher();
            messages(r, t).forEach(x -> arr(x, "hiddenFor").add(t.get("id")));
            return "";
        });
        m.put("teacher/message/read", r -> {
            JSONObject t = r.teacher(), x = r.need("messages", r.i("message_id"), "消息");
            if (!in(x, "readBy", t.get("id"))) arr(x, "readBy").add(t.get("id"));
            return message(x, t);
        });

        // ---- home: class info and home summary ----
        m.put("teacher/main_page/v1/home_info", r -> {
            JSONObject t = r.teacher();
            int c = t.getIntValue("classId");
            List<JSONObject> courses = r.where("courses", x -> x.getIntValue("classId") == c && digits(x.getString("date")).equals(digits(today())))
                    .stream().sorted(Comparator.comparing(x -> x.getString("time"))).collect(Collectors.toList());
            JSONObject live = r.cls(c).getJSONObject("live");
            String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
            JSONObject course = o("courseState", 0, "id", 0, "courseName", "", "date", "");
            JSONObject next = courses.stream().filter(x -> x.getString("time").compareTo(now) > 0).findFirst().orElse(null);
            JSONObject pick = live != null && live.getBooleanValue("isLive") ? null : next;
            int state = live != null && live.getBooleanValue("isLive") ? 1 : next != null ? 2 : courses.isEmpty() ? 0 : 3;
            if (state == 1) pick = courses.stream().filter(x -> x.getString("time").compareTo(now) <= 0).reduce((a, b) -> b).orElse(courses.isEmpty() ? null : courses.get(0));
            if (state == 3) pick = courses.get(courses.size() - 1);
            if (pick != null) course = o("courseState", state, "id", pick.get("id"), "courseName", pick.get("courseName"), "date", pick.getString("date") + " " + pick.getString("time"));
            else if (state == 1) course.put("courseState", 1);
            JSONObject rb = robotOf(r, false);
            return o("course", course, "noticeList", notices(r, t).stream().limit(2).map(n -> n.get("title")).collect(Collectors.toList()),
                    "uniqueCode", rb == null ? null : rb.get("uniqueCode"));
        });
        m.put("teacher/main_page/class_name/list", r -> {
            JSONObject c = r.cls(r.classId());
            return o("list", r.db.getJSONArray("classNames"), "classState", c.getString("classState") == null ? "1" : c.getString("classState"));
        });
        m.put("teacher/main_page/change_class_name", r -> {
            JSONObject t = r.teacher(), c = r.cls(t.getIntValue("classId"));
            String name = r.s("new_name").trim();
            fail(name.isEmpty(), "请输入班级名称");
            fail(r.rows("classes").stream().anyMatch(x -> x != c && x.getIntValue("schoolId") == c.getIntValue("schoolId") && name.equals(x.getString("name"))), "班级名称已存在");
            c.fluentPut("name", name).put("classState", "1");
            return "";
        });
        m.put("teacher/main_page/user_info", r -> {
            List<String> ids = split(r.s("user_ids"));
            return o("list", r.rows("teachers").stream().filter(t -> ids.contains(String.valueOf(t.get("id"))))
                    .map(t -> o("id", String.valueOf(t.get("id")), "photo", t.get("photo"), "name", t.get("userName"))).collect(Collectors.toList()));
        });
        m.put("teacher/my_page/linkman/list", r -> {
            JSONObject t = r.teacher();
            List<JSONObject> l = classParents(r, t.getIntValue("classId")).stream().map(pa -> o("id", pa.get("id"), "classId", String.valueOf(t.get("classId")),
                    "userType", "parent", "userName", pushTarget(r, pa).getString("studentName") + pa.getString("relation"), "photo", pa.get("parentPhoto"))).collect(Collectors.toList());
            return o("list", l);
        });

        // ---- week schedule and material library ----
        m.put("teaching/course/list", r -> {
            JSONObject t = r.teacher();
            String d = r.s("date");
            LocalDate day = LocalDate.parse(digits(d).replaceFirst("(\\d{4})(\\d{2})(\\d{2})", "$1-$2-$3"));
            JSONObject cfg = r.db.getJSONObject("courseTimes");
            return o("date", d, "week", String.valueOf(day.getDayOfWeek().getValue()), "time1", cfg.get("time1"), "time2", cfg.get("time2"),
                    "list", r.where("courses", c -> c.getIntValue("classId") == t.getIntValue("classId") && digits(c.getString("date")).equals(digits(d)))
                            .stream().sorted(Comparator.comparing(c -> c.getString("time"))).map(c -> courseOut(r, c)).collect(Collectors.toList()));
        });
        m.put("teaching/course/add", r -> {
            JSONObject t = r.teacher();
            fail(r.s("course_name").isBlank(), "请输入课程名称");
            fail(r.s("time").isBlank() || r.s("date").isBlank(), "请选择上课时间");
            JSONObject c = r.i("id") > 0 ? r.need("courses", r.i("id"), "课程") : r.add("courses", o("classId", t.get("classId"), "status", 0));
            c.fluentPut("userId", t.get("id")).fluentPut("userName", t.get("userName")).fluentPut("photo", t.get("photo"))
                    .fluentPut("courseName", r.s("course_name")).fluentPut("time", r.s("time")).fluentPut("date", r.s("date"));
            if (r.p.containsKey("theme")) {
                c.fluentPut("theme", r.s("theme")).fluentPut("permission", r.i("permission")).fluentPut("content", r.s("content"))
                        .fluentPut("subjectUrl", r.s("subject_url")).fluentPut("subjectId", r.i("subject_id")).fluentPut("detailId", r.i("detail_id"));
                if (c.getIntValue("subjectId") == 0 && !r.s("theme").isBlank()) {
                    JSONObject s = r.add("subjects", o("courseName", r.s("course_name"), "theme", r.s("theme"), "content", r.s("content"),
                            "userName", t.get("userName"), "photo", t.get("photo"), "url", r.s("subject_url"), "permission", r.i("permission"),
                            "categoryId", 0, "attachments", new JSONArray()));
                    c.put("subjectId", s.get("id"));
                }
                if (c.getIntValue("detailId") == 0) c.put("detailId", c.get("id"));
            }
            return "";
        });
        m.put("teaching/course/delete", r -> {
            JSONObject c = r.need("courses", r.s("course_id"), "课程");
            fail(c.getIntValue("classId") != r.classId(), "课程不存在");
            r.rows("courses").remove(c);
            return "";
        });
        m.put("teaching/course/detail", r -> {
            JSONObject c = r.need("courses", r.s("course_id"), "课程");
            return o("detail", courseOut(r, c), "canEnable", c.getIntValue("userId") == r.teacher().getIntValue("id"));
        });
        m.put("teaching/course/list/course_name", r -> {
            String k = r.s("key_word");
            List<String> names = new ArrayList<>();
            for (String n : r.db.getJSONArray("courseNames").toJavaList(String.class)) if (n.contains(k) && !names.contains(n)) names.add(n);
            for (JSONObject c : r.rows("courses")) if (c.getString("courseName").contains(k) && !names.contains(c.getString("courseName"))) names.add(c.getString("courseName"));
            return o("list", names);
        });
        m.put("teacher/main_page/subject/category", r -> o("list", r.db.getJSONArray("categories")));
        m.put("teaching/course/search/subject/pre", r -> {
            int type = r.i("search_type");
            return o("list", searchSubjects(r, type, r.s("key_word"), "").stream()
                    .map(s -> s.getString(type == 2 ? "theme" : type == 3 ? "userName" : "courseName")).distinct().collect(Collectors.toList()));
        });
        m.put("teaching/course/v1/search/subject", r -> r.page(searchSubjects(r, r.i("search_type"), r.s("key_word"), r.s("category_id"))
                .stream().map(Routes::subjectOut).collect(Collectors.toList())));
        m.put("teacher/main_page/subject/key/fuzzy", r -> {
            int type = r.i("search_type");
            String k = r.s("key_word");
            List<String> l = new ArrayList<>();
            for (JSONObject s : searchSubjects(r, type, k, r.s("category_ids"))) {
                if (type == 4 || type == 5)
                    arr(s, "attachments").forEach(a -> l.add(((JSONObject) a).getString(type == 4 ? "content" : "name")));
                else l.add(s.getString(type == 2 ? "theme" : "courseName"));
            }
            return o("list", l.stream().filter(x -> x != null && x.contains(k)).distinct().collect(Collectors.toList()));
        });
        m.put("teacher/main_page/subject/key", r -> {
            int type = r.i("attachment_type");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject s : searchSubjects(r, r.i("search_type"), r.s("key_word"), r.s("category_ids"))) {
                for (Object a : arr(s, "attachments")) {
                    JSONObject at = (JSONObject) a;
                    if (at.getIntValue("attachmentType") != type) continue;
                    l.add(pic(s, at));
                    if (type == 1) break; // pictures come as one group per material, opened by teacher/main_page/subject
                }
            }
            return r.page(l);
        });
        m.put("teacher/main_page/subject", r -> {
            JSONObject s = r.need("subjects", r.i("subject_id"), "素材");
            // the material's pictures, as its picture group in teacher/main_page/subject/key counts them
            return o("list", arr(s, "attachments").stream().filter(a -> ((JSONObject) a).getIntValue("attachmentType") == 1)
                    .map(a -> pic(s, (JSONObject) a)).collect(Collectors.toList()));
        });
        m.put("parent/parent_child_circle/v1/course/content", r -> {
            int id = r.i("course_detail_id");
            JSONObject c = r.where("courses", x -> x.getIntValue("detailId") == id).stream().findFirst().orElse(null);
            JSONObject s = c != null ? r.byId("subjects", c.getIntValue("subjectId")) : r.byId("subjects", id);
            fail(c == null && s == null, "课程内容不存在");
            return o("content", c != null && !c.getString("content").isEmpty() ? c.get("content") : s.get("content"));
        });

        // ---- circle ----
        m.put("teacher/main_page/article/count", r -> {
            int c = r.classId(), state = r.i("audit_state");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject st : r.classStudents(c, 1)) {
                long n = r.rows("articles").stream().filter(a -> a.getIntValue("studentId") == st.getIntValue("id") && a.getIntValue("auditState") == state).count();
                if (n > 0) l.add(o("studentId", st.get("id"), "studentName", st.get("name"), "photo", st.get("photo"), "articleCount", n));
            }
            return o("has_tips", "false", "list", l);
        });
        m.put("teacher/main_page/article/auditing", r -> {
            int c = r.classId();
            return o("list", r.where("articles", a -> a.getIntValue("classId") == c && a.getIntValue("studentId") == r.i("student_id")
                    && a.getIntValue("auditState") == r.i("audit_state")).stream().sorted(NEWEST).map(a -> articleOut(r, a)).collect(Collectors.toList()));
        });
        m.put("teacher/main_page/article/audit", r -> {
            List<String> ids = split(r.s("article_ids"));
            fail(ids.isEmpty(), "请选择要审核的动态");
            int state = r.i("audit_state");
            fail(state == 0 && r.s("reason_ids").isBlank() && r.s("reason").isBlank(), "请选择删除原因");
            for (String id : ids)
                r.article(Integer.parseInt(id)).fluentPut("auditState", state).fluentPut("auditDate", System.currentTimeMillis())
                        .fluentPut("reasonIds", r.s("reason_ids")).put("reason", r.s("reason"));
            return "";
        });
        m.put("teacher/main_page/article/reason", r -> o("reasonList", r.db.getJSONArray("reasons")));
        m.put("teacher/main_page/article/edit", r -> {
            JSONObject a = r.article(r.i("article_id"));
            // the edit screen lists one item per picture, each with that picture's pictureUrl
            return o("articleId", r.i("article_id"), "list", arr(a, "picture_list").stream().map(u -> articleOut(r, a).fluentPut("pictureUrl", u))
                    .collect(Collectors.toList()), "reasonList", r.db.getJSONArray("reasons"));
        });
        m.put("teacher/main_page/article/save", r -> {
            JSONObject a = r.article(r.i("article_id"));
            List<String> gone = split(r.s("picture_url"));
            fail(gone.isEmpty(), "请选择要删除的图片");
            arr(a, "picture_list").removeIf(x -> gone.contains(String.valueOf(x)));
            arr(a, "removedPictures").add(o("urls", gone, "reasonIds", r.s("reason_ids"), "reason", r.s("reason")));
            a.put("pictureUrl", arr(a, "picture_list").isEmpty() ? "" : arr(a, "picture_list").get(0));
            return articleOut(r, a);
        });
        m.put("teacher/main_page/article/all", r -> feed(r, false));
        m.put("teacher/main_page/article/audited", r -> feed(r, true));
        m.put("teacher/main_page/article_thumb_up", r -> {
            JSONObject a = r.article(r.i("article_id"));
            int me = r.teacher().getIntValue("id");
            boolean like = "true".equals(r.s("like_flag")) || "1".equals(r.s("like_flag"));
            arr(a, "likedBy").removeIf(x -> String.valueOf(x).equals(String.valueOf(me)));
            if (like) arr(a, "likedBy").add(me);
            return "";
        });
        m.put("teacher/main_page/comment", r -> {
            JSONObject a = r.article(r.i("article_id")), t = r.teacher();
            fail(r.s("content").isBlank(), "请输入评论内容");
            int id = r.db.getIntValue("nextCommentId") + 1;
            r.db.put("nextCommentId", id);
            arr(a, "comment_list").add(o("id", String.valueOf(id), "content", r.s("content"), "userId", t.get("id"), "username", t.get("userName")));
            return o("comment_id", String.valueOf(id));
        });
        m.put("teacher/main_page/delete_comment", r -> {
            JSONObject a = r.article(r.i("article_id"));
            fail(!arr(a, "comment_list").removeIf(x -> r.s("comment_id").equals(((JSONObject) x).getString("id"))), "评论不存在");
            return "";
        });
        m.put("teacher/main_page/delete_child_circle", r -> {
            JSONObject a = r.article(r.i("article_id"));
            r.rows("articles").remove(a);
            r.add("deletedArticles", o("articleId", a.get("id"), "reasonIds", r.s("reason_ids"), "reason", r.s("reason"), "by", r.i("user_id")));
            return "";
        });
        m.put("teacher/main_page/get_push_list", r -> {
            JSONObject a = r.need("articles", r.i("article_id"), "动态");
            return o("list", arr(a, "targetIds").stream().map(id -> r.byId("parents", id)).filter(pa -> pa != null)
                    .map(pa -> o("photo", pa.get("parentPhoto"), "userName", pushTarget(r, pa).getString("studentName") + pa.getString("relation"))).collect(Collectors.toList()));
        });
        m.put("teacher/main_page/publish_child_circle", r -> {
            JSONObject t = r.teacher();
            JSONArray imgs = r.p.getJSONArray("imageUrls");
            boolean video = r.p.getBooleanValue("video") || r.p.getBooleanValue("isVideo");
            fail(r.s("content").isBlank() && (imgs == null || imgs.isEmpty()) && r.s("videoUrl").isBlank(), "请输入内容或选择图片");
            fail(video && r.s("videoUrl").isBlank(), "请选择视频");
            return r.add("articles", o("classId", t.get("classId"), "studentId", 0, "auditState", 1, "content", r.s("content"),
                    "picture_list", imgs == null ? new JSONArray() : imgs, "pictureUrl", imgs == null || imgs.isEmpty() ? "" : imgs.get(0),
                    "video_url", video ? r.s("videoUrl") : "", "width", r.p.getFloatValue("width"), "height", r.p.getFloatValue("height"),
                    "createDate", System.currentTimeMillis(), "createName", t.get("userName"), "createType", "老师", "createTypeCode", 2,
                    "userPhoto", t.get("photo"), "targetIds", r.p.getJSONArray("targetIds"), "comment_list", new JSONArray(), "likedBy", new JSONArray()));
        });
        m.put("teacher/main_page/article/student/list", r -> {
            Map<String, List<JSONObject>> groups = new java.util.TreeMap<>();
            for (JSONObject st : r.classStudents(r.classId(), 1))
                groups.computeIfAbsent(st.getString("letter") == null ? "#" : st.getString("letter"), k -> new ArrayList<>()).add(o("id", st.get("id"), "name", st.get("name")));
            return o("studentList", groups.entrySet().stream().map(e -> o("name", e.getKey(), "dtoList", e.getValue())).collect(Collectors.toList()));
        });
        m.put("teacher/main_page/article/v1/audited/count", r -> {
            LocalDate d = r.s("date").isEmpty() ? LocalDate.now() : LocalDate.parse(r.s("date"));
            int type = r.i("filter_type");
            Predicate<LocalDate> when = x -> type == 1 ? x.equals(d) : type == 2 ? x.getYear() == d.getYear() && x.getMonth() == d.getMonth() : !x.isAfter(d);
            return o("list", r.classStudents(r.classId(), 1).stream().map(st -> o("studentId", st.get("id"), "studentName", st.get("name"), "photo", st.get("photo"),
                    "articleCount", r.rows("articles").stream().filter(a -> a.getIntValue("studentId") == st.getIntValue("id") && a.getIntValue("auditState") == 1
                            && when.test(dayOf(a.getLongValue("createDate")))).count())).collect(Collectors.toList()));
        });

        // ---- class tab: robot, live lessons, highlight clips ----
        m.put("teacher/robot/v2/teacher_on_line", r -> {
            JSONObject t = r.teacher();
            JSONObject rb = r.rows("robots").stream().filter(x -> r.s("unique_identity").equals(x.getString("uniqueCode"))).findFirst().orElse(null);
            fail(rb == null, "无效的机器人二维码");
            fail(rb.getIntValue("classId") != 0 && rb.getIntValue("classId") != t.getIntValue("classId"), "该机器人已被其他班级绑定");
            JSONObject old = robotOf(r, false);
            if (old != null && old != rb) old.put("classId", 0);
            rb.fluentPut("classId", t.get("classId")).put("teacherId", t.get("id"));
            return rb;
        });
        m.put("teacher/robot/v2/teacher_off_line", r -> {
            JSONObject rb = robotOf(r, true);
            fail(!r.s("unique_identity").isEmpty() && !r.s("unique_identity").equals(rb.getString("uniqueCode")), "机器人编号不符");
            rb.fluentPut("classId", 0).put("teacherId", 0);
            return "";
        });
        m.put("teacher/robot/get_robot_info", r -> {
            JSONObject rb = (JSONObject) robotOf(r, true).clone();
            JSONObject live = r.cls(r.classId()).getJSONObject("live");
            rb.put("courseName", live != null && live.getBooleanValue("isLive") ? live.get("title") : "");
            return rb;
        });
        m.put("teacher/robot/open_live", r -> {
            robotOf(r, true);
            fail(r.s("title").isBlank(), "请输入直播标题");
            JSONObject c = r.cls(r.classId());
            c.put("live", o("isLive", true, "title", r.s("title"), "voiceOn", r.i("voice_on"), "patrolOn", r.i("patrol_on"), "startTime", System.currentTimeMillis()));
            return videoUrl(r, c.getIntValue("id"), false);
        });
        m.put("teacher/robot/get_video", r -> {
            if (robotOf(r, false) == null) throw new StubServer.Fail(37, "机器人未绑定");
            return videoUrl(r, r.classId(), false);
        });
        m.put("teacher/robot/close_live", r -> {
            JSONObject t = r.teacher(), c = r.cls(t.getIntValue("classId")), live = c.getJSONObject("live");
            fail(live == null || !live.getBooleanValue("isLive"), "当前没有直播");
            live.put("isLive", false);
            long secs = (System.currentTimeMillis() - live.getLongValue("startTime")) / 1000;
            if ("1".equals(c.getString("saveLiveRecord")))
                r.add("liveRecords", o("teacherId", t.get("id"), "classId", c.get("id"), "startTime", live.get("startTime"),
                        "duration", String.format("%02d:%02d", secs / 60, secs % 60), "isCompleted", "1", "coverUrl", r.s("cover"),
                        "videoUrl", r.s.baseUrl() + "media/record-" + live.get("startTime") + ".mp4", "voiceOn", live.get("voiceOn")));
            return "";
        });
        m.put("teacher/robot/live/preview", r -> {
            robotOf(r, true).put("previewing", true);
            return videoUrl(r, r.classId(), true);
        });
        m.put("teacher/robot/live/preview/close", r -> {
            robotOf(r, true).put("previewing", false);
            return "";
        });
        m.put("teacher/main_page/v1/robot/control", r -> {
            JSONObject rb = robotOf(r, true);
            JSONObject course = null;
            String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
            for (JSONObject c : r.where("courses", x -> x.getIntValue("classId") == r.classId() && digits(x.getString("date")).equals(digits(today()))))
                if (course == null || c.getString("time").compareTo(now) <= 0 && c.getString("time").compareTo(course.getString("time")) > 0) course = c;
            return o("robotInfo", rb, "playInfo", videoUrl(r, r.classId(), false),
                    "attachment", attachments(course == null ? null : r.byId("subjects", course.getIntValue("subjectId"))));
        });
        m.put("teacher/robot/live/record", r -> {
            int c = r.classId();
            return o("list", r.where("liveRecords", x -> x.getIntValue("classId") == c).stream()
                    .sorted(Comparator.comparingLong((JSONObject x) -> x.getLongValue("startTime")).reversed()).collect(Collectors.toList()));
        });
        m.put("teacher/robot/live/record/delete", r -> {
            JSONObject x = r.need("liveRecords", r.i("record_id"), "回放");
            fail(x.getIntValue("classId") != r.classId(), "回放不存在");
            r.rows("liveRecords").remove(x);
            return "";
        });
        m.put("teacher/robot/operation-description", r -> o("list", r.db.getJSONArray("operations")));
        m.put("teacher/video/collection/start", r -> {
            robotOf(r, true);
            return o("playUrl", videoUrl(r, r.classId(), false).get("playUrl"), "liveDuration", r.db.getIntValue("collectionSeconds"));
        });
        m.put("teacher/video/collection/v1/create", r -> {
            JSONObject t = r.teacher();
            fail(r.s("start_date").isEmpty() || r.s("end_date").isEmpty() || r.p.getLongValue("end_date") <= r.p.getLongValue("start_date"), "录制时间有误");
            return r.add("videos", o("teacherId", t.get("id"), "classId", t.get("classId"), "createName", t.get("userName"), "photo", t.get("photo"),
                    "coverUrl", r.s("cover_url"), "videoUrl", r.s.baseUrl() + "media/clip-" + r.s("start_date") + ".mp4", "title", "",
                    "state", 0, "published", false, "targetIds", "", "views", 0, "isVideoVoice", true,
                    "startDate", r.p.getLongValue("start_date"), "endDate", r.p.getLongValue("end_date")));
        });
        m.put("teacher/video/collection/v1/list", r -> {
            int c = r.classId();
            List<JSONObject> mine = r.where("videos", v -> v.getIntValue("classId") == c);
            mine.sort(Comparator.comparingInt((JSONObject v) -> v.getIntValue("id")).reversed());
            JSONObject out = r.page(mine.stream().filter(v -> v.getBooleanValue("published")).collect(Collectors.toList()));
            out.put("publishList", out.remove("list"));
            return out.fluentPut("noPublishList", mine.stream().filter(v -> !v.getBooleanValue("published")).collect(Collectors.toList()))
                    .fluentPut("playUrl", videoUrl(r, c, false).get("playUrl"));
        });
        m.put("teacher/video/collection/v1/publish", r -> {
            JSONObject v = r.need("videos", r.i("video_id"), "视频");
            fail(v.getIntValue("classId") != r.classId(), "视频不存在");
            boolean publish = r.i("audit_state") == 1;
            fail(publish && r.s("title").isBlank(), "请输入标题");
            fail(publish && r.s("target_ids").isBlank(), "请选择可见范围");
            v.fluentPut("title", r.s("title")).fluentPut("targetIds", r.s("target_ids")).fluentPut("isVideoVoice", "1".equals(r.s("voice")))
                    .put("published", publish);
            return "";
        });
        m.put("teacher/video/collection/v1/delete", r -> {
            JSONObject v = r.need("videos", r.i("video_id"), "视频");
            fail(v.getIntValue("classId") != r.classId(), "视频不存在");
            r.rows("videos").remove(v);
            return "";
        });

        // ---- shudu: daily/weekly/monthly class reports, student switches ----
        m.put("video/daily/class/v1/list", r -> {
            List<JSONObject> l = shudu(r, "day");
            JSONObject today = l.stream().filter(x -> dayOf(x.getLongValue("date")).equals(LocalDate.now())).findFirst().orElse(null);
            List<JSONObject> rest = l.stream().filter(x -> x != today).collect(Collectors.toList());
            return o("today", today, "desc", r.db.getJSONObject("shudu").get("desc"), "history", r.page(rest).get("list"));
        });
        m.put("video/week/class/v1/list", r -> {
            List<JSONObject> l = shudu(r, "week");
            return o("thisWeek", l.isEmpty() ? null : l.get(0), "desc", r.db.getJSONObject("shudu").get("desc"),
                    "history", r.page(l.subList(Math.min(1, l.size()), l.size())).get("list"));
        });
        m.put("video/month/class/v1/list", r -> {
            JSONObject out = r.page(shudu(r, "month"));
            out.put("monthList", out.remove("list"));
            return out;
        });
        m.put("video/week/class/v1/calendar", r -> {
            Map<Integer, Map<Integer, List<JSONObject>>> y = new java.util.TreeMap<>();
            for (JSONObject w : shudu(r, "week"))
                y.computeIfAbsent(w.getIntValue("year"), k -> new java.util.TreeMap<>()).computeIfAbsent(w.getIntValue("startMonth"), k -> new ArrayList<>()).add(w);
            return o("list", y.entrySet().stream().map(e -> o("year", e.getKey(), "monthList", e.getValue().entrySet().stream()
                    .map(mo -> o("month", mo.getKey(), "weekList", mo.getValue())).collect(Collectors.toList()))).collect(Collectors.toList()));
        });
        m.put("video/month/class/v1/calendar", r -> {
            Map<Integer, List<JSONObject>> y = new java.util.TreeMap<>();
            for (JSONObject mo : shudu(r, "month")) y.computeIfAbsent(mo.getIntValue("year"), k -> new ArrayList<>()).add(mo);
            return o("list", y.entrySet().stream().map(e -> o("year", e.getKey(), "monthList", e.getValue())).collect(Collectors.toList()));
        });
        m.put("video/class/common/v1/student/switch", r -> o("switchList", r.classStudents(r.i("class_id"), 1).stream()
                .map(st -> o("id", st.get("id"), "photo", st.get("photo"), "studentName", st.get("name"), "videoSwitch", st.getIntValue("videoSwitch"))).collect(Collectors.toList())));
        m.put("video/class/common/v1/student/switch/update", r -> {
            fail(r.i("switch_state") != 0 && r.i("switch_state") != 1, "开关状态有误");
            r.need("students", r.i("student_id"), "学生").put("videoSwitch", r.i("switch_state"));
            return "";
        });

        // ---- observation records ----
        m.put("teacher/observation/mainItem/childItem/all", r -> o("list", r.rows("observeItems").stream().map(mi -> o("mainItemId", mi.get("mainItemId"),
                "mainItemName", mi.get("mainItemName"), "childItemList", arr(mi, "childItemList").stream().map(c -> o("childItemId", ((JSONObject) c).get("childItemId"),
                        "childItemName", ((JSONObject) c).get("childItemName"), "mainItemId", mi.get("mainItemId"), "mainItemName", mi.get("mainItemName"))).collect(Collectors.toList())))
                .collect(Collectors.toList())));
        m.put("teacher/observation/overview", r -> {
            List<JSONObject> sts = r.classStudents(r.classId(), 1);
            List<Object> students = new ArrayList<>();
            Map<Integer, Integer> perMain = new LinkedHashMap<>();
            int recorded = 0;
            for (JSONObject st : sts) {
                List<JSONObject> recs = r.where("observeRecords", x -> x.getIntValue("studentId") == st.getIntValue("id"));
                if (!recs.isEmpty()) recorded++;
                List<Object> views = new ArrayList<>();
                for (JSONObject mi : r.rows("observeItems")) {
                    int mid = mi.getIntValue("mainItemId");
                    List<JSONObject> inMain = recs.stream().filter(x -> childItem(r, x.getIntValue("childItemId"))[0] == mi).collect(Collectors.toList());
                    if (!inMain.isEmpty()) perMain.merge(mid, 1, Integer::sum);
                    views.add(o("mainItemId", mid, "mainItemName", mi.get("mainItemName"), "sendFlag", inMain.stream().anyMatch(x -> x.getIntValue("sendFlag") == 1) ? 1 : 0));
                }
                students.add(o("studentId", st.get("id"), "studentName", st.get("name"), "studentFace", st.get("photo"),
                        "sendTimes", recs.stream().filter(x -> x.getIntValue("sendFlag") == 1).count(), "mainItemViewList", views));
            }
            return o("classStudentCount", sts.size(), "recordStudentCount", recorded, "studentOverview", students,
                    "mainItemOverviewList", r.rows("observeItems").stream().map(mi -> o("mainItemId", mi.get("mainItemId"), "mainItemName", mi.get("mainItemName"),
                            "recordStudentCount", perMain.getOrDefault(mi.getIntValue("mainItemId"), 0), "flag", mi.getOrDefault("flag", 1))).collect(Collectors.toList()));
        });
        m.put("teacher/observation/overview/mainItem", r -> {
            JSONObject mi = r.rows("observeItems").stream().filter(x -> x.getIntValue("mainItemId") == r.i("main_item_id")).findFirst().orElse(null);
            fail(mi == null, "观察领域不存在");
            List<Object> have = new ArrayList<>(), none = new ArrayList<>();
            for (JSONObject st : r.classStudents(r.classId(), 1)) {
                List<JSONObject> views = arr(mi, "childItemList").stream().map(c -> childView(r, st.getIntValue("id"), (JSONObject) c)).collect(Collectors.toList());
                int q = views.stream().mapToInt(v -> v.getIntValue("childItemTotalRecordQuestionCount")).sum();
                JSONObject s = o("studentId", st.get("id"), "studentName", st.get("name"), "studentFace", st.get("photo"), "recordQuestionTotalCount", q,
                        "targetTotalCount", views.stream().mapToInt(v -> v.getIntValue("_targets")).sum(),
                        "targetRecordCount", views.stream().mapToInt(v -> v.getIntValue("_targetRec")).sum(),
                        "childItemRecordCount", views.stream().filter(v -> v.getIntValue("childItemTotalRecordQuestionCount") > 0).count(),
                        "childItemViewList", views);
                views.forEach(v -> { v.remove("_targets"); v.remove("_targetRec"); });
                (q > 0 ? have : none).add(s);
            }
            return o("haveRecordStudentList", have, "haveNoRecordStudentList", none);
        });
        m.put("teacher/observation/childItem/question", r -> {
            JSONObject[] mc = childItem(r, r.i("child_item_id"));
            JSONObject rec = latestRecord(r, r.i("student_id"), r.i("child_item_id"));
            Map<String, String> ans = answers(rec);
            return o("suggestionType", rec == null ? 0 : rec.get("suggestionType"), "teacherSuggestion", rec == null ? "" : rec.get("suggestion"),
                    "teacherPhoto", rec == null ? List.of() : split(rec.getString("teacherPhoto")),
                    "weidouPhoto", rec == null ? List.of() : split(rec.getString("weidouPhoto")),
                    "targetList", arr(mc[1], "targets").stream().map(x -> {
                        JSONObject t = (JSONObject) x;
                        return o("targetId", t.get("targetId"), "targetName", t.get("targetName"), "targetSuggestion", t.get("targetSuggestion"),
                                "questionList", arr(t, "questions").stream().map(y -> {
                                    JSONObject q = (JSONObject) ((JSONObject) y).clone();
                                    q.fluentPut("answer", ans.getOrDefault(q.getString("questionId"), "")).fluentPut("childItemId", mc[1].get("childItemId"))
                                            .fluentPut("mainItemId", mc[0].get("mainItemId")).put("targetSuggestion", t.get("targetSuggestion"));
                                    return q;
                                }).collect(Collectors.toList()));
                    }).collect(Collectors.toList()));
        });
        m.put("teacher/observation/childItem/feedback", r -> {
            List<Integer> targets = arr(childItem(r, r.i("child_item_id"))[1], "targets").stream().map(t -> ((JSONObject) t).getIntValue("targetId")).collect(Collectors.toList());
            return o("list", r.where("observeFeedback", f -> targets.contains(f.getIntValue("targetId"))));
        });
        m.put("teacher/observation/view/history/student", r -> {
            Map<String, List<JSONObject>> byDay = new java.util.TreeMap<>(Comparator.reverseOrder());
            Map<String, Long> ms = new HashMap<>();
            for (JSONObject x : r.where("observeRecords", x -> x.getIntValue("studentId") == r.i("student_id"))) {
                JSONObject[] mc = childItem(r, x.getIntValue("childItemId"));
                String day = dayOf(x.getLongValue("recordDate")).toString();
                ms.putIfAbsent(day, x.getLongValue("recordDate"));
                byDay.computeIfAbsent(day, k -> new ArrayList<>()).add(o("childItemId", x.get("childItemId"), "childItemName", mc[1].get("childItemName"),
                        "mainItemId", mc[0].get("mainItemId"), "mainItemName", mc[0].get("mainItemName"), "observationStartDate", x.get("startDate"),
                        "observationEndDate", x.get("endDate"), "recordDate", day, "sendFlag", x.get("sendFlag")));
            }
            return o("list", byDay.entrySet().stream().map(e -> o("recordDate", ms.get(e.getKey()), "recordDateStr", e.getKey(),
                    "viewList", e.getValue())).collect(Collectors.toList()));
        });
        m.put("teacher/observation/view/month/student", r -> {
            int sid = r.i("student_id");
            LocalDate now = LocalDate.now();
            return o("mainItemCount", r.rows("observeItems").size(), "list", r.rows("observeItems").stream().map(mi -> {
                List<JSONObject> kids = arr(mi, "childItemList").stream().map(c -> {
                    JSONObject child = (JSONObject) c, rec = latestRecord(r, sid, child.getIntValue("childItemId"));
                    boolean thisMonth = rec != null && dayOf(rec.getLongValue("recordDate")).withDayOfMonth(1).equals(now.withDayOfMonth(1));
                    JSONObject v = childView(r, sid, child);
                    return o("childItemName", child.get("childItemName"), "targetCount", v.get("_targets"), "recordTargetCount", thisMonth ? v.get("_targetRec") : 0);
                }).collect(Collectors.toList());
                return o("mainItemId", mi.get("mainItemId"), "mainItemName", mi.get("mainItemName"),
                        "recordTargetCount", kids.stream().mapToInt(k -> k.getIntValue("recordTargetCount")).sum(), "childViewList", kids);
            }).collect(Collectors.toList()));
        });
        m.put("teacher/observation/childItem/weidou/photo", r -> {
            JSONArray l = r.db.getJSONObject("weidouPhotos").getJSONArray(String.valueOf(r.i("student_id")));
            return r.page(l == null ? List.of() : l);
        });
        m.put("teacher/observation/childItem/question/save", r -> {
            saveObservation(r, 0);
            return "";
        });
        m.put("teacher/observation/childItem/question/send", r -> {
            saveObservation(r, 1);
            return "";
        });

        // ---- personal: profile, points, wallet, accounts, class settings ----
        m.put("teacher/my_page", r -> o("nowIntegral", points(r, r.teacher().getIntValue("id"))));
        m.put("teacher/my_page/update_portrait", r -> {
            fail(r.s("picture_url").isBlank(), "请选择头像");
            r.teacher().put("photo", r.s("picture_url"));
            return "";
        });
        m.put("teacher/my_page/v1/update_name", r -> {
            fail(r.s("teacher_name").isBlank(), "请输入姓名");
            r.teacher().put("userName", r.s("teacher_name").trim());
            return "";
        });
        m.put("teacher/integral/TeacherIntegralToast", r -> {
            JSONObject t = r.teacher();
            JSONObject rule = r.rows("earnPoints").stream().filter(x -> r.s("score_type").equals(x.getString("score_type"))).findFirst().orElse(null);
            int change = 0;
            if (rule != null) {
                int got = r.where("points", x -> x.getIntValue("teacherId") == t.getIntValue("id") && today().equals(x.getString("date"))
                        && r.s("score_type").equals(x.getString("scoreType"))).stream().mapToInt(x -> x.getIntValue("score")).sum();
                if (got + rule.getIntValue("score") <= rule.getIntValue("limitScore")) {
                    change = rule.getIntValue("score");
                    r.add("points", o("teacherId", t.get("id"), "date", today(), "title", rule.get("name"), "score", change, "scoreType", r.s("score_type")));
                }
            }
            return o("change_score", change, "list", r.rows("earnPoints").stream().map(x -> o("scoreName", x.get("name"), "scoreType", x.getString("score_type"),
                    "totalScore", String.valueOf(r.where("points", y -> y.getIntValue("teacherId") == t.getIntValue("id") && today().equals(y.getString("date"))
                            && x.getString("score_type").equals(y.getString("scoreType"))).stream().mapToInt(y -> y.getIntValue("score")).sum()))).collect(Collectors.toList()));
        });
        m.put("teacher/integral/earn_points", r -> o("list", r.rows("earnPoints")));
        m.put("teacher/integral/getScoreRule", r -> o("list", r.db.getJSONArray("scoreRules")));
        m.put("teacher/integral/detail_points", r -> {
            int t = r.teacher().getIntValue("id");
            String month = r.s("date").length() >= 7 ? r.s("date").substring(0, 7) : today().substring(0, 7);
            Map<String, List<JSONObject>> days = new java.util.TreeMap<>(Comparator.reverseOrder());
            r.where("points", x -> x.getIntValue("teacherId") == t && x.getString("date").startsWith(month))
                    .forEach(x -> days.computeIfAbsent(x.getString("date"), k -> new ArrayList<>()).add(o("score", x.get("score"), "title", x.get("title"))));
            // day: the day's points, month: the month's points (IntegralTotalBean)
            int total = days.values().stream().flatMap(List::stream).mapToInt(x -> x.getIntValue("score")).sum();
            return o("list", days.entrySet().stream().map(e -> o("month", total,
                    "day", e.getValue().stream().mapToInt(x -> x.getIntValue("score")).sum(), "dayList", e.getValue())).collect(Collectors.toList()));
        });
        m.put("teacher/integral/rankingList", r -> {
            JSONObject me = r.teacher();
            List<JSONObject> l = r.where("teachers", x -> x.getIntValue("schoolId") == me.getIntValue("schoolId")).stream()
                    .map(x -> o("id", x.get("id"), "name", x.get("userName"), "photo", x.get("photo"), "total_integral", points(r, x.getIntValue("id"))))
                    .sorted(Comparator.comparingInt((JSONObject x) -> x.getIntValue("total_integral")).reversed()).collect(Collectors.toList());
            int rank = 0;
            for (int i = 0; i < l.size(); i++) {
                l.get(i).put("ranking", i + 1);
                if (l.get(i).getIntValue("id") == me.getIntValue("id")) rank = i + 1;
            }
            return o("list", l, "nowRank", rank);
        });
        m.put("teacher/integral/wallet", r -> {
            int t = r.teacher().getIntValue("id");
            Map<String, List<JSONObject>> months = new java.util.TreeMap<>(Comparator.reverseOrder());
            r.where("wallet", w -> w.getIntValue("teacherId") == t).stream().sorted(Comparator.comparing((JSONObject w) -> w.getString("createDate")).reversed())
                    .forEach(w -> months.computeIfAbsent(w.getString("createDate").substring(0, 7), k -> new ArrayList<>()).add(((JSONObject) w.clone()).fluentPut("headerDate", w.getString("createDate").substring(0, 7))));
            return o("totalBalance", balance(r, t), "list", months.entrySet().stream().map(e -> o("createMonth", e.getKey(), "list", e.getValue())).collect(Collectors.toList()));
        });
        m.put("teacher/integral/pre_exchange", r -> {
            int pts = points(r, r.teacher().getIntValue("id")), rate = r.db.getJSONObject("walletConfig").getIntValue("rate");
            return o("rate", rate, "totalScore", pts, "amount", pts / rate);
        });
        m.put("teacher/integral/exchange", r -> {
            JSONObject t = r.teacher();
            int amount = r.i("amount"), rate = r.db.getJSONObject("walletConfig").getIntValue("rate");
            fail(amount <= 0, "请输入兑换金额");
            fail(amount * rate > points(r, t.getIntValue("id")), "积分不足");
            r.add("points", o("teacherId", t.get("id"), "date", today(), "title", "兑换" + amount + "元", "score", -amount * rate, "scoreType", "exchange"));
            r.add("wallet", o("teacherId", t.get("id"), "changeAmount", amount, "content", "积分兑换", "createDate", nowText()));
            return "";
        });
        m.put("teacher/account/pre_withdraw", r -> {
            int t = r.teacher().getIntValue("id");
            List<JSONObject> acc = r.where("accounts", a -> a.getIntValue("teacherId") == t);
            return o("minLimitAmount", r.db.getJSONObject("walletConfig").get("minLimitAmount"), "totalBalance", balance(r, t),
                    "defaultAccount", acc.stream().filter(a -> a.getIntValue("isDefault") == 1).findFirst().orElse(acc.isEmpty() ? null : acc.get(0)));
        });
        m.put("teacher/account/withdraw", r -> {
            JSONObject t = r.teacher();
            int amount = r.i("amount"), min = r.db.getJSONObject("walletConfig").getIntValue("minLimitAmount");
            fail(amount < min, "提现金额不能低于" + min + "元");
            fail(amount > balance(r, t.getIntValue("id")), "余额不足");
            JSONObject acc = r.where("accounts", a -> a.getIntValue("teacherId") == t.getIntValue("id") && r.s("account_number").equals(a.getString("accountNumber"))).stream().findFirst().orElse(null);
            fail(acc == null, "请选择提现账户");
            // Only a negative wallet row is recorded. Unlike the backend, no money is paid out to
            // the chosen account.
            r.add("wallet", o("teacherId", t.get("id"), "changeAmount", -amount, "content", "提现到" + (acc.getIntValue("accountType") == 1 ? "微信" : "支付宝"), "createDate", nowText()));
            return "";
        });
        m.put("teacher/account/grant_login_param", r -> {
            r.teacher();
            fail(r.s("face_url").isBlank(), "请先完成人脸验证");
            return r.i("account_type") == 2 ? JSON.toJSONString(r.db.getJSONObject("alipayAuth")) : "";
        });
        m.put("teacher/account/add", r -> {
            JSONObject t = r.teacher();
            fail(r.s("auth_code").isBlank(), "授权失败");
            int type = r.i("account_type");
            fail(type != 1 && type != 2, "账户类型有误");
            // The account number is built from the auth code itself, unlike the backend, which
            // exchanges the code with the payment platform for the real account.
            String number = (type == 1 ? "wx_" : "ali_") + r.s("auth_code");
            fail(r.rows("accounts").stream().anyMatch(a -> number.equals(a.getString("accountNumber"))), "该账户已绑定");
            boolean first = r.where("accounts", a -> a.getIntValue("teacherId") == t.getIntValue("id")).isEmpty();
            return r.add("accounts", o("teacherId", t.get("id"), "accountType", type, "accountNumber", number,
                    "nickName", type == 1 ? "微信用户" : "支付宝用户", "isDefault", first ? 1 : 0));
        });
        m.put("teacher/account/list", r -> {
            int t = r.teacher().getIntValue("id");
            return o("list", r.where("accounts", a -> a.getIntValue("teacherId") == t));
        });
        m.put("teacher/account/delete", r -> {
            JSONObject a = r.need("accounts", r.i("account_id"), "账户");
            fail(a.getIntValue("teacherId") != r.teacher().getIntValue("id"), "账户不存在");
            r.rows("accounts").remove(a);
            return "";
        });
        m.put("teacher/my_page/find_class_info", r -> {
            JSONObject c = r.need("classes", r.i("class_id"), "班级");
            return o("saveLiveRecord", c.get("saveLiveRecord"), "auditState", c.get("auditState"),
                    "attendanceTime", c.get("attendanceTime"), "attendanceOverTime", c.get("attendanceOverTime"));
        });
        m.put("teacher/my_page/update_attendance_time", r -> {
            JSONObject c = r.need("classes", r.i("class_id"), "班级");
            fail(!r.s("attendance_time").matches("\\d{1,2}:\\d{2}") || !r.s("attendance_over_time").matches("\\d{1,2}:\\d{2}"), "请选择时间");
            fail(r.s("attendance_time").compareTo(r.s("attendance_over_time")) >= 0, "结束时间需晚于开始时间");
            c.fluentPut("attendanceTime", r.s("attendance_time")).put("attendanceOverTime", r.s("attendance_over_time"));
            return "";
        });
        m.put("teacher/my_page/update_audit_state", r -> {
            r.need("classes", r.i("class_id"), "班级").put("auditState", String.valueOf(r.i("audit_state")));
            return "";
        });
        m.put("teacher/my_page/update_saveLiveRecord", r -> {
            r.need("classes", r.i("class_id"), "班级").put("saveLiveRecord", String.valueOf(r.i("is_save_live_record")));
            return "";
        });
        return m;
    }

    /** The attendance of one student on one day (AttendanceDetailBean.DateData). */
    static JSONObject dayData(Req r, JSONObject st, LocalDate d) {
        String ds = d.toString();
        JSONObject a = r.where("attendance", x -> x.getIntValue("studentId") == st.getIntValue("id") && ds.equals(x.getString("date"))).stream().findFirst().orElse(null);
        JSONObject l = r.where("leaves", x -> x.getIntValue("studentId") == st.getIntValue("id")
                && x.getString("beginDate").substring(0, 10).compareTo(ds) <= 0 && x.getString("endDate").substring(0, 10).compareTo(ds) >= 0).stream().findFirst().orElse(null);
        boolean weekend = d.getDayOfWeek().getValue() >= 6;
        String in = a == null ? "" : a.getString("intoTime"), out = a == null ? "" : a.getString("outTime");
        int flag = weekend ? 3 : l != null ? 2 : in.isEmpty() || out.isEmpty() ? 0 : 1;
        JSONObject c = r.cls(st.getIntValue("classId"));
        int vip = c.getIntValue("isVip");
        // attendance_status: 0 on time, 1 late (in after the class's attendanceTime), 2 early (out before its attendanceOverTime)
        int current = in.isEmpty() ? 0 : in.compareTo(c.getString("attendanceTime")) > 0 ? 1
                : !out.isEmpty() && out.compareTo(c.getString("attendanceOverTime")) < 0 ? 2 : 0;
        return o("date", ds, "dateStr", ds, "flag", flag, "signState", in.isEmpty() ? 0 : 1, "isVip", vip,
                "islegalHolidays", 0, "currentFlag", weekend ? 6 : current, "leaveTimeFlag", l == null ? 0 : 3,
                "leaveFlag", l == null ? "" : l.getString("leaveType") + "：" + l.getString("leaveCause"),
                "intoTime", in, "outTime", out, "currentDayIntoTime", in.isEmpty() ? "" : ds + " " + in,
                "currentDayOutTime", out.isEmpty() ? "" : ds + " " + out, "intoPic", a == null ? "" : a.get("intoPic"),
                "outPic", a == null ? "" : a.get("outPic"), "acceptName", a == null ? "" : a.get("acceptName"),
                "sendInName", a == null ? "" : a.get("sendInName"), "photo", a == null ? st.get("photo") : a.get("intoPic"),
                "label", in.isEmpty() ? (l != null ? "请假" : "未签到") : "已签到 " + in);
    }

    /** The class feed, newest first: all posts but rejected ones, or only approved ones; filtered by student and date range. */
    static JSONObject feed(Req r, boolean audited) {
        int c = r.classId(), date = r.i("date"), sid = r.i("student_id");
        LocalDate from = date == 1 ? LocalDate.now() : date == 2 ? LocalDate.now().minusDays(6) : date == 3 ? LocalDate.now().minusDays(29) : LocalDate.MIN;
        List<JSONObject> l = r.where("articles", a -> a.getIntValue("classId") == c && (audited ? a.getIntValue("auditState") == 1 : a.getIntValue("auditState") != 0)
                && (sid <= 0 || a.getIntValue("studentId") == sid) && !dayOf(a.getLongValue("createDate")).isBefore(from))
                .stream().sorted(NEWEST).map(a -> articleOut(r, a)).collect(Collectors.toList());
        JSONObject t = r.teacher();
        return r.page(l).fluentPut("cover", r.cls(c).get("cover")).fluentPut("userName", t.get("userName")).fluentPut("userPhoto", t.get("photo"));
    }

    static List<JSONObject> notices(Req r, JSONObject t) {
        return r.where("notices", n -> n.getIntValue("schoolId") == t.getIntValue("schoolId")
                && (n.getIntValue("classId") == 0 || n.getIntValue("classId") == t.getIntValue("classId")) && !in(n, "hiddenFor", t.get("id")))
                .stream().sorted(Comparator.comparingLong((JSONObject n) -> n.getLongValue("date")).reversed()).collect(Collectors.toList());
    }

    static List<JSONObject> messages(Req r, JSONObject t) {
        return r.where("messages", x -> (x.getIntValue("userId") == 0 || x.getIntValue("userId") == t.getIntValue("id")) && !in(x, "hiddenFor", t.get("id")))
                .stream().sorted(Comparator.comparing((JSONObject x) -> x.getString("createDate")).reversed()).collect(Collectors.toList());
    }

    /** A system message as the list and the read call answer it. */
    static JSONObject message(JSONObject x, JSONObject t) {
        return o("id", x.get("id"), "title", x.get("title"), "content", x.get("content"),
                "createDate", x.get("createDate"), "externalUrl", x.get("externalUrl"), "pictureUrl", x.get("pictureUrl"),
                "pushType", x.get("pushType"), "isRead", in(x, "readBy", t.get("id")) ? "1" : "0");
    }

    static List<JSONObject> shudu(Req r, String kind) {
        int c = r.i("class_id") > 0 ? r.i("class_id") : r.classId();
        return r.db.getJSONObject("shudu").getJSONArray(kind).toJavaList(JSONObject.class).stream().filter(x -> x.getIntValue("classId") == c)
                .sorted(Comparator.comparingLong((JSONObject x) -> x.getLongValue("date")).reversed()).collect(Collectors.toList());
    }
}
