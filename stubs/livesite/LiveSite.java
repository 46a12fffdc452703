// Stand-in for the live site's server (https://www.live-site.example/): an HTTPS server on 127.0.0.1:443 that
// keeps its users in memory. Its key is the store that javax.net.ssl.trustStore names, so the app trusts it.
package livesite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LiveSite {
    public static class User {
        public int id, groupid = 1, nobleLevel, time, midou; // time and midou: of the user's last show
        public String password, uuid, token;
        public boolean banned;
    }

    private final Map<String, User> accounts = new HashMap<>(); // by openid or phone number
    private HttpsServer server;

    // The account of an openid or phone number, made on first use with the next user id.
    public synchronized User account(String key) {
        return accounts.computeIfAbsent(key, k -> {
            User user = new User();
            user.id = accounts.size() + 1;
            return user;
        });
    }

    public void start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                p.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
            }
        }
        String reply;
        synchronized (this) {
            switch (exchange.getRequestURI().getPath()) {
                case "/mobile/appinterface/appqqlogin":
                    String signed = "YOUR_SIGN_SALT|" + p.get("openid") + "|" + p.get("nickname") + "|" + p.get("access_token");
                    if (!md5(signed).equals(p.get("sign"))) {
                        reply = refuse("签名错误");
                    } else {
                        User user = account(p.get("openid"));
                        user.uuid = p.get("uuid");
                        reply = login(exchange, user);
                    }
                    break;
                case "/mobile/appinterface/applogin":
                    User user = accounts.get(p.get("phone"));
                    boolean known = user != null && user.password != null && user.password.equals(p.get("password"));
                    reply = known ? login(exchange, user) : refuse("手机号或密码错误");
                    break;
                case "/index/Updater/livefinish":
                    int id = Integer.parseInt(p.get("userid"));
                    User shown = accounts.values().stream().filter(u -> u.id == id).findAny().orElse(new User());
                    reply = "{\"time\":" + shown.time + ",\"midou\":" + shown.midou + "}";
                    break;
                default:
                    reply = "ok";
            }
        }
        byte[] body = reply.getBytes(UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    // A new token and session each login.
    private static String login(HttpExchange exchange, User user) {
        if (user.banned) {
            return refuse("该账号已被封禁");
        }
        user.token = UUID.randomUUID().toString();
        exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + user.token + "; path=/");
        return "{\"status\":1,\"userid\":" + user.id + ",\"token\":\"" + user.token + "\",\"groupid\":" + user.groupid
                + ",\"nobleLevel\":" + user.nobleLevel + "}";
    }

    private static String refuse(String message) {
        return "{\"status\":0,\"message\":\"" + message + "\"}";
    }

    private static String md5(String text) throws IOException {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
