/*
 * Stand-in backend replacement for the app's tests and its start; this is NOT the real server.
 * A small in-memory HTTP server (JDK com.sun.net.httpserver only) that answers every action the app
 * sends, computing each answer from what earlier requests stored
 * (members, edits, shortlists, views, unlocks, blocks, reports, chats, photos, credit points,
 * transactions) and from the lookup data file lookups.txt next to this class.
 *
 * URL layout for a base address B = baseUrl():
 *   GET  B + "api.php?action=...&k=v"    (Config.get_url  = B + "api.php?")
 *   POST B + "api.php", form fields       (Config.post_url = B + "api.php"; action is a form field)
 *   GET  B + "uploads/<profile_photo>"   (Config.media_url = B + "uploads/"), served as image/jpeg
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each request to api.php has its raw query and, for POST, its form body decoded into one
 * parameter map, with body values overwriting query values of the same key. dispatch then picks
 * the action and builds nested maps and lists, which writeJson turns into the reply. Paths under
 * uploads/ are instead matched against stored photo paths. dispatch and the photo lookup both run
 * while holding the lock on this Backend, because requests run on a thread pool. Pair relations
 * share the counter seq, so sorting by it lists the latest set first; unknown actions answer
 * result false, and runtime errors give a 500 reply.
 */
public class Backend {

    /** Member fields stored as sent and returned under the same key (the password is never returned). */
    private static final String[] MEMBER_KEYS = {
            "member_profile_for", "member_name", "member_gender", "member_dob", "member_country_code",
            "member_mobile", "member_email", "member_about", "member_height", "member_weight",
            "member_marital_status", "member_children", "member_children_livingwith", "member_mother_tongue",
            "member_physical_status", "member_body_type", "member_complexion", "member_eating_habits",
            "member_drinking_habits", "member_smoking_habits", "member_religion", "member_caste",
            "member_subcaste", "member_gothram", "member_star", "member_raasi", "member_zodiac",
            "member_dosham", "member_dosham_details", "member_allow_intercaste", "member_education",
            "member_college_institution", "member_education_details", "member_occupation",
            "member_occupation_details", "member_employed_in", "member_annual_income", "member_country",
            "member_state", "member_city", "member_citizenship", "member_residential_status",
            "member_family_values", "member_family_type", "member_family_status", "member_fathers_occupation",
            "member_mothers_occupation", "member_brothers", "member_brothers_married", "member_sisters",
            "member_sisters_married", "member_ancestral_origin", "member_ancestral_origin_details",
            "member_about_family"};

    /** Preference fields returned as stored text. */
    private static final String[] PREF_TEXT_KEYS = {
            "member_pref_age_from", "member_pref_age_to", "member_pref_height_from", "member_pref_height_to",
            "member_pref_marital_status", "member_pref_mother_tongue", "member_pref_physical_status",
            "member_pref_eating_habits", "member_pref_smoking_habits", "member_pref_drinking_habits",
            "member_pref_religion", "member_pref_star", "member_pref_gothram", "member_pref_manglik",
            "member_pref_education", "member_pref_occupation", "member_pref_annual_income_from",
            "member_pref_annual_income_to", "member_pref_residential_status", "member_pref_looking_for"};

    /** Preferences stored as comma-joined ids, returned as arrays: key, lookup table, id key, name key. */
    private static final String[][] PREF_LIST_KEYS = {
            {"member_pref_caste", "caste", "caste_id", "caste_name"},
            {"member_pref_country", "country", "country_id", "country_name"},
            {"member_pref_state", "state", "state_id", "state_name"},
            {"member_pref_city", "city", "city_id", "city_name"},
            {"member_pref_citizenship", "country", "country_id", "country_name"}};

    /** What a member has before storing a value: no limits ("-1" height, "Any" choices and income from, "Above" income to). */
    private static final Map<String, String> DEFAULTS = new HashMap<String, String>();

    /** The fields each update action stores; the member is always "member_id". */
    private static final Map<String, String[]> UPDATES = new HashMap<String, String[]>();

