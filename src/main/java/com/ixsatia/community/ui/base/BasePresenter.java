/*
 * Lifecycle contract for presenters: attachView gives them a view of type V, and detachView drops
 * it.
 */
package com.ixsatia.community.ui.base;

public interface BasePresenter<V> {

    void attachView(V view);

    void detachView();
}
