/*
 * Shows a summary dialog when the user reaches the end of a walk, with an option to share the
 * result on Facebook. newInstance turns the event into JSON and stores it in the fragment
 * arguments under "EVENT". onCreateDialog reads the event back, inflates the layout and binds its
 * views. It then fills in the description, a distance-and-duration line and, when the layout has
 * one, a resized route picture, and attaches the share handler. Sharing uses the Facebook share
 * dialog when it can be presented, and otherwise falls back to a web feed dialog whose outcome is
 * reported with toasts.
 */
package com.lannonia.streetview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.lannonia.streetview.R;
import com.lannonia.streetview.events.UserReachedEndEvent;
import com.lannonia.streetview.util.PicassoUtils;
import com.lannonia.streetview.util.Util;

public class WalkFinishedDialog extends DialogFragment {

    TextView descriptionView;

    TextView detailsView;

    // Optional view; stays null when the layout does not contain it
    ImageView routeImage;

    Button shareButton;

    /**
     * Arguments survive when the framework recreates the fragment, so the event is kept there as a
     * string rather than passed to a constructor.
     */
    public static WalkFinishedDialog newInstance(UserReachedEndEvent event) {
        WalkFinishedDialog dialog = new WalkFinishedDialog();
        Bundle bundle = new Bundle();
        String json = new Gson().toJson(event);
        bundle.putString("EVENT", json);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        FlurryAgent.logEvent("Walk Finished Dialog: Dialog Created");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Because the view is inflated with a null parent, the root's XML layout params are not
        // applied; configureWindow sets the size instead.
        View view = inflater.inflate(R.layout.walk_finished_dialog, null);
        // Assumes the fragment came from newInstance: without arguments, getArguments returns null
        // and reading "EVENT" throws.
        UserReachedEndEvent event = getEvent();
        setupViews(event, view);

        return createDialog(view);
    }

    /**
     * Bound to the reject view by the injector, so that view closes this dialog.
     */
    public void dismissDialog() {
        this.dismiss();
    }

    private void setupViews(UserReachedEndEvent event, View view) {
        // Must run before the show helpers, which dereference the bound fields. It throws if a
        // required view is missing from the layout.
        ButterKnife.inject(this, view);

        showDescription(event);
        showDetails(event);
        // The route view is optional, so the picture is loaded only when the layout provides it.
        if (routeImage != null) {
            loadRouteImage(event);
        }
        bindShareButton(event);
    }

    private UserReachedEndEvent getEvent() {
        Bundle arguments = getArguments();
        String json = arguments.getString("EVENT");
        return new Gson().fromJson(json, UserReachedEndEvent.class);
    }

    private Dialog createDialog(View view) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialogTheme);
        dialog.setContentView(view);
        // A tap outside the dialog dismisses it, in addition to the reject view.
        dialog.setCanceledOnTouchOutside(true);

        configureWindow(dialog.getWindow());
        return dialog;
    }

    private void configureWindow(Window dialogWindow) {
        // Full screen width, height fitted to the content, and vertically centred.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
    }

    private void bindShareButton(final UserReachedEndEvent event) {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the Facebook SDK whether its share dialog can be shown on this device. If
                // it cannot, the web feed dialog is used instead.
                if (FacebookDialog.canPresentShareDialog(getActivity(),
                        FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
                    // Only the description and the picture come from the event; the other share
                    // fields are fixed text.
                    new FacebookDialog.ShareDialogBuilder(getActivity())
                            .setLink("http://www.stride-street.example")
                            .setApplicationName("Stride Street")
                            .setDescription("I completed the " + event.routeName)
                    .setCaption("This is a caption")
                            .setName("Boston Marathon")
                            .setRef("walk-finished-share")
                            .setPicture(event.routePictureUrl)
                            .build()
                            .present();
                } else {
                    showFeedDialog(event);
                }
            }
        });
    }

    /**
     * Builds the feed dialog from the active Facebook session and fixed parameters, and shows it
     * at once. The listener turns the outcome into a toast.
     */
    final void showFeedDialog(UserReachedEndEvent event) {
        // Kept for the outcome's toast: by then this dialog may be dismissed and detached.
        final Activity activity = getActivity();
        Bundle params = new Bundle();
        params.putString("name", "Facebook SDK for Android");
        params.putString("caption", "Build great social apps and get more installs.");
        params.putString("description", "The Facebook SDK for Android makes it easier and faster to develop Facebook integrated Android apps.");
        params.putString("link", "https://developers.facebook.com/android");
        params.putString("picture", "https://raw.github.com/fbsamples/ios-3.x-howtos/master/Images/iossdk_logo.png");

        WebDialog feedDialog = (
                new WebDialog.FeedDialogBuilder(getActivity(),
                        Session.getActiveSession(),
                        params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        // A completed dialog with no post_id is treated the same as a cancel.
                        if (error == null) {
                            // When the story is posted, echo the success
                            // and the post Id.
                            final String postId = values.getString("post_id");
                            if (postId != null) {
                                Toast.makeText(activity,
                                        "Posted story, id: "+postId,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity,
                                        "Publish cancelled",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (error instanceof FacebookOperationCanceledException) {
                            Toast.makeText(activity,
                                    "Publish cancelled",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity,
                                    "Error posting story",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                })
                .build();
        feedDialog.show();
    }

    private void showDescription(UserReachedEndEvent event) {
        String description = "You have completed " + event.routeName;
        descriptionView.setText(description);
    }

    private void showDetails(UserReachedEndEvent event) {
        String distance = Util.formatDistanceValue(event.distance, getActivity());
        String units = Util.getLongDistanceUnit(getActivity());
        String duration = Util.formatDuration(event.duration);
        // For example, a distance "3.2", unit "miles" and duration "0:45" give "3.2 miles in
        // 0:45", with the two values in bold.
        Spanned detailsText = Html.fromHtml("<b>" + distance + "</b> " + units + " in <b>" + duration + "</b>");
        detailsView.setText(detailsText);
    }

    private void loadRouteImage(UserReachedEndEvent event) {
        int routeHeight = getResources().getDimensionPixelSize(R.dimen.walk_finished_route_height);
        int titleImageMargin = getResources().getDimensionPixelSize(R.dimen.title_image_margin);
        // For example, a 1080 px wide screen and a 16 px margin give 1080 - 32 = 1048 px, matching
        // the image's inset width.
        int displayWidth = getResources().getDisplayMetrics().widthPixels - (2 * titleImageMargin);
        String routePicURL = event.routePictureUrl;
        // Asks the Thumbor service for a version of the route picture resized to that width and
        // the fixed height, using smart cropping. Picasso then loads the result into the view.
        String imageURL = Util.getThumbor().buildImage(routePicURL).resize(displayWidth, routeHeight).smart().toUrl();
        PicassoUtils.getPicasso(getActivity())
                .load(imageURL)
                .into(routeImage);
    }

}
