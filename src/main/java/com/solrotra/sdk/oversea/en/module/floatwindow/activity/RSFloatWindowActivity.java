/*
 * Shows the floating-window menu screen: a list of entries beside a container that holds the
 * chosen page as a fragment. onCreate reads the requested view type from the intent, sizes the
 * window for the current orientation, fills the menu and opens the account page unless the 'more'
 * entry was requested. A tap on a new row clears the fragment back stack and shows that row's
 * page. Two taps within 500 ms on an already selected 'more' row reopen the more page through the
 * handler. Customer-service notices toggle the menu's new-message mark and user invalidation
 * closes the screen; both observers are removed in onDestroy. The floating ball is hidden while
 * the screen is started.
 */
package com.solrotra.sdk.oversea.en.module.floatwindow.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.en.account.bind.email.AccountManagerFragment;
import com.solrotra.sdk.oversea.en.account.bind.email.FloatWebFragment;
import com.solrotra.sdk.oversea.en.account.bind.email.MoreFragment;
import com.solrotra.sdk.oversea.en.floatwindow.menu.FloatMenuItem;
import com.solrotra.sdk.oversea.en.floatwindow.menu.FloatMenuAdapter;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.base.BaseActivity;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.utils.SDKWebUtils;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.MenuItemData;
import com.solrotra.sdk.oversea.na.user.observer.CSNoticeObserver;
import com.solrotra.sdk.oversea.na.user.observer.UserObserver;

public class RSFloatWindowActivity extends BaseActivity implements Handler.Callback {

    /**
     * Intent extra holding a serializable RSFunctionViewType. The same key carries the type on to
     * AccountManagerFragment.
     */
    public static final String EXTRA_FLOW_VIEW_TYPE = "extra_flow_view_type";

