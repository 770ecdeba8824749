/*
 * Navigation runs through the Otto bus: the left menu posts SideMenuItemSelectedEvent, and
 * showScreen puts the chosen screen into main_fragment_container, puts the shop into
 * shop_fragment, or starts SettingsActivity. Bus subscriptions, LoginHelper's context and the
 * Facebook session callback hold only between onResume and onPause, so events posted while paused
 * are not handled here. Logged-in users get their friend requests and walk invites as dialogs
 * shown one at a time from pendingDialogs. A tapped walk is selected in ModelService, after its
 * details are downloaded when missing, or bought through IabHelper, whose inventory feeds the walk
 * list and the shop.
 */
package com.lannonia.streetview.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.lannonia.streetview.R;
import com.lannonia.streetview.database.RouteDataAccess;
import com.lannonia.streetview.dialog.FriendRequestDialog;
import com.lannonia.streetview.dialog.WalkInviteDialog;
import com.lannonia.streetview.drawers.LeftMenuController;
import com.lannonia.streetview.drawers.WalkMatesController;
import com.lannonia.streetview.drawers.WalkMatesListFragment;
import com.lannonia.streetview.events.DialogDismissedEvent;
import com.lannonia.streetview.events.FacebookLoginEvent;
import com.lannonia.streetview.events.LoginEvent;
import com.lannonia.streetview.events.LoginSkippedEvent;
import com.lannonia.streetview.events.ResetPasswordEvent;
import com.lannonia.streetview.events.ServiceBoundEvent;
import com.lannonia.streetview.events.RoutesDatabaseUpdateEvent;
import com.lannonia.streetview.events.SideMenuItemSelectedEvent;
import com.lannonia.streetview.events.WalkPurchasedEvent;
import com.lannonia.streetview.events.WalkSelectedEvent;
import com.lannonia.streetview.friends.FriendsLoader;
import com.lannonia.streetview.friends.fragments.InviteFriendFragment;
import com.lannonia.streetview.gae.RouteDetails;
import com.lannonia.streetview.gae.RouteDetailsDownloader;
import com.lannonia.streetview.iabutil.IabHelper;
import com.lannonia.streetview.iabutil.IabResult;
import com.lannonia.streetview.iabutil.Inventory;
import com.lannonia.streetview.iabutil.Purchase;
import com.lannonia.include.Route;
import com.lannonia.streetview.gcm.GcmRegistrar;
import com.lannonia.streetview.login.EmailLoginFragment;
import com.lannonia.streetview.login.FbLoginFragment;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.login.ResetPasswordFragment;
import com.lannonia.streetview.mapfragment.MapWalkFragment;
import com.lannonia.streetview.model.ModelService;
import com.lannonia.streetview.model.ModelServiceListener;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.retrofit.apis.FriendRequestsAPI;
import com.lannonia.streetview.retrofit.apis.UserAPI;
import com.lannonia.streetview.retrofit.apis.WalkSessionInvitesAPI;
import com.lannonia.streetview.retrofit.dto.VWUser;
import com.lannonia.streetview.retrofit.dto.WalkSession;
import com.lannonia.streetview.retrofit.dto.WalkSessionInvite;
import com.lannonia.streetview.statsfragment.FriendActivityFragment;
import com.lannonia.streetview.statsfragment.HistoryFragment;
import com.lannonia.streetview.util.HttpError;
import com.lannonia.streetview.util.Util;
import com.lannonia.streetview.walklists.ShopListFragment;
import com.lannonia.streetview.walklists.OnShopWalkClickedListener;
import com.lannonia.streetview.walklists.WalkListFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The app's start: hosts the screens in main_fragment_container (the shop in shop_fragment), the
 * left menu and the walk mates drawer, and keeps the bound ModelService.
 */
