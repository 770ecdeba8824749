/*
 * Handles a click on an add button: logs it to Flurry with the name, makes the button show a
 * pending request, then posts the friend request through FriendRequestsAPI. The nested callback
 * keeps the button together with its earlier label and text colours. On success it only logs, so
 * the pending look stays; on failure it logs, shows an error dialog and restores the button.
 */
package com.lannonia.streetview.friends;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.lannonia.streetview.R;
import com.lannonia.streetview.retrofit.apis.FriendRequestsAPI;
import com.lannonia.streetview.retrofit.dto.FriendRequest;
import com.lannonia.streetview.util.Util;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddOnClickListener implements View.OnClickListener {

    protected FriendRequest request;

    protected Context context;

    private String name;

    public AddOnClickListener(Context context, FriendRequest request, String name) {
        this.context = context;
        this.request = request;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        FlurryAgent.logEvent("Add Clicked: " + name);
        // The clicked view must be a Button, or the cast throws ClassCastException.
        Button button = (Button) v;
        requestFriend(button);
    }

    /**
     * InviteOnClickListener also calls this after an invite is sent, so the button shows the
     * pending state before the request returns.
     */
    protected void requestFriend(Button button) {
        // The current label and colours are read before they are overwritten, so a failed request
        // can restore them.
        String label = button.getText().toString();
        ColorStateList colors = button.getTextColors();

        button.setText("Request Pending");
        button.setBackgroundResource(R.drawable.sent_button_on_white);
        button.setTextColor(context.getResources().getColor(R.color.request_pending));

        FriendRequestsAPI fRequestsApi = Util.createApiService(FriendRequestsAPI.class, true);
        fRequestsApi.sendFriendRequest(this.request, new OnPostFriendRequestResponse(context, button, label, colors));
    }

    /**
     * Restores the button's label and colours when the friend request could not be sent.
     */
    static class OnPostFriendRequestResponse implements Callback<Void> {

        private Context context;

        private Button button;

        private String label;

        private ColorStateList colors;

        /**
         * Holds what failure needs to undo the changes requestFriend made to the button.
         */
        public OnPostFriendRequestResponse(Context context, Button button, String label, ColorStateList colors) {
            this.context = context;
            this.button = button;
            this.label = label;
            this.colors = colors;
        }

        @Override
        public void success(Void unused, Response response) {
            // Nothing on the button changes here, so it keeps the Request Pending label.
            Log.i(this.getClass().getName(), "Post to /friendrequests succeeded");
        }

        @Override
        public void failure(RetrofitError error) {
            // Network errors carry no response.
            String reason = error.getResponse() != null ? error.getResponse().getReason() : error.getMessage();
            String errorMsg = "Failed to post to /walk_mates: " + reason;
            Util.logError(errorMsg);
            String message = "Unable to add friend. Please try again later.";
            Util.showErrorDialog(message, context);
            // Puts back the label and colours saved when the request was sent, and the background.
            button.setText(label);
            // The background goes back to background_button rather than a saved value, because
            // only the text and colours were captured.
            button.setBackgroundResource(R.drawable.background_button);
            button.setTextColor(colors);
        }

    }

}
