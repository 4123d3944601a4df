package com.rensatro.took;

import com.garbenor.utils.Encrypter;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The back-end stand-in as the tests meet it: a phone's SMS inbox, and direct calls to set up users. */
public final class BackEnd {

    public static final String URL = "http://127.0.0.1:8088/";
    private static final Path SMS = Path.of("stubs/server/target/sms.log");
    private static final Random RANDOM = new Random();
    private static final java.util.Map<String, String> OWNERS = new java.util.HashMap<>();

    private BackEnd() {
    }

    public static String newPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** The last SMS code the back end sent to phone, waiting a few seconds for it. */
    public static String smsCode(String phone) throws Exception {
        Pattern p = Pattern.compile("SMS to " + phone + ": verification code (\\d+)");
        for (int i = 0; i < 50; i++) {
            if (Files.exists(SMS)) {
                List<String> lines = Files.readAllLines(SMS);
                for (int j = lines.size() - 1; j >= 0; j--) {
                    Matcher m = p.matcher(lines.get(j));
                    if (m.find()) {
                        return m.group(1);
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no SMS to " + phone);
    }

    public static JSONObject post(String endpoint, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(URL + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(buf);
        }
        return new JSONObject(buf.toString("UTF-8"));
    }

    /**
     * Has the owner of merchant wid (whom a member sees in its group) make the member an admin; the owner logs in by
     * SMS code, once a run. Nothing to do when the member keeps the group itself.
     */
    public static void makeAdmin(String wid, String memberToken, String memberId) throws Exception {
        org.json.JSONArray members = post("chat_memberList", "access_token", memberToken, "wid", wid).getJSONArray("list");
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (m.getInt("role") == 1 && !m.getString("user_id").equals(memberId)) {
                String token = OWNERS.get(m.getString("phone"));
                if (token == null) {
                    for (int t = 0; t < 15 && !post("user_getCode", "phone", m.getString("phone"), "type", "4").optBoolean("ok"); t++) {
                        Thread.sleep(5000); // one code a minute
                    }
                    token = post("user_login", "account", m.getString("phone"), "type", "1", "verify_code", smsCode(m.getString("phone")))
                            .getString("access_token");
                    OWNERS.put(m.getString("phone"), token);
                }
                JSONObject reply = post("chat_addManager", "access_token", token, "wid", wid, "uids", memberId);
                if (!reply.optBoolean("ok")) {
                    throw new AssertionError(reply.toString());
                }
            }
        }
    }

    /** Registers a new user with the first merchant, as the register screens would; returns the reply. */
    public static JSONObject register(String phone, String password, String nick) throws Exception {
        post("user_getCode", "phone", phone, "type", "1");
        String code = smsCode(phone);
        String wid = post("user_allXiuShang").getJSONArray("list").getJSONObject(0).getString("wid");
        JSONObject reply = post("user_reg", "account", phone, "verify_code", code, "pass", Encrypter.encrypt(password),
                "name", nick, "sex", "1", "wid", wid);
        if (!reply.optBoolean("ok")) {
            throw new AssertionError(reply.toString());
        }
        return reply;
    }

    /** a asks b to be friends and b accepts, as their friend screens would. */
    public static void befriend(JSONObject a, JSONObject b) throws Exception {
        post("user_addFriend", "access_token", a.getString("access_token"), "user_id", b.getString("user_id"));
        post("user_passFriend", "access_token", b.getString("access_token"), "user_id", a.getString("user_id"));
    }
}
