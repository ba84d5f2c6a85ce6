/*
 * Manages a full-screen panel window that shows the hide target icon and a hint text. show and
 * hide add and remove the view once each, guarded by shown. getIconBounds returns the icon's
 * on-screen rectangle, and setActive switches the icon and the text colour to mark the target as
 * armed.
 */
package com.solrotra.sdk.oversea.en.floatball;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.SDKScreenUtils;

public class FloatHideTipsView {
    private Context context;
    private View tipsView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private boolean shown = false;
    private ImageView hideIconView;
    private TextView tipsTextView;

    public FloatHideTipsView(Context context) {
        this.context = context;
        initViews();
        initLayoutParams();
    }

    private void initLayoutParams() {
        // A MATCH_PARENT panel tied to the app window. FLAG_NOT_FOCUSABLE keeps key focus with the
        // activity.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        Activity activity = RastarSdkCore.getInstance().getActivity();
        // Without an activity, the full-screen flag and the system UI bits keep their defaults.
        if (activity != null) {
            boolean fullScreen = SDKScreenUtils.isFullScreen(activity);
            if (fullScreen) {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            } else {
                layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            layoutParams.systemUiVisibility |= params.systemUiVisibility;
        }
    }

    private void initViews() {
        // The window manager is fetched once. The view is inflated with no parent because show
        // adds it straight to the window.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        tipsView = LayoutInflater.from(context).inflate(R.layout.rastar_sdk_layout_float_ball_hide_tips, null);
        hideIconView = tipsView.findViewById(R.id.rs_iv_float_ball_hide_icon);
        tipsTextView = tipsView.findViewById(R.id.rs_tv_float_ball_hide_tips);
    }

    public Rect getIconBounds() {
        Rect rect = new Rect();
        if (hideIconView != null) {
            // Fills the icon's visible area in screen coordinates. The Rect stays empty when the
            // window is not shown or not yet laid out.
            hideIconView.getGlobalVisibleRect(rect);
        }
        return rect;
    }

    public void hide() {
        if (shown) {
            try {
                // A failed removal is logged, and shown is cleared anyway.
                windowManager.removeView(tipsView);
            } catch (Exception e) {
                LogUtils.d("FloatHideTipsView --> hide --> " + e.toString());
            }
            shown = false;
        }
    }

    public boolean isShowing() {
        return shown;
    }

    public void show() {
        if (!shown) {
            try {
                // shown is set only on success, so a failed add can be tried again by the next
                // show.
                windowManager.addView(tipsView, layoutParams);
                shown = true;
            } catch (Exception e) {
                LogUtils.d("FloatHideTipsView --> show --> " + e.toString());
            }
        }
    }

    public void setActive(boolean isActive) {
        // Active swaps in the active drawable and red text. Inactive restores the normal drawable
        // and white text. Both rely on initViews having found the views.
        if (isActive) {
            hideIconView.setImageResource(R.drawable.rastar_sdk_float_ball_hide_icon_active);
            tipsTextView.setTextColor(Color.RED);
        } else {
            hideIconView.setImageResource(R.drawable.rastar_sdk_float_ball_hide_icon_normal);
            tipsTextView.setTextColor(Color.WHITE);
        }
    }
}
