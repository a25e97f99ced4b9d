package com.ralrorel.adapters;

/**
 * Told when the number of an adapter's items changes.
 */
public interface IRalrorelAdapterObserver<T> {
    void onCountChanged(T adapter);
}
