/*
 * Declares three server calls, each returning its result wrapped in an HttpApiData that carries a
 * code.
 */
package com.dorrazo.name.api;

import com.dorrazo.name.bean.App;
import com.dorrazo.name.bean.User;

public interface HttpApi {
    HttpApiData<Void> sendCode(String mobile,int type);
    HttpApiData<User> register(String code,String idCard,String mobile,String password,String rid);
    HttpApiData<App> checkVersionUpdate(String uid,String token);
}
