/*
 * STAND-IN for the app's backend and its push service, which can't be had here. A small working
 * replacement written from ../shared/api.md (the requests the app sends and the fields it reads):
 * every endpoint the app calls, with its state in memory, seeded from stubs/seed.json (students,
 * colleges, skills, institutes, college notifications). Pushes are queued per push_id, as the push
 * service would hold them for a device; tests (or GET /push/<push_id>) take them and deliver each
 * to the app as a com.google.android.c2dm.intent.RECEIVE broadcast. OTPs are "sent" by printing
 * them (the SMS stand-in) and can be read with lastOtp().
 *
 * Run on its own: mvn -q test-compile exec:java [-Dexec.args=PORT]
 */
package com.pelsarex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    /** The keys the sign-up screens encrypt their token with. */
    static final String[] TOKEN_KEYS = {"YOUR_AES_KEY_16B", "KEY128_PLACEHOLD", "REPLACE_WITH_KEY"};
    static final String DEFAULT_PICTURE = "default.png";
    static final byte[] DEFAULT_PICTURE_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    /** A thrown reply: an HTTP status and the errormsg the app reads. */
    static class Reply extends Exception {
        final int status;

        Reply(int status, String errormsg) {
            super(errormsg);
            this.status = status;
        }
    }

    static class Profile {
        String id, roll, firstName, lastName, email, phone, password, gender, course, college, picture, pushId, lastSeen;
        int batch;
        /** skill -> ids of the friends who endorsed it, in the order listed */
        Map<String, Set<String>> skills = new LinkedHashMap<>();
    }

    static class Relation {
        String id, from, to;
        boolean established;
    }

    static class Message {
        String id, sender, conversation;
        List<String> recipients = new ArrayList<>();
    }

    static class Group {
        String id, name, picture, admin, created;
        List<String> members = new ArrayList<>();
    }

    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private JSONObject seed;
    private Map<String, JSONObject> students;
    private Set<String> tokens;
    private Map<String, String> otps, nonces, accessTokens, answers;
    private Map<String, Profile> profiles;
    private Map<String, Relation> relations;
    private Map<String, Message> messages;
    private Map<String, Group> groups;
    private Map<String, byte[]> pictures;
    private Map<String, List<String>> pushes;
    private int counter;

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        reset();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Stand-in server on " + server.url() + " (run the app with -Dconnect.server=" + server.url() + ")");
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Forgets everything but the seed data. */
    public synchronized void reset() throws IOException {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/seed.json").toPath()), StandardCharsets.UTF_8));
            students = new LinkedHashMap<>();
            JSONArray list = seed.getJSONArray("students");
            for (int i = 0; i < list.length(); i++) {
                students.put(list.getJSONObject(i).getString("roll_number").toUpperCase(), list.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException("Bad stubs/seed.json", e);
        }
        tokens = new HashSet<>();
        otps = new HashMap<>();
        nonces = new HashMap<>();
        accessTokens = new HashMap<>();
        answers = new HashMap<>();
        profiles = new LinkedHashMap<>();
        relations = new LinkedHashMap<>();
        messages = new HashMap<>();
        groups = new HashMap<>();
        pictures = new HashMap<>();
        pushes = new HashMap<>();
        counter = 0;
        pictures.put(DEFAULT_PICTURE, DEFAULT_PICTURE_PNG);
    }

    /** The OTP last "sent" to a mobile number, or null. */
    public synchronized String lastOtp(String mobile) {
        return otps.get(mobile);
    }

    /** Takes the pushes waiting for a device, oldest first. */
    public synchronized List<String> takePushes(String pushId) {
        List<String> waiting = pushes.remove(pushId);
        return waiting != null ? waiting : new ArrayList<String>();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] raw = readAll(exchange.getRequestBody());
            synchronized (this) {
                if (path.startsWith("/pictures/")) {
                    body = pictures.get(path.substring("/pictures/".length()));
                    if (body == null) {
                        throw new Reply(404, "No such picture");
                    }
                    type = "image/jpeg";
                } else {
                    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                    Map<String, String> form = new HashMap<>();
                    Map<String, byte[]> files = new HashMap<>();
                    if (contentType != null && contentType.startsWith("multipart/form-data")) {
                        parseMultipart(raw, contentType.substring(contentType.indexOf("boundary=") + 9), form, files);
                    } else {
                        parseForm(new String(raw, StandardCharsets.UTF_8), form);
                    }
                    body = route(path, form, files).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Reply r) {
            status = r.status;
            body = json("errormsg", r.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = json("errormsg", "Server error: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String path, Map<String, String> p, Map<String, byte[]> files) throws Exception {
        switch (path) {
            case "/app.connect.api.createprofile/token":
            case "/connect.api.createprofile/token":
            case "/app.api.createprofile/token":
                return issueToken();
            case "/app.recursive/api.signup/profile/create/step1":
                return signupStep1(p);
            case "/signup.recursive/api.signup/verify/marks":
                return verifyMarks(p);
            case "/app.recursive/api.signup/verify/otp":
                return sendOtp(p);
            case "/app.recursive/api.signup/verify/otp/confirm":
                return confirmOtp(p);
            case "/app.recursive/api.signup/profile/create":
                return createProfile(p);
            case "/app.recursive/api.login/authenticate/profile":
                return login(p);
            case "/corouter.recursive/api.profile/password/change":
                return changePassword(auth(p), p);
            case "/corouter.recursive/api.profile/picture/upload":
                return uploadPicture(auth(p), files);
            case "/app.recursive/api.friend/friend/list":
            case "/api.server/api.friend/friend/list":
                return friendList(auth(p));
            case "/corouter.recursive/api.friend/network/search":
                return networkSearch(auth(p), p);
            case "/api.server/api.friend/friend/remove":
                return removeFriend(auth(p), p);
            case "/corouter.recursive/api.friend/friend/requests/send":
                return sendRequest(auth(p), p);
            case "/corouter.recursive/api.friend/friend/requests/list":
                return pendingRequests(auth(p));
            case "/corouter.recursive/api.friend/friend/requests/verdict":
                return verdict(auth(p), p);
            case "/api.server/api.endorsement/list":
            case "/corouter.recursive/api.endorsement/list":
                return endorsementList(auth(p), p.get("profile"));
            case "/corouter.recursive/api.endorsement/create":
            case "/corouter.recursive/api.endorsement/update":
                return setSkills(auth(p), p, path.endsWith("update"));
            case "/corouter.recursive/api.endorsement/endorsement":
                return endorse(auth(p), p);
            case "/corouter.recursive/api.autocomplete/skill":
                return complete(auth(p), seed.getJSONArray("skills"), p.get("skill"));
            case "/app.recursive/api.autocomplete/college":
                return complete(auth(p), seed.getJSONArray("colleges"), p.get("college"));
            case "/corouter.recursive/api.institute/suggestions":
                return institutes(auth(p), p);
            case "/corouter.recursive/api.trends/skills/top":
                return topSkills(auth(p));
            case "/corouter.recursive/api.chat/notifications/fetch":
                return notifications(auth(p), p);
            case "/app.recursive/web.college.static/api/notify/interactive/response":
                return answerNotification(auth(p), p);
            case "/corouter.recursive/api.chat/lastseen/update":
                auth(p).lastSeen = now();
                return json("status", "Successful");
            case "/corouter.recursive/api.chat/lastseen/fetch":
                return lastSeen(auth(p), p);
            case "/backend/api.chat/conversations/messages/send":
                return sendMessage(auth(p), p);
            case "/backend/api.chat/conversations/messages/receipt":
                return receipt(auth(p), p);
            case "/corouter.recursive/api.chat/groups/create":
                return createGroup(auth(p), p, files);
            default:
                if (path.startsWith("/push/")) {
                    return new JSONArray(takePushes(path.substring("/push/".length())));
                }
                throw new Reply(404, "No such endpoint");
        }
    }

    // ---------------------------------------------------------------- sign-up and login

    private JSONObject issueToken() throws JSONException {
        String token = randomId(16);
        tokens.add(token);
        return json("token", token);
    }

    /** The token param must decrypt, with one of the app's keys, to a token issued here. */
    private void checkToken(Map<String, String> p) throws Reply {
        String sent = p.get("token");
        if (sent != null) {
            for (String key : TOKEN_KEYS) {
                try {
                    byte[] data = Base64.getDecoder().decode(sent);
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(data, 0, 16));
                    if (tokens.contains(new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8))) {
                        return;
                    }
                } catch (Exception wrongKey) {
                    // try the next key
                }
            }
        }
        throw new Reply(401, "Invalid token");
    }

    private JSONObject student(String roll) throws Reply {
        JSONObject s = roll == null ? null : students.get(roll.trim().toUpperCase());
        if (s == null) {
            throw new Reply(404, "Roll number not found");
        }
        return s;
    }

    private Profile profileByRoll(String roll) {
        for (Profile profile : profiles.values()) {
            if (profile.roll.equalsIgnoreCase(roll == null ? "" : roll.trim())) {
                return profile;
            }
        }
        return null;
    }

    private JSONObject signupStep1(Map<String, String> p) throws Exception {
        checkToken(p);
        JSONObject s = student(p.get("roll_number"));
        if (profileByRoll(p.get("roll_number")) != null) {
            throw new Reply(409, "This person has a profile");
        }
        JSONArray scores = new JSONArray();
        for (int i = 0; i < s.getJSONArray("scores").length(); i++) {
            JSONObject score = s.getJSONArray("scores").getJSONObject(i);
            scores.put(json("subject", score.getString("subject"), "semester", score.getString("semester")));
        }
        return json("name", s.getString("name"), "father_name", s.getString("father_name"), "batch", s.getInt("batch"),
                "course", s.getString("course"), "college", s.getString("college"), "scores", scores);
    }

    private JSONObject verifyMarks(Map<String, String> p) throws Exception {
        checkToken(p);
        JSONArray scores = student(p.get("roll_number")).getJSONArray("scores");
        for (int n = 1; n <= 3; n++) {
            String subject = p.get("s" + n + "_subject_name"), semester = p.get("s" + n + "_subject_sem"), marks = p.get("s" + n + "_subject_marks");
            boolean right = false;
            for (int i = 0; i < scores.length(); i++) {
                JSONObject score = scores.getJSONObject(i);
                right |= score.getString("subject").equalsIgnoreCase(subject) && score.getString("semester").equals(semester)
                        && marks != null && score.getString("marks").equals(marks.trim());
            }
            if (!right) {
                throw new Reply(400, "Marks did not match");
            }
        }
        return json("status", "Successful");
    }

    private JSONObject sendOtp(Map<String, String> p) throws Exception {
        checkToken(p);
        String mobile = p.get("mobile_number");
        if (mobile == null || mobile.trim().isEmpty()) {
            throw new Reply(400, "Mobile number required");
        }
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(mobile.trim(), otp);
        System.out.println("[SMS to " + mobile.trim() + "] Your OTP is " + otp);
        return json("status", "Successful");
    }

    private JSONObject confirmOtp(Map<String, String> p) throws Exception {
        checkToken(p);
        String mobile = p.get("mobile_number") == null ? "" : p.get("mobile_number").trim();
        String otp = otps.get(mobile);
        if (otp == null || !otp.equals(p.get("otp"))) {
            return json("status", "Failed", "nonce", "");
        }
        otps.remove(mobile);
        String nonce = randomId(12);
        nonces.put(nonce, mobile);
        return json("status", "Successful", "nonce", nonce);
    }

    /** Creates the profile, or for a roll that has one sets the new password. Takes a confirmed OTP's nonce, once. */
    private JSONObject createProfile(Map<String, String> p) throws Exception {
        String mobile = nonces.remove(p.get("nonce") == null ? "" : p.get("nonce"));
        if (mobile == null) {
            throw new Reply(400, "Invalid nonce");
        }
        Profile profile = profileByRoll(p.get("roll_number"));
        if (profile == null) {
            JSONObject s = student(p.get("roll_number"));
            profile = new Profile();
            profile.id = String.valueOf(profiles.size() + 1);
            profile.roll = s.getString("roll_number");
            profile.firstName = p.get("first_name");
            profile.lastName = p.get("last_name");
            profile.email = p.get("email");
            profile.phone = mobile;
            profile.gender = p.get("gender");
            profile.batch = s.getInt("batch");
            profile.course = s.getString("course");
            profile.college = s.getString("college");
            profile.picture = url(DEFAULT_PICTURE);
            profiles.put(profile.id, profile);
        }
        profile.password = p.get("password");
        return json("status", "Successful", "id", profile.id);
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        checkToken(p);
        Profile profile = profileByRoll(p.get("login_credential"));
        if (profile == null) {
            throw new Reply(404, "No such profile");
        }
        if (!profile.password.equals(p.get("login_password"))) {
            throw new Reply(401, "Password Incorrect");
        }
        String accessToken = randomId(20);
        accessTokens.put(accessToken, profile.id);
        profile.pushId = p.get("push_id");
        return json("id", profile.id, "first_name", profile.firstName, "last_name", profile.lastName, "email", profile.email,
                "phone", profile.phone, "access_token", accessToken, "skills", profile.skills.size(), "profile_picture", profile.picture,
                "batch", String.valueOf(profile.batch), "course", profile.course, "college", profile.college);
    }

    private Profile auth(Map<String, String> p) throws Reply {
        String id = accessTokens.get(p.get("access_token") == null ? "" : p.get("access_token"));
        if (id == null) {
            throw new Reply(401, "Access token expired");
        }
        return profiles.get(id);
    }

    private JSONObject changePassword(Profile me, Map<String, String> p) throws Exception {
        if (!me.password.equals(p.get("old_password"))) {
            throw new Reply(400, "Password Incorrect");
        }
        if (p.get("new_password") == null || p.get("new_password").isEmpty()) {
            throw new Reply(400, "New password required");
        }
        me.password = p.get("new_password");
        return json("status", "Successful");
    }

    /** Stores the new picture and tells every friend; the app reads the new URL from errormsg. */
    private JSONObject uploadPicture(Profile me, Map<String, byte[]> files) throws Exception {
        me.picture = storePicture(me.id, files);
        for (String friend : friendsOf(me.id)) {
            push(friend, json("event", "profile_picture_update", "profile_id", me.id, "profile_picture", me.picture));
        }
        return json("errormsg", me.picture);
    }

    // ---------------------------------------------------------------- friends

    private Relation relationBetween(String a, String b) {
        for (Relation r : relations.values()) {
            if ((r.from.equals(a) && r.to.equals(b)) || (r.from.equals(b) && r.to.equals(a))) {
                return r;
            }
        }
        return null;
    }

    private List<String> friendsOf(String id) {
        List<String> friends = new ArrayList<>();
        for (Relation r : relations.values()) {
            if (r.established && (r.from.equals(id) || r.to.equals(id))) {
                friends.add(r.from.equals(id) ? r.to : r.from);
            }
        }
        return friends;
    }

    private Profile profile(String id) throws Reply {
        Profile profile = id == null ? null : profiles.get(id);
        if (profile == null) {
            throw new Reply(404, "No such profile");
        }
        return profile;
    }

    private JSONObject profileJson(Profile profile) throws JSONException {
        return json("id", profile.id, "first_name", profile.firstName, "last_name", profile.lastName, "profile_picture", profile.picture,
                "batch", profile.batch, "course", profile.course, "college", profile.college, "gender", profile.gender, "roll_number", profile.roll);
    }

    private JSONArray friendList(Profile me) throws JSONException {
        JSONArray list = new JSONArray();
        for (String friend : friendsOf(me.id)) {
            list.put(profileJson(profiles.get(friend)));
        }
        return list;
    }

    private JSONArray networkSearch(Profile me, Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (Profile other : profiles.values()) {
            if (!other.id.equals(me.id) && other.college.equalsIgnoreCase(p.get("college")) && other.course.equalsIgnoreCase(p.get("course"))
                    && String.valueOf(other.batch).equals(p.get("batch"))) {
                Relation r = relationBetween(me.id, other.id);
                list.put(profileJson(other).put("relation", r == null ? "NONEXISTANT" : r.established ? "ESTABLISHED" : "PENDING"));
            }
        }
        return list;
    }

    private JSONObject removeFriend(Profile me, Map<String, String> p) throws Exception {
        Relation r = relationBetween(me.id, p.get("friend"));
        if (r == null || !r.established) {
            throw new Reply(400, "No such relation");
        }
        relations.remove(r.id);
        push(p.get("friend"), json("event", "FRIEND_REMOVED", "friend_id", me.id));
        return json("status", "Successful");
    }

    private JSONObject sendRequest(Profile me, Map<String, String> p) throws Exception {
        Profile friend = profile(p.get("friend"));
        if (friend.id.equals(me.id) || relationBetween(me.id, friend.id) != null) {
            throw new Reply(409, "Relation already exists");
        }
        Relation r = new Relation();
        r.id = "r" + (++counter);
        r.from = me.id;
        r.to = friend.id;
        relations.put(r.id, r);
        push(friend.id, json("event", "FRIEND_REQUEST", "id", me.id, "first_name", me.firstName, "last_name", me.lastName,
                "profile_picture", me.picture));
        return json("status", "Successful");
    }

    private JSONArray pendingRequests(Profile me) throws JSONException {
        JSONArray list = new JSONArray();
        for (Relation r : relations.values()) {
            if (!r.established && r.to.equals(me.id)) {
                Profile from = profiles.get(r.from);
                list.put(json("id", r.id, "first_name", from.firstName, "last_name", from.lastName, "profile_picture", from.picture));
            }
        }
        return list;
    }

    private JSONObject verdict(Profile me, Map<String, String> p) throws Exception {
        Relation r = relations.get(p.get("relation_id") == null ? "" : p.get("relation_id"));
        if (r == null || r.established || !r.to.equals(me.id)) {
            throw new Reply(404, "No such request");
        }
        if ("YAY".equals(p.get("verdict"))) {
            r.established = true;
            push(r.from, profileJson(me).put("event", "ACCEPT_REQUEST"));
        } else if ("NAY".equals(p.get("verdict"))) {
            relations.remove(r.id);
        } else {
            throw new Reply(400, "Verdict must be YAY or NAY");
        }
        return json("status", "Successful");
    }

    // ---------------------------------------------------------------- skills

    /** Another profile's skills (or one's own without "profile"); only a friend may endorse, once a skill. */
    private JSONObject endorsementList(Profile me, String profileId) throws Exception {
        Profile owner = profileId == null ? me : profile(profileId);
        boolean friend = friendsOf(me.id).contains(owner.id);
        JSONArray skills = new JSONArray();
        for (Map.Entry<String, Set<String>> skill : owner.skills.entrySet()) {
            skills.put(json("skill", skill.getKey(), "endorsements", String.valueOf(skill.getValue().size()),
                    "can_endorse", String.valueOf(friend && !skill.getValue().contains(me.id))));
        }
        return json("profile_id", owner.id, "skills", skills);
    }

    /** create adds the listed skills; update makes the list exactly the listed skills. Endorsements of kept skills stay. */
    private JSONObject setSkills(Profile me, Map<String, String> p, boolean replace) throws Exception {
        Map<String, Set<String>> skills = new LinkedHashMap<>();
        if (!replace) {
            skills.putAll(me.skills);
        }
        for (int i = 0; p.containsKey("skills[" + i + "]"); i++) {
            String skill = p.get("skills[" + i + "]");
            skills.put(skill, me.skills.containsKey(skill) ? me.skills.get(skill) : new LinkedHashSet<String>());
        }
        if (skills.isEmpty()) {
            throw new Reply(400, "No skills given");
        }
        me.skills = skills;
        return json("status", "Successful", "skills", skills.size());
    }

    private JSONObject endorse(Profile me, Map<String, String> p) throws Exception {
        Profile owner = profile(p.get("endorsee_id"));
        Set<String> endorsers = owner.skills.get(p.get("skill"));
        if (!friendsOf(me.id).contains(owner.id)) {
            throw new Reply(400, "No such relation");
        }
        if (endorsers == null || !endorsers.add(me.id)) {
            throw new Reply(400, "Cannot endorse this skill");
        }
        return json("endorsement_count", String.valueOf(endorsers.size()));
    }

    private JSONArray complete(Profile me, JSONArray names, String text) throws JSONException {
        JSONArray matches = new JSONArray();
        for (int i = 0; i < names.length() && text != null; i++) {
            if (names.getString(i).toLowerCase().contains(text.trim().toLowerCase())) {
                matches.put(names.getString(i));
            }
        }
        return matches;
    }

    private JSONArray institutes(Profile me, Map<String, String> p) throws JSONException {
        JSONObject all = seed.getJSONObject("institutes");
        for (java.util.Iterator<String> it = all.keys(); it.hasNext(); ) {
            String skill = it.next();
            if (skill.equalsIgnoreCase(p.get("skill"))) {
                return all.getJSONArray(skill);
            }
        }
        return new JSONArray();
    }

    /** Skills by how many profiles list them, most first, then by name. */
    private JSONArray topSkills(Profile me) throws JSONException {
        Map<String, Integer> counts = new TreeMap<>();
        for (Profile profile : profiles.values()) {
            for (String skill : profile.skills.keySet()) {
                counts.put(skill, counts.containsKey(skill) ? counts.get(skill) + 1 : 1);
            }
        }
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(counts.entrySet());
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Integer> entry : ranked) {
            list.put(json("skill", entry.getKey(), "count", entry.getValue()));
        }
        return list;
    }

    // ---------------------------------------------------------------- college notifications

    /** The newest notifications first, at most "limit". */
    private JSONArray notifications(Profile me, Map<String, String> p) throws JSONException {
        JSONArray all = seed.getJSONArray("notifications");
        int limit = p.get("limit") == null ? all.length() : Integer.parseInt(p.get("limit"));
        JSONArray list = new JSONArray();
        for (int i = all.length() - 1; i >= 0 && list.length() < limit; i--) {
            list.put(all.getJSONObject(i));
        }
        return list;
    }

    private JSONObject answerNotification(Profile me, Map<String, String> p) throws Exception {
        JSONArray all = seed.getJSONArray("notifications");
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            if (n.getString("notification_id").equals(p.get("notification_id")) && !n.getString("notification_type").equalsIgnoreCase("Normal")) {
                String answer = p.get("notification_answer");
                if (!"YES".equals(answer) && !"NO".equals(answer)) {
                    throw new Reply(400, "Answer YES or NO");
                }
                answers.put(me.id + "/" + n.getString("notification_id"), answer);
                return json("status", "Successful");
            }
        }
        throw new Reply(404, "No such interactive notification");
    }

    /** The answer a profile gave to an interactive notification, or null. */
    public synchronized String answer(String profileId, String notificationId) {
        return answers.get(profileId + "/" + notificationId);
    }

    // ---------------------------------------------------------------- chat

    private JSONObject lastSeen(Profile me, Map<String, String> p) throws Exception {
        Profile other = profile(p.get("profile_id"));
        return json("status", other.lastSeen == null ? "offline" : "last seen " + other.lastSeen);
    }

    /** To a group the sender is in ("conversation"), else to a friend ("profile"); pushed to every recipient. */
    private JSONObject sendMessage(Profile me, Map<String, String> p) throws Exception {
        Message m = new Message();
        m.id = "m" + (++counter);
        m.sender = me.id;
        Group group = groups.get(p.get("conversation") == null ? "" : p.get("conversation"));
        if (group != null && group.members.contains(me.id)) {
            m.conversation = group.id;
            for (String member : group.members) {
                if (!member.equals(me.id)) {
                    m.recipients.add(member);
                }
            }
        } else {
            Profile friend = profile(p.get("profile"));
            if (!friendsOf(me.id).contains(friend.id)) {
                throw new Reply(400, "No such relation");
            }
            m.conversation = "c" + Math.min(Integer.parseInt(me.id), Integer.parseInt(friend.id)) + "-" + Math.max(Integer.parseInt(me.id), Integer.parseInt(friend.id));
            m.recipients.add(friend.id);
        }
        if (p.get("message") == null || p.get("custom_token") == null) {
            throw new Reply(400, "message and custom_token required");
        }
        messages.put(m.id, m);
        for (String recipient : m.recipients) {
            push(recipient, json("conversation_id", m.conversation, "sender_profile_id", me.id, "created_at", now(), "message_text", p.get("message"),
                    "message_id", m.id, "sender_first_name", me.firstName, "sender_last_name", me.lastName));
        }
        return json("custom_token", p.get("custom_token"), "message_id", m.id);
    }

    /** A recipient's "delivered" or "read", passed on to the sender; repeats are fine. */
    private JSONObject receipt(Profile me, Map<String, String> p) throws Exception {
        Message m = messages.get(p.get("message") == null ? "" : p.get("message"));
        if (m == null || !m.recipients.contains(me.id)) {
            throw new Reply(404, "No such message");
        }
        String status = p.get("status");
        if (!"delivered".equals(status) && !"read".equals(status)) {
            throw new Reply(400, "Status must be delivered or read");
        }
        push(m.sender, json("message_id", m.id, "conversation_id", m.conversation, "status", status));
        return json("status", "Successful");
    }

    private JSONObject createGroup(Profile me, Map<String, String> p, Map<String, byte[]> files) throws Exception {
        if (p.get("group_name") == null || p.get("group_name").isEmpty()) {
            throw new Reply(400, "Group name required");
        }
        Group group = new Group();
        group.id = "g" + (++counter);
        group.name = p.get("group_name");
        group.admin = me.id;
        group.created = now();
        group.members.add(me.id);
        for (int i = 0; p.containsKey("group_members[" + i + "]"); i++) {
            group.members.add(profile(p.get("group_members[" + i + "]")).id);
        }
        group.picture = storePicture(group.id, files);
        groups.put(group.id, group);
        JSONArray members = new JSONArray();
        for (String member : group.members) {
            Profile profile = profiles.get(member);
            members.put(json("profile_id", profile.id, "first_name", profile.firstName, "last_name", profile.lastName, "profile_picture", profile.picture));
        }
        for (String member : group.members) {
            if (!member.equals(me.id)) {
                push(member, json("group_name", group.name, "group_members", members, "group_admin", me.id, "conversation_id", group.id,
                        "group_createdat", group.created, "group_picture", group.picture));
            }
        }
        return json("group_id", group.id, "group_name", group.name, "group_picture", group.picture, "group_members", members);
    }

    // ---------------------------------------------------------------- helpers

    private void push(String profileId, JSONObject payload) {
        Profile profile = profiles.get(profileId);
        if (profile != null && profile.pushId != null) {
            List<String> queue = pushes.get(profile.pushId);
            if (queue == null) {
                queue = new ArrayList<>();
                pushes.put(profile.pushId, queue);
            }
            queue.add(payload.toString());
        }
    }

    private String storePicture(String owner, Map<String, byte[]> files) throws Reply {
        byte[] picture = files.get("picture");
        if (picture == null || picture.length == 0) {
            throw new Reply(400, "Picture required");
        }
        String name = owner + "_" + (++counter) + ".jpg";
        pictures.put(name, picture);
        return url(name);
    }

    private String url(String picture) {
        return url() + "/pictures/" + picture;
    }

    private String randomId(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A JSON object from keys and values (also the tests' push payloads). */
    public static JSONObject json(Object... keysAndValues) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return object;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String body, Map<String, String> form) throws IOException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts go to form, parts with a filename to files (by part name). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                files.put(name.group(1), bytes);
            } else {
                form.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
