// Plain stand-in for the servers the app talks to: the WeChat API (sns/oauth2/access_token, sns/userinfo), the Weibo
// API (2/users/show.json) and the app's own server (user/login, app/version, app/feedback). It listens on loopback; runs
// and tests point the app at it with the system property api.host (e.g. http://127.0.0.1:8765). Every answer is made
// from what the request carries: the token from the code, the user from the openid or uid, the login echoes openId and
// loginPlatform with an empty timeExpire (this server never grants VIP), the version check answers the published version
// named by the system properties published.versionCode, published.versionName and published.downloadUrl (unset: the
// version the request says is installed), feedback is accepted when it has content.
package com.cysano.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ApiStubServer {

    private final HttpServer server;

    private ApiStubServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on loopback; port 0 picks a free one. */
    public static ApiStubServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject answer;
                try {
                    answer = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()),
                            readBody(exchange.getRequestBody()));
                } catch (RuntimeException e) {
                    answer = null;
                }
                byte[] bytes = (answer == null ? "{\"errcode\":404,\"errmsg\":\"not found\"}" : answer.toString())
                        .getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        return new ApiStubServer(server);
    }

    /** The value for api.host. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiStubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("api stub server on " + s.url());
    }

    private static JsonObject answer(String path, Map<String, String> q, String body) {
        JsonObject o = new JsonObject();
        switch (path) {
            case "/sns/oauth2/access_token": {
                String code = q.get("code");
                // Only code and appid are checked here, while the WeChat endpoint also needs the
                // app secret and grant_type, and it turns down a code it did not issue.
                if (isEmpty(code) || isEmpty(q.get("appid"))) {
                    o.addProperty("errcode", 40029);
                    o.addProperty("errmsg", "invalid code");
                    return o;
                }
                // the code is "<user>.<n>": the user part names the WeChat user
                String user = code.contains(".") ? code.substring(0, code.indexOf('.')) : code;
                o.addProperty("access_token", "ACCESS_" + code);
                o.addProperty("expires_in", 7200);
                o.addProperty("refresh_token", "REFRESH_" + code);
                o.addProperty("openid", "o" + q.get("appid").hashCode() + "_" + user);
                o.addProperty("scope", "snsapi_userinfo");
                return o;
            }
            case "/sns/userinfo": {
                String openId = q.get("openid");
                // Any non-empty access_token is accepted for any openid, while WeChat checks that
                // the token was granted for that user.
                if (isEmpty(q.get("access_token")) || isEmpty(openId)) {
                    o.addProperty("errcode", 40001);
                    o.addProperty("errmsg", "invalid credential");
                    return o;
                }
                o.addProperty("openid", openId);
                o.addProperty("nickname", "微信用户" + tail(openId));
                o.addProperty("unionid", "u" + openId);
                return o;
            }
            case "/2/users/show.json": {
                String uid = q.get("uid");
                // Any non-empty access_token is accepted here, while Weibo checks it. A uid that
                // is not a number makes parseLong throw, which the handler turns into the 404
                // answer.
                if (isEmpty(q.get("access_token")) || isEmpty(uid)) {
                    o.addProperty("error_code", 21301);
                    o.addProperty("error", "auth faild");
                    return o;
                }
                o.addProperty("id", Long.parseLong(uid));
                o.addProperty("idstr", uid);
                o.addProperty("name", "微博用户" + tail(uid));
                o.addProperty("screen_name", "微博用户" + tail(uid));
                return o;
            }
            case "/user/login": {
                JsonObject req = new Gson().fromJson(body, JsonObject.class);
                String openId = req == null || !req.has("openId") ? "" : req.get("openId").getAsString();
                String platform = req == null || !req.has("loginPlatform") ? "" : req.get("loginPlatform").getAsString();
                if (isEmpty(openId) || isEmpty(platform) || !req.has("sign")) {
                    o.addProperty("succ", false);
                    o.addProperty("msg", "登录失败：参数错误");
                    return o;
                }
                JsonObject data = new JsonObject();
                data.addProperty("userId", openId);
                data.addProperty("loginPlatform", platform);
                data.addProperty("accessToken", Integer.toHexString((platform + "|" + openId + "|"
                        + req.get("timestamp")).hashCode()));
                data.addProperty("timeExpire", "");
                data.addProperty("overdue", false);
                data.addProperty("isR", false);
                o.addProperty("succ", true);
                o.addProperty("msg", "登录成功");
                o.add("data", data);
                return o;
            }
            case "/app/version": {
                String code = System.getProperty("published.versionCode", q.get("versionCode"));
                o.addProperty("versionCode", isEmpty(code) ? 0 : Integer.parseInt(code));
                o.addProperty("versionName", System.getProperty("published.versionName", ""));
                o.addProperty("content", "");
                o.addProperty("downloadUrl", System.getProperty("published.downloadUrl", ""));
                return o;
            }
            case "/app/feedback": {
                JsonObject req = new Gson().fromJson(body, JsonObject.class);
                boolean ok = req != null && req.has("content") && !isEmpty(req.get("content").getAsString().trim());
                o.addProperty("succ", ok);
                o.addProperty("msg", ok ? "反馈成功" : "反馈内容不能为空");
                return o;
            }
            default:
                return null;
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String tail(String s) {
        return s.length() > 4 ? s.substring(s.length() - 4) : s;
    }
}
