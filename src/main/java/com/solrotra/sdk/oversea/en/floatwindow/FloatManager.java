/*
 * Keeps one shared controller for the SDK's floating ball and its hide-tips target. init builds
 * the ball, the tips view and an orientation watcher, and subscribes to customer-service notice
 * updates. Show calls are gated on login state, and onPause records whether the ball was visible
 * so resumeFloatBall can restore it. Clicking the ball opens the float-window activity. release
 * disables the watcher, unregisters the observer, hides and drops the ball and clears the
 * singleton, so the next getInstance returns a fresh manager that needs init again.
 */
package com.solrotra.sdk.oversea.en.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.OrientationEventListener;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.ScreenUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.floatball.FloatBallView;
import com.solrotra.sdk.oversea.en.floatball.FloatHideTipsView;
import com.solrotra.sdk.oversea.en.module.floatwindow.activity.RSFloatWindowActivity;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.observer.CSNoticeObserver;

public class FloatManager {
    private static FloatManager instance;
    private FloatBallView floatBall;
    private HideBallDialog hideDialog;
    private FloatHideTipsView tipView;
    private OrientationEventListener orientationListener;
    private int orientation;
    /**
     * Passed to startActivityForResult so the float window's result comes back with a code derived
     * from the RSFloatWindow offset, kept apart from the SDK's other request codes.
     */
    private final static int requestCode = RSCallbackManagerImpl.RequestCodeOffset.RSFloatWindow.toRequestCode();
    /**
     * Written only by onPause and read by resumeFloatBall and wasShownBeforePause; it stays false
     * until the first pause that finds a ball.
     */
    private boolean wasShown = false;

    /**
     * Called by RastarSdkUser once init registers it. hasNewMsg is ORed with shouldShowNotice, so
     * an unbound account keeps the dot on even when the update reports no new message: hasNewMsg
     * false with no bound account gives true.
     */
    private final CSNoticeObserver noticeObserver = new CSNoticeObserver() {
        @Override
        public void onNoticeStateUpdate(boolean hasNewMsg) {
            if (floatBall != null) {
                floatBall.setRedPointVisible(hasNewMsg || shouldShowNotice());
            }
        }
    };

    private boolean shouldShowNotice() {
        // 未绑定账号或有客服新消息时显示红点
        return !RastarSdkUser.getInstance().hadBoundAccount() || RastarSdkUser.getInstance().hasCSNewMsg();
    }

    /**
     * Private so every caller goes through getInstance.
     */
    private FloatManager() {}

    public static FloatManager getInstance() {
        // The class lock makes concurrent first calls agree on one instance; after release has set
        // instance to null, the next call builds a new, uninitialised manager.
        synchronized (FloatManager.class) {
            if (instance == null) {
                instance = new FloatManager();
            }
            return instance;
        }
    }

    public void onPause() {
        if (floatBall != null) {
            // Read before hide(), because afterwards isShowing would report false and the ball
            // would never come back on resume.
            wasShown = floatBall.isShowing();
            LogUtils.d("FloatManager : handle on pause -> hideFloatBall.");
            floatBall.hide();
        }
    }

    public void resumeFloatBall() {
        // Unlike showFloatBall this does not check isShowFloatIcon; it restores the state captured
        // at pause, provided the user is still logged in.
        if (floatBall != null && wasShown && RastarSdkUser.getInstance().hadLogin()) {
            LogUtils.d("FloatManager : handle OnResume -> showFloatBall");
            floatBall.setRedPointVisible(shouldShowNotice());
            floatBall.show();
        }
    }

