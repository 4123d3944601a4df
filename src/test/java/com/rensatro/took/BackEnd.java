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
}
