/*
 * Hosts three fragments behind a bottom bar and switches between them by hiding and showing, so
 * each fragment stays alive once it has been added. initView builds the fragment and tab arrays,
 * both indexed by the POSITION constants, and puts the home fragment in the container. onClick
 * records the chosen position and status bar style, and changeTab swaps the visible fragment and
 * the selected tab. doOperate styles the status bar and starts a BLE scan under the application's
 * scan rule. The back key exits only when pressed twice within 2000 ms.
 */
package com.calbenor;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.calbenor.base.FatherActivity;
import com.calbenor.fragment.HomeFragment;
import com.calbenor.fragment.MeFragment;
import com.calbenor.fragment.ShopFragment;
import com.calbenor.view.bottomNavigation.BottomTab;
import com.calbenor.view.bottomNavigation.TabItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FatherActivity implements View.OnClickListener {
    public static final int POSITION_HOME = 0;
    public static final int POSITION_SHOP = 1;
    public static final int POSITION_ME = 2;
    /**
     * Shared with the Timer thread in exitBy2Click; true means a first back press happened less
     * than 2000 ms ago.
     */
    private Boolean isExit = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Target tab chosen by the latest click. It starts at 0, the same as POSITION_HOME, so a first
     * click on the home tab changes no fragment.
     */
    private int index;
    // 当前fragment的index
    private int currentTabIndex;

    private FragmentTransaction transaction;
    private HomeFragment homeFragment;
    private ShopFragment shopFragment;
    private MeFragment meFragment;
    /**
     * Both arrays need entries at POSITION_HOME, POSITION_SHOP and POSITION_ME, because changeTab
     * indexes them directly with index and currentTabIndex.
     */
    private Fragment[] mFragments;
    private View[] mTabs;
    private FragmentManager manager;

    @Override
    protected void initValues() {
        findViewById(R.id.rl_home).setOnClickListener(this);
        findViewById(R.id.rl_shop).setOnClickListener(this);
        findViewById(R.id.rl_me).setOnClickListener(this);
        // Shows the data extra from the launching intent; without that extra, getStringExtra gives
        // null and the view shows empty text.
        TextView tvTest = findViewById(R.id.data);
        tvTest.setText(getIntent().getStringExtra("data"));

    }

    @Override
    protected void initView() {
        mFragments = new Fragment[3];
        homeFragment = new HomeFragment();
        shopFragment = new ShopFragment();
        meFragment = new MeFragment();
        mFragments[POSITION_HOME] = homeFragment;
        mFragments[POSITION_SHOP] = shopFragment;
        mFragments[POSITION_ME] = meFragment;
        mTabs = new View[3];
        // The same views get click listeners in initValues; here they are kept so their selected
        // state can be changed.
        mTabs[POSITION_HOME] = findViewById(R.id.rl_home);
        mTabs[POSITION_SHOP] = findViewById(R.id.rl_shop);
        mTabs[POSITION_ME] = findViewById(R.id.rl_me);
        mTabs[POSITION_HOME].setSelected(true);
        manager = getSupportFragmentManager();
        // replace puts only the home fragment in the container; the shop and me fragments are
        // added by changeTab on their first selection.
        transaction = manager.beginTransaction();
        transaction.replace(R.id.container, mFragments[POSITION_HOME]);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view leave index unchanged.
        switch (v.getId()) {
            case R.id.rl_home:
                index = POSITION_HOME;
                // Home and shop use the same status bar colour resource and flags; only the me tab
                // uses a different colour resource.
                BarUtils.setStatusBarColor(this, getResources().getColor(R.color.color_00FFFFFF));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                break;
            case R.id.rl_shop:
                index = POSITION_SHOP;
                BarUtils.setStatusBarColor(this, getResources().getColor(R.color.color_00FFFFFF));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                break;
            case R.id.rl_me:
                index = POSITION_ME;
                BarUtils.setStatusBarColor(this, getResources().getColor(R.color.color_FFFFFF));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                break;
        }
        // Called even for a view not listed above, which reapplies the selection to the current
        // tab.
        changeTab();
    }

    private void changeTab() {
        // Example: going from home (0) to shop (1) for the first time hides home, adds shop
        // because it is not yet added, and commits both changes in one transaction. A later return
        // to home just hides shop and shows home.
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(mFragments[currentTabIndex]);

            if (!mFragments[index].isAdded()) {
                trx.add(R.id.container, mFragments[index]);
            }
            trx.show(mFragments[index]).commit();
        }
        // Selection is reset on every call, even when the tab did not change, so exactly one tab
        // ends up selected.
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(false);
        }
        // 把当前tab设为选中状态
        mTabs[index].setSelected(true);
        // Updated last, so the next call hides the fragment that is showing now.
        currentTabIndex = index;
    }

    @Override
    protected void doOperate() {
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.color_00FFFFFF));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The callbacks are empty, so results are not used; the scan runs until the 6000 ms
        // timeout set by the application's scan rule.
        bleScan();
    }

    /**
     * 扫描设备
     */
    private void bleScan() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice result) {

            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
            }
        });

    }


    private void initFragment() {

        homeFragment = new HomeFragment();
        shopFragment = new ShopFragment();
        meFragment = new MeFragment();

        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, homeFragment)
                .add(R.id.fl_container, shopFragment)
                .add(R.id.fl_container, meFragment)
                .commitAllowingStateLoss();
    }

    private List<TabItem> getTabList() {
        List<TabItem> tabs = new ArrayList<>();
        tabs.add(new BottomTab(getString(R.string.home), "home"));
        tabs.add(new BottomTab(getString(R.string.shop), "shop"));
        tabs.add(new BottomTab(getString(R.string.me), "me"));
        return tabs;
    }

    private void displayFragment(String key) {
        switch (key) {
            case "home":
            default:
                getSupportFragmentManager().beginTransaction().show(homeFragment)
                        .hide(shopFragment)
                        .hide(meFragment)
                        .commitAllowingStateLoss();
                break;
            case "community":
                getSupportFragmentManager().beginTransaction().hide(homeFragment)
                        .hide(shopFragment)
                        .hide(meFragment)
                        .commitAllowingStateLoss();
                break;
            case "shop":
                getSupportFragmentManager().beginTransaction().show(shopFragment)
                        .hide(homeFragment)
                        .hide(meFragment)
                        .commitAllowingStateLoss();
                break;
            case "me":
                getSupportFragmentManager().beginTransaction().show(meFragment)
                        .hide(shopFragment)
                        .hide(homeFragment)
                        .commitAllowingStateLoss();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false without calling super; the back key also goes to exitBy2Click.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    private void exitBy2Click() {
        Timer tExit;
        // First press: sets the flag, shows the exit hint and schedules a reset 2000 ms later. A
        // press inside that window takes the else branch.
        if (!isExit) {
            isExit = true;
            ToastUtils.showShort(R.string.exit);
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, not the main thread, which then ends.
                    isExit = false;
                    // A new Timer is created on every first press, so each one is cancelled here
                    // after its single task.
                    tExit.cancel();
                }
            }, 2000);
        } else {
            // finish closes this activity, then System.exit ends the whole process, including any
            // other activities.
            finish();
            System.exit(0);
        }
    }

}
