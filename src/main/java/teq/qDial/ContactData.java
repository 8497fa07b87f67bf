/*
 * Holds one contact shown on a page: its contacts-provider id, display name, last dialed number,
 * photo and phone numbers. ReadDisplayName, ReadPhoto and ReadPhoneNumbers fill these from the
 * Android contacts provider, using the context and preferences reached through pageData. Only the
 * id and lastDialed are written to storage. SetDisplayName, SetLastDialed and SetPhoto each run
 * their listener when the value changes. ReadPhoto fills fbIds, which ReadPhoneNumbers uses to
 * drop Facebook numbers, so ReadPhoto has to run first for that filter to apply.
 */
package teq.qDial;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import teq.common.Lib;

public class ContactData {
	
	
	/**
	 * -1 marks a self-contact, which ReadPhoneNumbers handles without querying the provider.
	 */
	private long ID = 0;
	private String displayName = "";
	private String lastDialed = "";
	private Bitmap photo = null;
	private List<PhoneNumberData> numbers = new ArrayList<PhoneNumberData>();
	/**
	 * Raw contact ids whose account type contains "facebook". ReadPhoto rebuilds this list, and
	 * ReadPhoneNumbers reads it.
	 */
	private ArrayList<Long> fbIds = new ArrayList<Long>();
	/**
	 * Supplies the Context used for queries and the page's photo and Facebook-number preferences.
	 */
	private PageData pageData;
	private Runnable onDisplayNameChangedListener;
	private Runnable onLastDialedChangedListener;
	private Runnable onPhotoChangedListener;
	
	public ContactData(PageData pg) {
		pageData = pg;
	}

	public ContactData(PageData pg, long id) {
		this.pageData = pg;
		this.ID = id;
	}

	public long GetID() {
		return ID;
	}

	public String GetDisplayName() {
		return displayName;
	}
	
	public void SetDisplayName(String name) {
		// A contact with no name data reads as null and is kept as an empty name. The listener
		// runs only when the text actually differs.
		if (name == null)
			name = "";
		boolean changed = !displayName.contentEquals(name);
		displayName = name;
		if (changed && onDisplayNameChangedListener != null)
			onDisplayNameChangedListener.run();
	}
	
	public void SetOnDisplayNameChangedListener(Runnable listener) {
		this.onDisplayNameChangedListener = listener;
	}

	public String GetLastDialed() {
		return lastDialed;
	}
	
	public void SetLastDialed(String lastD) {
		// The listener runs only when the text differs from the stored value.
		boolean changed = !lastDialed.contentEquals(lastD);
		lastDialed = lastD;
		if (changed && onLastDialedChangedListener != null)
			onLastDialedChangedListener.run();
	}
	
	public void SetOnLastDialedChangedListener(Runnable listener) {
		onLastDialedChangedListener = listener;
	}

	public Bitmap GetPhoto() {
		return photo;
	}

	public void SetPhoto(Bitmap img) {
		// Compares references, so a freshly decoded bitmap counts as a change even if it has the
		// same pixels, while null replaced by null does not.
		boolean changed = (photo != img);
		photo = img;
		if (changed && onPhotoChangedListener != null)
			onPhotoChangedListener.run();
	}
	
	public void SetOnPhotoChangedListener(Runnable listener) {
		onPhotoChangedListener = listener;
	}
    
	public int GetNumbersCount() {
		return numbers.size();
	}
	
	public PhoneNumberData GetNumberAt(int index) {
		return numbers.get(index);
	}
	
	public void AddNumber(PhoneNumberData phone) {
		// A phone that contains() already reports as present is not added a second time.
		if (! numbers.contains(phone)) {
			numbers.add(phone);
		}
	}
	
	public PhoneNumberData FindNumber(String num) {
		for (int i = 0; i < numbers.size(); i++) {
			// Matches the whole string, ignoring case only, so "+1 555" and "+1555" are different
			// numbers.
			if (numbers.get(i).GetNumber().equalsIgnoreCase(num))
				return numbers.get(i); 
		}
		return null;
	}
	
	public PageData GetPageData() {
		return pageData;
	}
	
	// storage
	public void SaveToStorage(DataOutputStream dos) throws IOException {
		// Record layout is: a long id, an int character count, then each character as two bytes.
		// For example, "123" takes 8 + 4 + 6 = 18 bytes.
		dos.writeLong(GetID());
		dos.writeInt(GetLastDialed().length());
		dos.writeChars(GetLastDialed());
	}
	
	public void ReadFromStorage(DataInputStream dis, int version) throws IOException	{
		// Versions 1 to 4 share one layout. Any other version reads nothing and leaves the fields
		// and the stream position unchanged.
		if (version == 1 || version == 2 || version == 3 || version == 4)
			ReadFromStorage_v1(dis);
	}
	
	
	private void ReadFromStorage_v1(DataInputStream dis) throws IOException{
		ID = dis.readLong();
		int len = dis.readInt();
		lastDialed = "";
		for(int j=0; j<len; j++)
			lastDialed += dis.readChar();
	}
	

	public void ReadDisplayName() {
		ContentResolver cr = pageData.GetAppData().GetContext().getContentResolver();
		Cursor cur = cr.query(
				ContactsContract.Contacts.CONTENT_URI, 
				new String[] { ContactsContract.Contacts.DISPLAY_NAME	},
				ContactsContract.Contacts._ID + "=" + ID, 
				null, null);

		// When no row matches the id, the current name is kept.
		if (cur.getCount() > 0 && cur.moveToNext()) {
			String displayName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			this.SetDisplayName(displayName);
		}
		cur.close();
	}

