// Stand-in for xUtils3's org.xutils.x (not served here): only what the app calls.
package org.xutils;

import android.app.Application;

import org.xutils.http.HttpManager;

public final class x {

    private static final HttpManager HTTP = new HttpManager();
    private static final ViewInjector VIEW = new ViewInjector();

    public static HttpManager http() {
        return HTTP;
    }

    public static ViewInjector view() {
        return VIEW;
    }

    public static class Ext {
        // Nothing to set up: requests need no context.
        public static void init(Application app) {
        }
    }

    public static class ViewInjector {
        // No class uses xUtils view annotations (FatherActivity calls setContentView itself), so nothing to inject.
        public void inject(Object target) {
        }
    }
}