    /**
     * May run more than once: any previous ball is hidden before being replaced. The orientation
     * listener is only created when none exists, so it keeps the context from the first init after
     * construction or release.
     */
    public void init(Context context) {
        LogUtils.d("FloatManager : init().");
        if (floatBall != null) {
            floatBall.hide();
            floatBall = null;
        }
        floatBall = new FloatBallView(context, new FloatBallView.FloatBallListener() {
            //
            // 点击浮动小球弹出容器Activity
            //
            @Override
            public void onBallClick() {
                openFloatWindow(null);
            }
        });
        // Only the new-message flag is used here; the bound-account check is added when the ball
        // is actually shown.
        floatBall.setRedPointVisible(RastarSdkUser.getInstance().hasCSNewMsg());
        orientation = context.getResources().getConfiguration().orientation;
        final Context ctx = context;
        if (orientationListener == null) {
            orientationListener = new OrientationEventListener(context) {
                @Override
                public void onOrientationChanged(int angle) {
                    int current = ctx.getResources().getConfiguration().orientation;
                    if (orientation != current) {
                        orientation = current;
                        if (floatBall != null && floatBall.isShowing()) {
                            // Resets the ball to the left edge at half the screen height, e.g. a
                            // 1080-pixel-high screen puts it at y = 540, and expands it.
                            floatBall.updateLocation(0, ScreenUtils.getScreenHeight(ctx) / 2);
                            floatBall.setExpanded(true);
                            tipView.hide();
                        }
                    }
                }
            };
        }
        // On devices without a usable sensor the listener stays disabled and the ball is never
        // repositioned on rotation.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        tipView = new FloatHideTipsView(context);

        // 注册客服角标数据监听
        RastarSdkUser.getInstance().registerCSNoticeObserver(noticeObserver);
    }

    public boolean isFloatBallShowing() {
        return tipView != null && floatBall.isShowing();
    }

    public void showFloatBall() {
        // All three must hold: a ball from init, a logged-in user and the show-icon setting on.
        if (floatBall != null && RastarSdkUser.getInstance().hadLogin() && RastarSdkUser.getInstance().isShowFloatIcon()) {
            LogUtils.d("FloatManager : showFloatBall()");
            floatBall.setRedPointVisible(shouldShowNotice());
            floatBall.show();
        }
    }

    public void hideFloatBall() {
        if (floatBall != null && floatBall.isShowing()) {
            LogUtils.d("FloatManager : hideFloatBall()");
            floatBall.hide();
        }
    }

    public void showTip() {
        if (tipView == null) {
            return;
        }
        tipView.show();
    }

    public void hideTip() {
        if (tipView == null) {
            return;
        }
        tipView.hide();
    }

    public void setTipActive(boolean active) {
        if (tipView == null) {
            return;
        }
        tipView.setActive(active);
    }

    /**
     * With no tips view a zero-area Rect is returned instead of null, so callers can test against
     * it without a null check.
     */
    public Rect getTipBounds() {
        if (tipView == null) {
            return new Rect();
        }
        return tipView.getIconBounds();
    }

    /**
     * A null viewType, as sent by a ball click, adds no extra and leaves the activity to pick its
     * own first view. Nothing opens if the SDK core has no activity yet.
     */
    public void openFloatWindow(RSFunctionViewType viewType) {
        Activity activity = RastarSdkCore.getInstance().getActivity();
        if (activity == null) {
            LogUtils.e("Open Float window failed: SDK not init");
            return;
        }
        Intent intent = new Intent(activity, RSFloatWindowActivity.class);
        if (viewType != null) {
            intent.putExtra("extra_flow_view_type", viewType);
        }
        activity.startActivityForResult(intent, requestCode);
        // Slides the float window in from the left; 0 means the outgoing activity gets no exit
        // animation.
        activity.overridePendingTransition(R.anim.rastar_sdk_anim_in_from_left, 0);
    }

    public boolean wasShownBeforePause() {
        return wasShown;
    }

    /**
     * Builds a new dialog each time and keeps it so release can cancel it if still showing.
     */
    public void showHideDialog(Context context) {
        hideDialog = new HideBallDialog(context);
        hideDialog.show();
    }

    public void setFloatBallVisible(boolean needShow) {
        floatBall.applyStoredPosition(needShow);
    }

    public void release() {
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        if (hideDialog != null) {
            if (hideDialog.isShowing()) {
                hideDialog.cancel();
            }
            hideDialog = null;
        }
        // Unregistered so notice updates stop reaching this manager after its ball has been
        // dropped.
        RastarSdkUser.getInstance().unregisterCSNoticeObserver(noticeObserver);

        hideFloatBall();
        floatBall = null;
        // Cleared last so a later getInstance starts from scratch rather than returning this
        // released object.
        instance = null;
    }
}
