/*
 * Stands in for the app's server, which can't be had. It answers, on 127.0.0.1, the paths the current
 * version calls (/ISSMSI/v1, /ISSAPI, /ISSIBX, /ISSAAI, /ISSMEM-API/mem/v1 and the config list
 * /res/ck.dom), in the reply shapes of com.talvaro.api.response. Its content comes from data.json
 * beside this file; members, codes, bookmarks, inbox state and SIM cards live in memory. A code the
 * real server would send by e-mail is written to stdout. Request signatures (dd, ts, vk) are not
 * checked; the dd header (device id) only ties a device to the member logged in on it.
 *
 * Build and run: javac -d target/server stubs/server/stubserver/*.java && java -cp target/server stubserver.StubServer [port] [data.json]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import javax.imageio.ImageIO;

public final class StubServer {
    private static final long MINUTE = 60_000L, DAY = 86_400_000L;
    private static final List<String> PROFILE_KEYS = Arrays.asList("title", "surname", "givename", "dateOfBirth",
            "yearOfBirth", "mobile", "mobileCountryCode", "travelDocId", "nationCode", "knowIsim", "isReceiveNews");
    private static final List<String> ADDRESS_KEYS = Arrays.asList("address1", "address2", "stateCode", "countryCode");

    private final HttpServer http;
    private final String host;
    private final Map<String, Object> data;
    private final Random random = new SecureRandom();

    private final Map<String, Member> members = new LinkedHashMap<>();           // by mid
    private final Map<String, Pending> codes = new HashMap<>();                  // by "F:" or "R:" + e-mail
    private final Set<String> verifiedEmails = new HashSet<>();
    private final Map<String, String> sessions = new HashMap<>();                // device (dd header) -> mid
    private final Map<String, Map<String, Object>> pendingSocial = new HashMap<>(); // device -> unknown social login
    private final Map<String, String> tokens = new HashMap<>();                  // access token -> device
    private final Map<String, String> pushTokens = new HashMap<>();              // device -> push token
    private final Map<String, Card> cards = new HashMap<>();                     // by ICCID
    private final Map<String, Map<String, Object>> locations = new HashMap<>();  // push token -> last location
    private final Map<String, Integer> rotation = new HashMap<>();
    private int nextMid = 10001, nextId = 1;

    private static final class Member {
        String mid, memberNumber, email, password, regStatus = "CR";
        boolean resetAllowed;
        final Map<String, Object> profile = new LinkedHashMap<>();
        final Map<String, Object> address = new LinkedHashMap<>();
        final List<Map<String, Object>> sns = new ArrayList<>();
        final List<Map<String, Object>> bookmarks = new ArrayList<>();
        final List<Map<String, Object>> inbox = new ArrayList<>();
        final List<Card> cards = new ArrayList<>();
    }

    private static final class Card {
        String sid, owner;
        Map<String, Object> type;
        long activated, expires, bound;
        long creditMB;
        boolean replaced, primary;
    }

    private static final class Pending {
        String code;
        long expires;
        int tries;
    }

    /** An answer other than resultCode 1; its message becomes responseMessage. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: its path segments, its form (body and query) and its device id. */
    private static final class Req {
        final List<String> segs = new ArrayList<>();
        final Map<String, List<String>> form = new LinkedHashMap<>();
        String device;
        List<String> a = new ArrayList<>();

        boolean is(String pattern) {
            String[] p = pattern.split("/");
            if (p.length != segs.size()) return false;
            List<String> found = new ArrayList<>();
            for (int k = 0; k < p.length; k++) {
                if (p[k].equals("*")) found.add(segs.get(k));
                else if (!p[k].equals(segs.get(k))) return false;
            }
            a = found;
            return true;
        }

        String f(String key) {
            List<String> v = form.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String need(String key) {
            String v = f(key);
            if (v == null || v.trim().isEmpty()) throw new Fail(201, "Please fill in " + key + ".");
            return v.trim();
        }
    }

    private StubServer(int port, Path dataFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        host = "http://127.0.0.1:" + http.getAddress().getPort();
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        data = map(Json.parse(text.replace("{host}", host)));
        for (Map<String, Object> seed : list(data.get("members"))) seedMember(seed);
        http.createContext("/", ex -> handle(ex));
        http.start();
        log("listening on " + host + " with " + dataFile);
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) with the data file beside this source. */
    public static StubServer start(int port) throws IOException {
        String given = System.getProperty("stubserver.data");
        Path file = given != null ? Paths.get(given) : Paths.get("stubs", "server", "data.json");
        if (!Files.exists(file)) file = Paths.get("data.json");
        return new StubServer(port, file);
    }

    public static StubServer start(int port, Path dataFile) throws IOException {
        return new StubServer(port, dataFile);
    }

    /** The last verification code e-mailed to this address and not yet used, or null (for tests). */
    public synchronized String lastCode(String email) {
        for (String key : new String[]{"R:" + email, "F:" + email}) if (codes.containsKey(key)) return codes.get(key).code;
        return null;
    }

    /** The push token that the device last sent with updateDeviceProfile. */
    public synchronized String pushToken(String device) {
        return pushTokens.get(device);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        if (args.length > 1) start(port, Paths.get(args[1]));
        else start(port);
    }

    private static void log(String text) {
        System.out.println("[stub-server] " + text);
        System.out.flush();
    }

    // ---- transport ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        Raw out;
        String result;
        try {
            Req r = new Req();
            String path = ex.getRequestURI().getPath();
            List<String> parts = new ArrayList<>(Arrays.asList(path.substring(1).split("/", -1)));
            if (!parts.isEmpty() && parts.get(parts.size() - 1).isEmpty()) parts.remove(parts.size() - 1);
            r.segs.addAll(parts);
            readForm(ex.getRequestURI().getRawQuery(), r.form);
            readForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), r.form);
            String dd = ex.getRequestHeaders().getFirst("dd");
            r.device = dd == null || dd.isEmpty() ? null : decode(dd);
            Object reply;
            try {
                reply = route(r);
            } catch (Fail f) {
                reply = obj("resultCode", f.code, "responseMessage", f.getMessage());
            }
            if (reply instanceof Raw) {
                out = (Raw) reply;
                result = "" + out.status;
            } else {
                out = new Raw(200, "application/json;charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
                result = reply instanceof Map ? "" + ((Map<?, ?>) reply).get("resultCode") : "200";
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = new Raw(500, "application/json;charset=UTF-8",
                    Json.write(obj("resultCode", 500, "responseMessage", "Server error: " + e)).getBytes(StandardCharsets.UTF_8));
            result = "500";
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + result);
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.body);
        }
    }

    private static void readForm(String text, Map<String, List<String>> form) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            form.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return text;
        }
    }

    // ---- routing ----

    private Object route(Req r) {
        if (r.is("res/ck.dom")) return Collections.singletonList(host);
        if (r.is("web/*")) return page(r.a.get(0));
        if (r.is("img/*")) return image(r.a.get(0));

        if (r.is("ISSMSI/v1/vappusr")) return verification(r);
        if (r.is("ISSMSI/v1/register")) return registerMember(r);
        if (r.is("ISSMSI/v1/login")) return login(r);
        if (r.is("ISSMSI/v1/updateDeviceProfile")) return deviceProfile(r);
        if (r.is("ISSMSI/v1/bundleSns")) return bindSocial(r);
        if (r.is("ISSMSI/v1/topup")) return topUp(r);
        if (r.is("ISSMSI/v1/getPersonalInfo/*/*")) return ok(profile(anyMember(r.a)));
        if (r.is("ISSMSI/v1/getAccessToken/*/*")) return accessToken(r.a.get(0));
        if (r.is("ISSMSI/v1/deleteBookmark")) return deleteBookmarks(r);
        if (r.is("ISSMSI/v1/addBookmark")) return addBookmark(r);
        if (r.is("ISSMSI/v1/getBookmark/*/*/*")) return bookmarks(r.a);
        if (r.is("ISSMSI/v1/updatePersonalInfo/*")) return updatePersonalInfo(member(r.a.get(0)), r);
        if (r.is("ISSMSI/v1/updateAddress/*")) return updateAddress(member(r.a.get(0)), r);
        if (r.is("ISSMSI/v1/logout")) return logout(r);
        if (r.is("ISSMSI/v1/getCountryList")) return ok(list(data.get("countries")));
        if (r.is("ISSMSI/v1/getStateList")) return ok(list(map(data.get("states")).get(nz(r.f("countryCode")))));
        if (r.is("ISSMSI/v1/getNationList/*")) return ok(list(data.get("nations")));
        if (r.is("ISSMSI/v1/getNetzoneList/*")) return ok(list(data.get("zones")));
        if (r.is("ISSMSI/v1/checkBundleCard")) return checkCard(r);
        if (r.is("ISSMSI/v1/bundleCard")) return bindCard(r);
        if (r.is("ISSMSI/v1/switchSid")) return switchCard(r);
        if (r.is("ISSMSI/v1/getBundleInfo/*/*")) return ok(cardList(anyMember(r.a), true));
        if (r.is("ISSMSI/v1/getBundleHistory/*/*")) return ok(cardList(anyMember(r.a), false));
        if (r.is("ISSMSI/v1/getDataUsage/*/*/*")) return dataUsage(r.a);
        if (r.is("ISSMSI/v1/getOldUserInfo")) return oldUserInfo(r);

        if (r.is("ISSAPI/v1/register")) return registerByEmail(r);
        if (r.is("ISSAPI/v40/branches")) return searchBranches(r);
        if (r.is("ISSAPI/v40/branches/nearby/*/*/*/*")) return nearbyBranches(r);
        if (r.is("ISSAPI/v40/branches/category/*/*/*/*/*/*")) return categoryBranches(r);
        if (r.is("ISSAPI/v40/branch/*/category/*/*") || r.is("ISSAPI/v40/branch/*/*")) return branchDetail(r);
        if (r.is("ISSAPI/v40/mainbuttons/*/*")) return mainButtons(r, r.a.get(1));
        if (r.is("ISSAPI/v40/blog/posts/vc/*/tag/*/*/*")) return vcPosts(r);
        if (r.is("ISSAPI/v40/blog/posts/blogger/*/*/*")) return bloggerPosts(r);
        if (r.is("ISSAPI/v40/blog/blogger/*/vc/*/*/*")) return bloggerInfo(r);
        if (r.is("ISSAPI/v40/blog/post/*/*")) return blogPost(r);
        if (r.is("ISSAPI/v40/general_info/*/*/*")) return generalInfo(r);
        if (r.segs.size() >= 3 && r.segs.size() <= 5 && r.segs.get(0).equals("ISSAPI") && r.segs.get(1).equals("weatherinfo")) {
            return weather(r.segs.subList(2, r.segs.size()));
        }

        if (r.is("ISSIBX/readMemberMessage/*/*")) return readMessage(member(r.a.get(0)), r.a.get(1));
        if (r.is("ISSIBX/getMemberMessageList/*/*/*")) return inbox(r.a);
        if (r.is("ISSIBX/getMemberUnreadNumber/*")) return ok(member(r.a.get(0)).inbox.stream().filter(m -> !truth(m.get("isRead"))).count());
        if (r.is("ISSIBX/reportCurrentLocation")) return reportLocation(r);

        if (r.is("ISSAAI/getAdvertisement")) return advertisements(r);

        if (r.is("ISSMEM-API/mem/v1/checkmemout")) return checkMember(r);
        throw new Fail(404, "Unknown path " + String.join("/", r.segs));
    }

    // ---- members: verification, registration, login ----

    private Object verification(Req r) {
        String typed = r.need("email").toLowerCase(Locale.ROOT);
        boolean forgot = "F".equals(r.f("verTypeCode"));
        Member m = forgot ? memberByEmailOrNumber(typed) : memberByEmail(typed);
        String email = m != null ? m.email : typed;
        String key = (forgot ? "F:" : "R:") + email;
        long now = System.currentTimeMillis();

        if (r.f("password") != null) {
            if (m == null || !m.resetAllowed) throw new Fail(210, "The password could not be reset. Please verify your e-mail address again.");
            m.password = r.need("password");
            m.resetAllowed = false;
            if ("EP".equals(m.regStatus)) m.regStatus = "CR";
            bindSession(r.device, m);
            Map<String, Object> result = memberOut(m);
            result.put("pwd_changed", true);
            return ok(result);
        }
        if (forgot && m == null) throw new Fail(204, "This e-mail address is not registered.");

        if (r.f("vcode") != null) {
            Pending p = codes.get(key);
            if (p == null || p.expires < now) {
                codes.remove(key);
                throw new Fail(210, "The verification code has expired. Please ask for a new one.");
            }
            if (!p.code.equals(r.f("vcode").trim())) {
                if (++p.tries >= 5) codes.remove(key);
                throw new Fail(212, "Verification failed: the code is not correct.");
            }
            codes.remove(key);
            Map<String, Object> result = obj("email", email, "verificationPassed", true, "regStatus", null);
            if (forgot) {
                m.resetAllowed = true;
                result.put("mid", m.mid);
                result.put("memberNumber", m.memberNumber);
            } else {
                verifiedEmails.add(email);
                if (m != null && "VE".equals(m.regStatus)) m.regStatus = "FF";
                if (m != null) result.put("regStatus", m.regStatus);
            }
            return ok(result);
        }

        if (!forgot && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(201, "Please enter a valid e-mail address.");
        if (!forgot && m != null && !"VE".equals(m.regStatus) && !"FF".equals(m.regStatus)) {
            throw new Fail(202, "This e-mail address is already registered. Please log in.");
        }
        Pending p = codes.get(key);
        if (p != null && p.expires >= now) throw new Fail(203, "A verification code has already been sent to " + email + ".");
        p = new Pending();
        p.code = String.format("%06d", random.nextInt(1_000_000));
        p.expires = now + 10 * MINUTE;
        codes.put(key, p);
        log("e-mail to " + email + ": your verification code is " + p.code);
        return ok(obj("email", email, "vcodeGenerated", true, "regStatus", forgot || m == null ? null : m.regStatus));
    }

    private Object registerMember(Req r) {
        String email = r.need("email").toLowerCase(Locale.ROOT);
        Member m = memberByEmail(email);
        if (m != null && !"VE".equals(m.regStatus) && !"FF".equals(m.regStatus)) {
            throw new Fail(202, "This e-mail address is already registered. Please log in.");
        }
        if (!verifiedEmails.contains(email) && (m == null || !"FF".equals(m.regStatus))) {
            throw new Fail(211, "Please verify your e-mail address first.");
        }
        if (!r.need("title").matches("MR|MISS|MRS")) throw new Fail(201, "Please choose a title.");
        r.need("surname");
        r.need("givename");
        String password = r.need("password");
        if (m == null) m = newMember(email);
        m.password = password;
        m.regStatus = "CR";
        for (String k : PROFILE_KEYS) if (r.f(k) != null) m.profile.put(k, r.f(k));
        for (String k : ADDRESS_KEYS) if (r.f(k) != null) m.address.put(k, r.f(k));
        verifiedEmails.remove(email);
        Map<String, Object> social = r.device == null ? null : pendingSocial.remove(r.device);
        if (social != null && bySocial(s(social.get("snsTypeCode")), s(social.get("uid"))) == null) m.sns.add(social);
        bindSession(r.device, m);
        return ok(memberOut(m));
    }

    private Object registerByEmail(Req r) {
        String email = r.need("email").toLowerCase(Locale.ROOT);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(201, "Please enter a valid e-mail address.");
        if (memberByEmail(email) != null) throw new Fail(202, "This e-mail address is already registered. Please log in.");
        String password = r.need("password");
        Member m = newMember(email);
        m.password = password;
        m.profile.put("isReceiveNews", nz(r.f("isReceiveNews")));
        bindSession(r.device, m);
        return ok(memberOut(m));
    }

    private Object login(Req r) {
        String type = nz(r.f("loginType"));
        Member m;
        if (type.equals("EM")) {
            m = memberByEmail(nz(r.f("email")));
            if (m == null || m.password == null || !m.password.equals(r.f("password"))) {
                throw new Fail(205, "The e-mail address or password is not correct.");
            }
            if ("EP".equals(m.regStatus)) m.resetAllowed = true;
        } else if (type.matches("FB|WB|QQ")) {
            String uid = r.need("uid");
            m = bySocial(type, uid);
            if (m == null) {
                if (r.device != null) pendingSocial.put(r.device, obj("uid", uid, "snsTypeCode", type, "username", nz(r.f("username"))));
                return ok(obj("mid", null, "memberNumber", null, "email", null, "regStatus", "VE", "emailUpdated", false));
            }
        } else {
            throw new Fail(201, "Unknown login type " + type + ".");
        }
        bindSession(r.device, m);
        return ok(memberOut(m));
    }

    private Object logout(Req r) {
        Member m = member(r.need("mid"));
        if (r.device != null && m.mid.equals(sessions.get(r.device))) sessions.remove(r.device);
        return ok(null);
    }

    private Object deviceProfile(Req r) {
        if (r.f("deviceToken") != null && !r.f("deviceToken").isEmpty()) pushTokens.put(r.device, r.f("deviceToken"));
        String mid = r.f("mid");
        if (mid != null) {
            Member m = members.get(mid);
            if (m == null) throw new Fail(603, "Your session is no longer valid. Please log in again.");
            bindSession(r.device, m);
        }
        return ok(null);
    }

    private Object accessToken(String device) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), device);
        return ok(obj("accessToken", token.toString()));
    }

    /** Users of an earlier app version are found by their old token (data file "oldUsers"); this server issues only new ones. */
    private Object oldUserInfo(Req r) {
        Map<String, Object> old = find("oldUsers", "accessToken", nz(r.f("accessToken")));
        if (old != null) return obj("resultCode", 1, "loginType", old.get("loginType"), "email", old.get("email"));
        return obj("resultCode", 1, "responseMessage", tokens.containsKey(nz(r.f("accessToken"))) ? "Current user" : "Unknown token");
    }

    private Object bindSocial(Req r) {
        Member m = member(r.need("mid"));
        String type = r.need("snsTypeCode"), uid = r.need("uid");
        if (!type.matches("FB|WB|QQ")) throw new Fail(201, "Unknown social network " + type + ".");
        Member other = bySocial(type, uid);
        if (other != null && other != m) throw new Fail(206, "This social account is linked to another member.");
        m.sns.removeIf(x -> type.equals(x.get("snsTypeCode")));
        m.sns.add(obj("uid", uid, "snsTypeCode", type, "username", nz(r.f("username"))));
        if ("BS".equals(m.regStatus)) m.regStatus = "CR";
        return ok(type);
    }

    private void seedMember(Map<String, Object> seed) {
        Member m = newMember(s(seed.get("email")).toLowerCase(Locale.ROOT));
        m.password = s(seed.get("password"));
        if (seed.get("regStatus") != null) m.regStatus = s(seed.get("regStatus"));
        for (String k : PROFILE_KEYS) if (seed.get(k) != null) m.profile.put(k, s(seed.get(k)));
        if (seed.get("address") != null) m.address.putAll(map(seed.get("address")));
        for (Map<String, Object> sns : list(seed.get("sns"))) m.sns.add(new LinkedHashMap<>(sns));
        for (Object sid : values(seed.get("cards"))) bind(m, s(sid));
    }

    private Member newMember(String email) {
        Member m = new Member();
        m.mid = String.valueOf(nextMid++);
        m.memberNumber = "TV" + (80000000 + Integer.parseInt(m.mid));
        m.email = email;
        members.put(m.mid, m);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (Map<String, Object> message : list(data.get("inbox"))) {
            Map<String, Object> copy = new LinkedHashMap<>(message);
            copy.put("messageId", m.mid + "-" + s(message.get("messageId")));
            if (nz(s(copy.get("publishTime"))).isEmpty()) copy.put("publishTime", now);
            copy.put("isRead", false);
            m.inbox.add(copy);
        }
        return m;
    }

    private void bindSession(String device, Member m) {
        if (device != null) sessions.put(device, m.mid);
    }

    private Member sessionMember(Req r) {
        return r.device == null ? null : members.get(sessions.get(r.device));
    }

    private Member member(String mid) {
        Member m = members.get(mid);
        if (m == null) throw new Fail(603, "Your session is no longer valid. Please log in again.");
        return m;
    }

    /** The member whose mid is among the path arguments, whichever place the caller put it in. */
    private Member anyMember(List<String> args) {
        for (String arg : args) if (members.containsKey(arg)) return members.get(arg);
        throw new Fail(603, "Your session is no longer valid. Please log in again.");
    }

    private Member memberByEmail(String email) {
        for (Member m : members.values()) if (m.email != null && m.email.equalsIgnoreCase(email.trim())) return m;
        return null;
    }

    private Member memberByEmailOrNumber(String text) {
        Member m = memberByEmail(text);
        if (m != null) return m;
        for (Member x : members.values()) if (x.memberNumber.equalsIgnoreCase(text.trim())) return x;
        return null;
    }

    private Member bySocial(String type, String uid) {
        for (Member m : members.values()) {
            for (Map<String, Object> sns : m.sns) if (type.equals(sns.get("snsTypeCode")) && uid.equals(s(sns.get("uid")))) return m;
        }
        return null;
    }

    private static Map<String, Object> memberOut(Member m) {
        return obj("mid", m.mid, "memberNumber", m.memberNumber, "email", m.email, "regStatus", m.regStatus, "emailUpdated", false);
    }

    // ---- profile ----

    private static Map<String, Object> profile(Member m) {
        Map<String, Object> p = obj("mid", m.mid, "memberNumber", m.memberNumber, "email", m.email);
        p.putAll(m.profile);
        String dob = nz(s(m.profile.get("dateOfBirth")));
        if (dob.matches("\\d{8}")) p.put("dateOfBirth", dob.substring(0, 4) + "-" + dob.substring(4, 6) + "-" + dob.substring(6));
        p.put("sns", m.sns);
        p.put("address", new LinkedHashMap<>(m.address));
        return p;
    }

    private Object updatePersonalInfo(Member m, Req r) {
        String title = r.f("title");
        if (title != null && !title.isEmpty() && !title.matches("MR|MISS|MRS")) throw new Fail(201, "Please choose a title.");
        for (String k : Arrays.asList("travelDocId", "mobile", "nationCode", "mobileCountryCode", "title", "dateOfBirth")) {
            if (!nz(r.f(k)).isEmpty()) m.profile.put(k, r.f(k));
        }
        String year = nz(r.f("yearOfBirth"));
        if (!year.isEmpty()) {
            m.profile.put("yearOfBirth", year);
            if (r.f("dateOfBirth") == null && !nz(s(m.profile.get("dateOfBirth"))).startsWith(year)) m.profile.remove("dateOfBirth");
        }
        return ok("OK");
    }

    private Object updateAddress(Member m, Req r) {
        String country = nz(r.f("countryCode"));
        if (!country.isEmpty() && !country.equals(m.address.get("countryCode")) && r.f("stateCode") == null) m.address.remove("stateCode");
        for (String k : ADDRESS_KEYS) if (!nz(r.f(k)).isEmpty()) m.address.put(k, r.f(k));
        return ok("OK");
    }

    // ---- bookmarks ----

    private Object addBookmark(Req r) {
        Member m = member(r.need("mid"));
        String type = r.need("bookmarkType"), oid = r.need("oid");
        if (!type.equals("M") && !type.equals("B")) throw new Fail(201, "Unknown bookmark type " + type + ".");
        if (bookmarkTarget(type, oid) == null) throw new Fail(404, "This item no longer exists.");
        if (bookmark(m, type, oid) == null) {
            long now = System.currentTimeMillis();
            String cat = nz(r.f("catId"));
            m.bookmarks.add(obj("favouriteId", nextId++, "bookmarkType", type, "oid", Long.parseLong(oid),
                    "catId", cat.matches("\\d+") ? Long.parseLong(cat) : 0L, "createdAt", iso(now), "time", now));
        }
        return ok(null);
    }

    private Object deleteBookmarks(Req r) {
        Member m = member(r.need("mid"));
        for (String item : r.form.getOrDefault("bookmarkItems[]", Collections.emptyList())) {
            String[] parts = item.split("\\|", 2);
            if (parts.length == 2) m.bookmarks.remove(bookmark(m, parts[0], parts[1]));
        }
        return ok(null);
    }

    private Object bookmarks(List<String> args) {
        Member m = anyMember(args);
        boolean oldestFirst = args.contains("O");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : m.bookmarks) {
            Map<String, Object> item = bookmarkTarget(s(b.get("bookmarkType")), s(b.get("oid")));
            if (item == null) continue;
            Map<String, Object> o = new LinkedHashMap<>(b);
            boolean branch = "M".equals(b.get("bookmarkType"));
            o.put("title", item.get(branch ? "name" : "title"));
            o.put("image", item.get(branch ? "image" : "image1"));
            out.add(o);
        }
        out.sort(Comparator.comparingLong(o -> (Long) o.get("time")));
        if (!oldestFirst) Collections.reverse(out);
        return ok(out);
    }

    private Map<String, Object> bookmarkTarget(String type, String oid) {
        return "M".equals(type) ? find("branches", "branchId", oid) : "B".equals(type) ? find("posts", "blogPostId", oid) : null;
    }

    private static Map<String, Object> bookmark(Member m, String type, String oid) {
        if (m == null) return null;
        for (Map<String, Object> b : m.bookmarks) if (type.equals(b.get("bookmarkType")) && oid.equals(s(b.get("oid")))) return b;
        return null;
    }

    private static void markFavourite(Map<String, Object> out, Member m, String type, Object oid) {
        Map<String, Object> b = bookmark(m, type, s(oid));
        out.put("favourited", b != null);
        out.put("favouriteId", b == null ? -1 : b.get("favouriteId"));
    }

    // ---- inbox ----

    private Object inbox(List<String> args) {
        Member m = member(args.get(0));
        int page = Math.max(1, parseInt(args.get(2), 1));
        List<Map<String, Object>> all = new ArrayList<>();
        String name = nz(s(m.profile.get("givename")));
        for (Map<String, Object> message : m.inbox) {
            Map<String, Object> o = new LinkedHashMap<>(message);
            o.put("inboxContent", nz(s(o.get("inboxContent"))).replace("{name}", name.isEmpty() ? m.email : name));
            all.add(o);
        }
        all.sort(Comparator.comparing((Map<String, Object> o) -> s(o.get("publishTime"))).reversed());
        return paged(all, page - 1, 10);
    }

    private Object readMessage(Member m, String messageId) {
        for (Map<String, Object> message : m.inbox) {
            if (messageId.equals(message.get("messageId"))) {
                message.put("isRead", true);
                return ok("OK");
            }
        }
        throw new Fail(404, "This message no longer exists.");
    }

    private Object reportLocation(Req r) {
        locations.put(nz(r.f("deviceToken")), obj("latitude", r.f("latitude"), "longitude", r.f("longitude"), "mid", r.f("mid"),
                "time", System.currentTimeMillis()));
        return ok(null);
    }

    // ---- SIM cards and data usage ----

    private Map<String, Object> simType(String sid) {
        Map<String, Object> best = null;
        for (Map<String, Object> t : list(data.get("simTypes"))) {
            String prefix = s(t.get("prefix"));
            if (sid.startsWith(prefix) && (best == null || prefix.length() > s(best.get("prefix")).length())) best = t;
        }
        return best;
    }

    private static boolean active(Card c) {
        return !c.replaced && c.expires > System.currentTimeMillis();
    }

    /** Checks that the member may bind this ICCID; returns the SIM type. */
    private Map<String, Object> checkIccid(Member m, String sid) {
        if (!sid.matches("\\d{18,20}")) throw new Fail(301, "Please enter the 18 to 20 digit ICCID of the SIM card.");
        Map<String, Object> type = simType(sid);
        if (type == null) throw new Fail(302, "This SIM card is not supported.");
        Card c = cards.get(sid);
        if (c != null && !c.owner.equals(m.mid)) throw new Fail(303, "This SIM card is linked to another member.");
        if (c != null && active(c)) throw new Fail(304, "This SIM card is already linked to your account.");
        if (c != null) throw new Fail(305, "This SIM card has expired.");
        return type;
    }

    private Object checkCard(Req r) {
        Member m = member(r.need("mid"));
        String sid = r.need("sid");
        Map<String, Object> type = checkIccid(m, sid);
        boolean overwrite = m.cards.stream().anyMatch(c -> active(c) && c.type == type);
        return ok(obj("valid", true, "bundled", false, "mcid", list(data.get("simTypes")).indexOf(type) + 1,
                "simType", type.get("simType"), "willOverwrite", overwrite));
    }

    private Object bindCard(Req r) {
        Member m = member(r.need("mid"));
        String sid = r.need("sid");
        checkIccid(m, sid);
        Card c = bind(m, sid);
        return ok(obj("sid", c.sid, "image", c.type.get("image"), "activated", true, "primary", true));
    }

    /** Binds the card as the member's primary one; an active card of the same type is replaced. */
    private Card bind(Member m, String sid) {
        Card c = new Card();
        c.sid = sid;
        c.owner = m.mid;
        c.type = simType(sid);
        if (c.type == null) throw new IllegalArgumentException("No SIM type for " + sid);
        for (Card old : m.cards) {
            if (active(old) && old.type == c.type) old.replaced = true;
            old.primary = false;
        }
        c.activated = c.bound = System.currentTimeMillis();
        c.expires = c.activated + num(c.type.get("validityDays")).longValue() * DAY;
        c.primary = true;
        m.cards.add(c);
        cards.put(sid, c);
        return c;
    }

    private Object switchCard(Req r) {
        Member m = member(r.need("mid"));
        String sid = r.need("sid");
        Card c = cards.get(sid);
        if (c == null || !c.owner.equals(m.mid) || !active(c)) throw new Fail(306, "This SIM card is not one of your current cards.");
        for (Card x : m.cards) x.primary = x == c;
        return ok("OK");
    }

    private List<Map<String, Object>> cardList(Member m, boolean current) {
        List<Card> list = new ArrayList<>();
        for (Card c : m.cards) if (active(c) == current) list.add(c);
        list.sort(Comparator.comparing((Card c) -> !c.primary).thenComparing(c -> -c.bound));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Card c : list) {
            out.add(current ? obj("sid", c.sid, "image", c.type.get("image"), "activated", "Y", "primary", c.primary)
                    : obj("sid", c.sid, "image", c.type.get("image"), "isActivated", "Y"));
        }
        return out;
    }

    private Object topUp(Req r) {
        Member m = member(r.need("mid"));
        int credit = parseInt(r.need("credit"), -1);
        if (credit <= 0) throw new Fail(201, "The credit must be a positive number.");
        for (Card c : m.cards) {
            if (c.primary && active(c)) {
                c.creditMB += credit;
                return ok(null);
            }
        }
        throw new Fail(306, "You have no current SIM card to top up.");
    }

    /** Usage of the card named in the path, or of the member's card for the zone named there, else of the primary card. */
    private Object dataUsage(List<String> args) {
        Member m = anyMember(args);
        Card card = null;
        boolean zoneNamed = false;
        for (String arg : args) {
            if (arg.equals(m.mid)) continue;
            Card c = cards.get(arg);
            if (c != null && c.owner.equals(m.mid) && active(c)) return ok(usage(m, c));
            Map<String, Object> zone = find("zones", "nzid", arg);
            if (zone == null) zone = find("zones", "nzCode", arg);
            if (zone == null || zoneNamed) continue;
            zoneNamed = true;
            for (Card x : m.cards) {
                if (active(x) && values(x.type.get("zones")).contains(zone.get("nzCode")) && (card == null || x.primary)) card = x;
            }
        }
        if (!zoneNamed) for (Card x : m.cards) if (active(x) && x.primary) card = x;
        return ok(card == null ? null : usage(m, card));
    }

    private Map<String, Object> usage(Member m, Card c) {
        long now = System.currentTimeMillis();
        long total = num(c.type.get("dataMB")).longValue() + c.creditMB;
        long used = Math.min(total, num(c.type.get("dailyUseMB")).longValue() * ((now - c.activated) / DAY));
        long left = total - used;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        return obj("mid", m.mid, "sid", c.sid, "pid", c.type.get("pid"),
                "data", left >= 1024 ? String.format(Locale.ROOT, "%.1fGB", left / 1024.0) : left + "MB",
                "percentage", total == 0 ? 0 : (int) (left * 100 / total),
                "formattedActivateDatetime", day.format(new Date(c.activated)),
                "formattedExpiryDatetime", day.format(new Date(c.expires)),
                "planValidityDays", s(c.type.get("validityDays")));
    }

    private Object checkMember(Req r) {
        Member m = members.get(nz(r.f("appMemberId")));
        if (m == null) throw new Fail(603, "Please log in to see this page.");
        Map<String, Object> out = memberOut(m);
        out.put("givename", m.profile.get("givename"));
        out.put("surname", m.profile.get("surname"));
        List<Map<String, Object>> plans = new ArrayList<>();
        for (Card c : m.cards) if (active(c)) plans.add(usage(m, c));
        out.put("plans", plans);
        return ok(out);
    }

    // ---- branches ----

    private static boolean knownLocation(double lat, double lng) {
        return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 && !(lat == 0 && lng == 0) && !(lat == -1 && lng == -1);
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private Map<String, Object> branchOut(Map<String, Object> b, double lat, double lng, Member m) {
        Map<String, Object> o = new LinkedHashMap<>(b);
        double distance = knownLocation(lat, lng) ? km(lat, lng, num(b.get("latitude")).doubleValue(), num(b.get("longitude")).doubleValue()) : -1;
        o.put("distance", distance < 0 ? -1 : Math.round(distance * 100) / 100.0);
        if (o.get("html") == null) {
            o.put("html", "<html><body><h3>" + esc(b.get("name")) + "</h3><p>" + esc(b.get("address")) + "</p><p>"
                    + esc(b.get("openingHour")) + "</p><p>Tel: " + esc(b.get("phoneNumber")) + "</p><p>" + esc(b.get("description"))
                    + "</p><p><a href=\"talvaro:///openMap\">Map</a></p></body></html>");
        }
        markFavourite(o, m, "M", b.get("branchId"));
        return o;
    }

    /** Branches of the region that pass the filter, as replies, nearest first when the location is known. */
    private List<Map<String, Object>> branches(String regionCode, double lat, double lng, Member m,
            java.util.function.Predicate<Map<String, Object>> filter) {
        String region = regionCode(regionCode);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : list(data.get("branches"))) {
            if (region.equals(b.get("regionCode")) && filter.test(b)) out.add(branchOut(b, lat, lng, m));
        }
        if (knownLocation(lat, lng)) out.sort(Comparator.comparingDouble(o -> num(o.get("distance")).doubleValue()));
        return out;
    }

    private Object searchBranches(Req r) {
        String keyword = decode(nz(r.f("keyword"))).trim().toLowerCase(Locale.ROOT);
        List<String> categories = idList(r.f("categoryMasterIdJson")), areas = idList(r.f("areaMasterIdJson"));
        String district = nz(r.f("districtId"));
        List<Map<String, Object>> found = branches(r.f("regionCode"), dbl(r.f("latitude")), dbl(r.f("longitude")), sessionMember(r), b ->
                (categories.isEmpty() || categories.contains("-1") || values(b.get("catIds")).stream().anyMatch(c -> categories.contains(s(c))))
                && (district.isEmpty() || district.equals("-1") || district.equals(s(b.get("districtId"))))
                && (areas.isEmpty() || areas.contains("-1") || areas.contains(s(b.get("areaId"))))
                && (keyword.isEmpty() || (nz(s(b.get("name"))) + " " + nz(s(b.get("address"))) + " " + nz(s(b.get("keywords"))))
                        .toLowerCase(Locale.ROOT).contains(keyword)));
        return paged(found, parseInt(r.f("page"), 0), 50);
    }

    private Object nearbyBranches(Req r) {
        double lat = dbl(r.a.get(0)), lng = dbl(r.a.get(1)), radius = num(data.get("nearbyRadiusKm")).doubleValue();
        List<Map<String, Object>> found = branches(r.a.get(3), lat, lng, sessionMember(r), b -> true);
        if (knownLocation(lat, lng)) found.removeIf(o -> num(o.get("distance")).doubleValue() > radius);
        return paged(found, 0, 50);
    }

    private Object categoryBranches(Req r) {
        String catId = r.a.get(0);
        Map<String, Object> category = find("categories", "catId", catId);
        if (category == null) throw new Fail(404, "This category no longer exists.");
        List<Map<String, Object>> found = branches(r.a.get(4), dbl(r.a.get(1)), dbl(r.a.get(2)), sessionMember(r),
                b -> values(b.get("catIds")).stream().anyMatch(c -> catId.equals(s(c))));
        Map<String, Object> reply = paged(found, parseInt(r.a.get(5), 0), num(data.get("categoryPageSize")).intValue());
        reply.put("result", obj("catName", category.get("catName"), "branchList", reply.get("result")));
        return reply;
    }

    private Object branchDetail(Req r) {
        Map<String, Object> b = find("branches", "branchId", r.a.get(0));
        if (b == null) throw new Fail(404, "This shop no longer exists.");
        return ok(branchOut(b, -1, -1, sessionMember(r)));
    }

    // ---- home, blog ----

    private Object mainButtons(Req r, String regionCode) {
        String region = regionCode(regionCode);
        List<Map<String, Object>> characters = new ArrayList<>();
        for (Map<String, Object> vc : sortedBy(list(data.get("virtualCharacters")), "displayOrder")) {
            if (vc.get("regions") != null && !values(vc.get("regions")).contains(region)) continue;
            Map<String, Object> o = new LinkedHashMap<>(vc);
            o.put("bloggerTagDTO", vc.get("tags"));
            List<Map<String, Object>> bloggers = new ArrayList<>();
            for (Object id : values(vc.get("bloggerIds"))) {
                Map<String, Object> blogger = find("bloggers", "bloggerID", s(id));
                if (blogger != null) bloggers.add(bloggerOut(blogger, s(vc.get("virtualCharacterMasterId"))));
            }
            o.put("bloggerInfoDTO", bloggers);
            characters.add(o);
        }
        Object buttons = map(data.get("mainButtons")).get(region);
        return ok(obj("virtualCharacterDTO", characters, "mainMenuButtonList", buttons == null ? new ArrayList<>() : buttons));
    }

    private Map<String, Object> bloggerOut(Map<String, Object> blogger, String vcId) {
        Map<String, Object> o = new LinkedHashMap<>(blogger);
        String id = s(blogger.get("bloggerID"));
        boolean anyVc = vcId == null || vcId.equals("-1") || vcId.equals("0");
        if (!anyVc) o.put("virtualCharacterMasterId", Long.parseLong(vcId));
        o.put("bloggerIcon", blogger.get("icon"));
        o.put("blogPostCount", list(data.get("posts")).stream()
                .filter(p -> id.equals(s(p.get("bloggerId"))) && (anyVc || vcId.equals(s(p.get("virtualCharacterID"))))).count());
        long favourites = 0;
        for (Member m : members.values()) {
            for (Map<String, Object> b : m.bookmarks) {
                Map<String, Object> post = "B".equals(b.get("bookmarkType")) ? find("posts", "blogPostId", s(b.get("oid"))) : null;
                if (post != null && id.equals(s(post.get("bloggerId")))) favourites++;
            }
        }
        o.put("favouriteCount", favourites);
        return o;
    }

    private Map<String, Object> postOut(Map<String, Object> p, Member m) {
        Map<String, Object> o = new LinkedHashMap<>(p);
        Map<String, Object> blogger = find("bloggers", "bloggerID", s(p.get("bloggerId")));
        Map<String, Object> vc = find("virtualCharacters", "virtualCharacterMasterId", s(p.get("virtualCharacterID")));
        if (blogger != null) {
            o.put("bloggerName", blogger.get("name"));
            o.put("bloggerIcon", blogger.get("icon"));
        }
        if (vc != null) o.put("virtualCharacterIcon", vc.get("icon"));
        if (o.get("createdAt") == null) o.put("createdAt", p.get("publishAt"));
        o.put("active", true);
        markFavourite(o, m, "B", p.get("blogPostId"));
        return o;
    }

    private List<Map<String, Object>> posts(java.util.function.Predicate<Map<String, Object>> filter, boolean newestFirst, Member m) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : sortedBy(list(data.get("posts")), "publishAt")) if (filter.test(p)) out.add(postOut(p, m));
        if (newestFirst) Collections.reverse(out);
        return out;
    }

    private Object vcPosts(Req r) {
        String vcId = r.a.get(0), tagId = r.a.get(1);
        if (find("virtualCharacters", "virtualCharacterMasterId", vcId) == null) throw new Fail(404, "This character no longer exists.");
        return ok(posts(p -> vcId.equals(s(p.get("virtualCharacterID")))
                && (tagId.equals("-1") || values(p.get("tagIds")).stream().anyMatch(t -> tagId.equals(s(t)))), true, sessionMember(r)));
    }

    private Object bloggerPosts(Req r) {
        String bloggerId = r.a.get(0);
        if (find("bloggers", "bloggerID", bloggerId) == null) throw new Fail(404, "This blogger no longer exists.");
        return ok(posts(p -> bloggerId.equals(s(p.get("bloggerId"))), !"O".equals(r.a.get(1)), sessionMember(r)));
    }

    private Object bloggerInfo(Req r) {
        Map<String, Object> blogger = find("bloggers", "bloggerID", r.a.get(0));
        if (blogger == null) throw new Fail(404, "This blogger no longer exists.");
        return ok(bloggerOut(blogger, r.a.get(1)));
    }

    private Object blogPost(Req r) {
        Map<String, Object> p = find("posts", "blogPostId", r.a.get(0));
        if (p == null) throw new Fail(404, "This post no longer exists.");
        return ok(postOut(p, sessionMember(r)));
    }

    // ---- configuration, weather, ads ----

    /** The region with this code, or the first region for a code this server doesn't serve. */
    private String regionCode(String code) {
        List<Map<String, Object>> regions = list(data.get("regions"));
        for (Map<String, Object> region : regions) if (s(region.get("regionCode")).equalsIgnoreCase(nz(code))) return s(region.get("regionCode"));
        return s(regions.get(0).get("regionCode"));
    }

    private Object generalInfo(Req r) {
        String version = r.a.get(0).startsWith("A") ? r.a.get(0).substring(1) : r.a.get(0);
        String region = regionCode(r.a.get(2));
        Map<String, Object> config = new LinkedHashMap<>(map(data.get("config")));
        config.putAll(map(map(data.get("regionConfig")).get(region)));
        List<Map<String, Object>> entries = new ArrayList<>();
        config.forEach((k, v) -> entries.add(obj("configurationKey", k, "configurationValue", s(v))));
        Map<String, Object> update = map(data.get("appUpdate"));
        String latest = s(update.get("new_version"));
        boolean current = compareVersions(version, latest) >= 0;
        List<Map<String, Object>> regions = new ArrayList<>();
        for (Map<String, Object> x : list(data.get("regions"))) if (!Boolean.FALSE.equals(x.get("active"))) regions.add(x);
        Object districts = map(data.get("districts")).get(region);
        return ok(obj("configurationList", entries,
                "appUpdate", obj("sync", current, "method", update.get("method"), "message", update.get("message"),
                        "using_version", version, "new_version", latest, "link", update.get("link")),
                "regionList", regions, "districtDTOList", districts == null ? new ArrayList<>() : districts));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int d = Integer.compare(k < x.length ? parseInt(x[k], 0) : 0, k < y.length ? parseInt(y[k], 0) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** Path as called: region [/ city [/ postal code]]. Day or night icons follow the region's local time. */
    private Object weather(List<String> args) {
        Map<String, Object> w = map(map(data.get("weather")).get(regionCode(args.get(0))));
        if (w.isEmpty()) throw new Fail(404, "No weather for this region.");
        String zone = s(w.get("timeZone"));
        if (args.size() > 1) {
            String city = args.get(1).replace(" ", "").toLowerCase(Locale.ROOT);
            for (Map.Entry<String, Object> e : map(w.get("cities")).entrySet()) {
                if (e.getKey().replace(" ", "").toLowerCase(Locale.ROOT).equals(city)) w = map(e.getValue());
            }
        }
        String sky = s(w.get("sky"));
        int hour = ZonedDateTime.now(ZoneId.of(zone == null ? "UTC" : zone)).getHour();
        if (sky.equals("clear") || sky.equals("partly-cloudy")) sky += hour >= 6 && hour < 18 ? "-day" : "-night";
        return ok(obj("icon", sky, "temperature", num(w.get("temperature")).doubleValue()));
    }

    private static final List<String> SINGLE_ADS = Arrays.asList("splashAdvertisement", "pageSplashAdvertisement", "categorySplashAdvertisement");

    /** Ads for the page type, region and category, grouped by the slot each is booked in. */
    private Object advertisements(Req r) {
        String pageType = r.need("pageType"), region = regionCode(r.f("regionCode")), catId = nz(r.f("catId"));
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map<String, Object> ad : sortedBy(list(data.get("ads")), "orderNumber")) {
            String slot = s(ad.get("slot"));
            if (!pageType.equals(ad.get("pageType"))) continue;
            if (!slot.equals("dataUsageAdvertisement") && ad.get("regionCode") != null && !region.equals(ad.get("regionCode"))) continue;
            if (ad.get("catId") != null && !catId.equals(s(ad.get("catId")))) continue;
            Map<String, Object> o = new LinkedHashMap<>(ad);
            o.remove("slot");
            o.remove("pageType");
            list(result.computeIfAbsent(slot, k -> new ArrayList<>())).add(o);
        }
        for (String slot : SINGLE_ADS) {
            List<Map<String, Object>> choices = list(result.get(slot));
            if (choices.isEmpty()) continue;
            int turn = rotation.merge(slot + "/" + pageType + "/" + region + "/" + catId, 1, Integer::sum) - 1;
            result.put(slot, choices.get(turn % choices.size()));
        }
        return ok(result);
    }

    // ---- web pages and images ----

    private Raw page(String name) {
        Object html = map(data.get("pages")).get(name.replace(".html", ""));
        if (html == null) return new Raw(404, "text/html;charset=UTF-8", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
        return new Raw(200, "text/html;charset=UTF-8", s(html).getBytes(StandardCharsets.UTF_8));
    }

    /** A plain square in a colour taken from the name, so that every image URL in the data answers. */
    private static Raw image(String name) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Raw(200, "image/png", out.toByteArray());
    }

    // ---- helpers ----

    private static Map<String, Object> ok(Object result) {
        return obj("resultCode", 1, "responseMessage", "Success", "result", result);
    }

    /** One page of the list (page counted from 0); page.total is the number of pages. */
    private static Map<String, Object> paged(List<Map<String, Object>> all, int page, int size) {
        int pages = (all.size() + size - 1) / size;
        int from = Math.min(all.size(), Math.max(0, page) * size);
        Map<String, Object> reply = ok(new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        reply.put("page", obj("lastPage", page >= pages - 1, "total", pages));
        return reply;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) m.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> values(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private Map<String, Object> find(String listName, String key, String value) {
        for (Map<String, Object> item : list(data.get(listName))) if (s(item.get(key)).equals(value)) return item;
        return null;
    }

    private static List<Map<String, Object>> sortedBy(List<Map<String, Object>> items, String key) {
        List<Map<String, Object>> out = new ArrayList<>(items);
        out.sort(Comparator.comparing(o -> nz(s(o.get(key))), Comparator.comparing((String v) -> v.matches("-?\\d+") ? String.format("%012d", Long.parseLong(v)) : v)));
        return out;
    }

    private static List<String> idList(String json) {
        List<String> out = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) return out;
        try {
            Object v = Json.parse(json);
            for (Object x : v instanceof List ? (List<?>) v : Collections.singletonList(v)) out.add(s(x));
        } catch (IllegalArgumentException e) {
            out.add(json.trim());
        }
        return out;
    }

    private static String s(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? null : o.toString();
    }

    private static String nz(String text) {
        return text == null ? "" : text;
    }

    private static boolean truth(Object o) {
        return Boolean.TRUE.equals(o);
    }

    private static Number num(Object o) {
        if (o instanceof Number) return (Number) o;
        return o == null ? 0 : dbl(o.toString());
    }

    private static double dbl(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String iso(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date(time));
    }

    private static String esc(Object o) {
        return nz(s(o)).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