public class MainActivity extends ModelConnectionActivity implements WalkListFragment.OnWalkClickedListener,
		OnShopWalkClickedListener, ModelServiceListener {

	private DrawerLayout drawerLayout;
	private LeftMenuController leftMenuController;
	private String[] screens;
	private WalkMatesController walkMatesController;
	private FriendsLoader friendsLoader;
	/**
	 * Dialogs waiting their turn, first in first out; dialogShown is true from showNextDialog
	 * until the next DialogDismissedEvent.
	 */
	private List<DialogFragment> pendingDialogs = new ArrayList<DialogFragment>();
	private boolean dialogShown;
	// The camera (LeftMenuController) uses request code 1.
	static final int RC_BUY = 10001;
	private IabHelper iabHelper;
	/**
	 * Null until the first successful inventory query; the walk list may be given null before
	 * then.
	 */
	private Inventory inventory;
	/**
	 * The last walk list and shop made by showScreen, kept so inventory and purchase results can
	 * reach them; they stay set after their screen is replaced, hence the isResumed and isAdded
	 * checks.
	 */
	private WalkListFragment walkListFragment;
	private ShopListFragment shopListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		getSupportActionBar().setHomeButtonEnabled(true);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Menu positions follow this order, and showScreen matches these same localized titles, so
		// the two must stay in step.
		screens = new String[]{getString(R.string.Walks), getString(R.string.Map), getString(R.string.Shop),
				getString(R.string.History), getString(R.string.Feed), getString(R.string.Settings)};
		ListView menuList = (ListView) findViewById(R.id.left_menu_list);
		menuList.setAdapter(new ArrayAdapter<String>(this, R.layout.text_list_item, R.id.text_view, screens));
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reaches onSideMenuItemSelected through the bus, so a tap is handled only while
				// the activity is registered, between onResume and onPause.
				BusProvider.getBus().post(new SideMenuItemSelectedEvent(screens[position]));
			}
		});
		leftMenuController = new LeftMenuController(this, findViewById(R.id.left_menu_header));
		findViewById(R.id.left_menu_header).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the header opens the login form only for a logged-out user; otherwise
				// the tap does nothing here.
				if (!LoginHelper.getInstance().isLoggedIn()) {
					showLogin();
				}
			}
		});
		// A user already logged in at start registers for push messages now; later log-ins do so
		// in onLogin.
		if (LoginHelper.getInstance().isLoggedIn()) {
			registerDevice();
		}
		walkMatesController = new WalkMatesController(this, findViewById(R.id.walk_mates_header));
		friendsLoader = new FriendsLoader(this);
		iabHelper = new IabHelper(this);
		// Setup is asynchronous; only a successful setup queries the inventory, so on failure
		// inventory stays null.
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					queryInventory();
				}
			}
		});

		// On recreation the fragment manager restores the fragments by itself, so they are added
		// only on a fresh start; a launch carrying the notification extra opens the map instead of
		// the walk list.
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
		// A notification tap that reaches the running activity switches to the map; other intents
		// leave the screen as it is.
		if (intent.hasExtra(getString(R.string.intent_notification_id))) {
			showScreen(getString(R.string.Map));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause undoes these registrations in reverse order.
		BusProvider.getBus().register(this);
		leftMenuController.register();
		friendsLoader.register();
		// Requests are fetched again on each resume; loadRequests skips this while a dialog is up.
		if (LoginHelper.getInstance().isLoggedIn()) {
			loadRequests();
		}
		LoginHelper.getInstance().attachContext(this);
		Session.getActiveSession().addCallback(sessionCallback);
	}

	@Override
	protected void onPause() {
		Session.getActiveSession().removeCallback(sessionCallback);
		LoginHelper.getInstance().detachContext();
		friendsLoader.unregister();
		leftMenuController.unregister();
		BusProvider.getBus().unregister(this);
		super.onPause();
	}

	@Override
	public void onStop() {
		// Runs before super.onStop, which unbinds and nulls modelService, so the listener is
		// cleared while the reference still exists.
		if (modelService != null) {
			modelService.clearModelServiceListener();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// iabHelper is nulled after dispose; the store listeners and onActivityResult test for
		// null, so results arriving after destruction are ignored.
		iabHelper.dispose();
		iabHelper = null;
		walkMatesController.unregister();
		super.onDestroy();
	}

	@Override
	protected void onModelConnected() {
		// The screens take the service before the listener hands on a point reached while away.
		BusProvider.getBus().post(new ServiceBoundEvent());
		modelService.setModelServiceListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Store purchase results are consumed by IabHelper; everything else, such as the camera's
		// request, goes on to the base class and the left menu.
		if (iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		leftMenuController.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The Facebook session's changes go to LoginHelper.
	 */
	private final Session.StatusCallback sessionCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			FacebookLoginEvent event = new FacebookLoginEvent();
			event.session = session;
			event.loggedIn = session.isOpened();
			BusProvider.getBus().post(event);
		}
	};

	/**
	 * After a log-in the device is registered for push messages, the requests waiting for the user
	 * are shown, and the log-in screen gives way to the walks, or to the password reset when the
	 * user came in with a temporary password.
	 */
	@Subscribe
	public void onLogin(LoginEvent event) {
		// Log-out events are ignored here.
		if (!event.loggedIn) {
			return;
		}
		registerDevice();
		loadRequests();
		// The screen changes only when a login form is showing, so a log-in from elsewhere leaves
		// the user where they are.
		if (isLoginShown()) {
			getSupportFragmentManager().popBackStack();
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// The flag, the temporary password and the email are read from default shared
			// preferences; when the flag is set ResetPasswordFragment takes the main container,
			// otherwise the walk list does.
			if (settings.getBoolean(getString(R.string.setting_reset_password), false)) {
				getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container,
						ResetPasswordFragment.newInstance(settings.getString(getString(R.string.setting_temp_password), null),
								settings.getString(getString(R.string.setting_email), null))).commit();
			} else {
				showScreen(getString(R.string.Walks));
			}
		}
	}

	@Subscribe
	public void onLoginSkipped(LoginSkippedEvent event) {
		// Only a login form on screen is left; otherwise skipping changes nothing.
		if (isLoginShown()) {
			getSupportFragmentManager().popBackStack();
			showScreen(getString(R.string.Walks));
		}
	}

	@Subscribe
	public void onResetPassword(ResetPasswordEvent event) {
		showScreen(getString(R.string.Walks));
	}

	private boolean isLoginShown() {
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
		// Both the Facebook and the email login fragment count as the login form.
		return shown instanceof FbLoginFragment || shown instanceof EmailLoginFragment;
	}

	private void showLogin() {
		drawerLayout.closeDrawers();
		// The shop lives in its own container, so it is hidden and the main container shown;
		// otherwise the login form would stay out of sight behind the shop.
		findViewById(R.id.shop_fragment).setVisibility(View.GONE);
		findViewById(R.id.main_fragment_container).setVisibility(View.VISIBLE);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_fragment_container, FbLoginFragment.newInstance()).commit();
	}

	private void registerDevice() {
		// Called only when LoginHelper reports a logged-in user, since it reads that user's id.
		new GcmRegistrar(this, LoginHelper.getInstance().getUser().user).register();
	}

	public ModelService getModelService() {
		return modelService;
	}

	/**
	 * Asks the server for the friend requests and walk invites waiting for the logged-in user; each
	 * gets its dialog, shown one after the other. While one is up, the rest of the last answer is
	 * still queued, so nothing is asked.
	 */
	private void loadRequests() {
		if (dialogShown) {
			return;
		}
		Long user = LoginHelper.getInstance().getUser().user;
		// Both requests run at once; their dialogs join the queue in whatever order the answers
		// arrive.
		Util.createApiService(FriendRequestsAPI.class, false).getFriendRequests(null, user, friendRequestsCallback);
		Util.createApiService(WalkSessionInvitesAPI.class, false).getWalkSessionInvites(user, null, walkInvitesCallback);
	}

	private Callback<List<VWUser>> friendRequestsCallback = new Callback<List<VWUser>>() {
		@Override
		public void success(List<VWUser> requesters, Response response) {
			for (VWUser requester : requesters) {
				Bundle arguments = new Bundle();
				// The requester travels to the dialog as JSON in its arguments bundle under
				// ARGUMENT.
				arguments.putString("ARGUMENT", new Gson().toJson(requester));
				queueDialog(new FriendRequestDialog(), arguments);
			}
		}

		@Override
		public void failure(RetrofitError error) {
			new HttpError(error);
		}
	};

	/**
	 * A session lists the users invited to it beside who invited them, and the users asking to join
	 * it beside whom they asked.
	 */
	private Callback<List<WalkSession>> walkInvitesCallback = new Callback<List<WalkSession>>() {
		@Override
		public void success(List<WalkSession> sessions, Response response) {
			Long user = LoginHelper.getInstance().getUser().user;
			for (WalkSession session : sessions) {
				// invited and invitedBy are parallel lists: with invited [5, 7], invitedBy [2, 3]
				// and the user 7, loadInvite gets friend 3; a user listed twice gets one dialog
				// per entry.
				for (int i = 0; i < session.invited.size(); i++) {
					if (session.invited.get(i).equals(user)) {
						loadInvite(session, session.invitedBy.get(i), false);
					}
				}
				// Likewise joinRequestTo[i] was asked by joinRequest[i]; these become dialogs with
				// joinRequest true.
				for (int i = 0; i < session.joinRequestTo.size(); i++) {
					if (session.joinRequestTo.get(i).equals(user)) {
						loadInvite(session, session.joinRequest.get(i), true);
					}
				}
			}
		}

		@Override
		public void failure(RetrofitError error) {
			new HttpError(error);
		}
	};

	/**
	 * The dialog shows the friend who invited the user, or who asks to join, so the friend is
	 * loaded first.
	 */
	private void loadInvite(WalkSession session, Long friendId, boolean joinRequest) {
		final WalkSessionInvite invite = new WalkSessionInvite();
		invite.id = session.id;
		invite.route_id = session.route_id;
		invite.joinRequest = joinRequest;
		// The invite dialog is queued only once the friend has loaded; a failed lookup queues no
		// dialog for that invite.
		Util.createApiService(UserAPI.class, false).getUser(friendId, new Callback<VWUser>() {
			@Override
			public void success(VWUser friend, Response response) {
				Bundle arguments = new Bundle();
				arguments.putString("ARGUMENT", new Gson().toJson(invite));
				arguments.putString("FRIEND", new Gson().toJson(friend));
				queueDialog(new WalkInviteDialog(), arguments);
			}

			@Override
			public void failure(RetrofitError error) {
				new HttpError(error);
			}
		});
	}

	private void queueDialog(DialogFragment dialog, Bundle arguments) {
		// Arguments are set before queueing, so they are in place whenever the dialog's turn
		// comes.
		dialog.setArguments(arguments);
		pendingDialogs.add(dialog);
		// With a dialog already up, this one waits until onDialogDismissed.
		if (!dialogShown) {
			showNextDialog();
		}
	}

	@Subscribe
	public void onDialogDismissed(DialogDismissedEvent event) {
		// Each dismissal frees the slot and shows the next queued dialog, if any.
		dialogShown = false;
		showNextDialog();
	}

	private void showNextDialog() {
		// An empty queue leaves dialogShown false, so the next queueDialog shows its dialog at
		// once.
		if (!pendingDialogs.isEmpty()) {
			dialogShown = true;
			// remove(0) takes the oldest, keeping first in first out order.
			pendingDialogs.remove(0).show(getSupportFragmentManager(), "request");
		}
	}

	/**
	 * A friend tapped in the walk mates list: the friend's walks with their invite buttons, until
	 * back.
	 */
	public void onFriendClicked(VWUser friend) {
		drawerLayout.closeDrawers();
		findViewById(R.id.shop_fragment).setVisibility(View.GONE);
		findViewById(R.id.main_fragment_container).setVisibility(View.VISIBLE);
		// Added to the back stack so back returns to the previous screen; the next showScreen
		// clears it.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_fragment_container, InviteFriendFragment.newInstance(friend))
				.addToBackStack(null).commit();
	}

	@Subscribe
	public void onSideMenuItemSelected(SideMenuItemSelectedEvent event) {
		drawerLayout.closeDrawers();
		showScreen(event.itemTitle);
	}

	private void showScreen(String title) {
		// Settings opens as its own activity and returns before the back stack is touched, so the
		// current screen stays under it.
		if (title.equals(getString(R.string.Settings))) {
			startActivity(new Intent(this, SettingsActivity.class));
			return;
		}
		// A screen chosen here starts afresh: what was stacked for back goes.
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		boolean shop = title.equals(getString(R.string.Shop));
		// Exactly one of the two containers is visible: shop_fragment for the shop,
		// main_fragment_container for every other screen.
		findViewById(R.id.shop_fragment).setVisibility(shop ? View.VISIBLE : View.GONE);
		findViewById(R.id.main_fragment_container).setVisibility(shop ? View.GONE : View.VISIBLE);
		if (shop) {
			// A fresh shop list each time, stored in shopListFragment so later inventory and
			// purchase results reach it.
			shopListFragment = new ShopListFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.shop_fragment, shopListFragment);
			// The screen under the shop is hidden, so that its action bar items and home don't act over the shop.
			Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
			if (shown != null) {
				transaction.hide(shown);
			}
			transaction.commit();
			// The shop takes its inventory only once its list is made.
			getSupportFragmentManager().executePendingTransactions();
			// With no inventory yet, the shop gets it later from queryInventory, which finds it
			// added.
			if (inventory != null) {
				shopListFragment.setInventory(inventory);
			}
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
			walkListFragment = WalkListFragment.newInstance();
			// inventory may still be null here; a later query updates this fragment.
			walkListFragment.setInventory(inventory);
			fragment = walkListFragment;
		}
		// The replace also removes a fragment the shop had hidden, and the new screen is shown.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, fragment).commit();
	}

	public void onSideMenuTapped() {
		// LEFT is the menu drawer, RIGHT the walk mates drawer.
		drawerLayout.openDrawer(Gravity.LEFT);
	}

	public void onWalkMatesMenuTapped() {
		drawerLayout.openDrawer(Gravity.RIGHT);
	}

	public void setMenuTouchEnabled(boolean enabled) {
		// Locked closed, neither drawer can be opened by swiping.
		drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	@Override
	public void onWalkClickedInFragment(final long walkId, Fragment fragment) {
		// Taken now because the download callback runs later; a tap from the walk list stacks the
		// map, any other source switches screens.
		final boolean fromWalkList = fragment instanceof WalkListFragment;
		// The walk needs its route's full data (path, checkpoints, Street View bearings) stored
		// before the model loads it; without it, it is downloaded first.
		RouteDataAccess routeDataAccess = new RouteDataAccess(this);
		// No stored details means the route is fetched first; a failed download leaves the
		// selection unchanged.
		if (routeDataAccess.getRouteDetails(walkId) == null) {
			routeDataAccess.downloadRouteDetails(walkId, new RouteDetailsDownloader.RouteDetailsDownloaderListener() {
				@Override
				public void onDetailsLoaded(RouteDetails details) {
					selectWalk(walkId, fromWalkList);
				}

				@Override
				public void onError(HttpError error) {
				}
			});
		} else {
			selectWalk(walkId, fromWalkList);
		}
	}

	private void selectWalk(long walkId, boolean fromWalkList) {
		if (modelService != null) {
			// With the service unbound, only the event is posted and ModelService is not told of
			// the new route.
			modelService.setRouteId(walkId);
		}
		BusProvider.getBus().post(new WalkSelectedEvent(walkId));
		if (fromWalkList) {
			// Back from the walk screen goes back to the walk list.
			getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container,
					MapWalkFragment.newInstance()).addToBackStack(null).commit();
		} else {
			// showScreen clears the back stack, so back does not return to the tapping screen.
			showScreen(getString(R.string.Map));
		}
	}

	/**
	 * Buys the walk: a free one ModelService unlocks at once, a paid one goes through the store
	 * first; either way ModelService posts WalkPurchasedEvent.
	 */
	@Override
	public void onWalkClicked(long walkId) {
		// The route table gives the store product id, or the marker free for walks that cost
		// nothing.
		String purchaseId = new RouteDataAccess(this).getPurchaseId(walkId);
		if (purchaseId.equals("free")) {
			if (modelService != null) {
				modelService.purchaseRouteById(walkId);
			}
		} else {
			// The store answers through onActivityResult with RC_BUY, which is handed to
			// iabHelper.handleActivityResult.
			iabHelper.launchPurchaseFlow(this, purchaseId, RC_BUY, new IabHelper.OnIabPurchaseFinishedListener() {
				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
					// A null helper means the activity was destroyed meanwhile, so the result is
					// dropped.
					if (iabHelper == null) {
						return;
					}
					if (result.isFailure()) {
						Util.showErrorDialog(getString(R.string.purchase_failed), MainActivity.this);
					} else if (modelService != null) {
						// The bought SKU is the purchase id passed above, which ModelService
						// unlocks by name.
						modelService.purchaseRouteByName(purchase.getSku());
					}
				}
			});
		}
	}

	/**
	 * Asks the store for the prices of the locked paid walks and for what the user already owns.
	 */
	private void queryInventory() {
		final List<String> purchaseIds = new ArrayList<String>();
		// Only locked routes with a store product are asked about; free ones are left out.
		for (Route route : new RouteDataAccess(this).getLockedRoutes()) {
			if (!route.getPurchaseId().equals("free")) {
				purchaseIds.add(route.getPurchaseId());
			}
		}
		iabHelper.queryInventoryAsync(purchaseIds, new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				// A failed query keeps the earlier inventory; after destruction the answer is
				// ignored.
				if (iabHelper == null || result.isFailure()) {
					return;
				}
				inventory = inv;
				// Walks bought before (e.g. on another device) are unlocked again.
				for (String purchaseId : purchaseIds) {
					// With the service unbound the restore is skipped until the next query, e.g.
					// after the routes database updates.
					if (inv.hasPurchase(purchaseId) && modelService != null) {
						modelService.purchaseRouteByName(purchaseId);
					}
				}
				if (walkListFragment != null) {
					// A resumed list redraws with the new inventory at once; one not resumed gets
					// it through setInventory instead.
					if (walkListFragment.isResumed()) {
						walkListFragment.updateInventory(inv);
					} else {
						walkListFragment.setInventory(inv);
					}
				}
				// Only a shop still attached is given the inventory.
				if (shopListFragment != null && shopListFragment.isAdded()) {
					shopListFragment.setInventory(inv);
				}
			}
		});
	}

	@Subscribe
	public void onRoutesDatabaseUpdate(RoutesDatabaseUpdateEvent event) {
		// Added or changed routes may bring new locked walks, so prices and ownership are asked
		// again.
		queryInventory();
	}

	@Subscribe
	public void onWalkPurchased(WalkPurchasedEvent event) {
		// Lists are refreshed only while on screen: the walk list when resumed, the shop when
		// added.
		if (walkListFragment != null && walkListFragment.isResumed()) {
			walkListFragment.refresh();
		}
		if (shopListFragment != null && shopListFragment.isAdded()) {
			shopListFragment.refreshList();
		}
	}

	/**
	 * ModelService calls this when GPS fixes stop coming: the signal is weak.
	 */
	@Override
	public void onGpsWeak() {
		Toast.makeText(this, getString(R.string.gps_status_weak), Toast.LENGTH_SHORT).show();
	}

	/**
	 * No fix came for so long that ModelService stopped the walk.
	 */
	@Override
	public void onGpsLost() {
		new DialogBuilderWrapper(this).setMessage(getString(R.string.gps_lost_message))
				.setNeutralButton(getString(R.string.OK), null).build().show();
	}

	@Override
	public void onGpsOffReceived() {
		// Yes opens the system location settings; No has no action of its own.
		new DialogBuilderWrapper(this).setMessage(getString(R.string.gps_off_message)).setCancelable(true)
				.setNegativeButton(getString(R.string.No), null)
				.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).build().show();
	}
}
