package com.evberia.sso.been;

/**
 * 获取access_token的结果，由SSOSDKManager.AccessStateListener.onComplete回调
 */
public class Result {

    private String msg;
    private int code;
    private int cost;
    private String access_token;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public String getAccess_toeken() {
        return access_token;
    }

    public void setAccess_toeken(String token) {
        this.access_token = token;
    }
}
