/*
 * Callback an adapter invokes when scrolling nears the list's end.
 */
package com.evvitix.bourseapp.adapter;

public interface OnLoadMoreListener {
    public void onLoadMore();
}