    static {
        DEFAULTS.put("member_pref_age_from", "18");
        DEFAULTS.put("member_pref_age_to", "49");
        DEFAULTS.put("member_pref_height_from", "-1");
        DEFAULTS.put("member_pref_height_to", "-1");
        DEFAULTS.put("member_pref_annual_income_from", "Any");
        DEFAULTS.put("member_pref_annual_income_to", "Above");
        for (String key : new String[]{"marital_status", "mother_tongue", "physical_status", "eating_habits", "smoking_habits",
                "drinking_habits", "star", "manglik", "education", "occupation"}) {
            DEFAULTS.put("member_pref_" + key, "Any");
        }

        UPDATES.put("update_member_about", new String[]{"member_about"});
        UPDATES.put("update_member_basic_details", new String[]{"member_profile_for", "member_name",
                "member_dob", "member_height", "member_weight", "member_marital_status", "member_children",
                "member_children_livingwith", "member_body_type", "member_complexion", "member_physical_status",
                "member_mother_tongue", "member_eating_habits", "member_drinking_habits", "member_smoking_habits"});
        UPDATES.put("update_member_religious_information", new String[]{"member_religion", "member_caste",
                "member_subcaste", "member_gothram", "member_star", "member_raasi", "member_zodiac",
                "member_dosham", "member_dosham_details"});
        UPDATES.put("update_member_professional_information", new String[]{"member_education",
                "member_college_institution", "member_education_details", "member_occupation",
                "member_occupation_details", "member_employed_in", "member_annual_income"});
        UPDATES.put("update_member_location", new String[]{"member_country", "member_state", "member_city",
                "member_citizenship", "member_residential_status"});
        UPDATES.put("update_member_family_details", new String[]{"member_family_values", "member_family_type",
                "member_family_status", "member_fathers_occupation", "member_mothers_occupation",
                "member_brothers", "member_brothers_married", "member_sisters", "member_sisters_married",
                "member_ancestral_origin", "member_ancestral_origin_details"});
        UPDATES.put("update_member_about_family", new String[]{"member_about_family"});
        UPDATES.put("update_member_basic_preference", new String[]{"member_pref_age_from", "member_pref_age_to",
                "member_pref_height_from", "member_pref_height_to", "member_pref_marital_status",
                "member_pref_physical_status", "member_pref_eating_habits", "member_pref_drinking_habits",
                "member_pref_smoking_habits"});
        UPDATES.put("update_member_religious_preference", new String[]{"member_pref_caste",
                "member_pref_mother_tongue", "member_pref_star", "member_pref_manglik"});
        UPDATES.put("update_member_professional_preference", new String[]{"member_pref_education",
                "member_pref_occupation", "member_pref_annual_income_from", "member_pref_annual_income_to"});
        UPDATES.put("update_member_location_preference", new String[]{"member_pref_country", "member_pref_state",
                "member_pref_city", "member_pref_citizenship"});
        UPDATES.put("update_member_looking_for", new String[]{"member_pref_looking_for"});
    }

    private static class Member {
        int id;
        boolean deleted;
        int points;
        final Map<String, String> fields = new HashMap<String, String>();

        String get(String key) {
            String value = fields.get(key);
            return value != null ? value : DEFAULTS.containsKey(key) ? DEFAULTS.get(key) : "";
        }
    }

    private static class Photo {
        int id, memberId;
        String path;
        byte[] bytes;
    }

    private static class Chat {
        int id, from, to;
        String message, date;
    }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    // lookup tables by kind ("country", "state", ...); each row holds the fields after the kind
    private final Map<String, List<String[]>> lookups = new HashMap<String, List<String[]>>();

    private final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
    // pair relations "a:b" -> sequence number of the last time it was set
    private final Map<String, Long> shortlists = new HashMap<String, Long>();
    private final Map<String, Long> views = new HashMap<String, Long>();
    private final Map<String, Long> unlocks = new HashMap<String, Long>();
    private final Map<String, Long> blocks = new HashMap<String, Long>();
    private final Map<String, Long> reports = new HashMap<String, Long>();
    private final Map<Integer, Photo> photos = new LinkedHashMap<Integer, Photo>();
    private final List<Chat> chats = new ArrayList<Chat>();
    // ORDER_ID -> {CUST_ID, package_id, TXN_AMOUNT}
    private final Map<String, String[]> transactions = new HashMap<String, String[]>();
    private int nextMemberId = 1, nextPhotoId = 1, nextChatId = 1;
    private long seq;
    /** The raw URL query of every request, in order ("null" when there is none), for the tests to read. */
    public final List<String> queries = Collections.synchronizedList(new ArrayList<String>());

