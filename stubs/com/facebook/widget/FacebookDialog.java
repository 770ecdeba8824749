// Stand-in for the Facebook Android SDK 3.x com.facebook.widget.FacebookDialog (the native share
// dialog of the Facebook app), which no registry serves. There is no Facebook app to hand a share
// to, so it can never be presented: callers fall back to WebDialog.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;

import com.facebook.FacebookException;

public class FacebookDialog {

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    private FacebookDialog() {
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        // Always false here, where the SDK answers true when an installed Facebook app can share.
        return false;
    }

    public void present() {
        throw new FacebookException("No Facebook app to present the share dialog");
    }

    /**
     * Takes the share's fields as the native dialog would; with no app to present it, none is kept.
     */
    public static class ShareDialogBuilder {

        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public ShareDialogBuilder setApplicationName(String applicationName) {
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            return this;
        }

        public ShareDialogBuilder setName(String name) {
            return this;
        }

        public ShareDialogBuilder setRef(String ref) {
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog();
        }
    }
}
