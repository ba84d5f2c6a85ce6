/*
 * Lazily creates one shared push-interface object; the private constructor leaves getInstance as
 * the only way to get it.
 */
package com.dorverio.sdk.wrapper.runtime;

/**
 * 功  能：推送的js接口对象，以 "pushInterface" 挂到页面上
 */
public class PushInterface {
    private static PushInterface instance = null;

    public static PushInterface getInstance() {
        if (instance == null) {
            instance = new PushInterface();
        }
        return instance;
    }

    private PushInterface() {
    }
}
