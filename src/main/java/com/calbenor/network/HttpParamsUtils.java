/*
 * Builds xUtils request parameters for the app's JSON API. Each request gets a 15-second connect
 * timeout, a JSON content type, the system language, a fixed origin header and, when a token is
 * stored, a bearer Authorization header. The overloads call the base method and then set a body
 * from a JSONObject, a JSONArray or a raw string.
 */
package com.calbenor.network;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.calbenor.utils.language.Consts;

import org.xutils.http.RequestParams;

public class HttpParamsUtils {
    public static RequestParams getX3Params(String url) {

        RequestParams params = new RequestParams(url);
        int CONNECT_TIME_OUT = 15000;
        params.setConnectTimeout(CONNECT_TIME_OUT);
        params.addHeader("Content-Type", "application/json");
        params.addHeader("Language", Consts.SYSTEM_LANGUAGE); //指定系统语言
        params.addHeader("origin", "sampleco");

        SPUtils spUtils = SPUtils.getInstance();

        String token = spUtils.getString("token");

        // An empty token, as XCallBack stores after a 3001 or 3002 reply, leaves the Authorization
        // header out.
        if (!token.isEmpty()) {
            params.addHeader("Authorization", "Bearer " +token);
        }

        return params;
    }


    /**
     * The JSONObject is serialized with fastjson and sent as the raw body.
     */
    public static RequestParams getX3Params(String url, JSONObject jsonObject) {

        RequestParams params = getX3Params(url);
        params.setBodyContent(jsonObject.toJSONString());

        return params;
    }

    public static RequestParams getX3ParamsObject(String url, JSONObject jsonObject) {

        // Builds the same headers itself instead of calling the base method, and sets the body
        // first.
        RequestParams params = new RequestParams(url);
        params.setBodyContent(jsonObject.toJSONString());
        int CONNECT_TIME_OUT = 15000;
        params.setConnectTimeout(CONNECT_TIME_OUT);
        params.addHeader("Content-Type", "application/json");
        params.addHeader("Language", Consts.SYSTEM_LANGUAGE); //指定系统语言
        params.addHeader("origin", "sampleco");
        SPUtils spUtils = SPUtils.getInstance();

        String token = spUtils.getString("token");

        if (!token.isEmpty()) {
            params.addHeader("Authorization", "Bearer " +token);
        }


        return params;
    }

    public static RequestParams getX3Params(String url, JSONArray jsonArray) {

        RequestParams params = getX3Params(url);

        params.addHeader("Content-Type", "application/json");

        params.setBodyContent(jsonArray.toJSONString());

        return params;

    }

    public static RequestParams getX3Params(String url, String content) {

        RequestParams params = getX3Params(url);

        params.addHeader("Content-Type", "application/json");

        params.setBodyContent(content);

        return params;

    }


    /**
     * Like the string overload, but also asks for a JSON reply through the Accept header.
     */
    public static RequestParams getX3ParamsAccept(String url, String content) {

        RequestParams params = getX3Params(url);

        params.addHeader("Content-Type", "application/json");

        params.addHeader("Accept", "application/json");

        params.setBodyContent(content);

        return params;

    }


}
