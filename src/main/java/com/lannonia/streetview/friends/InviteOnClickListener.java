package com.lannonia.streetview.friends;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.lannonia.streetview.retrofit.dto.FriendRequest;

/**
 * Shows a Facebook request dialog first. The friend request is sent only once the user has
 * actually sent the invite.
 */
public class InviteOnClickListener extends AddOnClickListener {

    /**
     * The name of the user being invited.
     */
    String title;

    /**
     * The button that was clicked to originate this request.
     */
    Button button;

    public InviteOnClickListener(Context context, FriendRequest request, String name) {
        super(context, request, name);
    }

    @Override
    public void onClick(View v) {
        // Only the superclass constructor runs, so title stays as assigned elsewhere, or null if
        // it never is.
        FlurryAgent.logEvent("Invite Clicked: " + this.title);
        // The button is kept in a field because the dialog finishes later, and inviteAccepted then
        // needs it.
        this.button = (Button) v;
        showInviteDialog();
    }

    /**
     * Called when the user sends an invite through the invitation dialog.
     */
    final void inviteAccepted() {
        // Reuses the add flow, so the button shows its pending state only after the invite was
        // sent.
        requestFriend(this.button);
    }

    private void showInviteDialog() {
        Bundle params = new Bundle();
        String message = "Join Virtual Walk so we can walk together.";
        params.putString("message", message);
        // Sets the request's recipient to the friend's Facebook id taken from the friend request.
        params.putString("to", this.request.friendFbId);

        WebDialog.RequestsDialogBuilder requestsDialogBuilder;
        // The dialog is built with the active Facebook session at the moment of the click.
        Session session = Session.getActiveSession();
        requestsDialogBuilder = new WebDialog.RequestsDialogBuilder(this.context,
                                                                    session,
                                                                    params);
        requestsDialogBuilder.setOnCompleteListener(new WebDialog.OnCompleteListener() {

            @Override
            public void onComplete(Bundle values, FacebookException error) {
                if (error != null) {
                    // A cancelled dialog arrives as an error of this type. It is ignored without a
                    // message.
                    if (error instanceof FacebookOperationCanceledException) {
                        // The user cancelled the invitation.
                    } else {
                        // Something went wrong.
                        // Let the user know to try again later.
                        Toast.makeText(InviteOnClickListener.this.context, "Network Error", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A request id is present only when the invite was sent. A missing id means
                    // the dialog was closed without sending.
                    final String requestId = values.getString("request");
                    if (requestId != null) {
                        // The user sent the invitation. The requestId is the invitation ID.
                        inviteAccepted();
                    } else {
                        // User clicked the Cancel button.
                    }
                }
            }

        }).build().show();

    }

}
