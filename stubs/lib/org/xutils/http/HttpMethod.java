// Stand-in for xUtils3's org.xutils.http.HttpMethod (not served here).
package org.xutils.http;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
