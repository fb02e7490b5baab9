/*
 * Callback ImageLoader runs after it finishes a load for a view.
 */
package com.obrevan.leadersgene.imageservice;

public interface OnLoadImageCompleted {
    public void OnLoadImageCompleted();
}
