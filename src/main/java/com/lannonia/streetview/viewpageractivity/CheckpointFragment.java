/*
 * Shows one checkpoint as a pager page. newInstance packs the name and description into the
 * fragment's arguments, and onCreate reads them back. Once the activity exists, onActivityCreated
 * hands the inflated relative layout to CpDynamicXml to fill. The fragment is also passed as the
 * listener for the back button that builder adds, so a click on it closes the hosting activity.
 */
package com.lannonia.streetview.viewpageractivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lannonia.streetview.R;

public class CheckpointFragment extends Fragment implements View.OnClickListener {

  /**
   * Arguments go in a Bundle rather than a constructor, so the system can recreate the fragment
   * with the same name and description.
   */
  static CheckpointFragment newInstance(String name, String description) {
    CheckpointFragment f = new CheckpointFragment();

    Bundle args = new Bundle();
    args.putString("name_arg", name);
    args.putString("desc_arg", description);

    f.setArguments(args);
    return f;
  }

  private String name;
  private String description;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle arguments = getArguments();
    // Without arguments both fields stay null; CpDynamicXml then skips the title and the parse and
    // shows only its button.
    if (arguments != null) {
      name = arguments.getString("name_arg");
      description = arguments.getString("desc_arg");
    } else {
      Log.e(getClass().getName(), "Arguments shouldn't be null");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.pager_checkpoint, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    RelativeLayout layout =
        (RelativeLayout) getView().findViewById(R.id.checkpoint_relative_layout);
    CpDynamicXml cp = new CpDynamicXml(layout, name, description, this.getActivity());
    cp.build(this);
  }

  @Override
  public void onClick(View v) {
    if (getActivity() != null) {
      getActivity().finish();
    }
  }
}
