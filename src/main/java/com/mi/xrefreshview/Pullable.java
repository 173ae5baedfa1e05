package com.mi.xrefreshview;

/**
 * Content of a PullToRefreshLayout: says when a pull down (at the top) or up (at the bottom) may start.
 */
public interface Pullable {

    boolean canPullDown();

    boolean canPullUp();
}
