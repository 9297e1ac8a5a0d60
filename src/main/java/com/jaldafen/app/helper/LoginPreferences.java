/*
 * Keeps the signed-in user's session in a private preferences file: token, phone number, nickname,
 * an absolute token expiry, a verification status code, a real-account flag and a time-limited
 * payment token. saveLogin and savePayToken turn relative lifetimes into timestamped values, and
 * the readers compare those with the current clock. Every write uses commit, so the value is on
 * disk before the call returns.
 */
package com.jaldafen.app.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class LoginPreferences {
    private SharedPreferences prefs;

    public LoginPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("loginPrefrence",
                Context.MODE_PRIVATE);
    }

    //保存登录token
    public void saveLogin(String token, String phonenum,long tokenExpire) {
        // Only non-null token and phone values overwrite the stored ones, so passing null keeps
        // the earlier value.
        SharedPreferences.Editor editor = prefs.edit();

        if (token != null) {
            editor.putString("loginToken", token);
        }

        if (phonenum != null) {
            editor.putString("phoneNumber", phonenum);
        }

        // tokenExpire is a lifetime in milliseconds turned into an absolute time: saved at T with
        // 3600000, it stores T+3600000, and it is written even when token is null.
        editor.putLong("tokenExpire",System.currentTimeMillis()+tokenExpire);

        editor.commit();
    }

    //获取手机号码
    public String getPhoneNumber() {
        return prefs.getString("phoneNumber", "");
    }

    //是否已登录
    public boolean isLoggedIn() {
        String token = this.getLoginToken();
        String phone = this.getPhoneNumber();

        // Both values must be non-empty, so a saved token without a phone number still counts as
        // logged out.
        return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(phone);
    }

    //是否未认证
    public boolean isUnchecked() {
        // The checked code reads 0 when nothing was stored, then 1 checking, 2 checked and 3
        // rejected; any other stored value makes all four of these checks return false.
        return prefs.getInt("checked", 0) == 0;
    }

    //是否正在认证之中
    public boolean isChecking() {
        return prefs.getInt("checked", 0) == 1;
    }

    //是否认证成功
    public boolean isChecked() {
        return prefs.getInt("checked", 0) == 2;
    }

    //是否认证失败
    public boolean isRejected() {
        return prefs.getInt("checked", 0) == 3;
    }

    public void setNickName(String nickName) {
        prefs.edit().putString("nickName", nickName).commit();
    }

    public String getNickName() {
        return prefs.getString("nickName", "");
    }

    //保存真实账户的认证信息
    public void setCheckedStatus(int checked) {
        prefs.edit().putInt("checked", checked).commit();
    }

    //获取登录token
    public String getLoginToken() {
        return prefs.getString("loginToken", "");
    }

    //清空登录信息
    public void clearLogin() {
        prefs.edit().remove("loginToken")
                .remove("phoneNumber")
                .remove("nickName")
                .remove("firstSetPayToken")
                .remove("checked")
                .remove("payToken")
                .remove("hasSetPayToken")
                .remove("isTrueAccount").commit();
    }

    //登录token的有效期
    public long getTokenExpire(){
        return prefs.getLong("tokenExpire",0);
    }

    //判断token是否过期了
    public boolean isTokenExpired(){
        long tokenExpire = getTokenExpire();

        // A stored 0 means no expiry was ever saved, so it is treated as not expired.
        return tokenExpire>0 && tokenExpire<=System.currentTimeMillis();
    }

    //支付密码的token
    public String getPayToken(){
        String token = null;
        long payTokenTime = prefs.getLong("payTokenTime",0);
        long payTokenValidity = prefs.getLong("payTokenValidity",0);
        // Returns the token only while no more than payTokenValidity milliseconds have passed
        // since it was saved; with nothing saved both values are 0 and the elapsed time is
        // positive, so the result is null.
        if(System.currentTimeMillis()-payTokenTime<=payTokenValidity) {
            token = prefs.getString("payToken", null);
        }
        return token;
    }

    //设置是不是真实账户
    public void setTrueAccount(int trueAccount) {
        // Only the value 1 counts as a real account; any other number stores false.
        prefs.edit().putBoolean("isTrueAccount", trueAccount == 1).commit();
    }

    //判断是否是真实账户
    public boolean isTrueAccount() {
        return prefs.getBoolean("isTrueAccount", false);
    }

    public void savePayToken(String token,long validity){
        prefs.edit().putString("payToken", token).putLong("payTokenTime",System.currentTimeMillis()).putLong("payTokenValidity",validity).commit();
    }

    public void setHasSetPayToken(boolean hasSetPayToken) {
        prefs.edit().putBoolean("hasSetPayToken",hasSetPayToken).commit();
    }

    public boolean hasSetPayToken(){
        return prefs.getBoolean("hasSetPayToken",false);
    }
}
