/*
 * Keeps the current user as JSON in preferences under "user_info". getUserInfo parses that string
 * with JsonUtils and returns a new UserInfo instead of null when parsing yields nothing.
 * saveUserInfo serializes with Gson and commits synchronously.
 */
package com.valmero.bitmore.utils;

import com.google.gson.Gson;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.utils.json.PrefsHelper;

public class UserStore {

    /**
     * 获取用户信息
     *
     * @return
     */
    public static UserInfo getUserInfo() {
        UserInfo userInfo = JsonUtils.fromJson(
                PrefsHelper.getInstance().getString("user_info", ""), UserInfo.class);
        return userInfo == null ? new UserInfo() : userInfo;
    }

    /**
     * 保存用户信息
     * @param userInfo
     */
    public static void saveUserInfo(UserInfo userInfo) {
        Gson gson = new Gson();
        PrefsHelper.getInstance().put("user_info", gson.toJson(userInfo)).commit();
    }
}
