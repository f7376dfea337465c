package com.ralnezo.android.mvc.listeners;

/**
 * Listens for model changes.
 * 
 * @param <T> model generic type
 */
public interface OnDataChangeListener<T> {

    /**
     * Invokes when the underlying model has changed.
     * 
     * @param modelData model data
     */
    public void onDataChanged(final T modelData);
}
