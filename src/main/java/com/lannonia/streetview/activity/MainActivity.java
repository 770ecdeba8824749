package com.lannonia.streetview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.squareup.otto.Subscribe;
import com.lannonia.streetview.R;
import com.lannonia.streetview.drawers.LeftMenuController;
import com.lannonia.streetview.drawers.WalkMatesListFragment;
import com.lannonia.streetview.events.ServiceBoundEvent;
import com.lannonia.streetview.events.SideMenuItemSelectedEvent;
import com.lannonia.streetview.events.WalkSelectedEvent;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.mapfragment.MapWalkFragment;
import com.lannonia.streetview.model.ModelService;
import com.lannonia.streetview.model.ModelService$ModelServiceListener;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.statsfragment.FriendActivityFragment;
import com.lannonia.streetview.statsfragment.HistoryFragment;
import com.lannonia.streetview.walklists.ShopListFragment;
import com.lannonia.streetview.walklists.ShopListFragment$OnWalkClickedListener;
import com.lannonia.streetview.walklists.WalkListFragment;

/**
 * The app's start: hosts the screens in main_fragment_container (the shop in shop_fragment), the
 * left menu and the walk mates drawer, and keeps the bound ModelService.
 */
public class MainActivity extends ModelConnectionActivity implements WalkListFragment.OnWalkClickedListener,
		ShopListFragment$OnWalkClickedListener, ModelService$ModelServiceListener {

	private DrawerLayout drawerLayout;
	private LeftMenuController leftMenuController;
	private String[] screens;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		getSupportActionBar().setHomeButtonEnabled(true);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		screens = new String[]{getString(R.string.Walks), getString(R.string.Map), getString(R.string.Shop),
				getString(R.string.History), getString(R.string.Feed)};
		ListView menuList = (ListView) findViewById(R.id.left_menu_list);
		menuList.setAdapter(new ArrayAdapter<String>(this, R.layout.text_list_item, R.id.text_view, screens));
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BusProvider.getBus().post(new SideMenuItemSelectedEvent(screens[position]));
			}
		});
		leftMenuController = new LeftMenuController(this, findViewById(R.id.left_menu_header));

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.walk_mates_list_container, new WalkMatesListFragment()).commit();
			showScreen(getIntent().hasExtra(getString(R.string.intent_notification_id))
					? getString(R.string.Map) : getString(R.string.Walks));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra(getString(R.string.intent_notification_id))) {
			showScreen(getString(R.string.Map));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		BusProvider.getBus().register(this);
		leftMenuController.register();
		LoginHelper.getInstance().attachContext(this);
	}

	@Override
	protected void onPause() {
		LoginHelper.getInstance().detachContext();
		leftMenuController.unregister();
		BusProvider.getBus().unregister(this);
		super.onPause();
	}

	@Override
	public void onStop() {
		if (modelService != null) {
			modelService.clearModelServiceListener();
		}
		super.onStop();
	}

	@Override
	protected void onModelConnected() {
		modelService.setModelServiceListener(this);
		BusProvider.getBus().post(new ServiceBoundEvent());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		leftMenuController.onActivityResult(requestCode, resultCode, data);
	}

	public ModelService getModelService() {
		return modelService;
	}

	@Subscribe
	public void onSideMenuItemSelected(SideMenuItemSelectedEvent event) {
		drawerLayout.closeDrawers();
		showScreen(event.itemTitle);
	}

	private void showScreen(String title) {
		boolean shop = title.equals(getString(R.string.Shop));
		findViewById(R.id.shop_fragment).setVisibility(shop ? View.VISIBLE : View.GONE);
		findViewById(R.id.main_fragment_container).setVisibility(shop ? View.GONE : View.VISIBLE);
		if (shop) {
			getSupportFragmentManager().beginTransaction().replace(R.id.shop_fragment, new ShopListFragment()).commit();
			return;
		}
		Fragment fragment;
		if (title.equals(getString(R.string.Map))) {
			fragment = MapWalkFragment.newInstance();
		} else if (title.equals(getString(R.string.History))) {
			fragment = HistoryFragment.newInstance();
		} else if (title.equals(getString(R.string.Feed))) {
			fragment = new FriendActivityFragment();
		} else {
			fragment = WalkListFragment.newInstance();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, fragment).commit();
	}

	public void onSideMenuTapped() {
		drawerLayout.openDrawer(Gravity.LEFT);
	}

	public void onWalkMatesMenuTapped() {
		drawerLayout.openDrawer(Gravity.RIGHT);
	}

	public void setMenuTouchEnabled(boolean enabled) {
		drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	@Override
	public void onWalkClickedInFragment(long walkId, Fragment fragment) {
		if (modelService != null) {
			modelService.setRouteId(walkId);
		}
		BusProvider.getBus().post(new WalkSelectedEvent(walkId));
		showScreen(getString(R.string.Map));
	}

	/**
	 * Buys the walk: ModelService unlocks it and posts WalkPurchasedEvent.
	 */
	@Override
	public void onWalkClicked(long walkId) {
		if (modelService != null) {
			modelService.purchaseRouteById(walkId);
		}
	}

	@Override
	public void onWalkStarted() {
	}

	@Override
	public void onGpsLost() {
	}

	@Override
	public void onGpsOffReceived() {
	}
}
