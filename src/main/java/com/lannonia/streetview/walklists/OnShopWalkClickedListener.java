/*
 * Passes the id of a route picked in the shop list to the host, and ShopListAdapter calls it after
 * logging the buy.
 */
package com.lannonia.streetview.walklists;

/**
 * Implemented by the host activity, which both shop fragments cast in onAttach.
 */
public interface OnShopWalkClickedListener {
        public void onWalkClicked(long routeId);
    }
