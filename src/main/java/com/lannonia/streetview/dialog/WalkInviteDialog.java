/*
 * Shows a friend's walk invite or join request and sends the user's answer. The invite and the
 * friend arrive as JSON under "ARGUMENT" and "FRIEND" and are decoded in onCreateDialog. That
 * method binds the views, shows the friend's picture and name and, when the invite's route is
 * known locally, the route picture and text. Accepting requests a walk session; its callback
 * selects the route in MainActivity and posts a WalkSessionEvent. Rejecting deletes the invite.
 * Each dismissal posts a DialogDismissedEvent on the bus.
 */
package com.lannonia.streetview.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.lannonia.include.Route;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.events.DialogDismissedEvent;
import com.lannonia.streetview.events.WalkSessionEvent;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.retrofit.apis.WalkSessionInvitesAPI;
import com.lannonia.streetview.retrofit.apis.WalkSessionsAPI;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.retrofit.dto.WalkSession;
import com.lannonia.streetview.retrofit.dto.WalkSessionInvite;
import com.lannonia.streetview.util.HttpError;
import com.lannonia.streetview.util.PicassoUtils;
import com.lannonia.streetview.util.Util;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WalkInviteDialog extends DialogFragment {

    // Optional view; stays null when the layout does not contain it
    ImageView routeImage;

    ImageView profilePicView;

    TextView nameText;

    TextView routeNameText;

    TextView inviteText;

    private WalkSessionInvite invite;
    private VWUser friend;
    /** Kept for the answers, which come when the dialog is gone. */
    private MainActivity activity;

    /**
     * The user is in the friend's walk session now: the session's walk becomes the selected one,
     * and the stats writer learns who walks in it.
     */
    Callback<WalkSession> sessionCallback = new Callback<WalkSession>() {
        @Override
        public void success(WalkSession session, Response response) {
            // Passes this dialog as the fragment that the click came from. The route to select
            // comes from the returned session rather than the invite.
            activity.onWalkClickedInFragment(session.route_id, WalkInviteDialog.this);
            WalkSessionEvent event = new WalkSessionEvent();
            event.session = session;
            BusProvider.getBus().post(event);
        }

        @Override
        public void failure(RetrofitError error) {
            // Shows the error on the stored activity, because the dialog is already dismissed by
            // the time the answer arrives.
            new HttpError(error).showError(activity);
        }
    };

    Callback<Void> rejectCallback = new Callback<Void>() {
        @Override
        public void success(Void unused, Response response) {
            Log.i(getClass().getName(), "Walk session invite deleted");
        }

        @Override
        public void failure(RetrofitError error) {
            new HttpError(error);
        }
    };


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted after the superclass has handled the dismissal, on every dismissal path,
        // including the accept and reject buttons and taps outside.
        BusProvider.getBus().post(new DialogDismissedEvent());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FlurryAgent.logEvent("Walk Invite Dialog: Dialog Created");

        // The cast requires the host to be MainActivity; any other host throws ClassCastException.
        activity = (MainActivity) getActivity();
        Bundle arguments = getArguments();
        this.invite = new Gson().fromJson(arguments.getString("ARGUMENT"), WalkSessionInvite.class);
        this.friend = new Gson().fromJson(arguments.getString("FRIEND"), VWUser.class);

        Dialog dialog = new Dialog(getActivity(), R.style.MyDialogTheme);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.walk_invite_dialog, null);
        // Binds the fields before any of them is used below.
        ButterKnife.inject(this, view);
        dialog.setContentView(view);

        //load profile picture
        int displayPictureSize = getResources().getDimensionPixelSize(R.dimen.friend_request_pic_size);
        friend.setProfilePicture(getActivity(), displayPictureSize, profilePicView);

        nameText.setText(friend.displayName);

        // The route is looked up by the invite's id among the routes known on this device.
        Route route = Util.getRouteById(this.invite.route_id.longValue(), getActivity());
        // Without a route, dismiss is requested, but the dialog is still built and returned, with
        // the route views left as the layout has them.
        if (isRouteMissing(route)) {
            dismiss();
        } else {
            int routeHeight = getResources().getDimensionPixelSize(R.dimen.walk_invite_route_height);
            int titleImageMargin = getResources().getDimensionPixelSize(R.dimen.title_image_margin);
            // For example, a 720 px screen with a 12 px margin gives 720 - 24 = 696 px for the
            // route picture.
            int displayWidth = getResources().getDisplayMetrics().widthPixels - (2 * titleImageMargin);
            String routePicURL = route.getTitlePictureURL();
            String imageURL = Util.getThumbor().buildImage(routePicURL).resize(displayWidth, routeHeight).smart().toUrl();

            //load route picture
            if (routeImage != null) {
                PicassoUtils.getPicasso(getActivity())
                        .load(imageURL)
                        .into(routeImage);
            }

            // joinRequest sets the direction of the message: either the friend asks to join the
            // user's walk, or the friend invited the user.
            if (this.invite.joinRequest) {
                this.inviteText.setText(" wants to join your walk on ");
            } else {
                this.inviteText.setText(" invited you to walk on ");
            }
            this.routeNameText.setText(route.getShortName());
        }

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);

        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private boolean isRouteMissing(Route route) {
        return route == null;
    }

    public void onAcceptClicked() {
        FlurryAgent.logEvent("Walk Invite Dialog: Accept Clicked");
        // The reply carries the invite id and the signed-in user's id. Only for a join request is
        // the friend's id added as well.
        WalkSessionInvite reply = new WalkSessionInvite();
        reply.id = this.invite.id;
        reply.user = LoginHelper.getInstance().getUser().user;

        if (invite.joinRequest) {
            reply.friendId = this.friend.user;
        }

        Util.createApiService(WalkSessionsAPI.class, true).createWalkSession(reply, this.sessionCallback);

        // Dismisses right after the request is queued. The callbacks therefore rely on the
        // activity stored in onCreateDialog rather than on this fragment.
        dismiss();
    }

    public void onRejectClicked() {

        FlurryAgent.logEvent("Walk Invite Dialog: Reject Clicked");

        // The friend's id is sent only for join requests; for a plain invite it is null.
        Long friendId = this.invite.joinRequest ? this.friend.user : null;

        WalkSessionInvitesAPI api = Util.createApiService(WalkSessionInvitesAPI.class, true);
        Log.i(getClass().getName(), "Deleting walkSessionInvite: " + LoginHelper.getInstance().getUser().user);
        api.deleteWalkSessionInvite(LoginHelper.getInstance().getUser().user, this.invite.id, friendId, this.rejectCallback);

        dismiss();
    }

}
