/*
 * Callback that receives a CustomScrollView's new and previous scroll offsets.
 */
package com.dravora;

public interface ScrollViewListener {
    void onScrollChanged(CustomScrollView scrollView,
                                int x, int y, int oldx, int oldy);
}
