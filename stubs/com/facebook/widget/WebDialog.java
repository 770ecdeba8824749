// Stand-in for the Facebook Android SDK 3.x com.facebook.widget.WebDialog (requests and feed
// dialogs), which no registry serves. Instead of Facebook's web page it shows a plain dialog with
// the text it is given: Send completes with a locally made id, Cancel with a cancel error. Without
// an open session it completes with an error at once. Nothing talks to a network.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.concurrent.atomic.AtomicLong;

public class WebDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

    private final Context context;
    private final Session session;
    private final Bundle parameters;
    /** The key the made id is answered under. */
    private final String resultKey;
    private final OnCompleteListener listener;

    WebDialog(Context context, Session session, Bundle parameters, String resultKey, OnCompleteListener listener) {
        this.context = context;
        this.session = session;
        this.parameters = parameters;
        this.resultKey = resultKey;
        this.listener = listener;
    }

    public void show() {
        if (session == null || !session.isOpened()) {
            complete(null, new FacebookException("No open Facebook session"));
            return;
        }
        String text = parameters.getString("message");
        if (text == null) {
            text = parameters.getString("description");
        }
        // A plain AlertDialog with the given text stands where the SDK loads Facebook's dialog
        // page in a web view.
        new AlertDialog.Builder(context)
                .setMessage(text)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle values = new Bundle();
                        // The id is counted up on this device, where the SDK's dialog answers with
                        // the id Facebook gave the request or post.
                        values.putString(resultKey, String.valueOf(lastId.incrementAndGet()));
                        complete(values, null);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        complete(null, new FacebookOperationCanceledException("Dialog cancelled"));
                    }
                })
                .show();
    }

    private void complete(Bundle values, FacebookException error) {
        if (listener != null) {
            listener.onComplete(values, error);
        }
    }

    public static class Builder {

        private final Context context;
        private final Session session;
        private final Bundle parameters;
        private final String resultKey;
        private OnCompleteListener listener;

        Builder(Context context, Session session, Bundle parameters, String resultKey) {
            this.context = context;
            this.session = session;
            this.parameters = parameters;
            this.resultKey = resultKey;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, session, parameters, resultKey, listener);
        }
    }

    /** Sends app requests to friends; a sent one is answered under "request". */
    public static class RequestsDialogBuilder extends Builder {

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, parameters, "request");
        }
    }

    /** Posts a story to the feed; a posted one is answered under "post_id". */
    public static class FeedDialogBuilder extends Builder {

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, parameters, "post_id");
        }
    }
}
