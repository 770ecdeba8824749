/*
 * Pairs a route with the text its buy button shows, and ShopListAdapter reads both fields when it
 * binds a row.
 */
package com.lannonia.streetview.walklists;

import com.lannonia.include.Route;

/**
 * The label is the padded button text, which is also passed on as PRICE_STRING.
 */
class ShopListItem {

        String label;
        Route route;

        ShopListItem(Route route, String label) {
            this.route = route;
            this.label = label;
        }
    }
