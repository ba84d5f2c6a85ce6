/*
 * Forwards a subset of forum calls to the RSAbsBbs implementation that ComponentFactory returns
 * for the "NAVER"/"BBS" pair, and serves as a process-wide facade obtained through getInstance.
 * Each overriding method does the same three steps: look up the component, cast it to RSAbsBbs,
 * and pass the arguments through unchanged only when the lookup is non-null. A missing component
 * therefore makes the call a silent no-op. No reference is kept, so the lookup runs again on every
 * call. Methods not overridden here, such as init or isNaverShowing, run the empty bodies of
 * RSAbsBbs and do nothing or return false.
 */
package com.solrotra.sdk.oversea.na.bbs;

import android.content.Context;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.core.ComponentFactory;

/**
 * <p>
 * All bbs(naver) interface
 *
 */
public class RastarSdkBbs extends RSAbsBbs {
    /**
     * Holds the single instance and is assigned only inside getInstance, under the class lock.
     */
    private static volatile RastarSdkBbs mInstance;

    private RastarSdkBbs() {
    }

    /**
     * Creates the instance lazily on the first call. The class lock is taken on every call, so
     * threads that race on first use still get the same object.
     */
    public static RastarSdkBbs getInstance() {
        synchronized (RastarSdkBbs.class) {
            if (mInstance == null) {
                mInstance = new RastarSdkBbs();
            }
            return mInstance;
        }
    }

    @Override
    public void setNaverCallback(RastarCallback listener) {
        // If the registered component is not an RSAbsBbs, this cast throws ClassCastException
        // instead of yielding null, and the null check never runs.
        RSAbsBbs bbs = (RSAbsBbs) ComponentFactory.getComponent("NAVER", "BBS");
        if (bbs != null) {
            bbs.setNaverCallback(listener);
        }
    }

    // ***   Naver ownership Implement Methods begin   ***  //

    @Override
    public void startNaverHome(Context activity) {
        RSAbsBbs bbs = (RSAbsBbs) ComponentFactory.getComponent("NAVER", "BBS");
        if (bbs != null) {
            bbs.startNaverHome(activity);
        }
    }

    @Override
    public void startNaverImageWrite(Context activity, String image) {
        RSAbsBbs bbs = (RSAbsBbs) ComponentFactory.getComponent("NAVER", "BBS");
        if (bbs != null) {
            bbs.startNaverImageWrite(activity, image);
        }
    }

    @Override
    public void startNaverVideoWrite(Context activity, String video) {
        RSAbsBbs bbs = (RSAbsBbs) ComponentFactory.getComponent("NAVER", "BBS");
        if (bbs != null) {
            bbs.startNaverVideoWrite(activity, video);
        }
    }

    @Override
    public void startNaverWidget(Context activity) {
        RSAbsBbs bbs = (RSAbsBbs) ComponentFactory.getComponent("NAVER", "BBS");
        if (bbs != null) {
            bbs.startNaverWidget(activity);
        }
    }

    @Override
    public void startNaverWrite(Context activity) {
        RSAbsBbs bbs = (RSAbsBbs) ComponentFactory.getComponent("NAVER", "BBS");
        if (bbs != null) {
            bbs.startNaverWrite(activity);
        }
    }

    @Override
    public void stopNaver(Context activity) {
        RSAbsBbs bbs = (RSAbsBbs) ComponentFactory.getComponent("NAVER", "BBS");
        if (bbs != null) {
            bbs.stopNaver(activity);
        }
    }

    @Override
    public void stopNaverWidget(Context activity) {
        RSAbsBbs bbs = (RSAbsBbs) ComponentFactory.getComponent("NAVER", "BBS");
        if (bbs != null) {
            bbs.stopNaverWidget(activity);
        }
    }
}
