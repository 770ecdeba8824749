/*
 * Wraps RouteDetailsDownloader with a progress dialog and one retry offer, forwarding outcomes to
 * the wrapped listener. download looks up the route to name it in the dialog, then starts a
 * downloader with this object as its listener, and both outcomes first hide the dialog. The first
 * network error shows a dialog whose Retry calls download again and whose Cancel passes the error
 * on; a later one shows a no-connection message and passes the error on. HTTP status errors are
 * logged and shown to the user but not forwarded.
 */
package com.lannonia.streetview.gae;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lannonia.include.Route;
import com.lannonia.streetview.R;
import com.lannonia.streetview.util.HttpError;
import com.lannonia.streetview.util.Util;

public class RouteDetailsDownloaderUI implements RouteDetailsDownloader.RouteDetailsDownloaderListener {
	RouteDetailsDownloader.RouteDetailsDownloaderListener listener;
 	private Context context;
	long routeId;
	private ProgressDialog progressDialog;
	/**
	 * Only ever increases, so once a retry has been offered on this instance, every later network
	 * error goes straight to the no-connection path.
	 */
	private int retryCount = 0;
	
	public RouteDetailsDownloaderUI(RouteDetailsDownloader.RouteDetailsDownloaderListener listener, Context c) {
		this.listener = listener;
		this.context = c;
	}
	
	public void download(long routeId) {
		this.routeId = routeId;
		
		Route r = Util.getRoute(context, routeId);
		
		//show progress dialog
		progressDialog = ProgressDialog.show(context, "", context.getString(R.string.downloading) + r.getName());

		new RouteDetailsDownloader(this).download(routeId);
	}
	
	@Override
	public void onDetailsLoaded(RouteDetails details) {
		hideProgress();
		
		listener.onDetailsLoaded(details);
	}

	@Override
	public void onError(HttpError error) {
		hideProgress();
		
		if(error.isNetworkError()) {
			if(retryCount < 1) {
				showRetryDialog(error);
			} else {
				showNoConnectionError();
				
				listener.onError(error);
			}
		} else {
	    	Util.logUnexpectedState("Received 4XX or 5XX when downloading walk details.");
            Util.showErrorDialog(context.getString(R.string.error_downloading_walk), context);
		}
	}
	
	public void showNoConnectionError() {
        hideProgress();
        
    	String str = "No internet connection. Please try again later.";
    	Util.logError(str);
        Util.showErrorDialog(str, context);
	}
	
	/**
	 * Clearing the reference makes repeated calls harmless, which matters because onError and
	 * showNoConnectionError both call this.
	 */
	private void hideProgress() {
		if (progressDialog != null) {
            progressDialog.hide();

            progressDialog = null;
		}
	}
	
	private void showRetryDialog(final HttpError error) {
		retryCount++;
		
		new AlertDialog.Builder(context)
			.setMessage("Walk download failed.")
            .setCancelable(true)
            .setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    listener.onError(error);
                }
            })
            .setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Retrying calls download again, which reopens the progress dialog and sends a
                    // new request for the same stored route id.
                    download(routeId); 
                }
            }).create().show();
    }

}
