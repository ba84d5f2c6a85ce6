/*
 * Shows a full-screen slider captcha and reports the outcome through an SmsCodeCallback.
 * showCaptcha closes any earlier dialog, keeps the new one in a static field and shows it.
 * onCreate matches the window to the host Activity's fullscreen and system UI flags, binds the
 * views and asks the presenter for the first images. The presenter answers through the CaptchaView
 * callbacks: onImagesLoaded enables dragging, the touch listener ends a drag in verify, and the
 * verify results either end the flow with onSuccess, onError or onCancel or reset the slider and
 * load new images. Delayed steps run on a main-thread handler that onStop clears.
 */
package com.solrotra.sdk.oversea.en.captcha;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.captcha.contract.CaptchaContract;
import com.solrotra.sdk.oversea.en.captcha.presenter.CaptchaPresenterImpl;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.utils.SDKScreenUtils;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;

/**
 * Package:          com.solrotra.sdk.oversea.en.captcha
 * ClassName:        com.solrotra.sdk.oversea.en.captcha.CaptchaDialog
 * Description:      验证码弹框，目前只支持滑动验证码
 */
public class CaptchaDialog extends Dialog implements CaptchaContract.CaptchaView{

    /**
     * The one dialog that showCaptcha keeps; each call replaces it, and onStop clears it only
     * while it still points at the stopping dialog.
     */
    private static CaptchaDialog instance;
    private CaptchaContract.CaptchaPresenter presenter;
    /**
     * May be null; every place that uses it checks for null first.
     */
    private final SmsCodeCallback<String> callback;

    private RSTitleBar titleBar;
    private ImageView image;
    private ImageView blockImage;
    private ImageView sliderBlock;
    private View sliderState;
    private TextView stateText;
    private View loadingContent;
    private View loading;
    private TextView tipsText;
    private View sliderContent;
    private View imageContent;
    private ImageButton refreshButton;
    /**
     * Set when the finger goes down; verify turns it into elapsedSeconds, which is only written to
     * the log on success.
     */
    private long startTime;
    private float elapsedSeconds;

