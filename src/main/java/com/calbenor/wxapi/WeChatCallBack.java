/*
 * Receives a WeChat user's profile fields once login has finished.
 */
package com.calbenor.wxapi;

public interface WeChatCallBack {
    void WeChatLogin(String openidOrigin, String nickname, int sex, String headimgurl, String unionid);
}
