/*
 * Holds the dialog from its constructor and forwards every click to it, whatever view was clicked,
 * so it can be set on any button of that dialog.
 */
package com.lannonia.streetview.dialog;

import android.view.View;

 /**
  * Reject button listener. Every click goes to onRejectClicked on the dialog it was built with.
  */
 final class FriendRequestDialogRejectListener implements android.view.View.OnClickListener {
     final com.lannonia.streetview.dialog.FriendRequestDialog dialog;

     FriendRequestDialogRejectListener(com.lannonia.streetview.dialog.FriendRequestDialog dialog) {
         this.dialog = dialog;
     }

     @Override
     public void onClick(View view) {
         dialog.onRejectClicked();
     }
 }