    private Backend(int port) throws IOException {
        loadLookups();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a backend on the port (0 = a free port). */
    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend could not start", e);
        }
    }

    /** The base address B, e.g. "http://127.0.0.1:8080/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend running at " + backend.baseUrl()
                + " (api: " + backend.baseUrl() + "api.php, photos: " + backend.baseUrl() + "uploads/)");
    }

    // ---------------------------------------------------------------- lookup data file

    /** Reads lookups.txt: the system property "backend.lookups", else the classpath, else stubs/server/server/. */
    private void loadLookups() throws IOException {
        String path = System.getProperty("backend.lookups");
        InputStream in = path != null ? new FileInputStream(path) : Backend.class.getResourceAsStream("lookups.txt");
        if (in == null) {
            in = new FileInputStream("stubs/server/server/lookups.txt");
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\|", -1);
                table(parts[0]).add(Arrays.copyOfRange(parts, 1, parts.length));
            }
        } finally {
            reader.close();
        }
    }

    private List<String[]> table(String kind) {
        List<String[]> rows = lookups.get(kind);
        if (rows == null) {
            lookups.put(kind, rows = new ArrayList<String[]>());
        }
        return rows;
    }

    /** The name (last field) of the row with this id, or "". */
    private String name(String kind, String id) {
        String[] row = row(kind, id);
        return row == null ? "" : row[row.length - 1];
    }

    private String[] row(String kind, String id) {
        for (String[] row : table(kind)) {
            if (row[0].equals(id.trim())) {
                return row;
            }
        }
        return null;
    }

    /** {idKey, nameKey} rows of a table whose parent (second field) is in parents; null parents = all. */
    private List<Object> rows(String kind, Set<String> parents, String idKey, String nameKey) {
        List<Object> data = new ArrayList<Object>();
        for (String[] row : table(kind)) {
            if (parents == null || parents.contains(row[1].toLowerCase(Locale.ROOT))) {
                data.add(obj(idKey, row[0], nameKey, row[row.length - 1]));
            }
        }
        return data;
    }

    /** Parent ids of a comma list; "0" (the app's Any row) or an empty list means all. */
    private static Set<String> idSet(String csv) {
        Set<String> ids = new HashSet<String>();
        for (String id : csv.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim().toLowerCase(Locale.ROOT));
            }
        }
        return ids.isEmpty() || ids.contains("0") ? null : ids;
    }

    /** A comma-joined id list as [{idKey, nameKey}], skipping ids the table lacks (such as "Any" or "0"). */
    private List<Object> idNamePairs(String kind, String csv, String idKey, String nameKey) {
        List<Object> pairs = new ArrayList<Object>();
        Set<String> seen = new HashSet<String>();
        for (String id : csv.split(",")) {
            String[] row = row(kind, id);
            if (row != null && seen.add(row[0])) {
                pairs.add(obj(idKey, row[0], nameKey, row[row.length - 1]));
            }
        }
        return pairs;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                Photo photo = null;
                synchronized (this) {
                    for (Photo p : photos.values()) {
                        if (p.path.equals(path.substring("/uploads/".length()))) {
                            photo = p;
                        }
                    }
                }
                if (photo == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/jpeg", photo.bytes);
                }
                return;
            }
            if (!path.equals("/api.php")) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            queries.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
            }
            String json;
            synchronized (this) {
                json = json(dispatch(param(params, "action"), params));
            }
            send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Adds the pairs of an application/x-www-form-urlencoded text (or a raw query) to params. */
    private static void parseForm(String text, Map<String, String> params) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return text;
        }
    }

    private static String param(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    // ---------------------------------------------------------------- JSON

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> result(boolean ok) {
        return obj("result", ok ? "true" : "false");
    }

    private static Map<String, Object> list(List<Object> data) {
        return obj("result", "true", "data", data);
    }

    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        writeJson(out, value);
        return out.toString();
    }

    private static void writeJson(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(first ? "" : ",");
                writeJson(out, String.valueOf(entry.getKey()));
                out.append(':');
                writeJson(out, entry.getValue());
                first = false;
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                out.append(first ? "" : ",");
                writeJson(out, item);
                first = false;
            }
            out.append(']');
        } else {
            String text = value.toString();
            out.append('"');
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c == '\n') {
                    out.append("\\n");
                } else if (c == '\r') {
                    out.append("\\r");
                } else if (c == '\t') {
                    out.append("\\t");
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }

    // ---------------------------------------------------------------- actions

    private Object dispatch(String action, Map<String, String> p) {
        if (UPDATES.containsKey(action)) {
            return update(member(p, "member_id"), UPDATES.get(action), p);
        }
        switch (action) {
            case "member_login_with_mobile_no": {
                Member m = byMobile(param(p, "member_country_code"), param(p, "member_mobile"));
                boolean ok = m != null && m.get("member_password").equals(param(p, "member_password"));
                return ok ? obj("result", "true", "data", memberData(m)) : result(false);
            }
            case "member_login_with_country_code": {
                Member m = byMobile(param(p, "member_country_code"), param(p, "member_mobile"));
                return m != null ? obj("result", "true", "data", memberData(m)) : result(false);
            }
            case "forgot_password":
                return result(byMobile(param(p, "member_country_code"), param(p, "member_mobile")) != null);
            case "member_registration_with_country_code":
                return register(p);
            case "update_password": {
                Member m = member(p, "member_id");
                if (m == null || param(p, "new_password").isEmpty()) {
                    return result(false);
                }
                m.fields.put("member_password", param(p, "new_password"));
                return result(true);
            }
            case "update_contact_details": {
                Member m = member(p, "member_id");
                boolean ok = m != null && m.get("member_password").equals(param(p, "member_password"));
                return ok ? updateContact(m, p) : result(false);
            }
            case "update_contact_details_with_country_code":
                return updateContact(member(p, "member_id"), p);
            case "verify_mobile_no_with_country_code": {
                Member m = member(p, "member_id");
                Member owner = byMobile(param(p, "member_country_code"), param(p, "member_mobile"));
                return result(m != null && !param(p, "member_mobile").trim().isEmpty() && (owner == null || owner == m));
            }
            case "get_deletion_status":
                return result(member(p, "member_id") != null);
            case "delete_account":
                return deleteAccount(member(p, "member_id"));

            case "get_all_countries":
                return lookup(rows("country", null, "country_id", "country_name"), false);
            case "get_all_states":
                return lookup(rows("state", singleIdSet(p, "country_id"), "state_id", "state_name"), false);
            case "get_all_cities":
                return lookup(rows("city", singleIdSet(p, "state_id"), "city_id", "city_name"), true);
            case "get_all_castes": {
                String religion = param(p, "caste_religion").trim();
                return lookup(rows("caste", religion.isEmpty() ? null : singleIdSet(p, "caste_religion"),
                        "caste_id", "caste_name"), false);
            }
            case "get_all_subcastes":
                return lookup(rows("subcaste", singleIdSet(p, "caste_id"), "subcaste_id", "subcaste_name"), false);
            case "get_all_states_for_countries":
                return lookup(rows("state", idSet(param(p, "country_ids")), "state_id", "state_name"), false);
            case "get_all_cities_for_states":
                return lookup(rows("city", idSet(param(p, "state_ids")), "city_id", "city_name"), true);
            case "get_upgrade_packages": {
                List<Object> data = new ArrayList<Object>();
                for (String[] r : table("package")) {
                    data.add(obj("package_id", r[0], "package_title", r[1], "package_contacts", r[2],
                            "package_amount", r[3], "package_price", r[4], "package_details", r[5]));
                }
                return list(data);
            }

            case "get_member_profiles":
                return matches(member(p, "my_id"));
            case "get_shortlisted_member_profiles":
                return related(member(p, "my_id"), shortlists, true);
            case "get_member_shortlisted_me_profiles":
                return related(member(p, "my_id"), shortlists, false);
            case "get_member_viewed_my_profiles":
                return related(member(p, "my_id"), views, false);
            case "get_recently_viewed_member_profiles":
                return related(member(p, "my_id"), views, true);
            case "get_unlocked_member_profiles":
                return related(member(p, "my_id"), unlocks, true);
            case "get_member_unlocked_me_profiles":
                return related(member(p, "my_id"), unlocks, false);

            case "get_profile_details":
                return profileDetails(member(p, "my_id"), member(p, "member_id"));
            case "get_my_profile_details": {
                Member m = member(p, "member_id");
                if (m == null) {
                    return result(false);
                }
                Map<String, Object> data = memberData(m);
                data.putAll(prefData(m));
                return obj("result", "true", "data", data);
            }

            case "update_shortlist_status":
                return toggle(shortlists, member(p, "my_id"), member(p, "member_id"), "member_shortlist_status");
            case "update_blocked_status":
                return toggle(blocks, member(p, "my_id"), member(p, "member_id"), "member_blocked_status");
            case "update_reported_status":
                return toggle(reports, member(p, "my_id"), member(p, "member_id"), "member_reported_status");

            case "get_member_credit_points": {
                Member m = member(p, "member_id");
                return m == null ? result(false) : obj("result", "true", "member_credit_points", "" + m.points);
            }
            case "unlock_member_details":
                return unlock(member(p, "member_id"), member(p, "member_unlocked"));
            case "add_paytm_transaction":
                return addTransaction(p);

            case "get_member_profile_photos": {
                Member m = member(p, "member_id");
                return m == null ? result(false) : list(photoList(m.id));
            }
            case "add_member_profile":
                return addPhoto(member(p, "member_id"), param(p, "base64"), param(p, "image_name"));
            case "delete_profile_photo": {
                Integer id = intId(param(p, "profile_id"));
                return result(id != null && photos.remove(id) != null);
            }

            case "get_chat_summery":
                return chatSummary(member(p, "my_id"));
            case "get_all_chattings":
                return conversation(member(p, "my_id"), member(p, "member_id"));
            case "send_chat":
                return sendChat(member(p, "my_id"), member(p, "member_id"), param(p, "chat_message"));
            default:
                return result(false);
        }
    }

    // ---------------------------------------------------------------- members and accounts

    private static Integer intId(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The live (not deleted) member whose id is in params[key], or null. */
    private Member member(Map<String, String> p, String key) {
        Integer id = intId(param(p, key));
        Member m = id == null ? null : members.get(id);
        return m == null || m.deleted ? null : m;
    }

    private static String dialCode(String code) {
        return code.trim().replace("+", "");
    }

    private Member byMobile(String countryCode, String mobile) {
        for (Member m : members.values()) {
            if (!m.deleted && dialCode(m.get("member_country_code")).equals(dialCode(countryCode))
                    && m.get("member_mobile").trim().equals(mobile.trim())) {
                return m;
            }
        }
        return null;
    }

    private static boolean isNumber(String text) {
        try {
            Long.parseLong(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private Map<String, Object> register(Map<String, String> p) {
        String code = param(p, "member_country_code"), mobile = param(p, "member_mobile");
        if (dialCode(code).isEmpty() || mobile.trim().isEmpty() || param(p, "member_password").isEmpty()
                || param(p, "member_name").trim().isEmpty() || !isNumber(param(p, "member_dob"))
                || byMobile(code, mobile) != null) {
            return result(false);
        }
        Member m = new Member();
        m.id = nextMemberId++;
        for (String key : MEMBER_KEYS) {
            if (p.containsKey(key)) {
                m.fields.put(key, p.get(key));
            }
        }
        m.fields.put("member_country_code", dialCode(code));
        m.fields.put("member_mobile", mobile.trim());
        m.fields.put("member_dob", param(p, "member_dob").trim());
        m.fields.put("member_password", param(p, "member_password"));
        members.put(m.id, m);
        return result(true);
    }

    private Map<String, Object> updateContact(Member m, Map<String, String> p) {
        String code = dialCode(param(p, "member_country_code")), mobile = param(p, "member_mobile").trim();
        Member owner = byMobile(code, mobile);
        if (m == null || code.isEmpty() || mobile.isEmpty() || (owner != null && owner != m)) {
            return result(false);
        }
        m.fields.put("member_country_code", code);
        m.fields.put("member_mobile", mobile);
        m.fields.put("member_email", param(p, "member_email"));
        return obj("result", "true", "member_country_code", code, "member_mobile", mobile,
                "member_email", m.get("member_email"));
    }

    /** Stores the sent fields of one edit section. */
    private Map<String, Object> update(Member m, String[] keys, Map<String, String> p) {
        if (m == null || (p.containsKey("member_dob") && Arrays.asList(keys).contains("member_dob")
                && !isNumber(p.get("member_dob")))) {
            return result(false);
        }
        for (String key : keys) {
            if (p.containsKey(key)) {
                m.fields.put(key, key.equals("member_dob") ? p.get(key).trim() : p.get(key));
            }
        }
        return result(true);
    }

    /** Marks the account deleted and drops its photos, credit points and pair relations. */
    private Map<String, Object> deleteAccount(Member m) {
        if (m == null) {
            return result(false);
        }
        m.deleted = true;
        m.points = 0;
        for (Map<String, Long> relation : Arrays.asList(shortlists, views, unlocks, blocks, reports)) {
            relation.keySet().removeIf(key -> key.startsWith(m.id + ":") || key.endsWith(":" + m.id));
        }
        photos.values().removeIf(photo -> photo.memberId == m.id);
        return result(true);
    }

    // ---------------------------------------------------------------- member data

    private static String heightLabel(String id) {
        Integer n = intId(id);
        if (n == null || n < 0) {
            return n != null ? "Any" : "";
        }
        int inches = 48 + n;
        return inches / 12 + " ft" + (inches % 12 == 0 ? "" : " " + inches % 12 + " in");
    }

    private static String weightLabel(String kg) {
        Integer n = intId(kg);
        return n == null || n <= 0 ? "" : n + " Kg";
    }

    private List<Object> photoList(int memberId) {
        List<Object> list = new ArrayList<Object>();
        for (Photo photo : photos.values()) {
            if (photo.memberId == memberId) {
                list.add(obj("profile_id", "" + photo.id, "profile_photo", photo.path));
            }
        }
        return list;
    }

    private String mainPhoto(int memberId) {
        for (Photo photo : photos.values()) {
            if (photo.memberId == memberId) {
                return photo.path;
            }
        }
        return "";
    }

    /** The member with ids and their names (details form, also the login data). */
    private Map<String, Object> memberData(Member m) {
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("member_id", "" + m.id);
        for (String key : MEMBER_KEYS) {
            d.put(key, m.get(key));
        }
        d.put("member_height_details", heightLabel(m.get("member_height")));
        d.put("member_weight_details", weightLabel(m.get("member_weight")));
        d.put("caste_name", name("caste", m.get("member_caste")));
        d.put("country_name", name("country", m.get("member_country")));
        d.put("state_name", name("state", m.get("member_state")));
        d.put("city_name", name("city", m.get("member_city")));
        String citizenship = name("country", m.get("member_citizenship"));
        d.put("member_citizenship_country", citizenship.isEmpty() ? null : citizenship);
        d.put("member_profile_photos", photoList(m.id));
        return d;
    }

    private Map<String, Object> prefData(Member m) {
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        for (String key : PREF_TEXT_KEYS) {
            d.put(key, m.get(key));
        }
        d.put("member_pref_height_from_details", heightLabel(m.get("member_pref_height_from")));
        d.put("member_pref_height_to_details", heightLabel(m.get("member_pref_height_to")));
        for (String[] list : PREF_LIST_KEYS) {
            // A list never stored is a null column: JSON null, which the app reads as the text "null".
            d.put(list[0], m.fields.containsKey(list[0]) ? idNamePairs(list[1], m.get(list[0]), list[2], list[3]) : null);
        }
        return d;
    }

    private static String pair(Member a, Member b) {
        return a.id + ":" + b.id;
    }

    private boolean chatStatus(Member me, Member other) {
        return unlocks.containsKey(pair(me, other)) || unlocks.containsKey(pair(other, me));
    }

    /** One row of the seven lists: names and labels instead of ids. */
    private Map<String, Object> listRow(Member me, Member o) {
        String caste = name("caste", o.get("member_caste"));
        return obj("member_id", "" + o.id, "member_name", o.get("member_name"), "member_dob", o.get("member_dob"),
                "member_height", heightLabel(o.get("member_height")),
                "member_education", o.get("member_education"), "member_occupation", o.get("member_occupation"),
                "member_religion", o.get("member_religion"),
                "member_caste", caste.isEmpty() ? o.get("member_caste") : caste,
                "member_subcaste", o.get("member_subcaste"),
                "city_name", name("city", o.get("member_city")), "state_name", name("state", o.get("member_state")),
                "country_name", name("country", o.get("member_country")),
                "member_profile_photo", mainPhoto(o.id),
                "member_shortlist_status", "" + shortlists.containsKey(pair(me, o)),
                "member_chat_status", "" + chatStatus(me, o));
    }

    /** Neither deleted, not the same member, and no block either way. */
    private boolean visible(Member me, Member o) {
        return o != null && !o.deleted && o.id != me.id && !blocks.containsKey(pair(me, o))
                && !blocks.containsKey(pair(o, me));
    }

    private Map<String, Object> matches(Member me) {
        if (me == null) {
            return result(false);
        }
        List<Object> data = new ArrayList<Object>();
        List<Member> all = new ArrayList<Member>(members.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Member o = all.get(i);
            if (visible(me, o) && !o.get("member_gender").equalsIgnoreCase(me.get("member_gender"))) {
                data.add(listRow(me, o));
            }
        }
        return list(data);
    }

    /** Members of a pair relation, latest first: mine = pairs me:x, else pairs x:me. */
    private Map<String, Object> related(Member me, Map<String, Long> relation, boolean mine) {
        if (me == null) {
            return result(false);
        }
        List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>(relation.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Object> data = new ArrayList<Object>();
        for (Map.Entry<String, Long> entry : entries) {
            String[] ids = entry.getKey().split(":");
            String mineId = mine ? ids[0] : ids[1], otherId = mine ? ids[1] : ids[0];
            Member o = members.get(Integer.valueOf(otherId));
            if (mineId.equals("" + me.id) && visible(me, o)) {
                data.add(listRow(me, o));
            }
        }
        return list(data);
    }

    /** Another member's details for me; records my view. Refused when that member blocked me. */
    private Map<String, Object> profileDetails(Member me, Member o) {
        if (me == null || o == null || blocks.containsKey(pair(o, me))) {
            return result(false);
        }
        if (me != o) {
            views.remove(pair(me, o));
            views.put(pair(me, o), ++seq);
        }
        Map<String, Object> data = memberData(o);
        data.putAll(prefData(o));
        data.put("member_shortlist_status", "" + shortlists.containsKey(pair(me, o)));
        data.put("member_call_status", "" + unlocks.containsKey(pair(me, o)));
        data.put("member_chat_status", "" + chatStatus(me, o));
        return obj("result", "true", "data", data);
    }

    private Map<String, Object> toggle(Map<String, Long> relation, Member me, Member o, String statusKey) {
        if (me == null || o == null || me == o) {
            return result(false);
        }
        boolean on = relation.remove(pair(me, o)) == null;
        if (on) {
            relation.put(pair(me, o), ++seq);
        }
        return obj("result", "true", statusKey, "" + on);
    }

    // ---------------------------------------------------------------- credit points

    private Map<String, Object> unlock(Member me, Member o) {
        if (me == null || o == null || me == o) {
            return result(false);
        }
        if (!unlocks.containsKey(pair(me, o))) {
            if (me.points < 1) {
                return result(false);
            }
            me.points--;
            unlocks.put(pair(me, o), ++seq);
        }
        return result(true);
    }

    /** A successful transaction adds its package's contacts once per ORDER_ID and echoes ORDER_ID. */
    private Map<String, Object> addTransaction(Map<String, String> p) {
        Member m = member(p, "CUST_ID");
        String[] pack = row("package", param(p, "package_id"));
        String order = param(p, "ORDER_ID").trim();
        String[] known = transactions.get(order);
        if (m == null || pack == null || order.isEmpty() || !"TXN_SUCCESS".equals(param(p, "transaction_status"))
                || (known != null && !known[0].equals("" + m.id))) {
            return result(false);
        }
        if (known == null) {
            transactions.put(order, new String[]{"" + m.id, pack[0], param(p, "TXN_AMOUNT")});
            m.points += Integer.parseInt(pack[2].trim());
        }
        return obj("result", "true", "transaction_id", order);
    }

    // ---------------------------------------------------------------- photos

    private Map<String, Object> addPhoto(Member m, String base64, String imageName) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return result(false);
        }
        if (m == null || bytes.length < 2 || (bytes[0] & 0xff) != 0xff || (bytes[1] & 0xff) != 0xd8) {
            return result(false);
        }
        Photo photo = new Photo();
        photo.id = nextPhotoId++;
        photo.memberId = m.id;
        String safeName = imageName.replaceAll("[^A-Za-z0-9._-]", "");
        photo.path = "member" + m.id + "/" + photo.id + "_" + (safeName.isEmpty() ? "photo.jpg" : safeName);
        photo.bytes = bytes;
        photos.put(photo.id, photo);
        return result(true);
    }

    // ---------------------------------------------------------------- chat

    private Map<String, Object> sendChat(Member me, Member o, String message) {
        if (me == null || o == null || me == o || message.trim().isEmpty() || !visible(me, o)) {
            return result(false);
        }
        Chat chat = new Chat();
        chat.id = nextChatId++;
        chat.from = me.id;
        chat.to = o.id;
        chat.message = message;
        chat.date = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(new Date());
        chats.add(chat);
        return obj("result", "true", "message_id", "" + chat.id, "chat_message", chat.message,
                "message_date", chat.date);
    }

    private static Map<String, Object> chatRow(Chat c) {
        return obj("chat_id", "" + c.id, "member_id", "" + c.from, "member_chatting_with", "" + c.to,
                "chat_message", c.message, "message_date", c.date);
    }

    /** The messages between me and the other member, newest first. */
    private Map<String, Object> conversation(Member me, Member o) {
        if (me == null || o == null) {
            return result(false);
        }
        List<Object> data = new ArrayList<Object>();
        for (int i = chats.size() - 1; i >= 0; i--) {
            Chat c = chats.get(i);
            if ((c.from == me.id && c.to == o.id) || (c.from == o.id && c.to == me.id)) {
                data.add(chatRow(c));
            }
        }
        return list(data);
    }

    /** One row per partner from the latest message, newest first, with the partner's name and photo. */
    private Map<String, Object> chatSummary(Member me) {
        if (me == null) {
            return result(false);
        }
        List<Object> data = new ArrayList<Object>();
        Set<Integer> partners = new HashSet<Integer>();
        for (int i = chats.size() - 1; i >= 0; i--) {
            Chat c = chats.get(i);
            int partnerId = c.from == me.id ? c.to : c.to == me.id ? c.from : -1;
            Member partner = members.get(partnerId);
            if (partner != null && visible(me, partner) && partners.add(partnerId)) {
                Map<String, Object> row = chatRow(c);
                row.remove("chat_id");
                row.put("member_name", partner.get("member_name"));
                row.put("member_profile_photo", mainPhoto(partnerId));
                data.add(row);
            }
        }
        return list(data);
    }

    // ---------------------------------------------------------------- lookups

    private static Set<String> singleIdSet(Map<String, String> p, String key) {
        Set<String> ids = new HashSet<String>();
        ids.add(param(p, key).trim().toLowerCase(Locale.ROOT));
        return ids;
    }

    /** A lookup list; an empty one is "false" (the screens then clear or use free text), except for cities. */
    private static Map<String, Object> lookup(List<Object> data, boolean emptyOk) {
        return data.isEmpty() && !emptyOk ? result(false) : list(data);
    }
}
