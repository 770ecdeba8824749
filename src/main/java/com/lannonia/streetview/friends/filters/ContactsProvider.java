/*
 * Loads the device contacts off the main thread and hands the list to a listener on the main
 * thread. doInBackground queries the contacts table sorted by display name. It builds one Contact
 * per row with the id, the name, a view-intent URI, the thumbnail where available, and an email
 * address found by a second query per contact. onPostExecute passes the finished list, possibly
 * empty, to the listener. fetchContacts and notifyListener are protected, so a subclass can
 * replace the loading or the delivery step.
 */
package com.lannonia.streetview.friends.filters;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends AsyncTask<Void, Void, List<Contact>> {

	private ContentResolver resolver;
	private Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
	private String idColumn = ContactsContract.Contacts._ID;
	private String nameColumn = ContactsContract.Contacts.DISPLAY_NAME;
	private Uri emailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
	private String contactIdColumn = ContactsContract.CommonDataKinds.Email.CONTACT_ID;
	private String emailColumn = ContactsContract.CommonDataKinds.Email.DATA;

	ContactsProviderListener listener;
	
	public ContactsProvider(Context context, ContactsProviderListener listener) {
		resolver = context.getContentResolver();
		this.listener = listener;
	}

	@Override
	protected List<Contact> doInBackground(Void... params) {
		return fetchContacts(params);
	}
	
	@Override
	protected void onPostExecute(List<Contact> result) {
		notifyListener(result);
	}

	protected List<Contact> fetchContacts(Void... params) {
		return queryContacts();
	}
	
	protected void notifyListener(List<Contact> result) {
		listener.onContactsLoaded(result);		
	}
	
	private List<Contact> queryContacts() {
		String[] projection = null;
		// The thumbnail URI column exists only from API 11, so older devices ask for id and name
		// alone.
		if(Build.VERSION.SDK_INT >= 11) {
			projection = new String[]{
					idColumn,
					nameColumn,
					ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
			};						
		} else {
			projection = new String[]{
					idColumn,
					nameColumn
			};	
		}
		
		List<Contact> contacts;
		Cursor dbResult;

		contacts = new ArrayList<Contact>();

		// Sorting by the display name column returns the contacts alphabetically in the provider's
		// collation.
		dbResult = resolver.query(contactsUri, projection, null, null, nameColumn);		
		
		while (dbResult.moveToNext()) {
			contacts.add(readContact(dbResult));
		}

		dbResult.close();

		return contacts;
	}

	private Contact readContact(Cursor contactCursor) {
		String id = contactCursor.getString(contactCursor	.getColumnIndex(idColumn));

		String name = contactCursor	.getString(contactCursor.getColumnIndex(nameColumn));

		Uri detailUri = Uri.withAppendedPath(contactsUri, String.valueOf(id));
		Intent detailIntent = new Intent(Intent.ACTION_VIEW);
		detailIntent.setData(detailUri);
		// Stores an ACTION_VIEW intent for the contact's content URI as a string, so a caller can
		// rebuild it with Intent.parseUri to open that contact.
		String detailUriString = detailIntent.toUri(0);
		Contact data = new Contact();
		// Integer.valueOf throws NumberFormatException if the id is not numeric.
		data.id = Integer.valueOf(id);
		data.name = name;
		data.detailUri = detailUriString;
		// The thumbnail column is only part of the projection on API 11 and later
		int photoColumn = contactCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
		if (photoColumn >= 0) {
			data.photoThumbUri = contactCursor.getString(photoColumn);
		}
		readEmail(id, data);
		return data;
	}

	private void readEmail(String id, Contact data) {
		String[] selectionArgs = new String[] { id };
		// Runs one email query per contact, so loading N contacts costs N+1 queries.
		Cursor emailCursor = resolver.query(
				emailUri,
				null, 
				contactIdColumn + " = ?",				
				selectionArgs, 
				null);

		// Each non-empty address overwrites the previous one, so the contact keeps the last
		// non-empty email. With none, email keeps its default.
		while (emailCursor.moveToNext()) {
			String emailAddress = emailCursor.getString(emailCursor.getColumnIndex(emailColumn));
			if (!TextUtils.isEmpty(emailAddress)) {
				data.email = emailAddress;
			}
		}

		emailCursor.close();
	}
}
