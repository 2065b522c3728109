package com.valmero.bitmore.utils.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valmero.bitmore.model.event.TagHolder;
import com.valmero.bitmore.utils.LogUtil;
import com.valmero.bitmore.utils.UserStore;
import com.wmore.app.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import de.greenrobot.event.EventBus;

/**
 * The app's HTTP client. Requests are POSTed to the address in {@code R.string.api_base_url} plus
 * the given path, on a background thread; the answer envelope
 * {@code {"code":1,"msg":"...","data":...}} is unpacked and the callback runs on the main thread.
 * <ul>
 * <li>code 1: {@link HttpCallback#onSuccess} with {@code data} as JSON text (an object, an array,
 * a quoted JSON string, or {@code null}) and {@code msg};</li>
 * <li>any other code: {@link HttpCallback#onError} with {@code msg};</li>
 * <li>code -1 (unknown or expired token): also a {@link TagHolder} with {@code msg} on EventBus,
 * which logs the user out.</li>
 * </ul>
 * The stored user's token is sent as the form field {@code token} when the caller gives none.
 */
public class HttpManager {

    private static final String TAG = "HttpManager";
    private static final String TOKEN = "token";
    private static final int CODE_SUCCESS = 1;
    private static final int CODE_TOKEN_INVALID = -1;
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final String NETWORK_ERROR = "网络连接失败，请检查网络";
    private static final String DATA_ERROR = "数据解析失败";

    private static HttpManager instance;

    private final String baseUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpManager(Context context) {
        baseUrl = context.getString(R.string.api_base_url);
    }

    /**
     * Creates the shared instance on the first call (the Application does this at start).
     */
    public static synchronized HttpManager getInstance(Context context) {
        if (instance == null) {
            instance = new HttpManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The instance created by {@link #getInstance(Context)}.
     */
    public static HttpManager getExistingInstance() {
        return instance;
    }

    /**
     * POSTs the fields (UTF-8, url-encoded) to base address + path. The map may be null; null
     * values are left out.
     */
    public void postFormData(final String path, Map<String, String> params, final HttpCallback callback) {
        final Map<String, String> fields = withToken(params);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    byte[] body = encodeForm(fields);
                    connection = open(path);
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    connection.setFixedLengthStreamingMode(body.length);
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                    handleResponse(connection, callback);
                } catch (IOException e) {
                    LogUtil.error(TAG, path + " failed", e);
                    deliverError(NETWORK_ERROR, false, callback);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * POSTs the file as multipart/form-data (field {@code file}) together with the token field.
     */
    public void uploadFile(final String path, final File file, final HttpCallback callback) {
        final Map<String, String> fields = withToken(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
                    connection = open(path);
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    connection.setChunkedStreamingMode(0);
                    OutputStream out = connection.getOutputStream();
                    for (Map.Entry<String, String> field : fields.entrySet()) {
                        out.write(("--" + boundary + "\r\n"
                                + "Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
                                + field.getValue() + "\r\n").getBytes("UTF-8"));
                    }
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    out.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                            + "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n")
                            .getBytes("UTF-8"));
                    copy(new FileInputStream(file), out);
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                    out.close();
                    handleResponse(connection, callback);
                } catch (IOException e) {
                    LogUtil.error(TAG, path + " upload failed", e);
                    deliverError(NETWORK_ERROR, false, callback);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Copies the caller's fields (without nulls) and adds the stored user's token when they hold
     * none.
     */
    private static Map<String, String> withToken(Map<String, String> params) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (params != null) {
            // Some callers pass raw maps, so keys and values are read as plain objects.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    fields.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
        }
        if (fields.get(TOKEN) == null) {
            String token = UserStore.getUserInfo().getToken();
            if (token != null) {
                fields.put(TOKEN, token);
            }
        }
        return fields;
    }

    private static byte[] encodeForm(Map<String, String> fields) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(field.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        return form.toString().getBytes("UTF-8");
    }

    private HttpURLConnection open(String path) throws IOException {
        String url = baseUrl.endsWith("/") && path.startsWith("/") ? baseUrl + path.substring(1) : baseUrl + path;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }

    /**
     * Reads the answer and hands it to the callback on the main thread.
     */
    private void handleResponse(HttpURLConnection connection, HttpCallback callback) throws IOException {
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            deliverError(NETWORK_ERROR + "(" + status + ")", false, callback);
            return;
        }
        String body = readAll(connection.getInputStream());
        final int code;
        final String msg;
        final String data;
        try {
            JsonObject envelope = new JsonParser().parse(body).getAsJsonObject();
            code = envelope.get("code").getAsInt();
            JsonElement msgElement = envelope.get("msg");
            msg = msgElement == null || msgElement.isJsonNull() ? "" : msgElement.getAsString();
            JsonElement dataElement = envelope.get("data");
            data = dataElement == null ? "null" : dataElement.toString();
        } catch (RuntimeException e) {
            LogUtil.error(TAG, "unreadable answer: " + body, e);
            deliverError(DATA_ERROR, false, callback);
            return;
        }
        if (code == CODE_SUCCESS) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(data, msg);
                }
            });
        } else {
            deliverError(msg, code == CODE_TOKEN_INVALID, callback);
        }
    }

    private void deliverError(final String msg, final boolean tokenInvalid, final HttpCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(msg);
                if (tokenInvalid) {
                    EventBus.getDefault().post(new TagHolder(msg));
                }
            }
        });
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(in, bytes);
        return bytes.toString("UTF-8");
    }

    /**
     * Writes all of the stream to out, and closes the stream.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }

    /**
     * Answer of a request, delivered on the main thread.
     */
    public interface HttpCallback {
        /**
         * @param data the envelope's {@code data} as JSON text
         * @param msg  the envelope's {@code msg}
         */
        void onSuccess(String data, String msg);

        void onError(String msg);
    }
}
