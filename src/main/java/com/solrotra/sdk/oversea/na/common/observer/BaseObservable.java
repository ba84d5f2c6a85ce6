package com.solrotra.sdk.oversea.na.common.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * 观察者管理基类。Subclasses notify the observers themselves; they lock on observers while
 * walking the list.
 *
 * @param <T> 观察者类型
 */
public class BaseObservable<T> {

    protected final List<T> observers = new ArrayList<>();

    /**
     * null and an observer already registered are ignored.
     */
    public void registerObserver(T observer) {
        if (observer == null) {
            return;
        }
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void unregisterObserver(T observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /**
     * 移除全部观察者
     */
    public void unregisterAll() {
        synchronized (observers) {
            observers.clear();
        }
    }

    public boolean containsObserver(T observer) {
        synchronized (observers) {
            return observers.contains(observer);
        }
    }
}
