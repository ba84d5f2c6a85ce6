/*
 * Shows a short welcome banner after login as a separate window laid over the activity, with an
 * icon for the login method, the user name and a switch-account button. show replaces any banner
 * already on screen and posts a hide message to a main-thread handler, which removes the banner
 * after three seconds. hide, dismiss and the switch button each remove it at once. Only one banner
 * view is held at a time, in contentView.
 */
package com.solrotra.sdk.oversea.en.login.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.userlogin.RastarUserImpl;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

public class LoginSuccessPopup implements Handler.Callback {
    private WindowManager windowManager;
    private View contentView;
    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread whatever thread called
     * show.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    private static final int MSG_HIDE = 0X01;

    public LoginSuccessPopup(Activity activity) {
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    public void dismiss() {
        hide();
    }

    /**
     * Calling hide first removes a banner still on screen and cancels its timer, so repeated calls
     * leave one banner with a fresh three-second timer. A failing addView is only logged, and the
     * timer is still posted.
     */
    public void show(final Activity activity, int loginType, UserDetail userDetail) {
        hide();
        contentView = createView(activity, loginType, userDetail);
        try {
            windowManager.addView(contentView, createLayoutParams());
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        handler.sendEmptyMessageDelayed(MSG_HIDE, 3000);
    }

    /**
     * With no pending message and a null contentView this does nothing. contentView is cleared
     * only after removeView returns.
     */
    public void hide() {
        if (handler.hasMessages(MSG_HIDE)) {
            handler.removeMessages(MSG_HIDE);
        }
        if (null != contentView) {
            try {
                windowManager.removeView(contentView);
                contentView = null;
            }
            catch (Exception ignore) {

            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == MSG_HIDE) {
            hide();
        }
        // Returning false lets the Handler's own handleMessage run too; with no subclass that adds
        // nothing.
        return false;
    }

    private View createView(final Activity activity, int loginType, UserDetail userDetail) {
        View view = LayoutInflater.from(activity).inflate(R.layout.rastar_sdk_layout_login_success, null);
        ImageView ivLoginTypeIcon = view.findViewById(R.id.rs_iv_login_success_type_icon);
        TextView tvUname = view.findViewById(R.id.rs_tv_login_success_uname);
        // 2: Facebook, 3: email, 4/5: guest, 325: Huawei, 10: phone
        if (2 == loginType) {
            ivLoginTypeIcon.setImageResource(R.drawable.rastar_sdk_user_welcome_facebook_icon);
        } else if (3 == loginType) {
            ivLoginTypeIcon.setImageResource(R.drawable.rastar_sdk_user_welcome_email_icon);
        } else if (4 == loginType || 5 == loginType) {
            ivLoginTypeIcon.setImageResource(R.drawable.rastar_sdk_user_welcome_guest_icon);
        } else if (325 == loginType) {
            ivLoginTypeIcon.setImageResource(R.drawable.rastar_sdk_user_welcome_huaweiil_icon);
        } else if (10 == loginType) {
            ivLoginTypeIcon.setImageResource(R.drawable.rastar_sdk_user_welcome_phone_icon);
        } else {
            ivLoginTypeIcon.setImageResource(R.drawable.rastar_sdk_user_welcome_guest_icon);
        }
        // With no user details, the name keeps whatever text the layout gives it.
        if (null != userDetail) {
            tvUname.setText(userDetail.getUname());
        }

        view.findViewById(R.id.rs_btn_login_success_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is removed before the switch flow starts; that flow reports through
                // the SDK's global callback.
                hide();
                RastarUserImpl.getInstance().restartSwitchAccount(activity, "", RastarSdkCore.getInstance().getGlobalCallback());
            }
        });

        return view;
    }

    private LayoutParams createLayoutParams() {
        // The window is neither focusable nor touch-modal, so key input stays with the activity
        // and touches outside the banner reach the windows below. It sits top-centred, 30 px down
        // from the top edge.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION_SUB_PANEL, LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.windowAnimations = R.style.rastar_sdk_login_success_windowAnimationStyle;
        layoutParams.y = 30;
        return layoutParams;
    }
}
