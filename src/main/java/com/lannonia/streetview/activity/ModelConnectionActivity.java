/*
 * Binds in onStart and unbinds in onStop, so modelService is non-null only from onServiceConnected
 * until stop or a disconnect; subclasses must test it for null.
 */
package com.lannonia.streetview.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lannonia.streetview.flurry.FlurryFragmentActivity;
import com.lannonia.streetview.model.ModelService;
import com.lannonia.streetview.model.ModelServiceBinder;

/**
 * Binds ModelService while the activity is started. Subclasses read the service through
 * modelService and are told through onModelConnected once it is bound.
 */
public abstract class ModelConnectionActivity extends FlurryFragmentActivity {

	protected ModelService modelService;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			modelService = ((ModelServiceBinder) binder).getService();
			onModelConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// An unexpected disconnect, such as the service's process dying, nulls the reference;
			// when the service returns, onServiceConnected runs again and so does
			// onModelConnected.
			modelService = null;
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		bindService(new Intent(this, ModelService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		unbindService(connection);
		// Unbinding does not call onServiceDisconnected, so the reference is cleared here.
		modelService = null;
		super.onStop();
	}

	protected abstract void onModelConnected();
}
