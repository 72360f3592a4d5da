package com.dorrazo.name.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dorrazo.name.dialog.UpdateProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP requests to the app's server. Every request carries the web token and cookie that
 * SharedPreferencesUtil stores (headers "token" and "Cookie"). getHandler and putHandler run off
 * the main thread and answer through ResponseCallBack on OkHttp's thread; the post methods and
 * downLoadFile block, so callers run them on a worker thread.
 */
public class HttpUtil {
    /**
     * Read whenever a request is built, so a change applies to requests built afterwards; null or
     * empty leaves the header out.
     */
    public static String webToken;
    public static String webCookie;

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_FILE = MediaType.parse("application/octet-stream");
    private static HttpUtil instance;

    private OkHttpClient client;
    private Gson gson = new Gson();

    /**
     * One client serves every request, sharing its connections; each timeout is
     * MyConstant.HTTP_TIMEOUT milliseconds.
     */
    private HttpUtil() {
        client = new OkHttpClient.Builder()
                .connectTimeout(MyConstant.HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(MyConstant.HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(MyConstant.HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Synchronized so two threads cannot build two clients.
     */
    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    private Request.Builder newRequest(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (webToken != null && !webToken.isEmpty()) {
            builder.header("token", webToken);
        }
        if (webCookie != null && !webCookie.isEmpty()) {
            builder.header("Cookie", webCookie);
        }
        return builder;
    }

    /**
     * GET; the body goes to onResponse, a network failure to onFailure with the timeout text.
     */
    public void getHandler(String url, ResponseCallBack callBack) {
        enqueue(newRequest(url).get().build(), callBack);
    }

    /**
     * PUT with a JSON body; answers like getHandler.
     */
    public void putHandler(String url, String json, ResponseCallBack callBack) {
        enqueue(newRequest(url).put(RequestBody.create(MEDIA_TYPE_JSON, json)).build(), callBack);
    }

    private void enqueue(Request request, final ResponseCallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Every network failure reaches the caller as the timeout text.
                callBack.onFailure(MyConstant.HTTP_CONNECT_TIMEOUT);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // A non-2xx answer gives text like "404 Not Found", and its body is not read.
                    if (!response.isSuccessful()) {
                        callBack.onFailure(response.code() + " " + response.message());
                        return;
                    }
                    // The body is read whole and the response closed before the callback, so the
                    // callback gets a string, not an open stream.
                    body = response.body().string();
                } catch (IOException e) {
                    callBack.onFailure(MyConstant.HTTP_CONNECT_TIMEOUT);
                    return;
                } finally {
                    response.close();
                }
                // An IOException thrown by onResponse is turned into onFailure with its message.
                try {
                    callBack.onResponse(body);
                } catch (IOException e) {
                    callBack.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * POST of form fields; the body parsed by Gson into type, or null when it is no such JSON.
     */
    public Object postHandle(Map<String, String> map, Type type, String url) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Null values are left out of the form, not sent empty.
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return execute(newRequest(url).post(form.build()).build(), type);
    }

    /**
     * POST of a JSON body; answers like postHandle.
     */
    public Object postRawHandle(String json, Type type, String url) throws IOException {
        return execute(newRequest(url).post(RequestBody.create(MEDIA_TYPE_JSON, json)).build(), type);
    }

    /**
     * Multipart POST: the fields of map, then each file of fileMap as a part "files" named by its
     * key, in the map's order; answers like postHandle.
     */
    public Object postFileHandle(Map<String, Object> map, Map<String, File> fileMap, Type type, String url) throws IOException {
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    multipart.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        if (fileMap != null) {
            for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                // Every file shares the part name "files"; its key becomes the filename.
                multipart.addFormDataPart("files", entry.getKey(), RequestBody.create(MEDIA_TYPE_FILE, entry.getValue()));
            }
        }
        return execute(newRequest(url).post(multipart.build()).build(), type);
    }

    private Object execute(Request request, Type type) throws IOException {
        // The status code plays no part here: an error body is parsed like any other.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            String json = body != null ? body.string() : null;
            try {
                // Null json gives null; a JsonParseException, syntax errors included, gives null;
                // an IOException goes to the caller.
                return gson.fromJson(json, type);
            } catch (JsonParseException e) {
                return null;
            }
        }
    }

    /**
     * Downloads url into file, setting the dialog's max to the length and its progress to the
     * bytes written as they arrive.
     */
    public void downLoadFile(File file, String url, UpdateProgressDialog dialog) throws IOException {
        try (Response response = client.newCall(newRequest(url).get().build()).execute()) {
            // Throws before the file is opened, so an existing file is left as it was.
            if (!response.isSuccessful()) {
                throw new IOException(response.code() + " " + response.message());
            }
            ResponseBody body = response.body();
            if (dialog != null) {
                // contentLength is -1 when the server sends no length.
                dialog.setMax(body.contentLength());
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream is = body.byteStream();
            OutputStream os = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long sum = 0;
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    sum += len;
                    if (dialog != null) {
                        dialog.setProgress((int) sum);
                    }
                }
                os.flush();
            } finally {
                os.close();
            }
        }
    }
}
