package com.dallezo.androidvideocalling.utils;

import android.os.Handler;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A value with observers that are told when it changes. Subscribing does not deliver the current
 * value. Observers are called on the setter's thread, or on the Handler's thread when one is
 * given.
 */
public class SimpleObservable<T> {

    private volatile T value;
    private final Handler handler;
    private final CopyOnWriteArrayList<Observer<T>> observers = new CopyOnWriteArrayList<>();

    public SimpleObservable(T initial) {
        this.value = initial;
        this.handler = null;
    }

    /**
     * Starts with a null value.
     */
    public SimpleObservable(Handler handler) {
        this.handler = handler;
    }

    public T get() {
        return value;
    }

    /**
     * Setting the value it already has notifies nobody.
     */
    public void set(T newValue) {
        if (Objects.equals(value, newValue)) {
            return;
        }
        value = newValue;
        for (Observer<T> observer : observers) {
            if (handler != null) {
                handler.post(() -> observer.onChanged(newValue));
            } else {
                observer.onChanged(newValue);
            }
        }
    }

    public void subscribe(Observer<T> observer) {
        observers.addIfAbsent(observer);
    }

    public void unsubscribe(Observer<T> observer) {
        observers.remove(observer);
    }

    public interface Observer<T> {
        void onChanged(T value);
    }
}
