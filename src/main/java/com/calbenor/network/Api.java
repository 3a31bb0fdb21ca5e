/*
 * Builds each server endpoint by joining a fixed path to the root from getBaseUrl, so changing the
 * root moves every call at once. Two methods build WeChat OAuth requests with their own default
 * host, but they read the same system property as the root.
 */
package com.calbenor.network;

/**
 * Api 每个方法返回一个接口地址
 */
public class Api {
    /**
     * 获得服务器根目录
     */
    private static final String INTERNATIONAL_BASE_URL = "https://wapi.sampleco.example/";

    /**
     * 以下是接口地址
     */
    public static String getImageCaptcha() {
        return getBaseUrl() + "captchaImage";
    }

    public static String postPhoneRegister() {
        return getBaseUrl() + "user/mobile/register";
    }

    public static String postEmailRegister() {
        return getBaseUrl() + "user/send-register-email";
    }

    public static String postPhoneVerificationCode() {
        return getBaseUrl() + "user/sms/send";
    }

    public static String postLogin() {
        return getBaseUrl() + "user/login";
    }

    public static String postVerifyMobile() {
        return getBaseUrl() + "user/verify/mobile";
    }

    public static String putMobileFindPsw() {
        return getBaseUrl() + "user/password/mobile";
    }

    /**
     * The email is appended unchanged as the last path segment.
     */
    public static String getEmailFindPsw(String email) {
        return getBaseUrl() + "user/send-forget-password-email/" + email;
    }

    public static String putModificationPassword() {
        return getBaseUrl() + "user/password/old";
    }

    /**
     * Returns the same URL as postUser.
     */
    public static String getUserInfo()//获取用户信息
    {
        return getBaseUrl() + "user";
    }

    public static String postSingleFile() {
        return getBaseUrl() + "oss/upload";
    }

    public static String postUser() {
        return getBaseUrl() + "user";
    }

    public static String postEliminateAccount() {
        return getBaseUrl() + "user/logoff";//注销账号
    }

    public static String postInputCarInfo() {
        return getBaseUrl() + "bike/bike/add/info";//录入车辆信息
    }

    public static String getShowList() {
        return getBaseUrl() + "app/product";
    }

    public static String postBindDevice() {
        return getBaseUrl() + "bike/bluetooth/bind";
    }

    public static String postBikeBindSn() {
        return getBaseUrl() + "bike/bind/sn";
    }

    public static String postBikeBind() {
        return getBaseUrl() + "bike/bind";
    }

    public static String postIsBindDevice() {
        return getBaseUrl() + "bike/isBound";
    }

    public static String postBikeInfo() {
        return getBaseUrl() + "bike/info";
    }

    public static String getMyBindDevice() {
        return getBaseUrl() + "bike/user/list";
    }

    /**
     * The serial number is appended unchanged as the last path segment.
     */
    public static String getBikeBind(String sn) {
        return getBaseUrl() + "bike/bind/" + sn;
    }

    public static String getFirmwareVersion() {
        return getBaseUrl() + "sys/version";
    }

    /**
     * 获取Access Token
     */
    public static String getWxApi(String appId, String secret, String code) {
        // Builds an authorization-code exchange URL with appId, secret and code placed into the
        // query unchanged. Setting "calbenor.baseUrl" sends this request to that host as well.
        return System.getProperty("calbenor.baseUrl", "https://api.weixin.qq.com/") + "sns/oauth2/access_token?" +
                "appid=" + appId +
                "&secret=" + secret +
                "&code=" + code +
                "&grant_type=authorization_code";
    }

    /**
     * 获取用户个人信息
     */
    public static String getWxPersonageInfoApi(String accessToken, String openId) {
        // Puts the access token and openid from the exchange above into the query unchanged.
        return System.getProperty("calbenor.baseUrl", "https://api.weixin.qq.com/") + "sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
    }


    /**
     * 返回服务器根地址
     */
    public static String getBaseUrl() {

                // The "calbenor.baseUrl" system property overrides the built-in root. It must end
                // with a slash because every path is appended directly, as in root plus
                // "user/login".
                return System.getProperty("calbenor.baseUrl", INTERNATIONAL_BASE_URL);

    }

}
