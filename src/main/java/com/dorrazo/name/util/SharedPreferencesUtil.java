/*
 * Stores and restores app state in Android SharedPreferences as pairs of save and get methods,
 * with each group of values kept in its own named preferences file. A save method writes each bean
 * field under a fixed key and calls commit(), which writes synchronously. The matching get method
 * reads the same keys back with defaults and rebuilds a bean, so key names must stay identical on
 * both sides. Permission collections and the local video record are stored as Gson JSON strings.
 * Some saves do more than store: the local video methods post EventBus messages, and the web
 * cookie and token saves also set static fields on HttpUtil.
 */
package com.dorrazo.name.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrazo.name.bean.App;
import com.dorrazo.name.bean.LocationInfo;
import com.dorrazo.name.bean.Project;
import com.dorrazo.name.bean.User;
import com.dorrazo.name.bean.message.MessageEvent;
import com.dorrazo.name.bean.whale.AppUserInfo;
import com.dorrazo.name.bean.whale.WhaleUpmsPermission;
import com.dorrazo.name.video.VideoImageEntity;
import com.dorrazo.name.video.VideoInspectionListBean;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class SharedPreferencesUtil {
    private static final String TAG = "SharedPreferencesUtil";

    /**
     * app-info
     */

    public static void saveAppInfo(Context context,App appInfo){
        // Keys written here must match the ones getAppInfo reads. commit() blocks until the values
        // are stored, so a read right after this call sees them.
        SharedPreferences sharedPreferences = context.getSharedPreferences("spf-appInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("state",appInfo.getState());
        editor.putInt("versionCode",appInfo.getVersionCode());
        // Concatenating with an empty string turns whatever getVersion returns into text; a null
        // becomes the four characters "null".
        editor.putString("version",appInfo.getVersion()+"");
        editor.putString("md5",appInfo.getMd5());
        editor.putString("description",appInfo.getDescription());
        editor.putString("url",appInfo.getUrl());
        editor.putLong("downloadId",appInfo.getDownloadId());
        editor.putLong("downloadTime",appInfo.getDownloadTime());
        editor.commit();
    }
    /**
     * Always returns a new App, never null. If nothing was ever saved, the text fields are null,
     * version is "0", and every number is 0, including state.
     */
    public static App getAppInfo(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("spf-appInfo", Context.MODE_PRIVATE);
        App appInfo = new App();
        String description = sharedPreferences.getString("description",null);
        appInfo.setDescription(description);
        String md5 = sharedPreferences.getString("md5",null);
        appInfo.setMd5(md5);
        String url = sharedPreferences.getString("url",null);
        appInfo.setUrl(url);
        String version = sharedPreferences.getString("version","0");
        appInfo.setVersion(version);
        appInfo.setVersionCode(sharedPreferences.getInt("versionCode",0));
        appInfo.setDownloadId(sharedPreferences.getLong("downloadId",0));
        appInfo.setDownloadTime(sharedPreferences.getLong("downloadTime",0));
        appInfo.setState(sharedPreferences.getInt("state", 0));
        return appInfo;
    }


    //whale
    public static void saveAppUserInfo(Context context,AppUserInfo info){
        // A null context makes the whole save a no-op, so nothing is written and earlier values
        // stay.
        if(context==null){
            return;
        }
        // Every key here is read back under the same name by getAppUserInfo; renaming one on only
        // one side loses that field.
        SharedPreferences sharedPreferences = context.getSharedPreferences("spf-appUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("whaleUserId",info.getWhaleUserId());
        editor.putString("whaleToken",info.getWhaleToken());
        editor.putString("puId",info.getPuId());
        editor.putString("token",info.getToken());
        editor.putString("username",info.getUsername());
        editor.putString("mobile",info.getMobile());
        editor.putInt("type",info.getType());
        editor.putString("businessPath",info.getBusinessPath());
        editor.putString("projectId",info.getProjectId());
        editor.putString("projectName",info.getProjectName());
        editor.putString("projectStartDate",info.getProjectStartDate());
        editor.putString("projectEndDate",info.getProjectEndDate());
        editor.putString("name",info.getName());
        editor.putString("nickname",info.getNickname());
        editor.putString("photo",info.getPhoto());
        editor.putString("code",info.getCode());
        editor.putString("pwCode",info.getPwCode());
        editor.putInt("currentStatus",info.getCurrentStatus());
        editor.putInt("status",info.getStatus());
        editor.putString("administrativeAreaCode",info.getAdministrativeAreaCode());
        editor.putString("areaCode",info.getAreaCode());

        Gson gson = new Gson();
        // The permission set goes in as one JSON string, because SharedPreferences has no type for
        // nested objects.
        String upmsPermissionJson = gson.toJson(info.getUpmsPermissions());
        editor.putString("upmsPermissionJson",upmsPermissionJson);

        // The read side decodes this value as a Map from String to a Set of WhaleUpmsPermission
        // and hands it to setUpmsProjectPermissions. Whatever this getter returns must serialize
        // to that shape.
        String upmsProjectPermission = gson.toJson(info.getUpmsProjectPermissionJson());
        editor.putString("upmsProjectPermissionJson",upmsProjectPermission);

        editor.commit();
    }

    /**
     * 获取app用户信息
     * @param context
     * @return
     */
    public static AppUserInfo getAppUserInfo(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("spf-appUserInfo", Context.MODE_PRIVATE);
        AppUserInfo appInfo = new AppUserInfo();
        appInfo.setWhaleToken(sharedPreferences.getString("whaleToken", null));
        appInfo.setWhaleUserId(sharedPreferences.getLong("whaleUserId",0));
        appInfo.setPuId(sharedPreferences.getString("puId",null));
        appInfo.setBusinessPath(sharedPreferences.getString("businessPath",null));
        appInfo.setToken(sharedPreferences.getString("token",null));
        appInfo.setUsername(sharedPreferences.getString("username",null));
        appInfo.setMobile(sharedPreferences.getString("mobile",null));
        appInfo.setType(sharedPreferences.getInt("type",-1));
        appInfo.setProjectId(sharedPreferences.getString("projectId",null));
        appInfo.setProjectName(sharedPreferences.getString("projectName",null));
        appInfo.setProjectStartDate(sharedPreferences.getString("projectStartDate",null));
        appInfo.setProjectEndDate(sharedPreferences.getString("projectEndDate",null));
        appInfo.setName(sharedPreferences.getString("name",null));
        appInfo.setNickname(sharedPreferences.getString("nickname",null));
        appInfo.setPhoto(sharedPreferences.getString("photo",null));
        appInfo.setCode(sharedPreferences.getString("code",null));
        appInfo.setAdministrativeAreaCode(sharedPreferences.getString("administrativeAreaCode",null));
        appInfo.setAreaCode(sharedPreferences.getString("areaCode",null));
        appInfo.setPwCode(sharedPreferences.getString("pwCode",null));
        appInfo.setCurrentStatus(sharedPreferences.getInt("currentStatus", 0));
        appInfo.setStatus(sharedPreferences.getInt("status", 0));

        Gson gson = new Gson();

        // A null here means the permissions were never saved; the setter is then skipped rather
        // than called with null.
        String upmsPermissionJson = sharedPreferences.getString("upmsPermissionJson", null);
        if(upmsPermissionJson != null) {
            // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson builds
            // WhaleUpmsPermission objects inside a Set instead of generic maps.
            Type type = new TypeToken<Set<WhaleUpmsPermission>>() {}.getType();
            Set<WhaleUpmsPermission> whaleUpmsPermissions = gson.fromJson(upmsPermissionJson, type);
            appInfo.setUpmsPermissions(whaleUpmsPermissions);
        }

        String upmsProjectPermissionJson = sharedPreferences.getString("upmsProjectPermissionJson", null);
        if(upmsProjectPermissionJson!=null){
            // Same approach as for the flat set, but the type is a Map keyed by String whose
            // values are permission sets.
            Type type = new TypeToken<Map<String,Set<WhaleUpmsPermission>>>() {}.getType();
            Map<String,Set<WhaleUpmsPermission>> whaleUpmsPermissions = gson.fromJson(upmsProjectPermissionJson, type);
            appInfo.setUpmsProjectPermissions(whaleUpmsPermissions);
        }

        return appInfo;
    }

    public static void saveIdCardVerify(Context context,boolean verify){
        // The flag has its own preferences file; getIdCardVerify returns false until this has been
        // saved once.
        SharedPreferences sharedPreferences = context.getSharedPreferences("spf-idCard-verify",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("verify",verify);
        editor.commit();
    }
    public static boolean getIdCardVerify(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("spf-idCard-verify",Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("verify",false);
    }

    public static void saveClipTime(Context context,Long clipTime){
        SharedPreferences sharedPreferences = context.getSharedPreferences("spf-clipTime",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // putLong unboxes the Long, so a null clipTime throws NullPointerException here.
        editor.putLong("clipTime",clipTime);
        editor.commit();
    }
    public static long getClipTime(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("spf-clipTime",Context.MODE_PRIVATE);
        // Returns 0 when no clip time has been saved.
        return sharedPreferences.getLong("clipTime",0);

    }

    /***
     * 微信同步时间
     * @param context
     * @param synTime 时间
     */
    public static void saveWxSynTime(Context context,String synTime){
        SharedPreferences sharedPreferences = context.getSharedPreferences("WxSynTime",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The time is kept as caller-supplied text; getWxSynTime returns null until the first
        // save.
        editor.putString("synTime",synTime);
        editor.commit();
    }

    public static String getWxSynTime(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("WxSynTime",Context.MODE_PRIVATE);
        return sharedPreferences.getString("synTime",null);
    }

    /***
     * 保存位置信息
     * @param context
     * @param locationInfo
     */
    public static void saveLocation(Context context, LocationInfo locationInfo){
        SharedPreferences sharedPreferences = context.getSharedPreferences("LocationInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Coordinates are stored as strings, exactly as the bean holds them, with no number
        // parsing.
        editor.putString("longitude",locationInfo.getLongitude());
        editor.putString("latitude",locationInfo.getLatitude());
        editor.putString("time",locationInfo.getTime());
        editor.putString("address",locationInfo.getAddress());
        editor.putString("poi",locationInfo.getPoi());
        editor.commit();
    }
    /**
     * Always returns a LocationInfo. Absent coordinates default to "0" and the other fields to
     * null. The constructor takes latitude first and longitude second.
     */
    public static LocationInfo getLocation(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("LocationInfo",Context.MODE_PRIVATE);
        String time = sharedPreferences.getString("time",null);
        String address = sharedPreferences.getString("address",null);
        String poi = sharedPreferences.getString("poi",null);
        String longitude = sharedPreferences.getString("longitude","0");
        String latitude = sharedPreferences.getString("latitude","0");
        return new LocationInfo(latitude,longitude,time,address,poi);
    }


    //user
    public static User getLoginUser(Context context){
        // Reads the "AccountInfo" file that saveLoginUser writes.
        SharedPreferences sharedPreferences = context.getSharedPreferences("AccountInfo",Context.MODE_PRIVATE);
        String uid = sharedPreferences.getString("uid",null);
        String token = sharedPreferences.getString("token",null);
        String name = sharedPreferences.getString("name",null);
        String nickname = sharedPreferences.getString("nickname",null);
        String idCard = sharedPreferences.getString("idCard",null);
        String birthday = sharedPreferences.getString("birthday",null);
        String sex = sharedPreferences.getString("sex",null);
        String photo = sharedPreferences.getString("photo",null);
        // Unlike the identity fields, mobile, password and the project fields default to an empty
        // string, type defaults to -100, and needAttendance defaults to false.
        String mobile = sharedPreferences.getString("mobile","");
        String password = sharedPreferences.getString("password","");
        int currentProjectRole = sharedPreferences.getInt("currentProjectRole",0);
        boolean needAttendance = sharedPreferences.getBoolean("needAttendance",false);
        String projectName = sharedPreferences.getString("projectName","");
        String projectAddress = sharedPreferences.getString("projectAddress","");
        String projectId = sharedPreferences.getString("projectId","");
        int type = sharedPreferences.getInt("type",-100);
        String fullPrivilege = sharedPreferences.getString("fullPrivilege","");

        // Only uid and token decide whether a user exists. If either is missing the method returns
        // null, so callers must treat null as no logged-in user.
        if(uid!=null&&token!=null){
            User user = new User();
            user.setUid(uid);
            user.setToken(token);
            user.setName(name);
            user.setNickname(nickname);
            user.setIdCard(idCard);
            user.setSex(sex);
            user.setPhoto(photo);
            user.setBirthday(birthday);
            user.setMobile(mobile);
            user.setPassword(password);
            user.setProjectId(projectId);
            user.setProjectName(projectName);
            user.setProjectAddress(projectAddress);
            user.setNeedAttendance(needAttendance);
            user.setType(type);
            user.setFullPrivilege(fullPrivilege);
            return user;
        }
        return null;
    }

    public static void saveLoginUser(Context context,User user){
        // Writes into the same "AccountInfo" file and under the same keys that getLoginUser reads.
        SharedPreferences sharedPreferences = context.getSharedPreferences("AccountInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mobile",user.getMobile());
        editor.putString("password",user.getPassword());
        editor.putString("uid",user.getUid());
        editor.putString("token",user.getToken());
        editor.putString("name",user.getName());
        editor.putString("nickname",user.getNickname());
        editor.putString("idCard",user.getIdCard());
        editor.putString("birthday",user.getBirthday());
        editor.putString("photo",user.getPhoto());
        editor.putString("sex",user.getSex());
        editor.putBoolean("needAttendance",user.getNeedAttendance());
        editor.putString("projectId",user.getProjectId());
        editor.putString("projectName", user.getProjectName());
        editor.putString("projectAddress", user.getProjectAddress());
        editor.putInt("type", user.getType());
        editor.putString("fullPrivilege", user.getFullPrivilege());
        editor.commit();
    }

    /***
     * 项目信息
     * @param context
     * @return
     */
    public static Project getProject(Context context) {
        // Reads the "ProjectInfo" file that saveProject writes; every key defaults to null.
        SharedPreferences sharedPreferences = context.getSharedPreferences("ProjectInfo",Context.MODE_PRIVATE);
        String id = sharedPreferences.getString("id",null);
        String name = sharedPreferences.getString("name",null);
        String address = sharedPreferences.getString("address",null);
        String provinceCode = sharedPreferences.getString("provinceCode",null);
        String provinceName = sharedPreferences.getString("provinceName",null);
        String cityCode = sharedPreferences.getString("cityCode",null);
        String cityName = sharedPreferences.getString("cityName",null);
        String zoneCode = sharedPreferences.getString("zoneCode",null);
        String zoneName = sharedPreferences.getString("zoneName",null);
        String startDate = sharedPreferences.getString("startDate",null);
        String completeDate = sharedPreferences.getString("completeDate",null);
        String latitude = sharedPreferences.getString("latitude",null);
        String longitude = sharedPreferences.getString("longitude",null);
        String buildUnit = sharedPreferences.getString("buildUnit",null);
        String manager = sharedPreferences.getString("manager",null);
        String managerPhone = sharedPreferences.getString("managerPhone",null);
        String username = sharedPreferences.getString("username",null);
        String password = sharedPreferences.getString("password",null);

        Project project = null;

        // A project is built only when both id and name were saved. Otherwise the method returns
        // null, and the other stored fields are ignored.
        if(id!=null&&name!=null){
            project = new Project();
            project.setId(id);
            project.setName(name);
            project.setAddress(address);
            project.setProvinceCode(provinceCode);
            project.setProvinceName(provinceName);
            project.setCityCode(cityCode);
            project.setCityName(cityName);
            project.setZoneCode(zoneCode);
            project.setZoneName(zoneName);
            project.setStartDate(startDate);
            project.setCompleteDate(completeDate);
            project.setLatitude(latitude);
            project.setLongitude(longitude);
            project.setBuildUnit(buildUnit);
            project.setManager(manager);
            project.setManagerPhone(managerPhone);
            project.setUsername(username);
            project.setPassword(password);
        }

        return project;
    }

    public static void saveProject(Context context, Project project){
        // project must be non-null; each getter result is stored as is, and a null string is
        // stored as null.
        SharedPreferences sharedPreferences = context.getSharedPreferences("ProjectInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("id",project.getId());
        editor.putString("name",project.getName());
        editor.putString("address",project.getAddress());
        editor.putString("provinceCode",project.getProvinceCode());
        editor.putString("provinceName",project.getProvinceName());
        editor.putString("cityCode",project.getCityCode());
        editor.putString("cityName",project.getCityName());
        editor.putString("zoneCode",project.getZoneCode());
        editor.putString("zoneName",project.getZoneName());
        editor.putString("startDate",project.getStartDate());
        editor.putString("completeDate",project.getCompleteDate());
        editor.putString("latitude",project.getLatitude());
        editor.putString("longitude",project.getLongitude());
        editor.putString("buildUnit",project.getBuildUnit());
        editor.putString("manager",project.getManager());
        editor.putString("managerPhone",project.getManagerPhone());
        editor.putString("username",project.getUsername());
        editor.putString("password",project.getPassword());

        editor.commit();
    }

    /***
     * 保存极光regid
     * @param context
     * @param regId
     */
    public static void saveJPushRegId(Context context, String regId){
        // Uses its own "JPushID" file; getJPushRegId returns an empty string, not null, before the
        // first save.
        SharedPreferences sharedPreferences = context.getSharedPreferences("JPushID", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("regId",regId);
        editor.commit();
    }

    public static String getJPushRegId(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("JPushID", Context.MODE_PRIVATE);
        return sharedPreferences.getString("regId","");
    }

    /**
     * 删除本地视频数据
     */
    public static void deleteLocalVideo(Context context) {
        // clear() removes every key in the "LocalVideo" file, which holds only the single "data"
        // entry written by saveLocalVideo.
        SharedPreferences sharedPreferences = context.getSharedPreferences("LocalVideo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
        // The event is posted after commit(), so any subscriber that reads the file finds it
        // already empty. It carries null because no record remains.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.MessageType.DELETE_LOCAL_VIDEO,null));
    }

    /**
     * 保存视频数据
     */
    public static void saveLocalVideo(Context context,VideoInspectionListBean videoInspection) {
        Gson gson = new Gson();
        SharedPreferences sharedPreferences = context.getSharedPreferences("LocalVideo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The whole bean is kept as one JSON string under "data", so each save replaces the
        // earlier record and only one local video is kept.
        String videoData = gson.toJson(videoInspection,VideoInspectionListBean.class);
        editor.putString("data",videoData);
        editor.commit();
        // Subscribers receive the same bean object that was just stored.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.MessageType.ADD_LOCAL_VIDEO,videoInspection));
    }

    /**
     * 获取本地视频数据
     */
    public static VideoInspectionListBean getLocalVideo(Context context) {
        // Returns the stored record only when it parses, every referenced video file still exists,
        // and its projectId equals the current user's projectId. Otherwise it returns null, while
        // the stored data stays untouched.
        VideoInspectionListBean videoInspection = null;
        Gson gson = new Gson();
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("LocalVideo", Context.MODE_PRIVATE);
            // With nothing stored, the default empty string makes Gson return null. The next line
            // then throws, and the catch turns that into a null result.
            String videoData = sharedPreferences.getString("data", "");
            videoInspection = gson.fromJson(videoData, VideoInspectionListBean.class);
            List<VideoImageEntity> imgList = videoInspection.getImgList();
            // One missing file is enough to reject the whole record; for example, three images
            // whose second video path was deleted give null.
            for (VideoImageEntity videoImageEntity : imgList) {
                File file = new File(videoImageEntity.getVideoUrl());
                if (!file.exists()) {
                    return null;
                }
            }
            // A failure here, such as a null current projectId or no image list, returns null: the
            // record could not be checked.
            if (!getAppUserInfo(context).getProjectId().equals(videoInspection.getProjectId())) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown during parsing, the file checks or the project comparison ends
            // up here and yields null.
            videoInspection = null;
        }

        return videoInspection;
    }

    /**
     * 保存Web Cookie信息
     * @param context
     * @param cookie
     */
    public static void saveWebCookie(Context context, String cookie) {
        // The "Token" file is shared by the cookie, the web token and the face threshold, each
        // under its own key. Clearing this file would reset all three.
        SharedPreferences sharedPreferences = context.getSharedPreferences("Token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("cookie",cookie);
        editor.commit();
        // The static field is updated together with storage, so HttpUtil sees the new cookie
        // without reading preferences again.
        HttpUtil.webCookie = cookie;
    }

    /**
     * 获取Web Cookie信息
     * @param context
     */
    public static String getWebCookie(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Token", Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no cookie has been saved.
        return sharedPreferences.getString("cookie", "");
    }

    /**
     * 保存web Token信息
     * @param context
     * @param token
     */
    public static void saveWebToken(Context context, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token",token);
        editor.commit();
        // Keeps the in-memory token in HttpUtil equal to the stored value, as the cookie save
        // does.
        HttpUtil.webToken = token;
    }

    /**
     * 获取Web Token信息
     * @param context
     */
    public static String getWebToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Token", Context.MODE_PRIVATE);
        // Returns an empty string when no token has been saved.
        return sharedPreferences.getString("token", "");
    }

    /**
     * 保存人脸阈值
     * @param context
     * @param face
     */
    public static void saveFace(Context context, int face) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored under "face" in the shared "Token" file next to the cookie and token.
        editor.putInt("face",face);
        editor.commit();
    }

    /**
     * 获取人脸阈值
     * @param context
     */
    public static int getFace(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Token", Context.MODE_PRIVATE);
        // Falls back to 60 when no threshold has been saved.
        return sharedPreferences.getInt("face", 60);
    }
}
