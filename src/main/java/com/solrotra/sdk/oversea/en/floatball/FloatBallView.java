/*
 * Shows a draggable floating ball as a sub-panel window over the SDK core's activity. It saves the
 * ball's last position in the "rs_sdk_config" preferences, so show and initLayoutParams can snap
 * it back to the left or right edge. A touch runs through onTouch: DOWN expands the ball and stops
 * the idle timer, and MOVE drags it through updateLocation while FloatManager shows the hide
 * target. UP then either opens the hide dialog, counts as a click passed to the listener, or snaps
 * the ball to the nearer edge and restarts the timer. When the 2.5 s timer finishes,
 * setExpanded(false) collapses the ball to a half logo on the UI thread.
 */
package com.solrotra.sdk.oversea.en.floatball;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.ScreenUtils;
import com.solrotra.sdk.library.utils.SizeUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.SDKScreenUtils;

public class FloatBallView implements View.OnTouchListener, View.OnClickListener {
    private Context context;
    private Vibrator vibrator;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private SPHelper spHelper;

    private FloatBallListener listener = null;

    /**
     * Set true only after addView succeeds and reset by hide, so show never adds the root view
     * twice.
     */
    private boolean visible = false;
    /**
     * Read by setExpanded on every redraw, so a change made through setRedPointVisible applies to
     * the full-ball red point and to the half-icon red points.
     */
    private boolean showRedPoint = true;
    private boolean fullScreen = false; //根目前是否全屏
    private int statusBarHeight = 0;    //状态栏高度

    /**
     * Screen coordinates of the previous touch event. Each MOVE measures its drag offset from
     * these and then overwrites them.
     */
    private float lastRawX;
    private float lastRawY;
    /**
     * Coordinates of ACTION_DOWN, kept for the whole gesture so ACTION_UP can tell whether the
     * finger moved less than 12 px and the touch is a click.
     */
    private float downRawX;
    private float downRawY;

    private View rootView;
    private ImageView iconView; //球内的ICON图标
    private ImageView borderView; //球边框
    private ImageView redPointView; //右上角红点
    private ImageView iconRightHalf; // LOGO 右半边
    private ImageView iconLeftHalf; // LOGO 左半边
    private ImageView redPointHideLeft;
    private ImageView redPointHideRight;

    //隐藏提示框
    private Rect hideTipsBounds = new Rect();
    /**
     * inHideArea is true while the last MOVE was inside the tip bounds and is read at ACTION_UP.
     * hideTipsActive makes the vibration happen once per entry into the area.
     */
    private boolean inHideArea = false;
    private boolean hideTipsActive = false;

    //隐藏计时器
    private CountDownTimer hideTimer = null;
    /**
     * onFinish fires 2500 ms after start. The ticks every 1000 ms do nothing.
     */
    private final static int TOTAL_MILLIS = 2500;
    private final static int INTERVAL_MILLIS = 1000;

