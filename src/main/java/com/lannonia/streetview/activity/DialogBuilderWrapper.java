package com.lannonia.streetview.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogBuilderWrapper {
	Context context;
	AlertDialog.Builder builder;
		
	/**
	 * The context is kept so that build() can create a fresh builder.
	 */
	public DialogBuilderWrapper(Context context){
		this.context = context;
		builder = new AlertDialog.Builder(this.context);		
	}
	
	public DialogBuilderWrapper setMessage (String message){
		builder.setMessage(message);
		return this;
	}
		
	public DialogBuilderWrapper setCancelable (boolean cancelable){
		builder.setCancelable(cancelable);
		return this;
	}
	
	public DialogBuilderWrapper setNeutralButton (String message, DialogInterface.OnClickListener listener){
		builder.setNeutralButton(message, listener);
		return this;
	}
	
	public DialogBuilderWrapper setPositiveButton (String message, DialogInterface.OnClickListener listener){
		builder.setPositiveButton(message, listener);
		return this;
	}
	
	public DialogBuilderWrapper setNegativeButton (String message, DialogInterface.OnClickListener listener){
		builder.setNegativeButton(message, listener);
		return this;
	}
	
	/**
	 * Builds a standard AlertDialog returned by a Builder class.
	 * Before returning the Dialog object, it creates a new Builder 
	 * instance for this wrapper.
	 * 
	 * @return a fully equipped AlertDialog object.
	 * */
	public AlertDialog build(){
		
		// The builder is replaced after create(), so messages and buttons set for this dialog do
		// not carry over into the next one built by the same wrapper.
		AlertDialog dialog = builder.create();
		builder = new AlertDialog.Builder(this.context);
		
		return dialog;
	}

}
