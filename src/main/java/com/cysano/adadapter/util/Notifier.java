/*
 * Process-wide publish/subscribe hub: observers register under a string key, and notifyKey passes
 * an optional value to every observer of that key. The first addObserver for a key creates that
 * key's own Observable. Every public method locks on the one shared instance.
 */
package com.cysano.adadapter.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class Notifier {
    private static Notifier instance = new Notifier();

    private Notifier() {
    }

    public static Notifier getInstance() {
        return instance;
    }

    private Map<String, ChannelObservable> observables = new HashMap<>();

    /**
     * setChanged is redeclared so the enclosing Notifier can call it. Without a change mark,
     * notifyObservers does nothing.
     */
    private static class ChannelObservable extends Observable {
        @Override
        protected void setChanged() {
            super.setChanged();
        }
    }

    /**
     * 通知
     */
    public synchronized void notifyKey(String key) {
        notifyKey(key, null);
    }

    /**
     * 通知
     */
    public synchronized void notifyKey(String key, Object value) {
        ChannelObservable cObservable = observables.get(key);
        // A key with no observers registered yet is skipped, so that notification is lost, not
        // queued.
        if (cObservable != null) {
            cObservable.setChanged();
            // Observers run on the calling thread while the Notifier lock is held.
            cObservable.notifyObservers(value);
        }
    }

    /**
     * 添加观察
     */
    public synchronized void addObserver(String key, Observer observer) {
        ChannelObservable cObservable = observables.get(key);
        if (cObservable == null) {
            cObservable = new ChannelObservable();
            observables.put(key, cObservable);
        }

        // Removing before adding moves an observer that is already registered to the end of the
        // list, so it is never listed twice.
        cObservable.deleteObserver(observer);
        cObservable.addObserver(observer);
    }

    /**
     * 移除观察
     */
    public synchronized void removeObserver(String key, Observer observer) {
        ChannelObservable cObservable = observables.get(key);
        if (cObservable != null) {
            cObservable.deleteObserver(observer);
        }
    }
}
