/*
 * Part of the phone's stand-in: fills PhoneProvider through the ContentResolver, as the phone's
 * own apps would, with contacts, their raw contacts (account, photo) and numbers, and calls.
 * Load reads the same from a text file such as stubs/phone/phonebook.txt.
 */
package standin;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class PhoneBook
{
	private final ContentResolver resolver;
	private long contactId = -1;
	private long rawContactId = -1;

	public PhoneBook(ContentResolver resolver)
	{
		this.resolver = resolver;
	}

	public long AddContact(String name)
	{
		ContentValues values = new ContentValues();
		values.put(Contacts.DISPLAY_NAME, name);
		contactId = ContentUris.parseId(resolver.insert(Contacts.CONTENT_URI, values));
		return contactId;
	}

	/**
	 * Adds a raw contact of that account to the last contact, with a photo of one colour, or
	 * none when photoColor is null.
	 */
	public long AddRawContact(String accountType, Integer photoColor)
	{
		ContentValues values = new ContentValues();
		values.put(RawContacts.CONTACT_ID, contactId);
		values.put(RawContacts.ACCOUNT_TYPE, accountType);
		values.put(RawContacts.ACCOUNT_NAME, "owner");
		rawContactId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));

		if (photoColor != null)
		{
			Bitmap bmp = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(photoColor);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, png);

			values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			values.put(Photo.PHOTO, png.toByteArray());
			resolver.insert(Data.CONTENT_URI, values);
		}
		return rawContactId;
	}

	/**
	 * Adds a number of that Phone type (and label, for custom types) to the last raw contact.
	 */
	public void AddNumber(int type, String number, String label)
	{
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, number);
		values.put(Phone.TYPE, type);
		values.put(Phone.LABEL, label);
		resolver.insert(Data.CONTENT_URI, values);
	}

	/**
	 * Logs a call; an empty cached name is a number with no contact.
	 */
	public void AddCall(String cachedName, String number, long date)
	{
		ContentValues values = new ContentValues();
		values.put(Calls.CACHED_NAME, cachedName.isEmpty() ? null : cachedName);
		values.put(Calls.NUMBER, number);
		values.put(Calls.DATE, date);
		resolver.insert(Calls.CONTENT_URI, values);
	}

	/**
	 * Reads lines of fields split by '|': contact|name, raw|account type|photo colour or -,
	 * number|type|number|label, call|cached name|number|minutes ago. Other lines are skipped.
	 */
	public void Load(Path file) throws IOException
	{
		long now = System.currentTimeMillis();
		for (String line : Files.readAllLines(file))
		{
			String[] f = line.split("\\|", -1);
			if (f[0].equals("contact"))
				AddContact(f[1]);
			else if (f[0].equals("raw"))
				AddRawContact(f[1], f[2].equals("-") ? null : Integer.valueOf(Color.parseColor(f[2])));
			else if (f[0].equals("number"))
				AddNumber(Integer.parseInt(f[1]), f[2], f[3]);
			else if (f[0].equals("call"))
				AddCall(f[1], f[2], now - Long.parseLong(f[3]) * 60000);
		}
	}
}
