/*
 * Shows map points as swipeable pages once the model service connects. onModelConnected builds a
 * pager adapter from the service's passed map points, checkpoints and panorama JSON, then moves to
 * the current index. Each map point's type picks a checkpoint or panorama fragment, and its index
 * selects the entry in the matching list. The current page comes from the launching intent, or
 * from saved state after recreation, and is written back when instance state is saved.
 */
package com.lannonia.streetview.viewpageractivity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;

import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.lannonia.include.Checkpoint;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.ModelConnectionActivity;
import com.lannonia.streetview.model.MapPoint;

import java.util.List;

import org.json.JSONObject;

public class FragmentViewPagerActivity extends ModelConnectionActivity {

  public static class MapPointPagerAdapter extends FragmentStatePagerAdapter {
    private List<MapPoint> mapPoints;
    private final List<Checkpoint> checkpoints;
    private final List<JSONObject> panoramioJsons;
    private Context context;

    public MapPointPagerAdapter(FragmentManager fm, List<MapPoint> mapPoints, List<Checkpoint> checkpoints,
        List<JSONObject> panoramioJsons, Context context) {
      super(fm);
      this.context = context;
      this.mapPoints = mapPoints;
      this.checkpoints = checkpoints;
      this.panoramioJsons = panoramioJsons;
    }

    @Override
    public int getCount() {
      // One page per map point; the checkpoint and panorama lists are reached only through a map
      // point's index.
      return mapPoints.size();
    }

    @Override
    public Fragment getItem(int position) {

      MapPoint mapPoint = mapPoints.get(position);
      Fragment fragment = null;
      // A type matching neither resource is logged and yields a null fragment.
      if (mapPoint.getType().equals(context.getString(R.string.type_checkpoint))) {
        Checkpoint c = checkpoints.get(mapPoint.getIndex());
        fragment = CheckpointFragment.newInstance(c.getName(), c.getDescription());
      } else if (mapPoint.getType().equals(context.getString(R.string.type_panopoint))) {
        fragment = PanoramioFragment.newInstance(panoramioJsons.get(mapPoint.getIndex()));
      } else {
        Log.e(getClass().getName(), "Get item failed to instantiate proper fragment");
      }

      return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
    }
  }

  private static String INDEX_KEY = "index";

  private int currentIndex;
  private MapPointPagerAdapter adapter;
  private ViewPager pager;
  private Context context = this;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.view_pager);

    if (savedInstanceState != null) {
      this.currentIndex = savedInstanceState.getInt(INDEX_KEY);
    } else {
      // This is -1 when the intent carries no id, and that value is passed on to setCurrentItem.
      this.currentIndex =
          getIntent().getIntExtra(getString(R.string.intent_id), -1);
    }

    getSupportActionBar().setLogo(R.drawable.logo_back);
    getSupportActionBar().setHomeButtonEnabled(true);

    this.pager = (ViewPager) this.findViewById(R.id.pager);
  }

  public void onStart() {
    super.onStart();
    FlurryAgent.logEvent("Reading Checkpoint...", true);
  }

  public void onStop() {
    super.onStop();
    FlurryAgent.endTimedEvent("Reading Checkpoint...");
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Reads the same key onCreate already read from this bundle.
    this.currentIndex = savedInstanceState.getInt(INDEX_KEY);
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Saved only once the model has connected and the pages are made. The service may be unbound
    // already (onStop can run first), but the adapter stays. Otherwise the key is absent, and
    // getInt reads 0 on restore.
    if (adapter != null && pager != null) {
      currentIndex = pager.getCurrentItem();
      outState.putInt(INDEX_KEY, currentIndex);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every menu item, including the home logo enabled in onCreate, closes the activity.
    finish();
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onModelConnected() {
    // Only the first connection builds the adapter and sets the page; a later call leaves the
    // pager as it is.
    if (adapter == null) {
      adapter =
          new MapPointPagerAdapter(getSupportFragmentManager(),
              modelService.getPassedMapPoints(),
              modelService.getCheckpoints(),
              modelService.getPanoramios(),
              context);
      this.pager.setAdapter(adapter);
      // Must follow setAdapter, because the pager has no pages until then.
      this.pager.setCurrentItem(this.currentIndex);
    }
  }
}
