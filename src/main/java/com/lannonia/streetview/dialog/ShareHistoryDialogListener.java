/*
 * ShareHistoryPostCallback calls these on the dialog's listener field after closing its progress
 * dialog.
 */
package com.lannonia.streetview.dialog;

/**
 * Receives the outcome of a share post, with one call per completed request.
 */
public interface ShareHistoryDialogListener {
    public abstract void onShareSuccess();

    public abstract void onShareError();
}
