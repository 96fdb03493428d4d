package com.brarolia.wshypf.http;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.utils.SpUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The one HTTP client of the app: {@code POST {base}{path}} with the params as a JSON object and the
 * header {@code token}; the reply {@code {"code","msg","data"}} becomes the typed data (code "0") or an
 * {@link ApiException}. Code "-2" (token missing/expired) also posts RxBus 4 with the message.
 *
 * <p>Success with no data ({@code data} absent, null, or "" for a non-String type): RxJava 2 forbids null
 * items, so a non-null placeholder is emitted where the type allows one: "" for String/Object/CharSequence,
 * {@code Boolean.TRUE} for Boolean, an empty list/array/map, or an empty bean (all fields default). For any
 * other type (numbers, enums, beans without a default constructor) the Observable completes without an item
 * (BasePresenter then calls {@code onSuccess(tag, null)}).
 */
public final class HttpHelper {
    public static final String BASE_URL_PROPERTY = "wshypf.api";
    public static final int RXBUS_TOKEN_EXPIRED = 4;

    /**
     * Reply fields with no matching bean property are skipped instead of failing the parse.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private HttpHelper() {
    }

    /** The shared Jackson mapper (unknown properties ignored). */
    public static ObjectMapper mapper() {
        return MAPPER;
    }

    /** System property {@code wshypf.api}, else the string resource {@code api_base_url}. */
    public static String baseUrl() {
        String base = System.getProperty(BASE_URL_PROPERTY);
        // A blank property counts as unset. Either value is trimmed.
        if (base == null || base.trim().isEmpty()) {
            base = AMTApplication.getContext().getString(R.string.api_base_url);
        }
        return base.trim();
    }

    public static <T> Observable<T> post(String path, Map<String, ?> params, TypeReference<T> type) {
        // The blocking call runs when subscribed, on whatever scheduler the subscriber chose.
        return Observable.create(emitter -> {
            T data;
            try {
                data = execute(path, params, type);
            } catch (ApiException e) {
                if ("-2".equals(e.getCode())) {
                    // A null msg is posted as "".
                    RxBus.getDefault().post(RXBUS_TOKEN_EXPIRED, e.getMsg() == null ? "" : e.getMsg());
                }
                // tryOnError does nothing if the subscriber has already disposed, instead of
                // raising an undeliverable error.
                emitter.tryOnError(e);
                return;
            } catch (Exception e) {
                // Any other failure (timeout, I/O, parse) becomes code "-1". The message is the
                // exception's message, or the exception's text when it has none.
                emitter.tryOnError(new ApiException("-1", String.valueOf(e.getMessage() != null ? e.getMessage() : e)));
                return;
            }
            // Null means no placeholder fits the type, so the stream completes with no item.
            if (data != null) {
                emitter.onNext(data);
            }
            emitter.onComplete();
        });
    }

    /** Blocking request; null only where no placeholder fits the type (see class doc). */
    @SuppressWarnings("unchecked")
    private static <T> T execute(String path, Map<String, ?> params, TypeReference<T> type) throws IOException {
        String base = baseUrl();
        String p = path == null ? "" : path;
        // Joins the parts with exactly one slash. For example "a/" and "/b" give "a/b", and "a"
        // and "b" also give "a/b".
        if (base.endsWith("/") && p.startsWith("/")) {
            p = p.substring(1);
        } else if (!base.endsWith("/") && !p.startsWith("/")) {
            p = "/" + p;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(base + p).openConnection();
        try {
            conn.setRequestMethod("POST");
            // 10 s to connect and 20 s to read.
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(20_000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Accept", "application/json");
            Object token = SpUtils.get("KEY_TOKEN", "");
            // The header is always sent. It is empty when no token is stored.
            conn.setRequestProperty("token", token == null ? "" : String.valueOf(token));
            // Null params are sent as "{}".
            byte[] body = MAPPER.writeValueAsBytes(params == null ? Collections.emptyMap() : params);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int status = conn.getResponseCode();
            // Error statuses read the error stream, so a JSON error body still yields its code and
            // msg. That stream can be null.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : readAll(in);
            JsonNode root;
            try {
                // A body that does not parse is treated like an empty one and leads to "-1" below.
                root = text.isEmpty() ? null : MAPPER.readTree(text);
            } catch (IOException e) {
                root = null;
            }
            if (root == null || !root.isObject() || !root.hasNonNull("code")) {
                // For example status 500 with no usable body gives "HTTP 500".
                throw new ApiException("-1", status >= 400 ? "HTTP " + status : "bad reply from server");
            }
            // Read as text, so a number 0 and a string "0" both count as success.
            String code = root.get("code").asText();
            String msg = root.hasNonNull("msg") ? root.get("msg").asText() : "";
            if (!"0".equals(code)) {
                throw new ApiException(code, msg);
            }
            JavaType jt = MAPPER.getTypeFactory().constructType(type);
            JsonNode data = root.get("data");
            boolean stringType = jt.getRawClass() == String.class;
            // For non-String types "" counts as no data. For String, "" is returned as it is.
            if (data == null || data.isNull() || data.isMissingNode()
                    || (!stringType && data.isTextual() && data.asText().isEmpty())) {
                return (T) placeholder(jt);
            }
            if (stringType && !data.isTextual()) {
                // Scalars come back as their text and objects or arrays as JSON. For example 5
                // gives "5".
                return (T) (data.isValueNode() ? data.asText() : MAPPER.writeValueAsString(data));
            }
            return MAPPER.readerFor(jt).readValue(data);
        } finally {
            conn.disconnect();
        }
    }

    private static Object placeholder(JavaType t) {
        Class<?> raw = t.getRawClass();
        // Types that "" can stand in for.
        if (raw == Object.class || raw == String.class || raw == CharSequence.class || raw == Serializable.class) {
            return "";
        }
        if (raw == Boolean.class) {
            return Boolean.TRUE;
        }
        // These have no empty value, so null is returned and no item is emitted.
        if (raw.isPrimitive() || raw.isEnum() || Number.class.isAssignableFrom(raw)) {
            return null;
        }
        try {
            // Collections and arrays are built from "[]", maps and beans from "{}". A type Jackson
            // cannot build this way gives null.
            return MAPPER.readValue(t.isCollectionLikeType() || t.isArrayType() ? "[]" : "{}", t);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        // The stream is closed once it has been read.
        try (InputStream is = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = is.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            // Decoded as UTF-8 whatever charset the reply declares.
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
