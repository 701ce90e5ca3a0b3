package com.work.facesdk.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.work.facesdk.core.Utils.AESUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * Stands in for the study-hour server, which cannot be had here (see SERVER.md). It runs in-process on
 * mockwebserver, HTTP and WebSocket on one port of 127.0.0.1, and has only what the SDK calls. Every answer
 * is computed from the requests it gets and the {@link CourseSettings} it was started with: learners
 * (enrolled face by idCard), uploaded files, sessions, validations and liveness results are kept here.
 * Payloads are hex(AES(json)) through the project's own {@link AESUtil}.
 *
 * <p>Init map keys read besides those the SDK itself uses ({@code id_card}, {@code device_code},
 * {@code course_type_enum}): {@code app_key}/{@code appKey}, {@code school_code}/{@code schoolCode} (the
 * session's school) and {@code course_code}/{@code courseCode} (which course {@code lastSeconds} resumes).
 */
public final class StudyHourServer {

    private static final String API = "/smp/cipher/sdk/newversions/";
    private static final String UPLOAD = "/smp/sdk/newversions/files/upload";
    private static final String SOCKET = "/smp/concept-websocket/socket/user";
    private static final String LIVENESS = "/smp/lb/";
    /** Share of equal average-hash bits for two faces to match. */
    private static final double MATCH_SHARE = 0.85;
    /** Largest gap of mean grey (0..255) for two faces to match, so two flat pictures do not. */
    private static final double MATCH_GREY_GAP = 48;

    private final Map<String, CourseSettings> courses = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final MockWebServer server = new MockWebServer();
    private String host;

    private final Map<String, Face> faces = new HashMap<>();                // idCard → enrolled face
    private final Map<String, byte[]> files = new HashMap<>();              // faceUrl → image bytes
    private final Map<String, Session> sessions = new LinkedHashMap<>();    // studyInfoId → session
    private final Map<String, Validation> validations = new LinkedHashMap<>(); // id → validation
    private final Map<String, Liveness> liveness = new HashMap<>();         // resultId → outcome
    private final Map<String, Integer> lastSeconds = new HashMap<>();       // learner+course → end progress
    private final List<WebSocket> open = new ArrayList<>();                 // every open socket, attached or not
    private final List<String> failing = new ArrayList<>();                 // API names that answer success:false
    private boolean dropUploads;                                            // uploads end without a reply

    /** A null course type is not offered: {@code studyinfos} for it answers {@code success:false}. */
    public StudyHourServer(CourseSettings demand, CourseSettings live) {
        if (demand != null) courses.put("DEMAND", demand);
        if (live != null) courses.put("LIVE", live);
    }

    // ------------------------------------------------------------------ lifecycle

    public void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StudyHourServer.this.dispatch(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        host = "http://127.0.0.1:" + server.getPort();
    }

    /** "http://127.0.0.1:&lt;port&gt;", the {@code host} of the init map. */
    public String host() {
        return host;
    }

    /**
     * Waits up to 2 s for open sockets to finish their close handshake (the client's close is answered
     * with close(1000)), then stops the server; a socket still open is dropped, and its client sees it lost.
     */
    public void shutdown() throws IOException {
        synchronized (this) {
            long until = System.currentTimeMillis() + 2000;
            while (!open.isEmpty() && System.currentTimeMillis() < until) {
                try {
                    wait(Math.max(1, until - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        server.shutdown();
    }

    // ------------------------------------------------------------------ server-side pushes

    /** NOTICE to the session's sockets (the client answers with a RULE). Returns the number pushed. */
    public int pushNotice(String studyInfoId) {
        return push(studyInfoId, "NOTICE", true, null, null);
    }

    public int pushError(String studyInfoId, String errCode, String errMessage) {
        return push(studyInfoId, "ERROR", false, errCode, errMessage);
    }

    public int pushConnectError(String studyInfoId) {
        return push(studyInfoId, "CONNECT_ERROR", false, null, "连接已断开");
    }

    /** From now on every call of this API (e.g. {@code "faces/living-body/callback"}) answers {@code success:false}. */
    public synchronized void failCalls(String name) {
        failing.add(name);
    }

    private synchronized int push(String studyInfoId, String type, boolean success, String code, String msg) {
        Session s = sessions.get(studyInfoId);
        if (s == null) return 0;
        for (WebSocket ws : s.sockets) send(ws, type, success, code, msg, null);
        return s.sockets.size();
    }

    // ------------------------------------------------------------------ accessors for tests

    /** The newest session of the learner, or null. */
    public synchronized String sessionOf(String idCard) {
        String id = null;
        for (Session s : sessions.values()) if (s.idCard.equals(idCard)) id = s.id;
        return id;
    }

    public synchronized Integer progress(String studyInfoId) {
        Session s = sessions.get(studyInfoId);
        return s == null ? null : s.progress;
    }

    public synchronized boolean ended(String studyInfoId) {
        Session s = sessions.get(studyInfoId);
        return s != null && s.ended;
    }

    /** Open sockets attached to the session. */
    public synchronized int sockets(String studyInfoId) {
        Session s = sessions.get(studyInfoId);
        return s == null ? 0 : s.sockets.size();
    }

    /** The newest validation issued to the session, or null. */
    public synchronized String lastValidation(String studyInfoId) {
        String id = null;
        for (Validation v : validations.values()) if (v.session.id.equals(studyInfoId)) id = v.id;
        return id;
    }

    public synchronized String ruleType(String validationId) {
        Validation v = validations.get(validationId);
        return v == null ? null : v.ruleType;
    }

    /** The value a NUMBER / IDCARD / SLIDER report must carry to PASS. */
    public synchronized String ruleValue(String validationId) {
        Validation v = validations.get(validationId);
        return v == null ? null : v.ruleValue;
    }

    /** The statuses recorded for the validation, in order (PASS, NOPASS, EXPIRE, NOT_VALIDATE). */
    public synchronized List<String> reports(String validationId) {
        Validation v = validations.get(validationId);
        return v == null ? new ArrayList<>() : new ArrayList<>(v.reports);
    }

    public synchronized boolean enrolled(String idCard) {
        return faces.containsKey(idCard);
    }

    /** Enrols a face for a learner before a test (as an earlier study would have). False if it does not decode. */
    public synchronized boolean enrol(String idCard, byte[] image) {
        Face f = Face.of(image);
        if (f != null) faces.put(idCard, f);
        return f != null;
    }

    // ------------------------------------------------------------------ HTTP

    private MockResponse dispatch(RecordedRequest r) {
        HttpUrl url = r.getRequestUrl();
        String path = url == null ? "" : url.encodedPath();
        String method = r.getMethod();
        if ("GET".equals(method) && SOCKET.equals(path) && "websocket".equalsIgnoreCase(r.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(
                    new Peer(url.queryParameter("userId"), url.queryParameter("studyInfoId")));
        }
        if ("GET".equals(method) && path.startsWith(LIVENESS)) return livenessPage(path.substring(LIVENESS.length()));
        if ("POST".equals(method) && UPLOAD.equals(path)) return upload(r);
        if ("POST".equals(method) && path.startsWith(API)) return api(path.substring(API.length()), r.getBody().readUtf8());
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse api(String name, String body) {
        JsonObject in;
        try {
            String plain = AESUtil.decrypt(str(JsonParser.parseString(body).getAsJsonObject(), "content"));
            if (plain == null) return outerFail("content does not decrypt");
            in = JsonParser.parseString(plain).getAsJsonObject();
        } catch (RuntimeException e) {
            return outerFail("bad request: " + e.getMessage());
        }
        Map<String, Object> inner;
        synchronized (this) {
            if (failing.contains(name)) return outerFail("failing " + name);
            switch (name) {
                case "studyinfos/course-on-other/check": inner = courseOnOther(in); break;
                case "studyinfos": inner = studyInfos(in); break;
                case "studyinfos/log/out": inner = logOut(in); break;
                case "faces/check": inner = ok(String.valueOf(faces.containsKey(str(in, "idCard")))); break;
                case "faces/collection": inner = collection(in); break;
                case "faces/match": inner = match(in); break;
                case "faces/living-body/mobile/token": inner = livenessToken(in); break;
                case "faces/living-body/callback": inner = livenessCallback(in); break;
                case "sockets": inner = checkSockets(in); break;
                default: return new MockResponse().setResponseCode(404);
            }
        }
        Map<String, Object> outer = new LinkedHashMap<>();
        outer.put("success", true);
        outer.put("data", AESUtil.encrypt(gson.toJson(inner)));
        return json(gson.toJson(outer));
    }

    private Map<String, Object> courseOnOther(JsonObject in) {
        String idCard = str(in, "id_card");
        String device = str(in, "device_code");
        if (idCard != null && device != null) {
            for (Session s : sessions.values()) {
                if (!s.ended && idCard.equals(s.idCard) && s.device != null && !device.equals(s.device)) {
                    return reply(false, "3001", "该学员正在其他设备上学习，继续将在本设备学习", null);
                }
            }
        }
        return ok(null);
    }

    private Map<String, Object> studyInfos(JsonObject in) {
        JsonObject infos = in.has("studyInfos") && in.get("studyInfos").isJsonObject() ? in.getAsJsonObject("studyInfos") : null;
        String idCard = str(infos, "id_card");
        if (idCard == null || idCard.isEmpty()) return reply(false, "2001", "缺少学员身份证号(id_card)", null);
        String courseType = str(infos, "course_type_enum");
        if (courseType == null || courseType.isEmpty()) courseType = "DEMAND";
        CourseSettings c = courses.get(courseType);
        if (c == null) return reply(false, "2002", "不支持的课程类型: " + courseType, null);

        Session s = new Session(newId(), idCard, str(in, "deviceCode"), courseType,
                first(infos, "app_key", "appKey"), first(infos, "school_code", "schoolCode"));
        s.courseKey = idCard + "\u0000" + courseType + "\u0000" + first(infos, "course_code", "courseCode");
        sessions.put(s.id, s);

        Map<String, Object> business = new LinkedHashMap<>();
        business.put("idCard", idCard);
        business.put("courseTypeEnum", courseType);
        business.put("appKey", s.appKey);
        business.put("schoolCode", s.schoolCode);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("studyInfoId", s.id);
        d.put("callRate", c.callRate);
        d.put("lastSeconds", lastSeconds.getOrDefault(s.courseKey, 0));
        d.put("businessCO", business);
        d.put("messages", c.startMessage == null ? null : titled(c.startMessage));
        d.put("firstFaceValid", faces.containsKey(idCard));
        d.put("startValidEnum", c.startValidEnum);
        d.put("startRuleTypeEnum", c.startRuleTypeEnum);
        d.put("preValidEnum", c.preValidEnum);
        d.put("expireNum", c.expireNum);
        d.put("secondValidEnum", c.secondValidEnum);
        d.put("secondValidNum", c.secondValidNum);
        return ok(d);
    }

    private Map<String, Object> logOut(JsonObject in) {
        Session s = sessions.get(str(in, "studyInfoId"));
        if (s == null) return reply(false, "4004", "学习记录不存在: " + str(in, "studyInfoId"), null);
        if (!s.ended) {
            s.ended = true;
            Integer p = number(str(in, "progress"));
            if (p != null && p >= 0) s.progress = p;
            if (s.progress != null) lastSeconds.put(s.courseKey, s.progress);
        }
        return ok(null);
    }

    private Map<String, Object> collection(JsonObject in) {
        Session s = sessionFor(str(in, "id"));
        Face f = Face.of(files.get(str(in, "faceUrl")));
        if (s == null || f == null) return ok("false");
        faces.put(s.idCard, f);
        return ok("true");
    }

    private Map<String, Object> match(JsonObject in) {
        Session s = sessionFor(str(in, "id"));
        Face enrolled = s == null ? null : faces.get(s.idCard);
        Face f = Face.of(files.get(str(in, "faceUrl")));
        return ok(String.valueOf(enrolled != null && f != null && enrolled.matches(f)));
    }

    private Map<String, Object> livenessToken(JsonObject in) {
        Liveness l = new Liveness(newId(), str(in, "id"), str(in, "studyInfoId"));
        liveness.put(l.resultId, l);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("token", newId());
        d.put("successUrl", host + LIVENESS + l.resultId + "/ok");
        d.put("failUrl", host + LIVENESS + l.resultId + "/fail");
        d.put("resultId", l.resultId);
        return ok(d);
    }

    private Map<String, Object> livenessCallback(JsonObject in) {
        Liveness l = liveness.get(str(in, "id"));
        return ok(l != null && Boolean.TRUE.equals(l.passed));
    }

    private Map<String, Object> checkSockets(JsonObject in) {
        String idCard = str(in, "idCard");
        int n = 0;
        for (Session s : sessions.values()) {
            if (!s.idCard.equals(idCard)) continue;
            for (WebSocket ws : s.sockets) {
                send(ws, "CHECK_CONNECT", true, null, null, null);
                n++;
            }
        }
        return ok(n);
    }

    /** The liveness page's redirect lands here: GET /smp/lb/&lt;resultId&gt;/ok|fail. */
    private MockResponse livenessPage(String rest) {
        String[] parts = rest.split("/");
        boolean known;
        synchronized (this) {
            Liveness l = parts.length == 2 ? liveness.get(parts[0]) : null;
            known = l != null && ("ok".equals(parts[1]) || "fail".equals(parts[1]));
            if (known) l.passed = "ok".equals(parts[1]);
        }
        String text = !known ? "未知的活体检测结果" : "ok".equals(parts[1]) ? "活体检测通过" : "活体检测未通过";
        return new MockResponse().setResponseCode(known ? 200 : 404)
                .setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><body><p>" + text + "</p></body></html>");
    }

    /** While on, each upload's connection is closed once the request is read, with no reply. */
    public synchronized void dropUploads(boolean on) {
        dropUploads = on;
    }

    /** multipart/form-data with field "file"; answered in plain text. */
    private MockResponse upload(RecordedRequest r) {
        synchronized (this) {
            if (dropUploads) return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        }
        byte[] image = filePart(r.getBody().readByteArray(), boundary(r.getHeader("Content-Type")));
        if (image == null) return json("{\"success\":false,\"data\":null}");
        String faceUrl = host + "/smp/files/" + newId() + ".jpg";
        synchronized (this) {
            if (Face.of(image) != null) files.put(faceUrl, image);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", true);
        reply.put("data", faceUrl);
        return json(gson.toJson(reply));
    }

    // ------------------------------------------------------------------ WebSocket

    /** One per socket; the session is attached on open when the query names it and its learner. */
    private final class Peer extends WebSocketListener {
        private final String userId;
        private final String studyInfoId;
        private Session session;

        Peer(String userId, String studyInfoId) {
            this.userId = userId;
            this.studyInfoId = studyInfoId;
        }

        @Override
        public void onOpen(WebSocket ws, Response response) {
            synchronized (StudyHourServer.this) {
                open.add(ws);
                Session s = sessions.get(studyInfoId);
                if (s != null && !s.ended && s.idCard.equals(userId)) {
                    session = s;
                    s.sockets.add(ws);
                } else {
                    send(ws, "ERROR", false, "4001",
                            s == null ? "学习记录不存在" : s.ended ? "学习记录已结束" : "用户与学习记录不符", null);
                }
            }
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            String plain = AESUtil.decrypt(text);
            JsonObject frame;
            try {
                frame = plain == null ? null : JsonParser.parseString(plain).getAsJsonObject();
            } catch (RuntimeException e) {
                frame = null;
            }
            if (frame == null) {
                send(ws, "ERROR", false, "4000", "消息无法解密", null);
                return;
            }
            String type = str(frame, "typeEnum");
            JsonObject data = frame.has("data") && frame.get("data").isJsonObject() ? frame.getAsJsonObject("data") : new JsonObject();
            synchronized (StudyHourServer.this) {
                if (!Arrays.asList("RULE", "REPORT", "MESSAGE").contains(type)) {
                    send(ws, "ERROR", false, "4005", "未知的消息类型: " + type, null);
                } else if (session == null) {
                    send(ws, type, false, "4001", "连接未关联学习记录", null);
                } else if ("RULE".equals(type)) {
                    rule(ws, data);
                } else if ("REPORT".equals(type)) {
                    report(ws, data);
                } else {
                    message(ws, data);
                }
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            detach(ws);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            detach(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            detach(ws);
        }

        private void detach(WebSocket ws) {
            synchronized (StudyHourServer.this) {
                if (session != null) session.sockets.remove(ws);
                open.remove(ws);
                StudyHourServer.this.notifyAll();
            }
        }
    }

    /** RULE (ValidateData): record progress, issue the course's next rule type. */
    private void rule(WebSocket ws, JsonObject data) {
        Session s = sessions.get(str(data, "studyInfoId"));
        if (s == null || s.ended) {
            send(ws, "RULE", false, "4004", "学习记录不存在或已结束", null);
            return;
        }
        Integer p = number(str(data, "progress"));
        if (p != null) s.progress = p;
        List<String> types = courses.get(s.courseType).ruleTypes;
        if (types.isEmpty()) {
            send(ws, "RULE", true, null, null, null);
            return;
        }
        String type = types.get(s.nextRule++ % types.size());
        String value;
        switch (type) {
            case "NUMBER": value = String.format("%04d", random.nextInt(10000)); break;
            case "IDCARD": value = s.idCard.substring(Math.max(0, s.idCard.length() - 4)); break;
            case "SLIDER": value = newId(); break;
            default: value = "";
        }
        Validation v = new Validation(newId(), s, type, value);
        validations.put(v.id, v);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", v.id);
        d.put("ruleTypeEnum", type);
        d.put("ruleValue", value);
        send(ws, "RULE", true, null, null, d);
    }

    /** REPORT (PostValidateModel): record the status; a typed rule PASSes only with its value. */
    private void report(WebSocket ws, JsonObject data) {
        Validation v = validations.get(str(data, "id"));
        if (v == null) {
            send(ws, "REPORT", false, "4004", "校验记录不存在", null);
            return;
        }
        String status = str(data, "preStatusEnum");
        if (status == null) status = "NOPASS";
        if ("PASS".equals(status) && Arrays.asList("NUMBER", "IDCARD", "SLIDER").contains(v.ruleType)
                && !v.ruleValue.equals(str(data, "preContent"))) {
            status = "NOPASS";
        }
        v.reports.add(status);
        Integer p = number(str(data, "progress"));
        if (p != null) v.session.progress = p;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", v.id);
        d.put("statusEnum", status);
        send(ws, "REPORT", true, null, null, d);
    }

    /** MESSAGE ({appKey, schoolCode, studyInfoId}): the school's next notice not yet shown to the session. */
    private void message(WebSocket ws, JsonObject data) {
        Session s = sessions.get(str(data, "studyInfoId"));
        if (s == null) {
            send(ws, "MESSAGE", false, "4004", "学习记录不存在", null);
            return;
        }
        String appKey = str(data, "appKey");
        String schoolCode = str(data, "schoolCode");
        List<String[]> notices = courses.get(s.courseType).notices(appKey, schoolCode);
        String key = CourseSettings.key(appKey, schoolCode);
        int shown = s.noticesShown.getOrDefault(key, 0);
        Object d = null;
        if (shown < notices.size()) {
            d = titled(notices.get(shown));
            s.noticesShown.put(key, shown + 1);
        }
        send(ws, "MESSAGE", true, null, null, d);
    }

    private void send(WebSocket ws, String type, boolean success, String code, String msg, Object data) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("typeEnum", type);
        f.put("success", success);
        f.put("errCode", code);
        f.put("errMessage", msg);
        f.put("data", data);
        ws.send(AESUtil.encrypt(gson.toJson(f)));
    }

    // ------------------------------------------------------------------ state

    private static final class Session {
        final String id, idCard, device, courseType, appKey, schoolCode;
        String courseKey;
        final List<WebSocket> sockets = new ArrayList<>();
        final Map<String, Integer> noticesShown = new HashMap<>();
        Integer progress;
        boolean ended;
        int nextRule;

        Session(String id, String idCard, String device, String courseType, String appKey, String schoolCode) {
            this.id = id;
            this.idCard = idCard;
            this.device = device;
            this.courseType = courseType;
            this.appKey = appKey;
            this.schoolCode = schoolCode;
        }
    }

    private static final class Validation {
        final String id, ruleType, ruleValue;
        final Session session;
        final List<String> reports = new ArrayList<>();

        Validation(String id, Session session, String ruleType, String ruleValue) {
            this.id = id;
            this.session = session;
            this.ruleType = ruleType;
            this.ruleValue = ruleValue;
        }
    }

    private static final class Liveness {
        final String resultId, id, studyInfoId;
        Boolean passed;

        Liveness(String resultId, String id, String studyInfoId) {
            this.resultId = resultId;
            this.id = id;
            this.studyInfoId = studyInfoId;
        }
    }

    /** Average hash of an 8×8 grey copy, plus its mean grey. */
    private static final class Face {
        final boolean[] bits = new boolean[64];
        double mean;

        static Face of(byte[] bytes) {
            if (bytes == null || bytes.length == 0) return null;
            BufferedImage img;
            try {
                img = ImageIO.read(new ByteArrayInputStream(bytes));
            } catch (IOException | RuntimeException e) {
                return null;
            }
            if (img == null || img.getWidth() < 1 || img.getHeight() < 1) return null;
            int w = img.getWidth(), h = img.getHeight();
            int[] rgb = img.getRGB(0, 0, w, h, null, 0, w);
            double[] cells = new double[64];
            Face f = new Face();
            for (int cy = 0; cy < 8; cy++) {
                int y0 = cy * h / 8, y1 = Math.max(y0 + 1, (cy + 1) * h / 8);
                for (int cx = 0; cx < 8; cx++) {
                    int x0 = cx * w / 8, x1 = Math.max(x0 + 1, (cx + 1) * w / 8);
                    double sum = 0;
                    for (int y = y0; y < y1; y++) {
                        for (int x = x0; x < x1; x++) {
                            int p = rgb[y * w + x];
                            sum += 0.299 * ((p >> 16) & 255) + 0.587 * ((p >> 8) & 255) + 0.114 * (p & 255);
                        }
                    }
                    cells[cy * 8 + cx] = sum / ((y1 - y0) * (x1 - x0));
                    f.mean += cells[cy * 8 + cx] / 64;
                }
            }
            for (int i = 0; i < 64; i++) f.bits[i] = cells[i] > f.mean;
            return f;
        }

        boolean matches(Face o) {
            int same = 0;
            for (int i = 0; i < 64; i++) if (bits[i] == o.bits[i]) same++;
            return same / 64.0 >= MATCH_SHARE && Math.abs(mean - o.mean) <= MATCH_GREY_GAP;
        }
    }

    // ------------------------------------------------------------------ helpers

    /** {@code id} is a studyInfoId or a validation id. */
    private Session sessionFor(String id) {
        Session s = sessions.get(id);
        if (s != null) return s;
        Validation v = validations.get(id);
        return v == null ? null : v.session;
    }

    private String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Map<String, Object> titled(String[] titleContent) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", titleContent[0]);
        m.put("content", titleContent[1]);
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        return reply(true, null, null, data);
    }

    private static Map<String, Object> reply(boolean success, String code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("errCode", code);
        m.put("errMessage", msg);
        m.put("data", data);
        return m;
    }

    private MockResponse outerFail(String why) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", false);
        m.put("data", null);
        m.put("errMessage", why);
        return json(gson.toJson(m));
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(body);
    }

    private static String str(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String first(JsonObject o, String key, String other) {
        String v = str(o, key);
        return v != null ? v : str(o, other);
    }

    private static Integer number(String s) {
        if (s == null) return null;
        try {
            return new BigDecimal(s.trim()).intValue();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String boundary(String contentType) {
        if (contentType == null) return null;
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.regionMatches(true, 0, "boundary=", 0, 9)) {
                String b = p.substring(9);
                return b.length() > 1 && b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        return null;
    }

    /** The bytes of the part named "file", or null. */
    private static byte[] filePart(byte[] body, String boundary) {
        if (boundary == null || boundary.isEmpty()) return null;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int headStart = at + delim.length;
            int headEnd = indexOf(body, blank, headStart);
            if (headEnd < 0) return null;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
            int start = headEnd + blank.length;
            int end = indexOf(body, next, start);
            if (end < 0) return null;
            if (head.contains("name=\"file\"")) return Arrays.copyOfRange(body, start, end);
            at = end + 2;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
