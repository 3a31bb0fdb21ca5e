package com.calbenor;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;

/**
 * Robolectric starts this in place of FiveWheelApplication (its Test&lt;Name&gt; convention): the
 * app as it is, plus what utilcode's provider does on a device, which Robolectric does not
 * create. utilcode also keeps one prefs object across tests: each test starts with it empty.
 */
public class TestFiveWheelApplication extends FiveWheelApplication {

    @Override
    public void onCreate() {
        Utils.init(this);
        SPUtils.getInstance().clear();
        super.onCreate();
    }
}
