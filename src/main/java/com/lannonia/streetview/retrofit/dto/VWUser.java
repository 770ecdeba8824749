/*
 * User record whose identity is its numeric user id alone, plus helpers that pick a profile
 * picture source and load it into an ImageView. getProfilePicUrl chooses the URL and
 * setProfilePicture feeds it to Picasso, falling back to a bundled default image. The public lists
 * hold per-user walk data, and getLatestDistanceTimeIndex scans lastDistanceTimes for its newest
 * value.
 */
package com.lannonia.streetview.retrofit.dto;

import android.content.Context;
import android.widget.ImageView;

import com.lannonia.streetview.R;
import com.lannonia.streetview.util.PicassoUtils;
import com.lannonia.streetview.util.Util;
import com.lannonia.streetview.view.RoundedTransformation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VWUser {

	public Long user;
	public String email;
	public String password;
	public String displayName;
	public String FacebookId;
	public String profilePicUrl;

	public List<Long> walkSessions = new ArrayList<Long>();

	public String getProfilePicUrl(int size) {
		String url = null;

		// A Facebook id wins over a stored URL; for size 100 the Graph URL ends in
		// picture?height=100&width=100.
		if(FacebookId != null)
			url = "https://graph.facebook.com/" + FacebookId + "/picture?height=" + size + "&width=" + size;
		else if(profilePicUrl != null)
			url = profilePicUrl;

		// Either source is rewritten through the Util.getThumbor() builder to request a size by
		// size smart crop; with neither source the method returns null.
		if(url != null)
			url = Util.getThumbor().buildImage(url).resize(size, size).smart().toUrl();

		return url;
	}

	public void setProfilePicture(Context context, int size, ImageView profilePic)
	{
		String url = getProfilePicUrl(size);
		// A null URL skips the network load and shows the default picture with the same rounded
		// transform, so both paths give the same shape.
		if(url != null) {
			PicassoUtils.getPicasso(context).load(getProfilePicUrl(size)).placeholder(R.drawable.default_profile_pic)
					.transform(new RoundedTransformation(size, 0))
					.into(profilePic);
		}
		else
		{
            PicassoUtils.getPicasso(context).load(R.drawable.default_profile_pic).transform(new RoundedTransformation(size, 0)).into(profilePic);
		}
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (other == this) {
			return true;
		}
		if (other.getClass() != getClass()) {
			return false;
		}

		// Only the user id is compared, so two objects with different names but the same id are
		// equal, and two with null ids are equal too.
		VWUser otherUser = (VWUser) other;
		return new EqualsBuilder().
				append(user, otherUser.user).
				isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same single field that equals compares, keeping equal users in the same hash
		// bucket.
		return new HashCodeBuilder(17, 37)
				.append(user)
				.toHashCode();
	}

	public List<Long> routes = new ArrayList<Long>();
	public List<Double> distances = new ArrayList<Double>();
	public List<Long> lastDistanceTimes = new ArrayList<Long>();
	public List<Integer> numWalkingBuddies = new ArrayList<Integer>();

	// Index of the most recent entry in lastDistanceTimes, or -1 if there is none
	public int getLatestDistanceTimeIndex()
	{
		int latestIndex = -1;
		long lastTime = -1;
		for(int i = 0 ; i<lastDistanceTimes.size() ; i++)
		{
			// The strict comparison keeps the first of tied times: for [5, 9, 9, 3] the result is
			// 1.
			if(lastDistanceTimes.get(i) > lastTime)
			{
				lastTime = lastDistanceTimes.get(i);
				latestIndex = i;
			}
		}
		return latestIndex;
	}

}
