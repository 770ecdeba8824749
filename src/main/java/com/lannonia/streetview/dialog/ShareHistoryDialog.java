/*
 * Lets the logged-in user share one history entry to Facebook as a walk. newInstance stores the
 * entry as JSON under "ARGUMENT", and onCreateDialog parses it back, binds the layout, and shows
 * the user's picture with a description of the entry. Share logs whether a message was typed,
 * starts an asynchronous POST to "/me/fitness.walks" behind a progress dialog, and then closes.
 * Cancel only logs and closes. Every dismissal posts a DialogDismissedEvent.
 */
package com.lannonia.streetview.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.lannonia.streetview.R;
import com.lannonia.streetview.events.DialogDismissedEvent;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.statsfragment.HistoryEntry;
import com.lannonia.streetview.util.Util;

import java.util.HashMap;
import java.util.Map;

public class ShareHistoryDialog extends DialogFragment {

    ImageView profilePic;
    TextView description;
    EditText message;

    private HistoryEntry entry;

    ShareHistoryDialogListener listener;

    public void setListener(ShareHistoryDialogListener listener) {
        this.listener = listener;
    }

    public static ShareHistoryDialog newInstance(HistoryEntry entry) {
        ShareHistoryDialog shareHistoryDialog = new ShareHistoryDialog();
        Bundle bundle = new Bundle();
        // Fragment arguments are kept when the system recreates the fragment, so the entry travels
        // as a JSON string here rather than in a field.
        bundle.putString("ARGUMENT", new Gson().toJson(entry));
        shareHistoryDialog.setArguments(bundle);
        return shareHistoryDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        BusProvider.getBus().post(new DialogDismissedEvent());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // The entry is rebuilt from the arguments every time the dialog is created; postToFacebook
        // and buildCourseUrl read this field.
        entry = new Gson().fromJson((String) arguments.get("ARGUMENT"), HistoryEntry.class);

        Dialog dialog = new Dialog(getActivity(), R.style.MyDialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.share_history_dialog, null);
        ButterKnife.inject(this, view);
        dialog.setContentView(view);

        int friendRequestImgSize = getResources().getDimensionPixelSize(R.dimen.friend_request_pic_size);
        // The picture shown is the logged-in user's, sized with the same dimension the
        // friend-request dialog uses.
        LoginHelper.getInstance().getUser().setProfilePicture(getActivity(), friendRequestImgSize, profilePic);
        Util.setHistoryText(entry, description, getActivity());

        Window window = dialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    public void onAcceptClicked() {
        Map<String, String> map = new HashMap<>();
        // isEmpty does not trim, so a message of only spaces is logged as "true".
        map.put("Messaged Inputted?", message.getText().toString().isEmpty() ? "false" : "true");
        FlurryAgent.logEvent("Share Dialog: Share Clicked", map);
        // The post reads the message before dismiss(). Its result arrives later in
        // ShareHistoryPostCallback.
        postToFacebook();
        dismiss();
    }

    private void postToFacebook() {
        Bundle postParams = new Bundle();

        postParams.putString("course", buildCourseUrl());
        postParams.putString("fb:explicitly_shared", "true");
        // An empty message is sent as an empty string, not left out.
        postParams.putString("message", message.getText().toString());

        // The progress dialog is handed to the callback below, which outlives this dialog once
        // dismiss runs.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                "", "Sharing...");

        Request.Callback callback = new ShareHistoryPostCallback(this, progressDialog);

        // The request uses whatever Facebook session is active when Share is clicked.
        Request request = new Request(Session.getActiveSession(), "/me/fitness.walks",
                postParams, HttpMethod.POST, callback);

        request.executeAsync();
    }

    private String buildCourseUrl() {
        // end_delta is start plus distance, so a start of 200 and a distance of 500 give
        // start_delta=200 and end_delta=700. userTime uses integer division by 1000, so 95400
        // becomes 95.
        Uri.Builder uri = new Uri.Builder().scheme("https").authority(
                "courses.example").path("facebookcourse").appendQueryParameter("_id", String.valueOf(entry.getRoute())).appendQueryParameter("start_delta", String.valueOf(
                entry.getStartDistance())).appendQueryParameter("end_delta", String.valueOf(
                entry.getDistance() + entry.getStartDistance())).appendQueryParameter("userTime",
                String.valueOf(entry.getUserTime() / 1000L)).appendQueryParameter("unit", Util.getShortDistanceUnit(getActivity()));
        return uri.build().toString();
    }

    public void onRejectClicked() {
        FlurryAgent.logEvent("Share Dialog: Cancel Clicked");
        // Cancelling sends nothing; only the log event and the dismissal happen.
        dismiss();
    }
}
