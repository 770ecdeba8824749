/*
 * Shows one panorama photo, described by a JSON object, as a pager page. newInstance stores the
 * JSON as a string argument. onCreateView inflates the layout and keeps its title, user and image
 * views, and onActivityCreated parses the JSON to fill them and start a download. The bitmap
 * returns through onImageDownloaded, and the map button closes the hosting activity.
 */
package com.lannonia.streetview.viewpageractivity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lannonia.streetview.R;
import com.lannonia.streetview.view.ImageAndProgressView;

import org.json.JSONException;
import org.json.JSONObject;

public class PanoramioFragment extends Fragment implements View.OnClickListener,
    OnImageDownloadCompleted {

  static PanoramioFragment newInstance(JSONObject json) {

    PanoramioFragment f = new PanoramioFragment();

    Bundle args = new Bundle();
    // Kept as text because a Bundle cannot hold a JSONObject; onActivityCreated parses it again.
    args.putString("json", json.toString());

    f.setArguments(args);
    return f;
  }

  private String json;

  private ImageAndProgressView imageView;
  private TextView userView;
  private TextView titleView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle arguments = getArguments();
    if (arguments != null) {
      json = arguments.getString("json");
    } else {
      Log.e(getClass().getName(), "Arguments shouldn't be null");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v =
        inflater.inflate(R.layout.pager_panoramio, container, false);

    titleView =
        (TextView) v.findViewById(R.id.panoramio_title_text);
    imageView =
        (ImageAndProgressView) v.findViewById(R.id.panoramio_image_and_progress);
    userView =
        (TextView) v.findViewById(R.id.panoramio_user);

    Button mapButton = (Button) v.findViewById(R.id.panaramio_map_button);
    mapButton.setOnClickListener(this);

    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    JSONObject j;
    try {
      j = new JSONObject(json);

      // Keys come from string resources. JSONObject.getString throws on a missing key, so one
      // missing field skips all of the remaining setup and leaves the views empty, apart from the
      // log line.
      String title = j.getString(getString(R.string.panoramio_photo_title));
      String url =
          j.getString(getString(R.string.panoramio_photo_url));
      int width = j.getInt(getString(R.string.panoramio_photo_width));

      String owner_name = j.getString(getString(R.string.panoramio_owner_name));
      String owner_url = j.getString(getString(R.string.panoramio_owner_url));

      if (owner_name != null && owner_url != null) {
        userView.setText(Html.fromHtml("User: <a href=\"" + owner_url + "\">" + owner_name
            + "</a>"));
        userView.setMovementMethod(LinkMovementMethod.getInstance());
        userView.setVisibility(View.VISIBLE);
      }
      titleView.setText(Html.fromHtml("<i>" + title + "</i>"));
      loadImage(url, width);
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e(getClass().getName(), "Error with JSON, shutting down activity.");
    }
  }

  private void loadImage(String pathMedium, int width) {
    DisplayMetrics metrics = new DisplayMetrics();
    this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

    String pathLarge = null;

    // A larger image is tried only when the photo's stated width is below the screen width. For a
    // width of 500 on a 720-pixel screen, the path with "medium" replaced by "large" is tried
    // first and the medium path is the fallback.
    if (width < metrics.widthPixels) {
      pathLarge = pathMedium.replace("medium", "large");
    }

    String[] paths;

    if (pathLarge != null) {
      paths = new String[2];
      paths[0] = pathLarge;
      paths[1] = pathMedium;
    } else {
      paths = new String[1];
      paths[0] = pathMedium;
    }

    // Index 0 is passed because the page has one image; onImageDownloaded ignores the position.
    new DownloadPanoPic().download(this.getActivity(), paths, 0, this);
  }

  @Override
  public void onClick(View v) {
    if (getActivity() != null) {
      getActivity().finish();
    }
  }

  @Override
  public void onImageDownloaded(Bitmap bitmap, int position) {
    if (bitmap != null) {
      // The result arrives after the background work, and by then the fragment may have left its
      // activity, in which case nothing is set; a null bitmap also leaves the view as it was.
      if (this.getActivity() != null)
      {
        imageView.setImageBitmap(bitmap);
        imageView.showImage();
      }
    }
  }
}
