/*
 * Shows the user's walk routes as a list, with unlocked routes first and routes still to be bought
 * or claimed after them. Each reload reads routes and each route's latest stat from the local
 * databases. It orders unlocked routes as the latest walked, then in progress, then other
 * unfinished, then finished. It then adds locked routes priced from the billing inventory. Reloads
 * run in onResume and on bus events, which arrive only between onResume and onPause. Row taps and
 * buy taps are passed to the host activity through OnWalkClickedListener.
 */
package com.lannonia.streetview.walklists;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;
import com.lannonia.include.Route;
import com.lannonia.streetview.R;
import com.lannonia.streetview.activity.MainActivity;
import com.lannonia.streetview.database.RouteDataAccess;
import com.lannonia.streetview.database.UserStatDataAccess;
import com.lannonia.streetview.events.LoginEvent;
import com.lannonia.streetview.events.RoutesDatabaseUpdateEvent;
import com.lannonia.streetview.events.RoutesFailedToDownloadEvent;
import com.lannonia.streetview.events.UserDistanceEvent;
import com.lannonia.streetview.events.UserStatsSyncEvent;
import com.lannonia.streetview.iabutil.Inventory;
import com.lannonia.streetview.iabutil.SkuDetails;
import com.lannonia.streetview.otto.BusProvider;
import com.lannonia.streetview.retrofit.dto.UserStat;
import com.lannonia.streetview.util.PicassoUtils;
import com.lannonia.streetview.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WalkListFragment extends SherlockListFragment {

    /**
     * Created in onActivityCreated, so reloadWalks and the bus handlers depend on that step having
     * run first.
     */
    protected WalkListAdapter adapter;
    /**
     * Width and height of the title image, used for the thumbnail resize and for the bottom
     * frame's width.
     */
    int itemWidth;
    int itemHeight;
    int bottomFrameHeight;
    RelativeLayout.LayoutParams titleImageParams;
    OnWalkClickedListener listener;
    /**
     * Read by the adapter's placeholder row to choose between the spinner and the no-internet
     * text.
     */
    boolean noInternet = false;
    /**
     * Holds the billing inventory that prices locked routes; while it is null, paid locked routes
     * are left out of the list.
     */
    private Inventory inventory;


    public static WalkListFragment newInstance() {
        return new WalkListFragment();
    }


    public void refresh() {
        reloadWalks();
    }

    /**
     * Fails fast when the host activity cannot take click callbacks, rethrowing the cast error
     * with a clearer message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (OnWalkClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnWalkClickedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The image size set here also serves as the item size for every row.
        this.titleImageParams = Util.createTitleImageLayoutParams(this.getResources(), 10);
        this.itemWidth = titleImageParams.width;
        this.itemHeight = titleImageParams.height;
        this.bottomFrameHeight = this.getResources().getDimensionPixelSize(
                R.dimen.bottom_frame_height);
    }

    /**
     * Stores the inventory and rebuilds the rows at once, so prices appear as soon as billing data
     * arrives.
     */
    public void updateInventory(Inventory inventory) {
        this.inventory = inventory;
        reloadWalks();
    }

    /**
     * Stores the inventory without reloading, so rows change only at the next reload from onResume
     * or a bus event.
     */
    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.generic_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupActionBar();
        setupAdapter();
    }

    private void setupAdapter() {
        adapter = new WalkListAdapter(this, getActivity());
        setListAdapter(adapter);
    }

    /**
     * Registering before the reload means events posted from now on trigger further reloads;
     * onPause unregisters to stop them while hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
        reloadWalks();
    }

    @Override
    public void onPause() {
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Subscribe
    @SuppressWarnings("UnusedDeclaration")
    public void onUserStatsSync(UserStatsSyncEvent event) {
        reloadWalks();
    }

    @Subscribe
    @SuppressWarnings("UnusedDeclaration")
    public void onLogin(LoginEvent event) {
        reloadWalks();
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onNewDistanceEvent(UserDistanceEvent event) {
        reloadWalks();
    }

    /**
     * Changes no rows and only redraws, so the placeholder row swaps its spinner for the
     * no-internet text.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onRoutesFailedToDownload(RoutesFailedToDownloadEvent event) {
        noInternet = true;
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onRoutesDatabaseUpdate(RoutesDatabaseUpdateEvent event) {
        reloadWalks();
    }

    /**
     * Assumes the host is a SherlockFragmentActivity with a support action bar.
     */
    protected void setupActionBar() {
        //noinspection ConstantConditions
        ((SherlockFragmentActivity) getActivity()).getSupportActionBar().setTitle(
                getString(R.string.Walks));
        //noinspection ConstantConditions
        ((SherlockFragmentActivity) getActivity()).getSupportActionBar().setLogo(
                R.drawable.side_menu_icon);
    }

    /**
     * The home button opens the side menu through MainActivity; every item returns true, so all
     * selections count as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getMainActivity().onSideMenuTapped();
                break;
        }
        return true;
    }

    private MainActivity getMainActivity() {
        return ((MainActivity) getActivity());
    }

    private void reloadWalks() {
        // Turning off automatic notification stops each clear and add from refreshing the list;
        // one notifyDataSetChanged at the end redraws once.
        adapter.setNotifyOnChange(false);

        adapter.clear();
        List<Route> myRoutes = new RouteDataAccess(getActivity()).getUnlockedRoutes();
        List<WalkListItem> items = new ArrayList<WalkListItem>();
        // One item is built per unlocked route, paired with that route's latest stat; the label
        // stays null to mark the row as unlocked.
        for (Route route : myRoutes) {
            UserStatDataAccess statDataAccess = new UserStatDataAccess(getActivity(), getActivity().getContentResolver());
            UserStat stat = statDataAccess.getLatestStat(route.getId());
            WalkListItem item = new WalkListItem(route, stat, null);
            items.add(item);
        }

        // Each add step removes what it takes from items, so a route is listed at most once and
        // the order of these calls sets the section order.
        addLatestWalk(adapter, items);
        addInProgressWalks(adapter, items);
        addUnfinishedWalks(adapter, items);
        addFinishedWalks(adapter, items);

        List<Route> locked = getRoutes();
        addRoutesToAdapter(locked);

        // an empty list shows a single loading / no internet row instead
        if (adapter.isEmpty()) {
            adapter.add(null);
            adapter.showPlaceholder = true;
        } else {
            adapter.showPlaceholder = false;
        }
        adapter.notifyDataSetChanged();
    }

    private List<Route> getRoutes() {
        RouteDataAccess routeDataAccess = new RouteDataAccess(getActivity());
        return routeDataAccess.getLockedRoutes();
    }

    /**
     * A route with purchase id "free" always gets a row. A paid route gets a row only when the
     * inventory is loaded and has SKU details for its id, with the price used as the button label.
     */
    private void addRoutesToAdapter(List<Route> routes) {
        Log.i(getClass().getName(), "Adding routes to adapter");
        for (Route route : routes) {
            if (route.getPurchaseId().equals("free")) {
                WalkListItem item = new WalkListItem(route, null, "        Free!            ");
                adapter.add(item);
            } else if (inventory != null) {
                SkuDetails skuDetails = inventory.getSkuDetails(route.getPurchaseId());
                if (skuDetails != null) {
                    WalkListItem item = new WalkListItem(route, null, "    " + skuDetails.getPrice() + "         ");
                    adapter.add(item);
                }
            }
        }
        Log.i(getClass().getName(), "Done adding routes to adapter");
    }

    /**
     * Picks the item with the highest end_time; the comparison is strict, so on ties the earliest
     * item in the list wins. An item whose end_time is 0 is never picked, so with all times 0
     * nothing is added.
     */
    private void addLatestWalk(WalkListAdapter adapter, List<WalkListItem> items) {
        long latestTime = 0;
        WalkListItem latestItem = null;
        for (WalkListItem item : items) {
            if (item.stat.end_time > latestTime) {
                latestItem = item;
                latestTime = item.stat.end_time;
            }

        }
        if (latestItem != null) {
            adapter.add(latestItem);
            items.remove(latestItem);
        }
    }

    /**
     * In progress means some distance is walked (end_delta above 0) but the walk is not finished;
     * the iterator's remove keeps the removal legal during the loop.
     */
    private void addInProgressWalks(WalkListAdapter adapter, List<WalkListItem> items) {
        for (Iterator<WalkListItem> iterator = items.iterator(); iterator.hasNext(); ) {
            WalkListItem item = iterator.next();
            if (item.stat.end_delta > 0 && item.stat.finished_walk != 1) {
                adapter.add(item);
                iterator.remove();
            }
        }
    }

    /**
     * Runs after the in-progress step, so this picks up unfinished routes with no distance walked
     * yet.
     */
    private void addUnfinishedWalks(WalkListAdapter adapter, List<WalkListItem> items) {
        for (Iterator<WalkListItem> iterator = items.iterator(); iterator.hasNext(); ) {
            WalkListItem item = iterator.next();
            if (item.stat.finished_walk != 1) {
                adapter.add(item);
                iterator.remove();
            }
        }
    }

    /**
     * After the previous steps only finished routes remain, so this empties items.
     */
    private void addFinishedWalks(WalkListAdapter adapter, List<WalkListItem> items) {
        for (Iterator<WalkListItem> iterator = items.iterator(); iterator.hasNext(); ) {
            WalkListItem item = iterator.next();
            if (item.stat.finished_walk == 1) {
                adapter.add(item);
                iterator.remove();
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The placeholder row holds null, so tapping it does nothing.
        WalkListItem item = ((WalkListItem) getListAdapter().getItem(position));
        if (item != null)
            listener.onWalkClickedInFragment(item.route.getId(), this);
    }

    /**
     * Holds the views of the single placeholder row shown while the list is empty.
     */
    static class NoInternetViewHolder {

        @InjectView(R.id.no_internet_text)
        TextView noInternetText;
        @InjectView(R.id.progressSpinner)
        ProgressBar spinner;

        public NoInternetViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * onWalkClicked comes from a row's buy button; onWalkClickedInFragment comes from a tap on the
     * row itself and also passes this fragment.
     */
    public interface OnWalkClickedListener {
        void onWalkClicked(long walkId);

        void onWalkClickedInFragment(long walkId, Fragment fragment);
    }

    /**
     * Caches a walk row's child views; it is stored as the row view's tag so recycled rows skip
     * the lookups.
     */
    static class ViewHolder {
        @InjectView(R.id.walk_medal)
        ImageView medal;
        @InjectView(R.id.walk_street_view_icon)
        ImageView streetViewIcon;
        @InjectView(R.id.walk_distance)
        TextView walkDistance;
        @InjectView(R.id.walk_progress)
        ProgressBar progressBar;
        @InjectView(R.id.walk_title)
        TextView walkTitle;
        @InjectView(R.id.walk_title_image)
        ImageView titleImage;
        @InjectView(R.id.walk_bottom_frame)
        View bottomFrame;
        @InjectView(R.id.shop_buy_button)
        Button buyButton;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }

    /**
     * Turns WalkListItem entries into rows, using a second view type for the null placeholder
     * entry.
     */
    static class WalkListAdapter extends ArrayAdapter<WalkListItem> {

        final WalkListFragment fragment;
        /**
         * Set by reloadWalks to say whether the adapter's only entry is the null placeholder.
         */
        public boolean showPlaceholder = true;

        public WalkListAdapter(WalkListFragment fragment, Context context) {
            super(context, 0);
            this.fragment = fragment;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            switch (getItemViewType(position)) {
                case 0:
                    return getWalkView(position, convertView, parent);
                case 1:
                    return getNoInternetView(parent);
                default:
                    throw new IllegalArgumentException("Unknown item type");
            }
        }

        /**
         * Inflated anew on each call and ignores convertView; when noInternet is false the spinner
         * shows, otherwise the message shows.
         */
        private View getNoInternetView(ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.no_internet_item, parent, false);
            NoInternetViewHolder holder = new NoInternetViewHolder(view);
            holder.noInternetText.setVisibility(fragment.noInternet ? View.VISIBLE : View.INVISIBLE);
            holder.spinner.setVisibility(!fragment.noInternet ? View.VISIBLE : View.INVISIBLE);
            return view;
        }

        private View getWalkView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final WalkListItem item;

            // Layout params are set only on first inflation, since a recycled row keeps them.
            if (convertView == null) {

                convertView = LayoutInflater.from(getContext()).inflate(R.layout.walk_list_item, parent, false);
                holder = new ViewHolder(convertView);
                applyLayoutParams(holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            item = getItem(position);
            bindStreetViewIcon(holder, item);
            bindTitleImage(holder, item);
            bindTitles(holder, item);
            bindTitleBackground(holder, item);
            bindPosition(position, holder, item);

            // A null label marks an unlocked route, which has a stat for progress and medal. A
            // labelled row is a locked route with no stat, so it shows the buy button instead.
            // INVISIBLE keeps the button's space in the layout.
            if (item.label == null) {

                bindProgress(holder, item);
                bindMedal(holder, item);
                holder.buyButton.setVisibility(View.INVISIBLE);
            } else {
                bindBuyButton(holder, item);
                holder.buyButton.setVisibility(View.VISIBLE);
            }


            return convertView;
        }

        /**
         * The click records an analytics event keyed by route id, named by whether the route is
         * free, then hands the route id to the host.
         */
        private void bindBuyButton(ViewHolder holder, final WalkListItem item) {
            holder.buyButton.setText(item.label);
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> data = new HashMap<String, String>();
                    Route route = item.route;
                    data.put(fragment.getString(R.string.flurry_route_id), String.valueOf(route.getId()));

                    if (route.getPurchaseId().equals("free")) {
                        FlurryAgent.logEvent("Buy Free Walk Selected: Shop List", data);
                    } else {
                        FlurryAgent.logEvent("Buy Selected: Shop List", data);
                    }
                    fragment.listener.onWalkClicked(route.getId());
                }
            });
        }

        private void bindStreetViewIcon(ViewHolder holder, WalkListItem item) {
            holder.streetViewIcon.setVisibility(item.route.isStreetView() ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * A finished walk shows the medal; any other state shows the placeholder image.
         */
        private void bindMedal(ViewHolder holder, WalkListItem item) {
            holder.medal.setImageResource(item.stat.finished_walk == 1 ? R.drawable.medal : R.drawable.medal_placeholder);
        }

        /**
         * The walked distance over the route's total, times 100, is cast to int for the bar, which
         * cuts off the fraction.
         */
        private void bindProgress(ViewHolder holder, WalkListItem item) {
            double progress = (item.stat.end_delta / item.route.getTotalDistance()) * 100;
            holder.progressBar.setProgress((int) progress);
        }

        private void bindPosition(int position, ViewHolder holder, WalkListItem item) {
        }

        private void bindTitles(ViewHolder holder, WalkListItem item) {
            holder.walkDistance.setText(Util.formatDistanceLong(item.route.getTotalDistance(), fragment.getActivity()));
            holder.walkTitle.setText(item.route.getShortName() + "    ");
        }

        /**
         * The title image URL is rewritten to ask for an image of the row's size with smart
         * cropping, then Picasso loads it into the row's image view.
         */
        private void bindTitleImage(ViewHolder holder, WalkListItem item) {
            String url = item.route.getTitlePictureURL();
            url = Util.getThumbor().buildImage(url).resize(fragment.itemWidth, fragment.itemHeight).smart().toUrl();
            //display the image with picasso
            PicassoUtils.getPicasso(fragment.getActivity())
                    .load(url)
                    .into(holder.titleImage);
        }

        /**
         * Draws a filled shape behind the title in a 200 by 200 box that PathShape scales to the
         * view. The top edge spans the full width, and the bottom edge stops short, which slants
         * the right side. For a title measuring 60 dp, the bottom right point is at 200 * 57 / 60
         * = 190. The default Paint measures the text width, and Util.pxToDp converts it.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private void bindTitleBackground(
                ViewHolder holder, WalkListItem item) {
            float width = Util.pxToDp(new Paint().measureText(item.route.getShortName()), getContext());
            Path path = new Path();
            path.moveTo(0, 0);
            path.lineTo(200, 0);
            path.lineTo((float) (200 * ((width - 3) / width)), 200);
            path.lineTo(0, 200);
            path.close();
            ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 200, 200));
            drawable.getPaint().setColor(fragment.getResources().getColor(R.color.title_background));
            // setBackground exists only from Jelly Bean on; older versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.walkTitle.setBackgroundDrawable(drawable);
            } else {
                holder.walkTitle.setBackground(drawable);
            }
        }

        private void applyLayoutParams(ViewHolder holder) {
            holder.titleImage.setLayoutParams(fragment.titleImageParams);
            // The bottom frame matches the title image's width and sits directly below it.
            RelativeLayout.LayoutParams bottomFrameParams = new RelativeLayout.LayoutParams(
                    fragment.itemWidth, fragment.bottomFrameHeight);
            bottomFrameParams.addRule(RelativeLayout.BELOW, R.id.walk_title_image);
            holder.bottomFrame.setLayoutParams(bottomFrameParams);
        }

        /**
         * Two types let ListView keep the placeholder view and walk rows in separate recycle
         * pools, so getWalkView never gets a placeholder view as convertView.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Type 1 is given only when the placeholder flag is set and the list has exactly one row,
         * at position 0. With getCount 1 and position 0 the result is 1; with getCount 3 every
         * position gets 0.
         */
        @Override
        public int getItemViewType(int position) {
            return showPlaceholder && position == getCount() - 1 && position == 0? 1:0;
        }
    }

    /**
     * Unlocked rows have a stat and a null label; locked rows have a label and a null stat.
     */
    static class WalkListItem {

        Route route;
        UserStat stat;
        String label;

        WalkListItem(Route route, UserStat stat, String label) {
            super();
            this.route = route;
            this.stat = stat;
            this.label = label;
        }
    }
}