    /**
     * Bound to the main looper so the delayed success and reload steps run on the UI thread, and
     * onStop can drop them all with one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void showCaptcha(Context context, String action, int captType, String captToken,
                                   String enKey, final SmsCodeCallback<String> callback) {
        if (instance != null) {
            if (instance.isShowing()) {
                // Cancelling a dialog that is still showing fires its cancel listener, so the
                // earlier caller gets onCancel before the new dialog appears.
                instance.cancel();
            }
            instance = null;
        }
        instance = new CaptchaDialog(context, action, captType, captToken, enKey, callback);
        // A touch outside does nothing; only a cancel through the back key or the title-bar back
        // button reaches the listener below and reports onCancel.
        instance.setCanceledOnTouchOutside(false);
        instance.setOnCancelListener(new OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        instance.show();
    }

    private CaptchaDialog(Context context, String action, int captType,
                          String captToken, String enKey, SmsCodeCallback<String> callback) {
        // Dialog 的默认样式
        super(context, R.style.rastar_sdk_login_activity_theme);
        this.callback = callback;
        // The show event is tracked when the dialog object is built, before show is called.
        RastarSdkTrack.getInstance().eventTracking("show_slider_hk_index", null);
        // The presenter must exist before onCreate calls loadCaptcha.
        setPresenter(new CaptchaPresenterImpl(this, action, captType, captToken, enKey));
    }

    /**
     * Must run after setContentView, because until then findViewById returns null for these ids.
     */
    private void initViews() {
        titleBar = findViewById(R.id.rs_tb_captcha_dialog);
        imageContent = findViewById(R.id.rs_fl_captcha_dialog_image_content);
        image = findViewById(R.id.rs_iv_captcha_dialog_image);
        blockImage = findViewById(R.id.rs_iv_captcha_dialog_image_block);
        sliderContent = findViewById(R.id.rsdk_rl_captcha_slider_content);
        sliderState = findViewById(R.id.rs_view_captcha_dialog_slider_state);
        sliderBlock = findViewById(R.id.rs_iv_captcha_dialog_slide_block);
        tipsText = findViewById(R.id.rs_tv_captcha_dialog_tips);
        loadingContent = findViewById(R.id.rs_pb_captcha_dialog_loading_content);
        loading = findViewById(R.id.rs_pb_captcha_dialog_loading);
        stateText = findViewById(R.id.rs_tv_captcha_dialog_state);
        refreshButton = findViewById(R.id.rs_ibtn_captcha_dialog_refresh);

        titleBar.setOnBackClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                RastarSdkTrack.getInstance().eventTracking("click_slider_hk_return", null);
                cancel();
            }
        });
        // The block's left edge follows the finger, clamped between 0 and the track's right edge
        // minus the block's right edge.
        sliderBlock.setOnTouchListener(new View.OnTouchListener() {

            float lastRawX = 0.0f;
            float sliderX = 0.0f;
            final Rect sliderContentRect = new Rect();
            final Rect sliderBlockRect = new Rect();

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        RastarSdkTrack.getInstance().eventTracking("click_hk_slider", null);
                        // Both rects are measured again on every press, in each view's own
                        // coordinates, so the drag limit follows the current layout.
                        sliderContent.getDrawingRect(sliderContentRect);
                        sliderBlock.getDrawingRect(sliderBlockRect);
                        sliderState.setBackgroundResource(R.drawable.rastar_sdk_captcha_slider_state_moving);
                        sliderState.setVisibility(View.VISIBLE);
                        sliderBlock.setImageResource(R.mipmap.rastar_sdk_ic_captcha_slide);
                        lastRawX = event.getRawX();
                        recordStartTime();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Moves by the raw-X change since the last event, so where the finger
                        // grabbed the block does not matter: block at x=40 and the finger going
                        // from 300 to 325 gives 65. With a track 600 wide and a block 100 wide, x
                        // is capped at 500.
                        sliderX = view.getX() + (event.getRawX() - lastRawX);
                        if (sliderX < 0) {
                            sliderX = 0;
                        }
                        if (sliderX > sliderContentRect.right - sliderBlockRect.right) {
                            sliderX = sliderContentRect.right - sliderBlockRect.right;
                        }
                        view.setX(sliderX);
                        // The filled track covers the block's left offset plus its width, e.g.
                        // sliderX 65 and block width 100 give 165, cut to an int.
                        sliderState.getLayoutParams().width = (int) (sliderX + sliderBlockRect.width());
                        sliderState.requestLayout();
                        if (sliderState.getLayoutParams().width > 0) {
                            tipsText.setVisibility(View.GONE);
                        }
                        lastRawX = event.getRawX();
                        // The puzzle piece on the image moves to the same x as the slider block.
                        blockImage.setX(sliderX);
                        onSlideMove(view, view.getX(),
                                sliderContentRect.width() - sliderBlockRect.width());
                        break;

                    case MotionEvent.ACTION_UP:
                        // verify gets the final x, the largest x the block can reach (track width
                        // minus block width) and the track width.
                        verify(view, view.getX(),
                                sliderContentRect.width() - sliderBlockRect.width(),
                                sliderContentRect.width());
                        break;
                }
                // Returning true claims the gesture, so the MOVE and UP events that follow keep
                // coming to this listener.
                return true;
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RastarSdkTrack.getInstance().eventTracking("click_slider_hk_refresh", null);
                // A manual refresh loads with both reload and refresh set to true.
                loadCaptcha(true, true);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A cancel during the short delay after a verification drops the pending success or
        // reload step, and the closed dialog is no longer kept.
        handler.removeCallbacksAndMessages(null);
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 记录验证开始时间
     */
    private void recordStartTime() {
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        if (window != null) {
            Context context = getContext();
            // The dialog's context may be a ContextThemeWrapper; one level is unwrapped to reach
            // the host Activity, and the flags are copied only when one is found.
            if (getContext() instanceof ContextThemeWrapper) {
                context = ((ContextThemeWrapper) context).getBaseContext();
            }
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (SDKScreenUtils.isFullScreen(activity)) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                WindowManager.LayoutParams hostLp = activity.getWindow().getAttributes();
                WindowManager.LayoutParams lp = window.getAttributes();
                // OR-ing keeps the dialog's own flags and adds the host's, so bars hidden in the
                // game stay hidden while the dialog shows.
                lp.systemUiVisibility = lp.systemUiVisibility | hostLp.systemUiVisibility;
                window.setAttributes(lp);
            }
            // The window fills the screen whether or not a host Activity was found.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        setContentView(R.layout.rastar_sdk_captcha_dialog);
        initViews();
        // The first load passes false for both reload and refresh.
        loadCaptcha(false, false);
    }

    /**
     * 加载验证码
     * @param reload    是否重新加载
     * @param refresh   是否刷新
     */
    private void loadCaptcha(boolean reload, boolean refresh) {
        // Shows the loading state and disables dragging and refresh until the presenter calls
        // onImagesLoaded or onLoadError; the presenter draws the new pictures into image and
        // blockImage.
        loadingContent.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        stateText.setText(R.string.rastar_sdk_loading);
        tipsText.setText("");

        image.setImageBitmap(null);
        blockImage.setImageBitmap(null);
        blockImage.setX(0f);
        sliderBlock.setBackgroundResource(R.drawable.rastar_sdk_captcha_slider_block_bg);
        sliderBlock.setImageResource(R.mipmap.rastar_sdk_ic_captcha_slide);
        sliderBlock.setEnabled(false);
        refreshButton.setEnabled(false);

        presenter.loadCaptcha(getContext(), reload, refresh, image, blockImage);
    }

    @Override
    public void onImagesLoaded(int type) {
        tipsText.setText(R.string.rastar_sdk_slide_right_to_move_block);
        loadingContent.setVisibility(View.GONE);
        // Dragging is possible only from here on, once both images are in place.
        sliderBlock.setEnabled(true);
        refreshButton.setEnabled(true);
    }

    @Override
    public void onLoadError(int errorCode, String message) {
        // Codes 26001..26200 and 500 end the flow: the caller gets onError and the dialog closes;
        // dismiss does not fire the cancel listener, so no onCancel follows.
        if ((errorCode >= 26001 && errorCode <= 26200) || errorCode == StatusCode.HTTP_SERVER_ERROR) {
            if (callback != null) {
                callback.onError(errorCode, message);
            }
            dismiss();
        } else {
            // For any other code the loading panel stays up with an error text; one tap on it
            // reloads with reload set to true and removes its own listener, so one tap starts one
            // load.
            loadingContent.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            stateText.setText(R.string.rastar_sdk_captcha_load_error);
            tipsText.setText("");
            sliderBlock.setEnabled(false);
            refreshButton.setEnabled(true);
            loadingContent.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    loadCaptcha(true, false);
                    loadingContent.setOnClickListener(null);
                }
            });
        }
    }

    @Override
    public void setPresenter(CaptchaContract.CaptchaPresenter presenter) {
        this.presenter = presenter;
    }

    private void onSlideMove(View view, float sliderX, float sliderMaxX) {

    }

    @Override
    public void onVerifySuccess(String action, final String captToken) {
        // Shows the success look, then after 200 ms hands the token to the caller and dismisses;
        // dismiss does not fire the cancel listener, so no onCancel follows.
        RastarSdkTrack.getInstance().eventTracking("click_slider_hk_success", null);
        sliderState.setBackgroundResource(R.drawable.rastar_sdk_captcha_slider_state_success);
        sliderBlock.setBackgroundResource(R.drawable.rastar_sdk_captcha_slider_block_success_bg);
        sliderBlock.setImageResource(R.mipmap.rastar_sdk_ic_captcha_success);
        sliderBlock.setEnabled(true);
        refreshButton.setEnabled(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 回传 token
                if (callback != null) {
                    callback.onSuccess(captToken);
                }
                dismiss();
            }
        }, 200);
        LogUtils.d(String.format("验证成功，用时 %.1f s", elapsedSeconds));
    }

    @Override
    public void onVerifyError(int errorCode, String message) {
        RastarSdkTrack.getInstance().eventTracking("click_slider_hk_fail", null);
        // Outcomes: 26001..26200, 500 and -3 report onError, -2 reports onCancel; all three close
        // the dialog. Any other code shows the error state and reloads.
        if ((errorCode >= 26001 && errorCode <= 26200) || errorCode == StatusCode.HTTP_SERVER_ERROR) {
            if (callback != null) {
                callback.onError(errorCode, message);
            }
            dismiss();
            return;
        } else if (-2 == errorCode) {
            if (callback != null) {
                callback.onCancel();
            }
            dismiss();
            return;
        } else if (-3 == errorCode) {
            if (callback != null) {
                callback.onError(errorCode, message);
            }
            dismiss();
            return;
        }

        // Any other code shows the error look; after 300 ms the block slides back to x=0 over 100
        // ms and a new captcha loads with reload set to true.
        sliderState.setBackgroundResource(R.drawable.rastar_sdk_captcha_slider_state_error);
        sliderBlock.setBackgroundResource(R.drawable.rastar_sdk_captcha_slider_block_error_bg);
        sliderBlock.setImageResource(R.mipmap.rastar_sdk_ic_captcha_error);
        sliderBlock.setEnabled(true);
        refreshButton.setEnabled(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Animates the block's "x" property through setX, from where it stopped to 0.
                ObjectAnimator animator = ObjectAnimator.ofFloat(sliderBlock, "x",
                        sliderBlock.getX(), 0f);
                animator.setDuration(100);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // At the start of the slide-back the filled track is hidden and shrunk to
                        // 0, and both slider images return to their idle drawables; the tip shows
                        // again when the slide ends.
                        sliderState.setVisibility(View.GONE);
                        sliderState.getLayoutParams().width = 0;
                        sliderState.requestLayout();
                        sliderState.setBackgroundResource(R.drawable.rastar_sdk_captcha_slider_state_moving);
                        sliderBlock.setBackgroundResource(R.drawable.rastar_sdk_captcha_slider_block_bg);
                        sliderBlock.setImageResource(R.mipmap.rastar_sdk_ic_captcha_slide);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        tipsText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) { }

                    @Override
                    public void onAnimationRepeat(Animator animator) { }
                });
                animator.start();
                // Runs right after start, so the reload overlaps the 100 ms slide-back;
                // loadCaptcha itself moves the puzzle piece back to x=0 and disables the block
                // until the new images arrive.
                loadCaptcha(true, false);
            }
        }, 300);
    }

    /**
     * 验证
     * @param sliderX           滑动结束后的 x 坐标
     * @param sliderMaxX        滑动窗口最大 x 坐标
     * @param sliderContentWidth    滑动窗口的宽度
     */
    private void verify(View sliderBlock, float sliderX, float sliderMaxX, float sliderContentWidth) {
        // 禁用滑块和刷新按钮
        this.sliderBlock.setEnabled(false);
        // Both controls stay disabled while the presenter checks the drag, so no second drag or
        // refresh can start; the error path that reloads enables them again.
        refreshButton.setEnabled(false);
        // Counts from the press to the release, e.g. 1500 ms gives 1.5 s.
        elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000.0f;
        presenter.verify(getContext(), sliderX, sliderMaxX, sliderContentWidth);
    }
}
