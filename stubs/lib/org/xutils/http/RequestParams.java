// Stand-in for xUtils3's org.xutils.http.RequestParams (not served here): what a request carries.
package org.xutils.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    final String url;
    int connectTimeout = 15000;
    final Map<String, String> headers = new LinkedHashMap<>();
    String bodyContent;
    boolean multipart;
    final List<Object[]> params = new ArrayList<>();

    public RequestParams(String url) {
        this.url = url;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    // Parts of a multipart body; otherwise they go into the query string.
    public void addBodyParameter(String name, Object value) {
        params.add(new Object[]{name, value});
    }

    public void addParameter(String name, Object value) {
        addBodyParameter(name, value);
    }
}
