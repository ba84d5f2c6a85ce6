/*
 * Turns a channel and module code into a component object. The core's registry supplies a class
 * name, and newInstance builds the object by reflection. getComponent caches the object under
 * "channel/module" for whichever core instance filled the cache. On any failure it logs and
 * returns null without caching, so a later call tries again.
 */
package com.solrotra.sdk.oversea.na.core;

import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 组件工厂：根据渠道配置中登记的组件类名，通过反射创建组件实例
 * <p>
 * 组件信息通过 {@link RastarSdkCore#getComponent(String, String)} 查找，{@link RSComponent#getValue()} 为类名。
 * 类带有静态 getInstance() 时取其单例（可为非 public），否则调用无参构造方法。
 * 实例按 渠道+模块 缓存，首次使用时才创建（生命周期回调可能早于核心组件初始化）。
 */
public final class ComponentFactory {

    /**
     * key 为 "渠道/模块"
     */
    private static final Map<String, Object> instances = new HashMap<>();
    /**
     * 缓存所属的核心实例。核心 dispose 后会重建，此时旧实例的组件缓存一并丢弃
     */
    private static RastarSdkCore owner = null;

    private ComponentFactory() {
    }

    /**
     * 获取组件实例
     *
     * @param channelName 渠道名称，如 GOOGLE
     * @param moduleCode  模块简称，如 CORE、USER、PAY、TRACK
     * @return 组件实例；未登记该组件或创建失败时返回 null
     */
    public static Object getComponent(String channelName, String moduleCode) {
        RastarSdkCore core = RastarSdkCore.getInstance();
        RSComponent component = core.getComponent(channelName, moduleCode);
        if (component == null || TextUtils.isEmpty(component.getValue())) {
            return null;
        }
        String key = channelName + "/" + moduleCode;
        synchronized (instances) {
            // Compared by reference: after the core is rebuilt, every object cached for the old
            // core is dropped before the lookup.
            if (owner != core) {
                instances.clear();
                owner = core;
            }
            Object instance = instances.get(key);
            if (instance == null) {
                // Creation runs inside the lock, so two threads asking for the same key get one
                // shared object.
                instance = newInstance(component.getValue());
                if (instance != null) {
                    instances.put(key, instance);
                }
            }
            return instance;
        }
    }

    private static Object newInstance(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            // 单例组件：静态 getInstance()
            try {
                // getDeclaredMethod sees only methods declared on this class itself, not inherited
                // ones; a getInstance that is not static falls through to the constructor below.
                Method getInstance = clazz.getDeclaredMethod("getInstance");
                if (Modifier.isStatic(getInstance.getModifiers())) {
                    getInstance.setAccessible(true);
                    return getInstance.invoke(null);
                }
            } catch (NoSuchMethodException e) {
                // 没有 getInstance()，使用无参构造方法
            }
            // A class with neither a static getInstance nor a no-argument constructor throws here
            // and ends in the catch below.
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            // Catches everything from a missing class to a throwing constructor; the caller only
            // sees null.
            LogUtils.e(String.format("Create component '%s' failed: %s", className, e));
            return null;
        }
    }
}