    private FrameLayout container;
    private View divider;
    private ListView menuList;
    private FloatMenuAdapter menuAdapter;
    private RSFunctionViewType functionViewType;
    /**
     * Orientation the window was last laid out for. onConfigurationChanged compares against it, so
     * configuration changes of another kind leave the layout alone.
     */
    private int orientation;
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * Message 4 comes from the list's click listener. The arg1 0 message posted on a first tap
     * does nothing when it fires. Only the arg1 1 message sent on a second tap clears the back
     * stack, shows MoreFragment and returns true.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // 4: click on the "more" item, arg1 == 1 on the second click
        if (msg.what == 4) {
            if (msg.arg1 == 1) {
                clearBackStack();
                showFragment(MoreFragment.newInstance(null));
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the menu's new-message mark whenever the customer-service notice state changes.
     */
    private CSNoticeObserver csNoticeObserver = new CSNoticeObserver() {
        @Override
        public void onNoticeStateUpdate(boolean hasNewMsg) {
            if (menuAdapter != null) {
                menuAdapter.setHasNewMsg(hasNewMsg);
            }
        }
    };

    /**
     * Closes this screen, with its exit animation, when the current user becomes invalid.
     */
    private final UserObserver userObserver = new UserObserver() {

        @Override
        public void onUserInvalid() {
            finish();
        }

    };

    /**
     * Share of the screen width used in landscape. For example, on a 2400 px wide display the
     * window is (int)(2400 * 0.55) = 1320 px.
     */
    private static final float MENU_WIDTH_RATIO = 0.55f;

    @Override
    protected int getContainerId() {
        return R.id.rs_fl_fw_container;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed on to RSCallbackManager, so callbacks registered there receive
        // results delivered to this activity.
        super.onActivityResult(requestCode, resultCode, data);
        RSCallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.orientation != newConfig.orientation) {
            this.orientation = newConfig.orientation;
            applyWindowLayout();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void exit() {
        finish();
    }

    /**
     * Every close, including exit() and the user-invalid observer, plays the slide-out-to-left
     * animation and no enter animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.rastar_sdk_anim_out_to_left);
    }

    /**
     * The order matters. The layout must be set before initViews looks up views, initViews creates
     * the adapter that setupMenu fills, and setupMenu must run before positions are looked up by
     * type. For RSFunctionTypeMore no fragment is added; only the 'more' row is checked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 接收参数
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_FLOW_VIEW_TYPE)) {
            this.functionViewType = (RSFunctionViewType) intent.getSerializableExtra(EXTRA_FLOW_VIEW_TYPE);
        }

        setContentView(R.layout.rastar_sdk_activity_float_window);
        this.orientation = getResources().getConfiguration().orientation;
        applyWindowLayout();
        initViews();
        setupMenu();
        Bundle args = new Bundle();

        // menu item types: 1 account, 4 more
        int selectPosition;
        // Account and bind-phone requests both open the account page and pass the requested type
        // on to it. Any other or missing type opens the account page with no arguments.
        if (RSFunctionViewType.RSFunctionTypeAccount == functionViewType ||
                RSFunctionViewType.RSFunctionTypeBindPhone == functionViewType) {
            args.putSerializable(EXTRA_FLOW_VIEW_TYPE, functionViewType);
            showFragment(AccountManagerFragment.newInstance(args));
            selectPosition = menuAdapter.findPositionByType(FloatMenuItem.TYPE_ACCOUNT);
        } else if (RSFunctionViewType.RSFunctionTypeMore == functionViewType) {
            selectPosition = menuAdapter.findPositionByType(FloatMenuItem.TYPE_MORE);
        } else {
            showFragment(AccountManagerFragment.newInstance(null));
            selectPosition = menuAdapter.findPositionByType(FloatMenuItem.TYPE_ACCOUNT);
        }

        // setItemChecked does not fire the click listener, so the fragment shown above stays the
        // only page added.
        menuList.setItemChecked(selectPosition, true);
        // Registered last, after the adapter exists, so a notice callback can reach it.
        RastarSdkUser.getInstance().registerCSNoticeObserver(csNoticeObserver);
        RastarSdkUser.getInstance().registerObserver(userObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RastarSdkUser.getInstance().unregisterCSNoticeObserver(csNoticeObserver);
        RastarSdkUser.getInstance().unregisterObserver(userObserver);
    }

    @Override
    protected void onStart() {
        // The ball is shown again on stop unless the autoShowFlowBall property is false; a missing
        // property counts as true.
        super.onStart();
        FloatManager.getInstance().hideFloatBall();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (RSProperties.getInstance().getBoolean("autoShowFlowBall", true)) {
            FloatManager.getInstance().showFloatBall();
        }
    }

    /**
     * Rows are added in a fixed order: account first, then one row per outside menu item, then
     * 'more'. An outside item becomes customer service for the tag 'kefu_display', gift for
     * 'gift_display' and a web page for any other tag. 'more' is added only when the inside menu
     * list is not empty. A single notifyDataSetChanged at the end refreshes the list once.
     */
    private void setupMenu() {
        // 添加账号菜单
        menuAdapter.addItem(new FloatMenuItem(FloatMenuItem.TYPE_ACCOUNT, new MenuItemData(getString(R.string.rastar_sdk_text_account))), false);

        // 3: customer service, 2: gift, 5: web page
        for (MenuItemData item : RastarSdkUser.getInstance().getOutsideMenuDataList()) {
            if ("kefu_display".equals(item.getTag())) {
                menuAdapter.addItem(new FloatMenuItem(FloatMenuItem.TYPE_CUSTOMER_SERVICE, item), false);
            } else if ("gift_display".equals(item.getTag())) {
                menuAdapter.addItem(new FloatMenuItem(FloatMenuItem.TYPE_GIFT, item), false);
            } else {
                menuAdapter.addItem(new FloatMenuItem(FloatMenuItem.TYPE_WEB_PAGE, item), false);
            }
        }

        // 更多功能
        if (RastarSdkUser.getInstance().getInsideMenuDataList().size() != 0) {
            // 菜单不为空，添加更多功能
            menuAdapter.addItem(new FloatMenuItem(FloatMenuItem.TYPE_MORE, new MenuItemData(getString(R.string.rastar_sdk_more))), false);
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * The window always fills the screen height. Portrait uses the full screen width; landscape
     * anchors the window at the start edge and uses MENU_WIDTH_RATIO of the width. The requested
     * screen orientation is pinned to the orientation just used.
     */
    private void applyWindowLayout() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp != null) {
            DisplayMetrics dm = new DisplayMetrics();
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (Configuration.ORIENTATION_PORTRAIT == this.orientation) {
                lp.width = dm.widthPixels;
            } else {
                lp.gravity = Gravity.START;
                lp.width = (int) (dm.widthPixels * MENU_WIDTH_RATIO);
            }
            lp.windowAnimations = R.style.rastar_sdk_flow_window_activity_animation_from_left;
            lp.screenOrientation = Configuration.ORIENTATION_PORTRAIT == this.orientation
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            window.setAttributes(lp);
        }
    }

    private void showFragment(Fragment fragment) {
        addFragmentToStackWithoutAnimation(fragment);
    }

    private void initViews() {
        container = findViewById(R.id.rs_fl_fw_container);
        divider = findViewById(R.id.rs_view_fw_divider);
        menuList = findViewById(R.id.rs_lv_fw_menu);
        // Single-choice mode keeps one checked row, which the listener reads back through
        // getCheckedItemPosition.
        menuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        menuAdapter = new FloatMenuAdapter(this, menuList);
        menuAdapter.setHasNewMsg(RastarSdkUser.getInstance().hasCSNewMsg());
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The 'more' view type opens with no page shown, so no row is the current one yet.
            private int lastPosition = RSFunctionViewType.RSFunctionTypeMore == functionViewType ? -1 : 0;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView checks the tapped row before calling this listener. So in the test
                // below, a checked position equal to lastPosition means the same row was tapped
                // again, and such a tap opens no new page.
                FloatMenuItem item = menuAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                // 相同的item，如果不是更多，直接返回
                if (menuList.getCheckedItemPosition() == lastPosition) {
                    // 点击更多功能Item[只有第二次点击时才会弹出更多功能]
                    if (FloatMenuItem.TYPE_MORE == item.getType()) {
                        // A first tap on 'more' posts a do-nothing message that waits 500 ms. A
                        // second tap while it is pending replaces it with one that reopens the
                        // more page. For example, taps at 0 ms and 300 ms reopen it, while taps at
                        // 0 ms and 700 ms only start a new wait.
                        if (handler.hasMessages(4)) {
                            handler.removeMessages(4);
                            handler.sendMessage(handler.obtainMessage(4, 1, 0));
                        } else {
                            handler.sendMessageDelayed(handler.obtainMessage(4, 0, 0), 500);
                        }
                    }
                    return;
                }

                // 记录上一次点击的位置
                lastPosition = position;
                // 让更多功能的选中态失效
                menuAdapter.notifyDataSetInvalidated();

                switch (item.getType()) {
                    // Each page switch clears the back stack first, so the container holds only
                    // the page for the selected row.
                    case FloatMenuItem.TYPE_ACCOUNT:
                        // account
                        clearBackStack();
                        showFragment(AccountManagerFragment.newInstance(null));
                        break;
                    case FloatMenuItem.TYPE_CUSTOMER_SERVICE:
                        if (item.getItemData() == null) {
                            return;
                        }
                        // 打开客服中心
                        String csUrl = SDKWebUtils.buildWebUrlWithParams(RSFloatWindowActivity.this,
                                item.getItemData().getUrl(),
                                RastarSdkUser.getInstance().getAccountInfo());
                        // 添加白天模式
                        csUrl += "&theme=light";
                        Bundle csBundle = new Bundle();
                        csBundle.putString("url", csUrl);
                        clearBackStack();
                        showFragment(FloatWebFragment.newInstance(csBundle));
                        // 清理蓝点
                        RastarSdkUser.getInstance().clearCSMsgFlag();
                        break;
                    case FloatMenuItem.TYPE_GIFT:
                        // gift
                        if (item.getItemData() == null) {
                            return;
                        }
                        String giftUrl = SDKWebUtils.buildWebUrlWithParams(RSFloatWindowActivity.this,
                                item.getItemData().getUrl(),
                                RastarSdkUser.getInstance().getAccountInfo());
                        // 添加白天模式
                        giftUrl += "&theme=light";
                        Bundle giftBundle = new Bundle();
                        giftBundle.putString("url", giftUrl);
                        clearBackStack();
                        showFragment(FloatWebFragment.newInstance(giftBundle));
                        break;
                    case FloatMenuItem.TYPE_MORE:
                        // more
                        clearBackStack();
                        showFragment(MoreFragment.newInstance(null));
                        break;
                    case FloatMenuItem.TYPE_WEB_PAGE:
                        // web page
                        MenuItemData data = item.getItemData();
                        if (data == null) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("url", data.getUrl());
                        clearBackStack();
                        showFragment(FloatWebFragment.newInstance(bundle));
                        break;
                }
            }
        });
    }

}
