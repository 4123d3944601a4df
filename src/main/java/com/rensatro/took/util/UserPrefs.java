/*
 * Wraps the app's private SharedPreferences file named info with typed getters and setters, plus
 * bulk save methods for user, merchant and coupon data. Each put opens its own editor and calls
 * apply, so reads through this class see the new value at once while the disk write happens later.
 */
package com.rensatro.took.util;

import android.content.SharedPreferences;

import com.rensatro.took.TKApplication;
import com.rensatro.took.model.UserInfo;

public class UserPrefs {

    private static SharedPreferences getPrefs() {
        // Mode 0 is Context.MODE_PRIVATE, and the same file is returned on every call.
        return TKApplication.getInstance().getSharedPreferences("info", 0);
    }

    public static String getString2(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static void putString2(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean2(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean2(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt2(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static int getInt2(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    /**
     * Each field is written with its own apply, so saveUser makes fourteen separate edits; the
     * token key is the one TokenUrlInterceptor sends as access_token.
     */
    public static void saveUser(UserInfo user) {
        UserPrefs.putString2("user_id", user.getId());
        UserPrefs.putString2("password", user.pass);
        UserPrefs.putString2("phone", user.phone);
        UserPrefs.putString2("name", user.name);
        UserPrefs.putString2("avatar", user.pic);
        UserPrefs.putString2("avatar_thumb", user.thumb_pic);
        UserPrefs.putInt2("sex", user.sex);
        UserPrefs.putInt2("role", user.role);
        UserPrefs.putString2("province", user.province);
        UserPrefs.putString2("city", user.city);
        UserPrefs.putString2("cover_pic", user.cover);
        UserPrefs.putString2("token", user.access_token);
        UserPrefs.putString2("mall_url", user.shopUrl);
        UserPrefs.putString2("role_tag", user.lev);

    }

    public static void saveMerchant(String id, String name) {
        putString2("merchant_id", id);
        putString2("merchant_name", name);
    }
    public static void saveCouponInfo(UserInfo userInfo){
        // When go_card_bag is false the coupon keys are left untouched, keeping whatever they held
        // before.
        if(userInfo.go_card_bag){
            UserPrefs.putBoolean2("isshowcoupondialog",true);
            UserPrefs.putString2("couponurl",userInfo.card_url);
            UserPrefs.putInt2("couponcount",userInfo.card_times);
            UserPrefs.putInt2("coupontype",userInfo.card_type);
            UserPrefs.putString2("lotterytitle",userInfo.card_title);
        }

    }
}
