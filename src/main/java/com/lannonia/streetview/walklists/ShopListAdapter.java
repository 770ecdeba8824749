/*
 * Renders each ShopListItem as a shop row with title, formatted distance, a Thumbor-resized
 * thumbnail loaded by Picasso, a slanted title background, a buy button and Street View markers.
 * getView inflates a row or recycles one, reuses its ShopListViewHolder through the view tag, then
 * runs the bind helpers in turn. The adapter reads layout params, thumbnail size, resources and
 * the click listener from the owning ShopListFragment, so those must be set before any row is
 * drawn. A buy click logs a Flurry event and hands the route id to the fragment's
 * walkClickedListener.
 */
package com.lannonia.streetview.walklists;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.flurry.android.FlurryAgent;
import com.squareup.pollexor.Thumbor;
import com.lannonia.include.Route;
import com.lannonia.streetview.R;
import com.lannonia.streetview.util.PicassoUtils;
import com.lannonia.streetview.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Rows are inflated in getView, so the resource id 0 passed to the base constructor is never used.
 */
class ShopListAdapter extends ArrayAdapter<ShopListItem> {
        /**
         * The owning fragment supplies layout params, thumbnail size, resources, activity and
         * click listener, and is kept for the adapter's lifetime.
         */
        private final ShopListFragment fragment;

        public ShopListAdapter(ShopListFragment fragment, Context context) {
            super(context, 0);
            this.fragment = fragment;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i(getClass().getName(), "getting view");
            ShopListViewHolder holder;
            // A null convertView means there is no row to recycle, so a new one is inflated with
            // attachToRoot false because the list adds the row itself.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.shop_list_item, parent,
                        false);
                holder = new ShopListViewHolder(convertView);
                // Set only on first inflation, because a recycled row keeps its params.
                holder.routeImage.setLayoutParams(fragment.itemLayoutParams);
                convertView.setTag(holder);
            } else {
                // Every recycled row came through the branch above, so its tag is always a
                // ShopListViewHolder.
                holder = (ShopListViewHolder) convertView.getTag();
            }

            final ShopListItem item = getItem(position);
            Route route = item.route;

            holder.routeTitle.setText(route.getName() + " ");
            holder.routeDistance.setText(Util.formatDistanceLong(route.getTotalDistance(), fragment.getActivity()));


            // Each helper overwrites all the state it touches, covering image, background, text,
            // listener and both visibilities, so nothing from a recycled row's previous route
            // remains.
            bindThumbnail(holder, route);
            bindTitleBackground(holder, route);
            bindBuyButton(holder, item);
            bindStreetViewLabel(holder, route);

            return convertView;
        }

        private void bindBuyButton(ShopListViewHolder holder, final ShopListItem item) {
            holder.buyButton.setText(item.label);
            // Rebound on every call because a recycled button still refers to the previous row's
            // item.
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> parameters = new HashMap<String, String>();
                    Route route = item.route;
                    parameters.put(fragment.getString(R.string.flurry_route_id), String.valueOf(route.getId
                            ()));

                    // A free route is told apart only by its purchase id being the string free,
                    // and either branch still passes the route on.
                    if (route.getPurchaseId().equals("free")) {
                        FlurryAgent.logEvent("Buy Free Walk Selected: Shop List", parameters);
                    } else {
                        FlurryAgent.logEvent("Buy Selected: Shop List", parameters);
                    }
                    // This runs after the event is logged, whatever the route's price.
                    fragment.walkClickedListener.onWalkClicked(route.getId());
                }
            });
        }

        private void bindStreetViewLabel(ShopListViewHolder holder, Route route) {
            // INVISIBLE rather than GONE keeps the row layout the same whether or not the route
            // has Street View.
            holder.streetViewLabel.setVisibility(route.isStreetView() ? View.VISIBLE : View.INVISIBLE);
            holder.streetViewIcon.setVisibility(route.isStreetView() ? View.VISIBLE : View.INVISIBLE);
        }


        private void bindThumbnail(ShopListViewHolder holder, Route route) {
            String url = route.getTitlePictureURL();
            Thumbor thumbor = Util.getThumbor();
            Log.i(getClass().getName(), "building thumbor url with " + fragment.thumbnailWidth + " x " + fragment.thumbnailHeight);
            // Requests the image at the size cached in onCreate.
            String imageURL = thumbor.buildImage(url).resize(fragment.thumbnailWidth, fragment
                    .thumbnailHeight).smart().toUrl();
            // Picasso cancels an earlier request aimed at the same ImageView when a new one
            // starts, so a recycled row ends up showing this route's image.
            PicassoUtils.getPicasso(fragment.getActivity()).load(imageURL).into(holder.routeImage);
        }

        // Title background whose right edge slants inwards towards the bottom
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private void bindTitleBackground(ShopListViewHolder holder, Route route) {
            // A new Paint with default settings is created for each row and used only to measure
            // the short name.
            Paint paint = new Paint();
            float textWidth = paint.measureText(route.getShortName());
            float dpValue = Util.pxToDp(textWidth, getContext());
            float extraWidth = dpValue - 3;
            float triangleHeight = 200;
            // The bottom edge stops short of the full 200 by a fraction 3/dpValue. For example,
            // dpValue 60 gives extraWidth 57 and triangleWidth 190.
            float triangleWidth = (float) (200.0 * (extraWidth / dpValue));
            Path path = new Path();
            // The path runs top-left, then top-right at x 200, then bottom-right at triangleWidth,
            // then bottom-left, so only the bottom-right corner moves inwards.
            path.moveTo(0, 0);
            path.lineTo(triangleHeight, 0);
            path.lineTo(triangleWidth, triangleHeight);
            path.lineTo(0, triangleHeight);
            path.close();
            // Both standard dimensions are 200, matching the path coordinates, so the shape scales
            // to the title's bounds.
            ShapeDrawable triangle = new ShapeDrawable(new PathShape(path, triangleHeight, triangleHeight));
            triangle.getPaint().setColor(fragment.getResources().getColor(R.color.title_background));
            // setBackground exists only from Jelly Bean (API 16), and earlier versions need
            // setBackgroundDrawable.
            int sdk = Build.VERSION.SDK_INT;
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                holder.routeTitle.setBackgroundDrawable(triangle);
            } else {
                holder.routeTitle.setBackground(triangle);
            }
        }

    }
