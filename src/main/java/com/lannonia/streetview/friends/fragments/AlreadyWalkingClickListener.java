/*
 * Click handler for the blocked join button: it logs an analytics event and shows an OK-only
 * alert, using the adapter for the context and the fragment for the button text.
 */
package com.lannonia.streetview.friends.fragments;

import android.app.AlertDialog;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.lannonia.streetview.R;

/**
 * Used on rows where both users are already walking this route in groups. It only logs and shows a
 * dialog; no request is sent.
 */
class AlreadyWalkingClickListener implements View.OnClickListener {
    final HistoryAdapter adapter;

    AlreadyWalkingClickListener(HistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        FlurryAgent.logEvent("Request to join INVALID button clicked: Friends list");
        String message = "Already walking with others. Leave group first.";
        // The button is given a null listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(adapter.getContext()).setMessage(message).setNegativeButton(adapter.fragment.getString(R.string.OK), null).show();
    }
}
