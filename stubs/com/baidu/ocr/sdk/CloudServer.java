/*
 * Stand-in for Baidu's cloud token and iOCR services (cloud services that can't be had here), for
 * tests and tries on loopback; its OCR hands on to Debian's tesseract. See README.md, "Stand-ins".
 */
package com.baidu.ocr.sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cloud token and iOCR services, served on loopback: GET /oauth/2.0/token issues access
 * tokens to the one client whose API key and secret key it was made with; POST
 * /rest/2.0/solution/v1/iocr/recognise answers the OCR of the posted image, one "ret" entry a
 * line, for a token it issued.
 */
public class CloudServer {
    private final Set<String> mTokens = ConcurrentHashMap.newKeySet();
    private final HttpServer mServer;

    public CloudServer(final String apiKey, final String secretKey) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/oauth/2.0/token", exchange -> {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            if (!"client_credentials".equals(query.get("grant_type"))) {
                answer(exchange, 400, "{\"error\":\"unsupported_grant_type\"}");
                return;
            }
            if (!apiKey.equals(query.get("client_id")) || !secretKey.equals(query.get("client_secret"))) {
                answer(exchange, 401, "{\"error\":\"invalid_client\",\"error_description\":\"unknown client id\"}");
                return;
            }
            String token = UUID.randomUUID().toString();
            // Tokens stay in this set for the server's whole life and are never dropped. The
            // expires_in sent back is therefore not enforced here, unlike Baidu's token service,
            // where a token stops working once it expires.
            mTokens.add(token);
            answer(exchange, 200, "{\"access_token\":\"" + token + "\",\"expires_in\":2592000}");
        });
        mServer.createContext("/rest/2.0/solution/v1/iocr/recognise", exchange -> {
            if (!mTokens.contains(form(exchange.getRequestURI().getRawQuery()).get("access_token"))) {
                answer(exchange, 200, "{\"error_code\":110,\"error_msg\":\"Access token invalid or no longer valid\"}");
                return;
            }
            File image = File.createTempFile("iocr", ".img");
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                Files.write(image.toPath(), Base64.getMimeDecoder().decode(form(body).get("image")));
                JSONArray ret = new JSONArray();
                List<String> lines = OCR.recognizeLines(image);
                for (int i = 0; i < lines.size(); i++) {
                    ret.put(new JSONObject().put("word_name", "line" + (i + 1)).put("word", lines.get(i)));
                }
                answer(exchange, 200, new JSONObject().put("error_code", 0)
                        .put("data", new JSONObject().put("ret", ret)).toString());
            } catch (IOException | JSONException | RuntimeException e) {
                answer(exchange, 200, "{\"error_code\":216201,\"error_msg\":\"image format error\"}");
            } finally {
                image.delete();
            }
        });
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** How many tokens it has issued. */
    public int tokensIssued() {
        return mTokens.size();
    }

    public void stop() {
        mServer.stop(0);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
