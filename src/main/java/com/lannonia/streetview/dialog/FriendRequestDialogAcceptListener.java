/*
 * Holds the dialog from its constructor and forwards every click to it, whatever view was clicked,
 * so it can be set on any button of that dialog.
 */
package com.lannonia.streetview.dialog;

import android.view.View;

 /**
  * Accept button listener. Every click goes to onAcceptClicked on the dialog it was built with.
  */
 final class FriendRequestDialogAcceptListener implements android.view.View.OnClickListener {
     final com.lannonia.streetview.dialog.FriendRequestDialog dialog;

     FriendRequestDialogAcceptListener(com.lannonia.streetview.dialog.FriendRequestDialog dialog) {
         this.dialog = dialog;
     }

     @Override
     public void onClick(View view) {
         dialog.onAcceptClicked();
     }
 }
