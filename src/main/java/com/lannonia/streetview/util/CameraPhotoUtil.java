/*
 * Derives per-user names for a profile photo and for a photo awaiting upload from the logged-in
 * user, and shows a rounded loading drawable in an image view through the shared Picasso instance.
 */
package com.lannonia.streetview.util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;
import com.lannonia.streetview.R;
import com.lannonia.streetview.login.LoginHelper;
import com.lannonia.streetview.view.RoundedTransformation;

public class CameraPhotoUtil {

    
    public static String getPhotoPath() {

        // The suffix is appended with no separator, so a user value of "u1" gives "u1photo".
        return LoginHelper.getInstance().getUser().user + "photo";
    }

    public static String getPhotoToUploadPath() {

        return LoginHelper.getInstance().getUser().user + "photo_to_upload";

    }

    public static void loadProfilePicture(Context context, ImageView imgView, int radius) {
        Transformation transformation = new RoundedTransformation(radius,0);
        PicassoUtils.getPicasso(context)
          .load(R.drawable.profile_pic_loading)
          .transform(transformation)
          .into(imgView);
    }

    
}