    public FloatBallView(Context context, FloatBallListener listener) {
        this.context = context;
        this.listener = listener;
        this.spHelper = new SPHelper(context, "rs_sdk_config");
        // One timer is created and reused. show and a drag's ACTION_UP start it, while ACTION_DOWN
        // and hide cancel it.
        hideTimer = new CountDownTimer(TOTAL_MILLIS, INTERVAL_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The collapse is posted through the core's runOnUIThread, so the view changes
                // happen on the UI thread.
                RastarSdkCore.getInstance().runOnUIThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                setExpanded(false);
                            }
                        }
                );
            }
        };
        // spHelper is assigned above because initLayoutParams reads stored positions from it.
        // Until both init calls finish, setExpanded and updateLocation return early because their
        // fields are null.
        initViews();
        initLayoutParams();
    }

    //初始化布局
    private void initViews() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Inflated with no parent because show adds the root view straight to the window manager.
        rootView = LayoutInflater.from(context).inflate(R.layout.rastar_sdk_float_ball_layout, null);
        iconView = rootView.findViewById(R.id.rs_iv_float_ball_icon);
        borderView = rootView.findViewById(R.id.rs_iv_float_ball_border);
        redPointView = rootView.findViewById(R.id.rs_iv_float_ball_red_point);
        iconRightHalf = rootView.findViewById(R.id.rs_iv_float_ball_icon_right_half);
        iconLeftHalf = rootView.findViewById(R.id.rs_iv_float_ball_icon_left_half);
        redPointHideLeft = rootView.findViewById(R.id.rs_iv_float_ball_red_point_hide_left);
        redPointHideRight = rootView.findViewById(R.id.rs_iv_float_ball_red_point_hide_right);

        // onTouch returns true for every event, so onClick is reached only through the
        // performClick call in ACTION_UP.
        rootView.setOnTouchListener(this);
        rootView.setOnClickListener(this);
        iconView.setImageResource(R.drawable.rastar_sdk_float_ball_logo);
        iconRightHalf.setImageResource(R.drawable.rastar_sdk_float_ball_logo_right);
        iconLeftHalf.setImageResource(R.drawable.rastar_sdk_float_ball_logo_left);
    }

    //初始化WindowManager.LayoutParams对象
    private void initLayoutParams() {
        // fullScreen decides whether y is clamped below the status bar. It is read again on each
        // ACTION_DOWN.
        fullScreen = SDKScreenUtils.isFullScreen(RastarSdkCore.getInstance().getActivity());
        statusBarHeight = SDKScreenUtils.getStatusBarHeight(context);
        // A sub-panel window tied to the app window. FLAG_NOT_FOCUSABLE keeps key focus with the
        // activity, and FLAG_NOT_TOUCH_MODAL sends touches outside the ball to the windows behind
        // it.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        if (fullScreen) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        Activity activity = RastarSdkCore.getInstance().getActivity();
        if (activity != null) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // ORs in the activity window's systemUiVisibility bits, so the panel asks for the same
            // system UI flags as the activity.
            layoutParams.systemUiVisibility |= params.systemUiVisibility;
        }
        // START|TOP makes x and y pixel offsets from the top-left corner, which is what the saved
        // coordinates and the half-width checks assume.
        layoutParams.gravity = Gravity.START | Gravity.TOP;

        int itemX;
        int itemY;
        int itemXOffset = 0;
        // The saved X (default 0) is compared with half the screen width. For example, with width
        // 1080 a saved 700 is above 540, so x becomes 1080 (the right edge); otherwise x is 0.
        // itemXOffset is both the default and the left-edge x.
        if (spHelper.getInt("rs_float_ball_X", itemXOffset) > (ScreenUtils.getScreenWidth(context) / 2)) {
            itemX = ScreenUtils.getScreenWidth(context);
        } else {
            itemX = itemXOffset;
        }

        itemY = spHelper.getInt("rs_float_ball_y", ScreenUtils.getScreenHeight(context) / 2);

        layoutParams.x = itemX;
        // When the activity is not full screen, y is kept at least statusBarHeight. For example, a
        // saved 20 with a 63 px status bar gives 63.
        layoutParams.y = fullScreen ? itemY : Math.max(itemY, statusBarHeight);
    }

    //判断是否横屏
    private boolean isLandscape() {
        // With no context, portrait is assumed.
        if (context == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        return Configuration.ORIENTATION_LANDSCAPE == configuration.orientation;
    }

    //震动
    private void vibrate() {
        // Failures are swallowed, such as a SecurityException when the VIBRATE permission is not
        // granted.
        try {
            vibrator.vibrate(100);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the press point that saveInitialPosition wrote at the last ACTION_DOWN (defaults 0 and
     * half the height). With needShow, it snaps to an edge and moves now, and updateLocation also
     * saves. Otherwise it only copies the point into the last-used keys, so the next show or
     * initLayoutParams places the ball from there.
     */
    public void applyStoredPosition(boolean needShow) {
        int x = spHelper.getInt("rs_float_ball_first_x", 0);
        int y = spHelper.getInt("rs_float_ball_first_y", ScreenUtils.getScreenHeight(context) / 2);

        if (needShow) {
            if (x > (ScreenUtils.getScreenWidth(context) / 2)) {
                updateLocation(ScreenUtils.getScreenWidth(context), y);
            } else {
                updateLocation(0, y);
            }
        } else {
            spHelper.put("rs_float_ball_X", x);
            spHelper.put("rs_float_ball_y", y);
        }
    }

    //显示/隐藏红点
    public void setRedPointVisible(boolean isShow) {
        showRedPoint = isShow;
        // The expanded state is inferred from the icon's visibility. Redrawing while expanded also
        // replays the border animation.
        boolean isExpand = iconView != null && iconView.getVisibility() == View.VISIBLE;
        setExpanded(isExpand);
    }

    public boolean isShowing() {
        return visible;
    }

    //显示
    public void show() {
        if (!visible) {
            // If addView fails, the error is logged and visible stays false. The positioning and
            // expanding below still run, but on KitKat and later they skip the window update
            // because the view is not attached.
            try {
                windowManager.addView(rootView, layoutParams);
                visible = true;
            } catch (Exception e) {
                LogUtils.d("FloatBallView --> show --> " + e.toString());
            }

            // The position is rebuilt from the saved X, snapped to the nearer edge, and the saved
            // y is kept.
            int xPos = spHelper.getInt("rs_float_ball_X", 0);

            if (xPos > (ScreenUtils.getScreenWidth(context) / 2)) {
                updateLocation(ScreenUtils.getScreenWidth(context), spHelper.getInt("rs_float_ball_y", ScreenUtils.getScreenHeight(context) / 2));
            } else {
                updateLocation(0, spHelper.getInt("rs_float_ball_y", ScreenUtils.getScreenHeight(context) / 2));
            }
        }
        // Every call re-expands the ball and restarts the idle timer, so it collapses 2.5 s later
        // unless touched.
        setExpanded(true);
        hideTimer.start();
    }

    //隐藏
    public void hide() {
        if (visible) {
            try {
                // Removes the view synchronously. visible is cleared even if removal threw, so the
                // next show tries addView again.
                windowManager.removeViewImmediate(rootView);
            } catch (Exception e) {
                LogUtils.d("FloatBallView --> hide --> " + e.toString());
            }
            if (hideTimer != null) {
                hideTimer.cancel();
            }
            visible = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Runs only for performClick from onTouch.
        if (v.getId() == rootView.getId()) {
            listener.onBallClick();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Read again on each press, so the status-bar clamp in updateLocation follows the
                // activity's current full-screen state.
                fullScreen = SDKScreenUtils.isFullScreen(RastarSdkCore.getInstance().getActivity());
                if (hideTimer != null) {
                    hideTimer.cancel();
                }
                setExpanded(true);
                //记录按下位置
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // In portrait, a press on the right half moves lastRawX 42 dp to the right. The
                // first MOVE's dx is then measured from this shifted value; at density 3 it is 126
                // px less than the finger's real movement.
                if (!isLandscape()) {
                    float absX = lastRawX;
                    if (absX > ScreenUtils.getScreenWidth(context) / 2.0F) {
                        absX += SizeUtils.dp2px(context, 42);
                    }
                    lastRawX = absX;
                }
                // Stored as rs_float_ball_first_x/y, which applyStoredPosition reads later.
                saveInitialPosition((int) downRawX, (int) downRawY);
                break;
            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                //获取偏移量
                float dx = rawX - lastRawX;
                float dy = rawY - lastRawY;
                // Length of the move. For example, dx 6 and dy 8 give 10, which is not above 10,
                // so no tip is shown for that event.
                double offsetValue = distance(Double.valueOf(dx), Double.valueOf(dy));
                //更新浮动窗口位置参数
                updateLocation(layoutParams.x + (int) dx, layoutParams.y + (int) dy);

                //记录当前坐标作为下一次计算的上一次移动的位置坐标
                lastRawX = rawX;
                lastRawY = rawY;
                //偏移量大于10时显示提示框
                if (offsetValue > 10) {
                    FloatManager.getInstance().showTip();
                    // The bounds are refreshed only by a move longer than 10 px. Before that the
                    // Rect is empty, so the check below fails.
                    hideTipsBounds = FloatManager.getInstance().getTipBounds();
                }
                //触摸点在提示图标范围内则判定为删除
                if (lastRawX > hideTipsBounds.left && lastRawX < hideTipsBounds.right
                        && lastRawY > hideTipsBounds.top && lastRawY < hideTipsBounds.bottom) {
                    inHideArea = true;
                    // On entry it vibrates and activates the tip once. The tip stays active until
                    // a move leaves the area.
                    if (!hideTipsActive) {
                        vibrate();
                        hideTipsActive = true;
                        FloatManager.getInstance().setTipActive(true);
                    }
                } else {
                    inHideArea = false;
                    hideTipsActive = false;
                    FloatManager.getInstance().setTipActive(false);
                }
                // MOVE returns here, so the idle timer stays stopped for the whole drag.
                return true;
            case MotionEvent.ACTION_UP:
                //取消提示框显示
                FloatManager.getInstance().hideTip();

                // A drop on the hide target opens FloatManager's hide dialog instead of a click or
                // a snap. The flags are reset for the next gesture. The idle timer is not
                // restarted on this path.
                if (inHideArea) {
                    FloatManager.getInstance().showHideDialog(context);
                    inHideArea = false;
                    hideTipsActive = false;
                } else {
                    //判断是否算点击事件
                    if (Math.abs(event.getRawX() - downRawX) < 12 &&
                            Math.abs(event.getRawY() - downRawY) < 12) {
                        rootView.performClick();
                    } else {
                        //闲置隐藏
                        if (hideTimer != null) {
                            hideTimer.start();
                        }
                        //靠左靠右显示
                        float endX;
                        // The side is chosen by the release x against half the width, and y is
                        // kept. For example, release at 600 of 1080 snaps to x = 1080.
                        if (event.getRawX() > ScreenUtils.getScreenWidth(context) / 2.0F) {
                            endX = ScreenUtils.getScreenWidth(context);
                        } else {
                            endX = 0;
                        }
                        updateLocation((int) endX, layoutParams.y);
                    }
                }
                break;
            default:
                break;
        }
        // DOWN and any other action also consume the event.
        return true;
    }

    //更新窗口位置
    public void updateLocation(int xPos, int yPos) {
        // Returns silently before initialization, without saving anything.
        if (windowManager == null || layoutParams == null || rootView == null) {
            return;
        }
        layoutParams.x = xPos;
        // The window gets the clamped y, but the preferences get the unclamped yPos.
        layoutParams.y = fullScreen ? yPos : Math.max(yPos, statusBarHeight);

        //记录该悬浮球最近一次被使用的位置
        spHelper.put("rs_float_ball_y", yPos);
        spHelper.put("rs_float_ball_X", xPos);

        try {
            // View.isAttachedToWindow exists only from KitKat (API 19). Older devices call
            // updateViewLayout directly and rely on the catch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                windowManager.updateViewLayout(rootView, layoutParams);
            } else {
                if (rootView.isAttachedToWindow()) {
                    windowManager.updateViewLayout(rootView, layoutParams);
                }
            }
        } catch (Exception e) {
            LogUtils.d("FloatBallView --> updateFloatBallLocation --> " + e.toString());
        }
    }

    //播放出现动画
    private void playShowAnimation() {
        borderView.setVisibility(View.VISIBLE);
        // Scales the border from 80% to 100% around its centre over 300 ms.
        ScaleAnimation animation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        borderView.startAnimation(animation);
    }

    public void setExpanded(boolean isExpand) {
        if (windowManager == null || layoutParams == null || rootView == null) {
            return;
        }
        // Expanded means the full icon and border, the side red points hidden, and the top-right
        // red point following showRedPoint.
        if (isExpand) {
            //设置完整悬浮球
            iconView.setVisibility(View.VISIBLE);
            borderView.setVisibility(View.VISIBLE);
            redPointHideRight.setVisibility(View.GONE);
            redPointHideLeft.setVisibility(View.GONE);
            if (showRedPoint) {
                redPointView.setVisibility(View.VISIBLE);
            } else {
                redPointView.setVisibility(View.GONE);
            }
            iconRightHalf.setVisibility(View.GONE);
            iconLeftHalf.setVisibility(View.GONE);
            playShowAnimation();
        } else {
            //收起为半边图标
            iconView.setVisibility(View.GONE);
            borderView.setVisibility(View.GONE);
            redPointView.setVisibility(View.GONE);

            // The half logo is chosen by which side of the screen the ball is on. For example, x
            // 1080 on a 1080 px screen shows the left half plus the right red point.
            // ImageView.setAlpha(int) is the 0–255 image alpha, so 100 is about 39% opaque and 120
            // about 47%.
            if (layoutParams.x > (ScreenUtils.getScreenWidth(context) / 2)) {
                iconLeftHalf.setVisibility(View.VISIBLE);
                iconLeftHalf.setAlpha(100);
                iconRightHalf.setVisibility(View.GONE);
                redPointHideLeft.setVisibility(View.GONE);
                if (showRedPoint) {
                    redPointHideRight.setVisibility(View.VISIBLE);
                    redPointHideRight.setAlpha(120);
                } else {
                    redPointHideRight.setVisibility(View.GONE);
                }
            } else {
                iconRightHalf.setVisibility(View.VISIBLE);
                iconRightHalf.setAlpha(100);
                iconLeftHalf.setVisibility(View.GONE);
                redPointHideRight.setVisibility(View.GONE);
                if (showRedPoint) {
                    redPointHideLeft.setVisibility(View.VISIBLE);
                    redPointHideLeft.setAlpha(120);
                } else {
                    redPointHideLeft.setVisibility(View.GONE);
                }
            }
        }
        // Pushes the params to the window after the visibility change, with the same attach guard
        // as updateLocation.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                windowManager.updateViewLayout(rootView, layoutParams);
            } else {
                if (rootView.isAttachedToWindow()) {
                    windowManager.updateViewLayout(rootView, layoutParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("FloatBallView --> updateViewLayout --> " + e.toString());
        }
    }

    /**
     * Euclidean length of (x, y).
     */
    private double distance(Double x, Double y) {
        x = Math.abs(x);
        y = Math.abs(y);
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Overwritten at every ACTION_DOWN.
     */
    private void saveInitialPosition(int xpos, int ypos) {
        spHelper.put("rs_float_ball_first_x", xpos);
        spHelper.put("rs_float_ball_first_y", ypos);
    }

    /**
     * Called only when a touch ends as a click, through onClick.
     */
    public interface FloatBallListener {
        void onBallClick();
    }
}
