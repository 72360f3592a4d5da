/*
 * Builds a form map for each call and posts it through the HttpUtil singleton, passing a TypeToken
 * type so the reply can be parsed into an HttpApiData of the right generic type. No method throws:
 * each turns failures into an HttpApiData with a code and a message. Code 0002 means the reply was
 * null or had no code, and code 0001 means the call threw. Callers therefore always get a non-null
 * result and must check its code before using the data.
 */
package com.dorrazo.name.api;

import com.google.gson.reflect.TypeToken;
import com.dorrazo.name.bean.App;
import com.dorrazo.name.bean.User;
import com.dorrazo.name.util.HttpUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class HttpApiImpl implements HttpApi{

    @Override
    public HttpApiData<Void> sendCode(String mobile, int codeType){
        // A raw map is used, and every value is put as text, numbers included.
        Map map = new HashMap();
        map.put("mobile", mobile);
        // The code type is sent as text, so 1 becomes "1".
        map.put("type", "" + codeType);
        // An anonymous TypeToken subclass keeps the generic argument Void, which a plain class
        // literal would lose to erasure.
        Type type = new TypeToken<HttpApiData<Void>>() {
        }.getType();
        try {
            HttpApiData<Void> httpApiData = (HttpApiData<Void>) HttpUtil.getInstance().postHandle(map, type, "https://api.example:99/carp/app/module/common/fetch/code");
            // A null reply, or one without a code, is reported as 0002 rather than passed on.
            if (httpApiData == null || httpApiData.getCode() == null) {
                return new HttpApiData("0002", "数据解析异常，请检查网络环境");
            }
            return httpApiData;
        } catch (IOException e) {
            e.printStackTrace();
            return new HttpApiData("0001", "网络连接超时，请检查网络环境");
        } catch (Exception e) {
            e.printStackTrace();
            return new HttpApiData("0001", "网络连接超时，请检查网络环境");
        }
    }

    /**
     * 注册 POST
     */
    @Override
    public HttpApiData<User> register(String code, String idCard, String mobile, String password, String rid) {
        Map map = new HashMap();
        map.put("code", code);
        map.put("idCard", idCard);
        map.put("mobile", mobile);
        map.put("password", password);
        // Every registration sends the same fixed timeout value.
        map.put("timeout", "2592000");
        map.put("rid",rid);
        Type type = new TypeToken<HttpApiData<User>>() {
        }.getType();
        try {
            HttpApiData<User> httpApiData = (HttpApiData<User>) HttpUtil.getInstance().postHandle(map, type, "https://api.example:99/carp/app/module/common/account/signup");
            if (httpApiData == null || httpApiData.getCode() == null) {
                return new HttpApiData("0002", "数据解析异常，请检查网络环境");
            }
            return httpApiData;
        } catch (IOException e) {
            e.printStackTrace();
            return new HttpApiData("0001", "网络连接超时，请检查网络环境");
        } catch (Exception e) {
            e.printStackTrace();
            return new HttpApiData("0001", "网络连接超时，请检查网络环境");
        }
    }

    /**
     * 检查软件版本更新
     */
    @Override
    public HttpApiData<App> checkVersionUpdate(String uid,String token) {
        Map map = new HashMap();
        map.put("uid",uid);
        map.put("token",token);
        // The type field is fixed at "2" for this request.
        map.put("type","2");
        Type type = new TypeToken<HttpApiData<App>>() {
        }.getType();
        try {
            HttpApiData<App> httpApiData = (HttpApiData<App>) HttpUtil.getInstance().postHandle(map, type, "https://203.0.113.10:81/dcp/app/soft/version");
            if (httpApiData == null || httpApiData.getCode() == null) {
                return new HttpApiData("0002", "数据解析异常，请检查网络环境");
            }
            return httpApiData;
        } catch (Exception e) {
            e.printStackTrace();
            return new HttpApiData("0001", "网络连接超时，请检查网络环境");
        }
    }
}
