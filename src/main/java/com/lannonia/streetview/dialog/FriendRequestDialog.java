/*
 * Shows an incoming friend request as a dialog and acts on the user's answer. onCreateDialog reads
 * the requesting user from a JSON string under "ARGUMENT", inflates and binds the layout, then
 * fills in the picture and name. Accept both creates a friendship and deletes the request, while
 * reject only deletes the request. In both cases the calls start asynchronously and the dialog
 * closes at once, with results handled by the two callback fields. Every dismissal posts a
 * DialogDismissedEvent on the bus.
 */
package com.lannonia.streetview.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.lannonia.streetview.R;
import com.lannonia.streetview.events.DialogDismissedEvent;
import com.lannonia.streetview.events.ForceSyncEvent;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.retrofit.apis.FriendRequestsAPI;
import com.lannonia.streetview.retrofit.apis.FriendshipsAPI;
import com.lannonia.streetview.retrofit.dto.Friendship;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.util.HttpError;
import com.lannonia.streetview.util.Util;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendRequestDialog extends DialogFragment {

    TextView name;
    ImageView profilePic;

    /**
     * Set in onCreateDialog; the click handlers and both API calls read it, so they rely on that
     * method having run first.
     */
    private VWUser user;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs for every way the dialog closes, including the outside tap enabled in
        // onCreateDialog.
        BusProvider.getBus().post(new DialogDismissedEvent());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FlurryAgent.logEvent("Friend Dialog: Dialog Created");
        Bundle arguments = getArguments();
        // The arguments must carry the user as a JSON string under "ARGUMENT"; everything after
        // this reads the parsed user.
        user = new Gson().fromJson((String) arguments.get("ARGUMENT"), VWUser.class);

        Dialog dialog = new Dialog(getActivity(), R.style.MyDialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.friend_invite_dialog, null);
        // Binding must come before the picture and name are filled, because both fields stay null
        // until inject sets them.
        ButterKnife.inject(this, view);
        dialog.setContentView(view);

        int friendRequestImgSize = getResources().getDimensionPixelSize(R.dimen.friend_request_pic_size);
        user.setProfilePicture(getActivity(), friendRequestImgSize, profilePic);
        name.setText(user.displayName);

        Window window = dialog.getWindow();
        // Full screen width, only as tall as its content, centred vertically.
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    public void onAcceptClicked() {
        FlurryAgent.logEvent("Friend Dialog: Accept Clicked");
        // The two requests are started one after the other without waiting, so they can complete
        // in either order.
        addFriendship();
        deleteFriendRequest();
        dismiss();
    }

    public void onRejectClicked() {
        FlurryAgent.logEvent("Friend Dialog: Reject Clicked");
        deleteFriendRequest();
        dismiss();
    }

    private void addFriendship() {
        FriendshipsAPI friendshipsAPI = Util.createApiService(FriendshipsAPI.class, true);
        // The logged-in user comes first and the requesting user second.
        Friendship friendship = new Friendship(LoginHelper.getInstance().getUser().user, user.user);
        friendshipsAPI.createFriendship(friendship, friendshipCallback);
    }

    private void deleteFriendRequest() {
        FriendRequestsAPI friendRequestsAPI = Util.createApiService(FriendRequestsAPI.class, true);
        // The request is named by the requesting user followed by the logged-in user, the reverse
        // of the order used for the friendship.
        friendRequestsAPI.deleteFriendRequest(user.user, LoginHelper.getInstance().getUser().user, requestCallback);
    }

    /**
     * The dialog is gone when the answer comes: the friends are loaded again to take the new one.
     */
    Callback<Friendship> friendshipCallback = new Callback<Friendship>() {
        @Override
        public void success(Friendship friendship, Response response) {
            BusProvider.getBus().post(new ForceSyncEvent());
        }

        @Override
        public void failure(RetrofitError error) {
            new HttpError(error);
        }
    };

    /**
     * Deleting the request returns no body, so success only logs.
     */
    Callback<Void> requestCallback = new Callback<Void>() {
        @Override
        public void success(Void unused, Response response) {
            Log.i(getClass().getName(), "Friend request deleted");
        }

        @Override
        public void failure(RetrofitError error) {
            new HttpError(error);
        }
    };
}
