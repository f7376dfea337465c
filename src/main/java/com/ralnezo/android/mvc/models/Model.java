package com.ralnezo.android.mvc.models;

import com.ralnezo.android.mvc.listeners.OnDataChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Model for mvc pattern. You can add listeners for observing change in model. After each update
 * all listener to model are invoked.
 * 
 * @param <T> generic type for model data
 */
public abstract class Model<T> {

    /**
     * Array of change model listener. Listeners are added with methods:
     * <code>addListener(OnDataChangeListener)</code>. Each update loops over a snapshot, so a
     * listener may be added or removed meanwhile.
     */
    private List<OnDataChangeListener<T>> listeners = new CopyOnWriteArrayList<OnDataChangeListener<T>>();

    /**
     * Encapsulates any data, updating a object what whatever. Just define a type and encapsulates
     * a initial instance; model use this
     * object to store data and update.
     */
    private T modelData;

    /**
     * Constructor.
     * 
     * @param modelData initial data object
     */
    public Model(final T modelData) {
        this.modelData = modelData;
    }

    /**
     * Gets model data.
     * 
     * @return updated data
     */
    public final T getModelData() {
        synchronized (this) {
            return modelData;
        }
    }

    /**
     * Updates model's data and invoke listener to notify that data is changed.
     * 
     * @param newData new data to set
     */
    public void updateModel(final T newData) {
        // Listeners run on the caller's thread, in the order they were added, and all finish
        // before updateModel returns. Each one receives the new data.
        synchronized (this) {
            modelData = newData;
            // Invoke all listeners to model.
            for (OnDataChangeListener<T> listener : listeners) {
                listener.onDataChanged(modelData);
            }
        }
    }

    /**
     * Add model's listener.
     * 
     * @param listener listener
     */
    public void addListener(final OnDataChangeListener<T> listener) {
        synchronized (listeners) {
            // Duplicates are kept, so a listener added twice is called twice per update.
            // removeListener takes out only the first occurrence.
            listeners.add(listener);
        }
    }

    /**
     * Removes change listener from model.
     * 
     * @param listener listener to remove.
     */
    public void removeListener(final OnDataChangeListener<T> listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