	public void ReadPhoto() {
		
		// Cleared first so that ids from an earlier read do not leak into the Facebook filter in
		// ReadPhoneNumbers.
		fbIds.clear();
		
		ContentResolver cr = pageData.GetAppData().GetContext().getContentResolver();
        Bitmap bmp = null;
        boolean photoIsGoogle = false;
        boolean photoIsFacebook = false;
        
	    Cursor rawContactCursor = cr.query(RawContacts.CONTENT_URI,
	            new String[] { RawContacts._ID, RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_NAME },
	            RawContacts.CONTACT_ID + "=" + String.valueOf(ID),
	            null, null);

	    while (rawContactCursor.moveToNext()) {
	    	
	        final String accType = rawContactCursor.getString(rawContactCursor.getColumnIndex(RawContacts.ACCOUNT_TYPE));
	        
	        Lib.Log("ContactData.ReadPhoto id:" + GetID() + ", accType:" + accType);

	        // A null account type is counted as Google, so such a raw contact can replace a
	        // phone-only photo.
	        boolean isGoogle = (accType == null || accType.toLowerCase().indexOf("com.google") >= 0);
	        boolean isFacebook = (accType != null && accType.toLowerCase().indexOf("facebook") >= 0);
	        

	        Long rawContactId = rawContactCursor.getLong(rawContactCursor.getColumnIndex(RawContacts._ID));
	        
	        if (isFacebook)
	        	fbIds.add(rawContactId);
	        
            Uri rawContactUri = 
            		ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId);

            Uri entityUri = Uri.withAppendedPath(rawContactUri, ContactsContract.RawContacts.Entity.CONTENT_DIRECTORY);
            
            // Only the photo rows of this raw contact are requested, and DATA15 holds the image
            // bytes.
            Cursor entityCursor = cr.query(entityUri,
                    new String[] { ContactsContract.RawContacts.Entity.DATA15},
                    ContactsContract.RawContacts.Entity.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                    null, null);

            while (entityCursor.moveToNext()) {

                byte[] bytes = entityCursor.getBlob(entityCursor.getColumnIndex(ContactsContract.RawContacts.Entity.DATA15));
                if (bytes != null) {
                	
                	boolean usePhoto = false;
                	
                	// The first photo found is taken. Later photos replace it only as follows: a
                	// Google photo replaces a Facebook one when the page does not prefer Facebook;
                	// a Facebook photo replaces a Google one when it does; and any account photo
                	// replaces a photo from neither account. For example, a phone photo followed
                	// by a Google photo ends with the Google one.
                	if (bmp == null)
                		usePhoto = true;
	                else if (!pageData.GetPreferFacebookPhoto() && photoIsFacebook && isGoogle) // prefer FALSE and use existing FB and new Google
	                	usePhoto = true;
	                else if (pageData.GetPreferFacebookPhoto() && photoIsGoogle && isFacebook) // prefer TRUE and use existing Google and new FB
	                	usePhoto = true;
	                else if (!photoIsFacebook && !photoIsGoogle && (isFacebook || isGoogle)) // replace phone photo with an account photo
	                	usePhoto = true;
	                
	                if (usePhoto) {
	                    final InputStream bmpStream = new ByteArrayInputStream(bytes);
	                    if (bmpStream != null) {
				            // decodeStream returns null for bytes it cannot decode, which leaves
				            // bmp null, so the next photo found is taken.
				            bmp = BitmapFactory.decodeStream(bmpStream);
				            photoIsGoogle = isGoogle;
				            photoIsFacebook = isFacebook;
	                    }
	                }
        		}
            }

        	entityCursor.close();
        }
        rawContactCursor.close();
        
        // Setting the photo once, after all raw contacts are scanned, means the listener runs at
        // most once per read; it can also set null when no photo was found.
        this.SetPhoto(bmp);
	}

	public void ReadPhoneNumbers() {
		numbers.clear();
		
		// A real contact is read from the provider. The self-contact (-1) gets a single entry
		// built from lastDialed instead.
		if (this.GetID() != -1) {
			// read phone numbers from phone
	        ContentResolver cr = pageData.GetAppData().GetContext().getContentResolver();
	        Cursor pCur = cr.query(
	                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
	                new String[]{
	                		ContactsContract.CommonDataKinds.Phone.NUMBER, 
	                		ContactsContract.CommonDataKinds.Phone.TYPE, 
	                		ContactsContract.CommonDataKinds.Phone.LABEL, 
	                		ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
	                		},
	                ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = " + this.GetID(), 
	                null, 
	                null);
	        
	        while (pCur.moveToNext()) {
	        	long rawId = pCur.getLong(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
	        	
	        	// check by property
	        	if (!pageData.GetIncludeFacebookContactNumber() && fbIds.contains(rawId)) {
	        		continue;
	        	}
	        	
                int phoneType = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                String phoneTypeLabel = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                String number = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

	        	// check by duplicated number
	        	// The same number from several raw contacts becomes one entry that collects every
	        	// type.
	        	PhoneNumberData phone = FindNumber(number);
	        	if (phone == null) {
	        		phone = new PhoneNumberData(this, number);
	        		numbers.add(phone);
	        	}
	        	// A number seen again from another raw contact reuses the entry found above, and
	        	// its type is added to that entry.
	        	phone.AddType(phoneType, phoneTypeLabel);
	        }
	        pCur.close();
		}
		else {
			// only read phone number for self-contact
	       	PhoneNumberData phone = new PhoneNumberData(this, this.GetLastDialed());
	       	// Type -1 with an empty label marks the self-contact's number.
	       	phone.AddType(-1, "");
        	numbers.add(phone);
		}
	}

}
