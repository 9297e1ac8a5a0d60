/*
 * Builds the login payload. The constructor stores user name, login time and device id, then sets
 * Token to the MD5 of a fixed prefix followed by time, name and id. modelToJsonByte serializes all
 * four fields with Gson into bytes that TCPClient.login frames and sends.
 */
package com.jaldafen.app.tcp;

import com.jaldafen.app.util.Md5Util;
import com.google.gson.Gson;

public class SocketLoginModel {

    private String Token;
    private String UserName;
    private String LoginTime;
    private String DevId;

    public SocketLoginModel(String username, String logintime, String devId){
        this.UserName = username;
        this.LoginTime = logintime;
        this.DevId = devId;
        initToken();
    }

    /**
     * The setters do not recompute the token, so changing a field after construction leaves Token
     * based on the old values.
     */
    private void initToken(){
        String rawToken = "YOUR_TOKEN_SALT" + this.LoginTime + this.UserName + this.DevId;
        this.Token = Md5Util.md5(rawToken);
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getLoginTime() {
        return LoginTime;
    }

    public void setLoginTime(String loginTime) {
        LoginTime = loginTime;
    }

    public String getDevId() {
        return DevId;
    }

    public void setDevId(String devId) {
        DevId = devId;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public byte[] modelToJsonByte(){
        Gson gson = new Gson();
        String jsonInfo = gson.toJson(this);
        // getBytes uses the platform default charset; the JSON keys are the capitalized field
        // names as declared.
        return jsonInfo.getBytes();
    }
}
