/*
 * On process start, runs the Application's own setup and then hands the application object to
 * SDKProxy.
 */
package com.dorverio.sdk.wrapper.runtime;

import android.app.Application;

import com.dorverio.sdk.wrapper.sdk.SDKProxy;

/**
 * 功  能：应用入口，把 Application 的创建交给SDK
 */
public class RuntimeApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SDKProxy.getInstance().onApplicationCreate(this);
    }
}
