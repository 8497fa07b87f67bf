/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts) and call-log
 * provider (authority call_log), which Robolectric does not have. It keeps contacts, raw
 * contacts, their data rows (numbers, photos) and calls in an in-memory SQLite database and
 * serves the URIs the app queries, applying the caller's projection, selection, selection
 * arguments and sort order as given. Inserts notify the observers of the inserted URI.
 * Register it with Robolectric.setupContentProvider(PhoneProvider.class, AUTHORITIES).
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class PhoneProvider extends ContentProvider
{
	public static final String AUTHORITIES = "com.android.contacts;call_log";

	private static final int CONTACTS = 1, CONTACT = 2, RAW_CONTACTS = 3, ENTITY = 4, DATA = 5, PHONES = 6, CALLS = 7;
	private static final String[] TABLES = { null, "contacts_view", "contacts_view", "raw_contacts", "data", "data", "phones", "calls" };
	private static final String[] INSERT_TABLES = { null, "contacts", null, "raw_contacts", null, "data", null, "calls" };

	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteDatabase db;

	@Override
	public boolean onCreate()
	{
		matcher.addURI("com.android.contacts", "contacts", CONTACTS);
		matcher.addURI("com.android.contacts", "contacts/#", CONTACT);
		matcher.addURI("com.android.contacts", "raw_contacts", RAW_CONTACTS);
		matcher.addURI("com.android.contacts", "raw_contacts/#/entity", ENTITY);
		matcher.addURI("com.android.contacts", "data", DATA);
		matcher.addURI("com.android.contacts", "data/phones", PHONES);
		matcher.addURI("call_log", "calls", CALLS);

		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_type TEXT, account_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT, data15 BLOB)");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, date INTEGER)");
		// A contact has a phone number when one of its raw contacts holds a phone data row.
		db.execSQL("CREATE VIEW phones AS SELECT data.*, raw_contacts.contact_id FROM data"
				+ " JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id"
				+ " WHERE data.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
		db.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name,"
				+ " EXISTS (SELECT 1 FROM phones WHERE phones.contact_id = contacts._id) AS has_phone_number FROM contacts");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		int match = matcher.match(uri);
		if (match == UriMatcher.NO_MATCH)
			throw new IllegalArgumentException("Unknown URI " + uri);

		// A contact URI selects by its id, an entity URI by its raw contact id.
		String key = match == CONTACT ? "_id" : match == ENTITY ? "raw_contact_id" : null;
		if (key != null)
		{
			String id = uri.getPathSegments().get(1);
			selection = key + " = ?" + (selection == null ? "" : " AND (" + selection + ")");
			String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			args[0] = id;
			if (selectionArgs != null)
				System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			selectionArgs = args;
		}
		return db.query(TABLES[match], projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		int match = matcher.match(uri);
		if (match == UriMatcher.NO_MATCH || INSERT_TABLES[match] == null)
			throw new IllegalArgumentException("Cannot insert into " + uri);

		Uri inserted = ContentUris.withAppendedId(uri, db.insert(INSERT_TABLES[match], null, values));
		getContext().getContentResolver().notifyChange(inserted, null);
		return inserted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("The app does not update the phone book");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("The app does not delete from the phone book");
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}
}
