/*
 * Implements VideoService against a remote HTTP backend through the shared HttpUtil instance.
 * Queries, review and control go through HttpUtil's callback-based get and put helpers, and their
 * JSON bodies are parsed with Gson. The file uploads and uploadData instead run a blocking
 * HttpUtil post inside an AsyncTask and deliver the outcome from onPostExecute. Most failures,
 * whether a transport error or a body that cannot be parsed, are reported with the same
 * connection-timeout code and message, so callers cannot tell the two apart. The Context is used
 * only to read the stored user info when paging checks.
 */
package com.dorrazo.name.service;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorrazo.name.api.AppData;
import com.dorrazo.name.api.AppDataCallBack;
import com.dorrazo.name.api.HttpApiData;
import com.dorrazo.name.bean.App;
import com.dorrazo.name.bean.whale.AppUserInfo;
import com.dorrazo.name.util.BitmapUtil;
import com.dorrazo.name.util.HttpUtil;
import com.dorrazo.name.util.MyConstant;
import com.dorrazo.name.util.ResponseCallBack;
import com.dorrazo.name.util.SharedPreferencesUtil;
import com.dorrazo.name.util.VideoUtils;
import com.dorrazo.name.video.AreaBean;
import com.dorrazo.name.video.AreaDataResp;
import com.dorrazo.name.video.VideoCheckDto;
import com.dorrazo.name.video.VideoInspectionBean;
import com.dorrazo.name.video.VideoInspectionDataResp;
import com.dorrazo.name.video.VideoInspectionDetailsResp;
import com.dorrazo.name.video.VideoInspectionListBean;
import com.dorrazo.name.video.VideoInspectionResp;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VideoServiceBean implements VideoService {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Read only in getVideoInspectionList, to load the saved AppUserInfo.
     */
    private Context context;

    public VideoServiceBean(Context context) {
        this.context = context;
    }

    @Override
    public void getVideoInspection(AppDataCallBack<List<VideoInspectionBean>> appDataCallBack) {
        String url = "https://api.example:99/carp/business/a/q/dict/category/check_style";
        HttpUtil.getInstance().getHandler(url, new ResponseCallBack() {
            @Override
            public void onFailure(String error) {
                // A transport failure discards HttpUtil's error text and always reports the fixed
                // connection-timeout code and message.
                AppData<Object> appData = new AppData<>(MyConstant.ERROR_HTTP_CONNECT_TIMEOUT_CODE, "网络连接超时，请检查网络环境");
                appDataCallBack.onFailure(appData.getCode(), appData.getMessage());
            }

            @Override
            public void onResponse(String response) throws IOException {
                Gson gson = new Gson();
                // A malformed body or a null parse result throws here and ends in onFailure with
                // the timeout code, not a parse-specific one.
                try {
                    VideoInspectionResp videoInspectionResp = gson.fromJson(response, VideoInspectionResp.class);
                    // The try also covers onSuccess, so an exception thrown inside the caller's
                    // handler is turned into an onFailure call too.
                    appDataCallBack.onSuccess(videoInspectionResp.getData());
                } catch (Exception e) {
                    AppData<Object> appData = new AppData<>(MyConstant.ERROR_HTTP_CONNECT_TIMEOUT_CODE, "网络连接超时，请检查网络环境");
                    appDataCallBack.onFailure(appData.getCode(), appData.getMessage());
                }
            }
        });
    }

    @Override
    public void uploadVideo(List<VideoInspectionBean> videoList, int type, CallbackListener<HttpApiData<Void>> callbackListener) {
        // doInBackground builds and posts the multipart request off the UI thread, and
        // onPostExecute then calls the listener on the UI thread.
        AsyncTask<Void, Void, HttpApiData<Void>> asyncTask = new AsyncTask<Void, Void, HttpApiData<Void>>() {
            @Override
            protected HttpApiData<Void> doInBackground(Void... param) {
                // Stays empty, because only fileMap is filled for this upload.
                Map<String, Object> map = new HashMap<>();
                // LinkedHashMap keeps list order, with each video followed by its thumbnail; keys
                // are file names, so two files with the same name keep only the later one.
                Map<String, File> fileMap = new LinkedHashMap<>();
                for (VideoInspectionBean video : videoList) {
                    // Videos not marked complete are skipped; if none are complete, the post is
                    // still made with an empty file map.
                    if (video.isComplete()) {
                        File file = new File(video.getPath());
                        fileMap.put(file.getName(), file);
                        if (type == 0) {
                            // Appends the file name and .jpg to the video's absolute path, e.g.
                            // /sd/v/a.mp4 gives /sd/v/a.mp4a.mp4.jpg.
                            String imgPath = file.getAbsoluteFile() + file.getName() + ".jpg";
                            // The bitmap is written to disk before the File is added, so the
                            // thumbnail exists when the post reads it.
                            BitmapUtil.saveFile(imgPath, VideoUtils.getVideoBitmap(video.getPath()));
                            File imgFile = new File(imgPath);
                            fileMap.put(imgFile.getName(), imgFile);
                        }
                    }

                }
                // TypeToken keeps the generic HttpApiData<Void> type at runtime, so HttpUtil can
                // parse into it despite erasure.
                Type dataType = new TypeToken<HttpApiData<Void>>() {
                }.getType();
                try {
                    // type 0 posts to the video_module folder, and any other value to
                    // command_module.
                    String url = type == 0
                            ? "https://api.example:99/carp/file/a/q/hbase/file/upload/files/" + "video_module"
                            : "https://api.example:99/carp/file/a/q/hbase/file/upload/files/" + "command_module";
                    HttpApiData<Void> appData = (HttpApiData<Void>) HttpUtil.getInstance().postFileHandle(map, fileMap, dataType, url);
                    // A null result or one without a code becomes 0002, and an IOException becomes
                    // 0001, so onPostExecute always receives an object with a non-null code.
                    if (appData != null && appData.getCode() != null) {
                        return appData;
                    }
                    return new HttpApiData<>("0002", "数据解析异常，请检查网络环境");
                } catch (IOException e) {
                    e.printStackTrace();
                    return new HttpApiData<>("0001", "网络连接超时，请检查网络环境");
                }
            }

            @Override
            protected void onPostExecute(HttpApiData<Void> appData) {
                // Without a listener the result is dropped silently.
                if (callbackListener != null && appData != null) {
                    // Success is only the literal code 4002; every other code, including the local
                    // 0001 and 0002, goes to onFailure.
                    if (appData.getCode().equals("4002"))
                        callbackListener.onSuccess(appData);
                    else
                        callbackListener.onFailure(appData.getCode(), appData.getMessage());
                }
            }
        };
        asyncTask.execute();
    }

    @Override
    public void uploadData(VideoCheckDto videoCheckDto, CallbackListener<HttpApiData<Void>> listener) {
        AsyncTask<Void, Void, HttpApiData<Void>> asyncTask = new AsyncTask<Void, Void, HttpApiData<Void>>() {
            @Override
            protected HttpApiData<Void> doInBackground(Void... param) {
                String url = "https://api.example:99/carp/business/a/q/video/check/increase";
                GsonBuilder gsonBuilder = new GsonBuilder();
                // serializeNulls writes null fields as explicit JSON nulls instead of leaving the
                // keys out.
                gsonBuilder.serializeNulls();
                Gson gson = gsonBuilder.create();
                Map<String, String> map = new HashMap<>();
                String json = gson.toJson(videoCheckDto, VideoCheckDto.class);
                map.put("videoCheckDto", json);
                Type type = new TypeToken<HttpApiData<Void>>() {
                }.getType();
                try {
                    // The DTO's JSON is sent as the raw request body.
                    HttpApiData<Void> appData = (HttpApiData<Void>) HttpUtil.getInstance().postRawHandle(json, type, url);
                    if (appData != null && appData.getCode() != null) {
                        return appData;
                    }
                    return new HttpApiData<>("0002", "数据解析异常，请检查网络环境");
                } catch (IOException e) {
                    e.printStackTrace();
                    return new HttpApiData<>("0001", "网络连接超时，请检查网络环境");
                }
            }

            @Override
            protected void onPostExecute(HttpApiData<Void> appData) {
                if (listener != null && appData != null) {
                    // Unlike the file uploads, success here is decided by the response's
                    // codeSuccess().
                    if (appData.codeSuccess()) {
                        listener.onSuccess(appData);
                    } else {
                        listener.onFailure(appData.getCode(), appData.getMessage());
                    }
                }
            }
        };
        asyncTask.execute();
    }

    @Override
    public void getVideoInspectionList(String areaCode, int page, AppDataCallBack<List<VideoInspectionListBean>> appDataCallBack) {
        // The saved user decides both the fallback filter and the type parameters added below.
        AppUserInfo appUserInfo = SharedPreferencesUtil.getAppUserInfo(context);
        // A given area code filters by area; otherwise the list is limited to the user's project.
        String param = areaCode != null ? "&areaCode=" + areaCode : "&projectId=" + appUserInfo.getProjectId();
        // Ten records per page, with the page number passed through unchanged.
        String url = "https://api.example:99/carp/business/a/q/video/check/page?limit=10" + "&page=" + page;
        // User type 4 adds departmentState=6008 and type=1, user type 1 asks for type=2, and any
        // other user type asks for type=1. For example, a null areaCode, project P1, page 2 and
        // user type 1 give ...page?limit=10&page=2&projectId=P1&type=2.
        if (appUserInfo.getType() == 4) {
            url += param + "&departmentState=6008&type=1";
        } else if (appUserInfo.getType() == 1) {
            url += param + "&type=2";
        } else {
            url += param + "&type=1";
        }
        HttpUtil.getInstance().getHandler(url, new ResponseCallBack() {
            @Override
            public void onFailure(String error) {
                AppData<Object> appData = new AppData<>(MyConstant.ERROR_HTTP_CONNECT_TIMEOUT_CODE, "网络连接超时，请检查网络环境");
                appDataCallBack.onFailure(appData.getCode(), appData.getMessage());
            }

            @Override
            public void onResponse(String response) throws IOException {
                Gson gson = new Gson();
                try {
                    // The envelope's data is a page object and only its records list reaches the
                    // caller; a missing data throws and is reported as the timeout failure.
                    AppData<VideoInspectionDataResp> tAppData = gson.fromJson(response, new TypeToken<AppData<VideoInspectionDataResp>>() {
                    }.getType());
                    appDataCallBack.onSuccess(tAppData.getData().getRecords());
                } catch (Exception e) {
                    e.printStackTrace();
                    AppData<Object> appData = new AppData<>(MyConstant.ERROR_HTTP_CONNECT_TIMEOUT_CODE, "网络连接超时，请检查网络环境");
                    appDataCallBack.onFailure(appData.getCode(), appData.getMessage());
                }
            }
        });
    }

    @Override
    public void getVideoInspectionDetails(String id, AppDataCallBack<VideoInspectionListBean> appDataCallBack) {
        // The id is appended directly as the last path segment.
        String url = "https://api.example:99/carp/business/a/q/video/check/" + id;
        HttpUtil.getInstance().getHandler(url, new ResponseCallBack() {
            @Override
            public void onFailure(String error) {
                AppData<Object> appData = new AppData<>(MyConstant.ERROR_HTTP_CONNECT_TIMEOUT_CODE, "网络连接超时，请检查网络环境");
                appDataCallBack.onFailure(appData.getCode(), appData.getMessage());
            }

            @Override
            public void onResponse(String response) throws IOException {
                try {
                    Gson gson = new Gson();
                    // Only the data object is handed on; Gson leaves it null when the body has no
                    // data field, and null is then passed to onSuccess.
                    VideoInspectionDetailsResp detailsResp = gson.fromJson(response, VideoInspectionDetailsResp.class);
                    appDataCallBack.onSuccess(detailsResp.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    AppData<Object> appData = new AppData<>(MyConstant.ERROR_HTTP_CONNECT_TIMEOUT_CODE, "网络连接超时，请检查网络环境");
                    appDataCallBack.onFailure(appData.getCode(), appData.getMessage());
                }
            }
        });
    }

    @Override
    public void getAreaList(AppDataCallBack<List<AreaBean>> appDataCallBack) {
        // limit=9999 on page 1 asks for every level-3 area under the named city in a single
        // request, so no further pages are fetched.
        String url = "https://api.example:99/carp/business/a/q/area/leading?limit=9999&page=1&fullName=宜宾市&level=3";
        HttpUtil.getInstance().getHandler(url, new ResponseCallBack() {
            @Override
            public void onFailure(String error) {
                AppData<Object> appData = new AppData<>(MyConstant.ERROR_HTTP_CONNECT_TIMEOUT_CODE, "网络连接超时，请检查网络环境");
                appDataCallBack.onFailure(appData.getCode(), appData.getMessage());
            }

            @Override
            public void onResponse(String response) throws IOException {
                Gson gson = new Gson();
                try {
                    AreaDataResp areaDataResp = gson.fromJson(response, AreaDataResp.class);
                    // As with the check list, only the records of the page object are returned,
                    // and a missing data ends in the timeout failure.
                    appDataCallBack.onSuccess(areaDataResp.getData().getRecords());
                } catch (Exception e) {
                    AppData<Object> appData = new AppData<>(MyConstant.ERROR_HTTP_CONNECT_TIMEOUT_CODE, "网络连接超时，请检查网络环境");
                    appDataCallBack.onFailure(appData.getCode(), appData.getMessage());
                }
            }
        });
    }

    @Override
    public void uploadImg(ArrayList<File> imgBeanList, CallbackListener<HttpApiData<Void>> listener) {
        // Runs the same off-thread post and UI-thread callback pattern as uploadVideo, but without
        // thumbnails.
        AsyncTask<Void, Void, HttpApiData<Void>> asyncTask = new AsyncTask<Void, Void, HttpApiData<Void>>() {
            @Override
            protected HttpApiData<Void> doInBackground(Void... param) {
                Map<String, Object> map = new HashMap<>();
                // Keyed by file name in list order, so two images sharing a name leave only the
                // later one.
                Map<String, File> fileMap = new LinkedHashMap<>();
                for (File file : imgBeanList) {
                    fileMap.put(file.getName(), file);
                }
                Type type = new TypeToken<HttpApiData<Void>>() {
                }.getType();
                // All images go to the electronic_image folder, with no extra form fields.
                String url = "https://api.example:99/carp/file/a/q/hbase/file/upload/files/electronic_image";
                try {
                    HttpApiData<Void> appData = (HttpApiData<Void>) HttpUtil.getInstance().postFileHandle(map, fileMap, type, url);
                    if (appData != null && appData.getCode() != null) {
                        return appData;
                    }
                    return new HttpApiData<>("0002", "数据解析异常，请检查网络环境");
                } catch (IOException e) {
                    e.printStackTrace();
                    return new HttpApiData<>("0001", "网络连接超时，请检查网络环境");
                }
            }

            @Override
            protected void onPostExecute(HttpApiData<Void> appData) {
                if (listener != null && appData != null) {
                    // Uses the same literal 4002 success rule as uploadVideo; the code is never
                    // null here for the same reason.
                    if (appData.getCode().equals("4002"))
                        listener.onSuccess(appData);
                    else
                        listener.onFailure(appData.getCode(), appData.getMessage());
                }
            }
        };
        asyncTask.execute();
    }

    @Override
    public void examine(VideoCheckDto videoCheckDto, CallbackListener<HttpApiData<Void>> listener) {
        String url = "https://api.example:99/carp/business/a/q/video/check";
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        // The DTO is serialized on the calling thread before the request starts, with nulls kept
        // as in uploadData.
        Gson gson = gsonBuilder.create();
        String json = gson.toJson(videoCheckDto, VideoCheckDto.class);
        HttpUtil.getInstance().putHandler(url, json, new ResponseCallBack() {
            @Override
            public void onFailure(String error) {
                AppData<Object> appData = new AppData<>(MyConstant.ERROR_HTTP_CONNECT_TIMEOUT_CODE, "网络连接超时，请检查网络环境");
                // Appending an empty string turns the code into the String that CallbackListener
                // expects.
                listener.onFailure(appData.getCode() + "", appData.getMessage());
            }

            @Override
            public void onResponse(String response) throws IOException {
                try {
                    // A null body parse makes the codeSuccess() call below throw, which also lands
                    // in the timeout branch.
                    HttpApiData<Void> appData = gson.fromJson(response, new TypeToken<HttpApiData<Void>>() {
                    }.getType());
                    // A response whose code is not a success code goes to onFailure with the
                    // server's own code and message.
                    if (!appData.codeSuccess()) {
                        listener.onFailure(appData.getCode(), appData.getMessage());
                        return;
                    }
                    // Success carries no payload, so the listener always receives null.
                    listener.onSuccess(null);
                } catch (Exception e) {
                    AppData<Object> appData = new AppData<>(MyConstant.ERROR_HTTP_CONNECT_TIMEOUT_CODE, "网络连接超时，请检查网络环境");
                    listener.onFailure(appData.getCode() + "", appData.getMessage());
                }
            }
        });
    }

    @Override
    public void control(String action, String direction, String id, CallbackListener<HttpApiData<Void>> listener) {
        // Built by string concatenation, so the arguments are inserted as they are; a null
        // argument becomes the text null inside quotes, e.g. direction null gives
        // "direction":"null".
        String json = "{\"action\":\"" + action + "\",\"direction\":\"" + direction + "\",\"id\":\"" + id + "\"}";
        String url = "https://api.example:99/carp/carp/business/a/q/business/mserverchannel/control/status";
        HttpUtil.getInstance().putHandler(url, json, new ResponseCallBack() {
            @Override
            public void onFailure(String error) {
                // Unlike the other calls, a failure uses code 1 and passes HttpUtil's error text
                // through.
                listener.onFailure("1", error);
            }

            @Override
            public void onResponse(String response) throws IOException {
                // Any response counts as success, because the body is never read or checked.
                listener.onSuccess(null);
            }
        });
    }

    @Override
    public void appUpgrade(AppDataCallBack<App> listener) {
        // Targets a different port and path prefix from every other call in this class.
        String url = "https://api.example:91/real-name/k/q/app/latest/1";
        HttpUtil.getInstance().getHandler(url, new ResponseCallBack() {
            @Override
            public void onFailure(String error) {
                AppData<Object> appData = new AppData<>(MyConstant.ERROR_HTTP_CONNECT_TIMEOUT_CODE, "网络连接超时，请检查网络环境");
                listener.onFailure(appData.getCode(), appData.getMessage());
            }

            @Override
            public void onResponse(String response) throws IOException {
                Gson gson = new Gson();
                try {
                    // The data field is read out as a string and parsed on its own into App; a
                    // body without data makes getString throw, which ends in the timeout failure.
                    JSONObject object = new JSONObject(response);
                    App appData = gson.fromJson(object.getString("data"), App.class);
                    listener.onSuccess(appData);
                } catch (Exception e) {
                    AppData<Object> appData = new AppData<>(MyConstant.ERROR_HTTP_CONNECT_TIMEOUT_CODE, "网络连接超时，请检查网络环境");
                    listener.onFailure(appData.getCode(), appData.getMessage());
                }
            }
        });
    }
}
