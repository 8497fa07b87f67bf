/*
 * Holds the settings and contact list of one dial page, and runs an optional Runnable for each
 * setting only when a setter actually changes its value. SaveToStorage writes the page in the
 * newest layout, and ReadFromStorage reads it back by dispatching on a format number from 1 to 4.
 * A page either keeps a fixed list of chosen contacts or, when IsRecent is set, rebuilds its list
 * from the call log. BindFromPhoneBook refreshes either kind from the Android contacts provider on
 * a background thread, while BindFromPhoneBookSync does the same work on the caller's thread. The
 * bind flags stop repeat queries until MarkAsUnbind clears them.
 */
package teq.qDial;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.Display;
import android.view.WindowManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import teq.common.Lib;

public class PageData {
	
	public AppData GetAppData()
	{
		return this.appData;
	}
	/**
	 * Owning app data; it supplies the Context for system services and queries, the shared
	 * touch-dial flags read by older formats, and the favourite-page lookup used when building
	 * recent lists.
	 */
	private AppData appData;
	
	/**
	 * Fetched once in the constructor; width and height are read from it on each call, so they
	 * follow the display's current size.
	 */
	private Display display;
	
	public PageData(AppData app)
	{
		this.appData = app;
		// appData must be assigned first because the window service is reached through its
		// Context.
		WindowManager wm = (WindowManager) appData.GetContext().getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		
		// Identifies the page; the random value from construction is replaced by the stored one
		// when a format 4 page is read.
		code = Lib.Random(Integer.MAX_VALUE);
	}
	
	public int GetWidth()
	{
		return display.getWidth();
	}
	
	public int GetHeight()
	{
		return display.getHeight();
	}
	
	/**
	 * Plain field with no listener; it selects the bind path and decides whether SaveToStorage
	 * writes the contact list.
	 */
	public boolean IsRecent = false;
	/**
	 * Upper bound on the size of a recent list built by BindFromPhoneBook_Recent_Thread.
	 */
	private int recentCount = 20;
	private Runnable onRecentCountChangedListener;
	public int GetRecentCount() {
		return recentCount;
	}
	public void SetRecentCount(int value) {
		// The comparison is taken before assignment, so setting 20 when it is already 20 runs no
		// listener.
		boolean changed = recentCount != value;
		recentCount = value;
		
		if (changed && onRecentCountChangedListener != null)
			onRecentCountChangedListener.run();
	}
	public void SetOnRecentCountChangedListener(Runnable value)
	{
		onRecentCountChangedListener = value;
	}
	
	private boolean includeExistingContacts = true;
	private Runnable onIncludeExistingContactsChangedListener;
	public boolean GetIncludeExistingContacts() {
		return includeExistingContacts;
	}
	public void SetIncludeExistingContacts(boolean value) {
		// XOR is true only when the old and new values differ, giving the same change-only
		// notification as the int setters.
		boolean changed = (includeExistingContacts ^ value);
		includeExistingContacts = value;
		
		if (changed && onIncludeExistingContactsChangedListener != null)
			onIncludeExistingContactsChangedListener.run();
	}
	public void SetOnIncludeExistingContactsChangedListener(Runnable value) {
		onIncludeExistingContactsChangedListener = value;
	}
	
	private boolean includeUnknownContacts = true;
	private Runnable onIncludeUnknownContactsChangedListener;
	public boolean GetIncludeUnknownContacts() {
		return includeUnknownContacts;
	}
	public void SetIncludeUnknownContacts(boolean value) {
		boolean changed = (includeUnknownContacts ^ value);
		includeUnknownContacts = value;
		
		if (changed && onIncludeUnknownContactsChangedListener != null)
			onIncludeUnknownContactsChangedListener.run();
	}
	public void SetOnIncludeUnknownContactsChangedListener(Runnable value) {
		onIncludeUnknownContactsChangedListener = value;
	}
	
	
	private int code;
	public int GetCode() { return code; }
	
	private String pageName = "";
	private Runnable onPageNameChangedListener;
	public String GetPageName() {
		return pageName;
	}
	public void SetPageName(String value) {
		// contentEquals compares text rather than identity, so an equal but distinct string does
		// not fire the listener.
		boolean changed = !(pageName.contentEquals(value));
		pageName = value;
		
		if (changed && onPageNameChangedListener != null)
			onPageNameChangedListener.run();
	}
	public void SetOnPageNameChangedListener(Runnable value) {
		onPageNameChangedListener = value;
	}
	
	
	private boolean preferFacebookPhoto = false;
	private Runnable onPreferFacebookPhotoChangedListener;
	public boolean GetPreferFacebookPhoto() {
		return preferFacebookPhoto;
	}
	public void SetPreferFacebookPhoto(boolean value) {
		boolean changed = (preferFacebookPhoto ^ value);
		preferFacebookPhoto = value;
		
		if (changed && onPreferFacebookPhotoChangedListener != null)
			onPreferFacebookPhotoChangedListener.run();
	}
	public void SetOnPreferFacebookPhotoChangedListener(Runnable value) {
		onPreferFacebookPhotoChangedListener = value;
	}
	
	
	private boolean displayContactNameOnPhoto = true;
	private Runnable onDisplayContactNameOnPhotoChangedListener;
	public boolean GetDisplayContactNameOnPhoto() {
		return displayContactNameOnPhoto;
	}
	public void SetDisplayContactNameOnPhoto(boolean value) {
		boolean changed = (displayContactNameOnPhoto ^ value);
		displayContactNameOnPhoto = value;
		
		if (changed && onDisplayContactNameOnPhotoChangedListener != null)
			onDisplayContactNameOnPhotoChangedListener.run();
	}
	public void SetOnDisplayContactNameOnPhotoChangedListener(Runnable value) {
		onDisplayContactNameOnPhotoChangedListener = value;
	}
	
	
	private boolean displayLastDialOnPhoto = true;
	private Runnable onDisplayLastDialOnPhotoChangedListener;
	public boolean GetDisplayLastDialOnPhoto() {
		return displayLastDialOnPhoto;
	}
	public void SetDisplayLastDialOnPhoto(boolean value) {
		boolean changed = (displayLastDialOnPhoto ^ value);
		displayLastDialOnPhoto = value;
		
		if (changed && onDisplayLastDialOnPhotoChangedListener != null)
			onDisplayLastDialOnPhotoChangedListener.run();
	}
	public void SetOnDisplayLastDialOnPhotoChangedListener(Runnable value) {
		onDisplayLastDialOnPhotoChangedListener = value;
	}
	
	
	private boolean includeFacebookContactNumber = true;
	private Runnable onIncludeFacebookContactNumberChangedListener;
	public boolean GetIncludeFacebookContactNumber() {
		return includeFacebookContactNumber;
	}
	public void SetIncludeFacebookContactNumber(boolean value) {
		boolean changed = (includeFacebookContactNumber ^ value);
		includeFacebookContactNumber = value;
		
		if (changed && onIncludeFacebookContactNumberChangedListener != null)
			onIncludeFacebookContactNumberChangedListener.run();
	}
	public void SetOnIncludeFacebookContactNumberChangedListener(Runnable value) {
		onIncludeFacebookContactNumberChangedListener = value;
	}
	
	
	private int columnNo = 3;
	private Runnable onColumnNoChangedListener;
	public int GetColumnNo() {
		return columnNo;
	}
	public void SetColumnNo(int value) {
		boolean changed = columnNo != value;
		columnNo = value;
		
		if (changed && onColumnNoChangedListener != null)
			onColumnNoChangedListener.run();
	}
	public void SetOnColumnNoChangedListener(Runnable value) {
		onColumnNoChangedListener = value;
	}
	/**
	 * Floors the per-column pixel width; for example, 1000 px over 3 columns gives 333.33, floored
	 * to 333. With 0 columns the double division yields Infinity, which the int cast turns into
	 * Integer.MAX_VALUE.
	 */
	public int GetColumnWidth()
	{
		return (int)Math.floor((double) GetWidth() / GetColumnNo());
	}
	
	
	// A recent bind replaces the list whole, so other threads never read it cleared or half built.
	private volatile List<ContactData> contacts = new ArrayList<ContactData>();
	public int GetContactsCount() {
		return contacts.size();
	}
	public ContactData GetContactsAt(int index) {
		return contacts.get(index);
	}
	/**
	 * Linear scan that returns the first entry with the id, or null when none matches.
	 */
	public ContactData FindContact(long id)
	{
		for (int i = 0; i < contacts.size(); i++)
		{
			if (contacts.get(i).GetID() == id)
			{
				return contacts.get(i);
			}
		}
		return null;
	}
	
	public boolean ContainContact(long id)
	{
		return ContainContact(contacts, id);
	}
	private static boolean ContainContact(List<ContactData> list, long id)
	{
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).GetID() == id)
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Matches by last dialed number, which is how unknown-number entries, all sharing id -1, are
	 * told apart.
	 */
	private static boolean ContainContact(List<ContactData> list, String lastDialed)
	{
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).GetLastDialed().contentEquals(lastDialed))
			{
				return true;
			}
		}
		return false;
	}
	public int IndexOfContact(ContactData con)
	{
		return contacts.indexOf(con);
	}
	/**
	 * newIndex counts positions after removal: moving A in [A,B,C] to index 2 first gives [B,C],
	 * then [B,C,A].
	 */
	public void ReorderContact(ContactData con, int newIndex)
	{
		contacts.remove(con);
		contacts.add(newIndex, con);
	}
	/**
	 * Appends at the end and then notifies; the storage readers call this too, so the listener
	 * sees each restored contact.
	 */
	public void AddContact(ContactData con)
	{
		contacts.add(con);
		if (onContactAddedListener != null)
			onContactAddedListener.OnEvent(this, con);
	}
	/**
	 * The listener runs only when the contact was present; remove drops its first occurrence.
	 */
	public void RemoveContact(ContactData con)
	{
		if (contacts.contains(con))
		{
			contacts.remove(con);
			if (onContactRemovedListener != null)
				onContactRemovedListener.OnEvent(this, con);
		}
	}
	
	private ContactEventListener onContactAddedListener;
	private ContactEventListener onContactRemovedListener;
	public interface ContactEventListener
	{
		public void OnEvent(PageData page, ContactData con); 
	}
	public void SetOnContactAddedListener(ContactEventListener listener)
	{
		onContactAddedListener = listener;
	}
	public void SetOnContactRemovedListener(ContactEventListener listener)
	{
		onContactRemovedListener = listener;
	}
	
	
	/**
	 * Writes the format 4 layout; ReadFromStorage_v4 must read the fields in exactly this order.
	 */
	public void SaveToStorage(DataOutputStream dos) throws IOException
	{
		dos.writeInt(GetCode());
		dos.writeUTF(GetPageName());
		dos.writeBoolean(GetPreferFacebookPhoto());
		dos.writeBoolean(GetDisplayContactNameOnPhoto());
		dos.writeBoolean(GetDisplayLastDialOnPhoto());
		dos.writeBoolean(GetIncludeFacebookContactNumber());
		dos.writeInt(this.GetColumnNo());
		
		dos.writeBoolean(this.IsRecent);
		dos.writeInt(this.GetRecentCount());
		dos.writeBoolean(this.GetIncludeExistingContacts());
		dos.writeBoolean(this.GetIncludeUnknownContacts());
		
		// Recent pages store no contacts, because their list is rebuilt from the call log on each
		// bind.
		if (!IsRecent)
		{
			dos.writeInt(contacts.size());
			
			for (int i = 0; i < contacts.size(); i++)
			{
				ContactData contact = contacts.get(i);
				contact.SaveToStorage(dos);
			}
		}
	}
	/**
	 * Any version other than 1 to 4 reads nothing and leaves the page unchanged.
	 */
	public void ReadFromStorage(DataInputStream dis, int version) throws IOException
	{
		if (version == 1) ReadFromStorage_v1(dis);
		if (version == 2) ReadFromStorage_v2(dis);
		if (version == 3) ReadFromStorage_v3(dis);
		if (version == 4) ReadFromStorage_v4(dis);
	}
	
	/**
	 * Format 1 puts the contacts first, followed only by the photo preference and the column
	 * count.
	 */
	private void ReadFromStorage_v1(DataInputStream dis) throws IOException
	{
		contacts.clear();
		
		int count = dis.readInt();
		for (int i = 0; i < count; i++)
		{
			ContactData contact = new ContactData(this);
			contact.ReadFromStorage(dis, 1);
			AddContact(contact);
		}
		
		SetPreferFacebookPhoto(dis.readBoolean());
		SetColumnNo(dis.readInt());
	}
	/**
	 * Format 2 keeps contacts first and adds the display flags plus the two touch-dial flags,
	 * which live in AppData.
	 */
	private void ReadFromStorage_v2(DataInputStream dis) throws IOException
	{
		contacts.clear();
		
		int count = dis.readInt();
		for (int i = 0; i < count; i++)
		{
			ContactData contact = new ContactData(this);
			contact.ReadFromStorage(dis, 2);
			AddContact(contact);
		}
		
		SetPreferFacebookPhoto(dis.readBoolean());
		SetDisplayContactNameOnPhoto(dis.readBoolean());
		SetDisplayLastDialOnPhoto(dis.readBoolean());
		SetIncludeFacebookContactNumber(dis.readBoolean());
		
		// Assigned straight to AppData, so no page listener runs for them.
		this.GetAppData().ShortTouchDial = dis.readBoolean();
		this.GetAppData().LongTouchDial = dis.readBoolean();
		
		SetColumnNo(dis.readInt());
	}
	/**
	 * Format 3 holds the same fields as format 2, but with the contacts moved after the settings.
	 */
	private void ReadFromStorage_v3(DataInputStream dis) throws IOException
	{
		SetPreferFacebookPhoto(dis.readBoolean());
		SetDisplayContactNameOnPhoto(dis.readBoolean());
		SetDisplayLastDialOnPhoto(dis.readBoolean());
		SetIncludeFacebookContactNumber(dis.readBoolean());
		
		this.GetAppData().ShortTouchDial = dis.readBoolean();
		this.GetAppData().LongTouchDial = dis.readBoolean();
		
		SetColumnNo(dis.readInt());
		
		contacts.clear();
		
		int count = dis.readInt();
		for (int i = 0; i < count; i++)
		{
			ContactData contact = new ContactData(this);
			contact.ReadFromStorage(dis, 3);
			AddContact(contact);
		}
		
	}
	/**
	 * Format 4 adds the code, page name and recent-page settings, and drops the touch-dial flags.
	 */
	private void ReadFromStorage_v4(DataInputStream dis) throws IOException
	{
		code = dis.readInt();
		this.SetPageName(dis.readUTF());
		this.SetPreferFacebookPhoto(dis.readBoolean());
		this.SetDisplayContactNameOnPhoto(dis.readBoolean());
		this.SetDisplayLastDialOnPhoto(dis.readBoolean());
		this.SetIncludeFacebookContactNumber(dis.readBoolean());
		this.SetColumnNo(dis.readInt());
		
		// IsRecent must be read before the contact block because it decides whether a count and
		// contacts follow.
		this.IsRecent = dis.readBoolean();
		this.SetRecentCount(dis.readInt());
		this.SetIncludeExistingContacts(dis.readBoolean());
		this.SetIncludeUnknownContacts(dis.readBoolean());
		
		// The list is cleared even for a recent page; that page's entries arrive later through a
		// bind.
		contacts.clear();
		
		if (!IsRecent)
		{
			int count = dis.readInt();
			for (int i = 0; i < count; i++)
			{
				ContactData contact = new ContactData(this);
				contact.ReadFromStorage(dis, 4);
				AddContact(contact);
			}
		}
	}
	
	/**
	 * Returns immediately; the work runs on a new thread unless a bind thread is already active.
	 */
	public void BindFromPhoneBook()
	{
		if (IsRecent)
			BindFromPhoneBook_Recent();
		else
			BindFromPhoneBook_Fav();
	}
	/**
	 * Runs the same bind on the calling thread and does not check or set bindThread.
	 */
	public void BindFromPhoneBookSync()
	{
		if (IsRecent)
			BindFromPhoneBook_Recent_Thread();
		else
			BindFromPhoneBook_Fav_Thread();
	}
	/**
	 * Clears both flags so the next bind queries the phone book again instead of returning at
	 * once.
	 */
	public void MarkAsUnbind()
	{
		favDataBinded = false;
		recentDataBinded = false;
	}
	
	private boolean favDataBinded = false;
	
	private Thread bindThread;
	/**
	 * bindThread is shared by both bind kinds, so a call made while any bind is running does
	 * nothing.
	 */
	private void BindFromPhoneBook_Fav()
	{
		if (bindThread == null)
		{
			bindThread = new Thread(new Runnable() { public void run() { BindFromPhoneBook_Fav_Thread(); } });
			bindThread.start();
		}
	}
	
	private void BindFromPhoneBook_Fav_Thread()
	{
		if (!favDataBinded)
		{
			ContentResolver cr = GetAppData().GetContext().getContentResolver();
			// Only contacts with at least one phone number are returned, so stored entries without
			// one keep their saved name.
			Cursor cur = 
					cr.query(
							ContactsContract.Contacts.CONTENT_URI, 
							new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, 
							ContactsContract.Contacts.HAS_PHONE_NUMBER + ">0", 
							null, 
							null);
	
			while (cur.moveToNext()) {
			        long contactId = cur.getLong(cur.getColumnIndex(ContactsContract.Contacts._ID));
			        String displayName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			        
			        // Every stored entry with this id is renamed, including duplicates.
			        for (int i = 0; i < contacts.size(); i++)
			        {
			        	ContactData contact = contacts.get(i);
			        	if (contact.GetID() == contactId)
			        	{
			        		contact.SetDisplayName(displayName);
			        	}
			        }
			}
			cur.close();
				    
			// Photo and numbers are read for every stored contact, whether or not the query
			// matched it.
			for (int i = 0; i < contacts.size(); i++)
			{
				ContactData contact = contacts.get(i);
				contact.ReadPhoto();
				contact.ReadPhoneNumbers();
			}
		}
			    
		// Set even when the bind was skipped; clearing bindThread here lets the next asynchronous
		// bind start.
		favDataBinded = true;
		bindThread = null;
	}
	
	private boolean recentDataBinded = false;
	private void BindFromPhoneBook_Recent()
	{
		if (bindThread == null)
		{
			bindThread = new Thread(new Runnable() { public void run() { BindFromPhoneBook_Recent_Thread(); } });
			bindThread.start();
		}
	}
	
	
	/**
	 * Example with recentCount 2 and calls newest first, Ann on 555-1, an unknown 555-9, then Ann
	 * on 555-2: the list becomes [Ann with 555-1, the 555-9 entry] and the loop stops. With
	 * unknown numbers excluded, Ann's second call is skipped as a duplicate and the next named
	 * caller fills the second slot.
	 */
	private void BindFromPhoneBook_Recent_Thread()
	{	
		if (!recentDataBinded)
		{	
			ArrayList<ContactData> newContact = new ArrayList<ContactData>();
			ArrayList<ContactData> recycler = new ArrayList<ContactData>();
			// Previous ContactData objects are kept so that matching entries are reused without
			// reading their photo and numbers again. Only newly created entries go into
			// newContact. The new list is collected in built and put in place once complete.
			recycler.addAll(contacts);
			ArrayList<ContactData> built = new ArrayList<ContactData>();
			
		 	ContentResolver cr = GetAppData().GetContext().getContentResolver();
		 	// The default sort order is newest call first, so the first row for a caller is that
		 	// caller's most recent call.
		 	Cursor cur = cr.query(
		 			CallLog.Calls.CONTENT_URI, 
		 			new String[]{
		 				CallLog.Calls.CACHED_NAME,  
		 				CallLog.Calls.NUMBER},
		 			null, 
		 			null,
		 			CallLog.Calls.DEFAULT_SORT_ORDER);
		 	
		 	if (cur.getCount() > 0) {
		 		while (cur.moveToNext()) {
		 			String cacheName =     cur.getString(cur.getColumnIndex(CallLog.Calls.CACHED_NAME));
		 			String phoneNumber = cur.getString(cur.getColumnIndex(CallLog.Calls.NUMBER));
		
		 			// look up the contact by its cached name
		 			Cursor pCur = cr.query(ContactsContract.Contacts.CONTENT_URI, 
		 					new String[]{ContactsContract.Contacts._ID}, 
		 					ContactsContract.Contacts.DISPLAY_NAME + "=?", 
		 					new String[]{String.valueOf(cacheName)}, 
		 					null
		 			);
		 			
		 			// One cached name can match several contacts; each match is considered until
		 			// the list is full.
		 			if (pCur.getCount() != 0) {
				 		while (pCur.moveToNext()) {
				 			long contactId = pCur.getLong(pCur.getColumnIndex(ContactsContract.Contacts._ID));
				 			
				 			boolean good = true;
				 			// good stays true when existing contacts are included; otherwise
				 			// contacts already on a favourite page, as AppData reports, are
				 			// skipped.
				 			if(!GetIncludeExistingContacts()){
				 				if(GetAppData().ContainInFavPages(contactId)){
				 					good = false;
				 				}
				 				else
				 				{
				 					good = true;
				 				}
				 			}
				 			
				 			// Skipping ids already in built keeps each contact once, at the
				 			// position of its most recent call.
				 			if (good && !ContainContact(built, contactId))
				 			{
				 				ContactData conData = null;
				 				
				 				// A contact from the previous list is reused by id, keeping its
				 				// loaded photo and numbers.
				 				for (int i = 0; i < recycler.size(); i++)
				 				{
				 					if (recycler.get(i).GetID() == contactId)
				 					{
				 						conData = recycler.get(i);
				 						break;
				 					}
				 				}
				 				
				 				if (conData == null)
				 				{
				 					conData = new ContactData(this, contactId);
				 					conData.SetDisplayName(cacheName);
				 					newContact.add(conData);
				 				}
				 				
				 				// Reused entries also take this call's number, so last dialed
				 				// always reflects the newest call seen.
				 				conData.SetLastDialed(phoneNumber);
				 				built.add(conData);
				 			}
				 			// This check stops the inner loop over name matches. The same check after it
				 			// stops the call log loop, so the list never grows past recentCount.
				 			if (built.size() >= GetRecentCount())
				 				break;      	
				 		}
		 			}
		 			else
		 			{
		 				// A call whose cached name matches no contact is listed by number, once
		 				// per distinct number.
		 				if (GetIncludeUnknownContacts() && 
		 						!ContainContact(built, phoneNumber))
		 				{
		 					boolean found = false;
		 					for (int i = 0; i < recycler.size(); i++)
		 					{
		 						if (recycler.get(i).GetLastDialed().contentEquals(phoneNumber))
		 						{
		 							built.add(recycler.get(i));
		 							found = true;
		 							break;
		 						}
		 					}
		 					
		 					if (!found)
		 					{
		 						// The id -1L marks an entry that has no phone-book contact.
		 						ContactData conData = new ContactData(this, -1L);
		 						conData.SetDisplayName(phoneNumber);
			 				 	conData.SetLastDialed(phoneNumber);
			 				 	// Numbers are read here because the loop after the swap reads data
			 				 	// only for entries with a real id.
			 				 	conData.ReadPhoneNumbers();
			 				 	built.add(conData);
			 				 	newContact.add(conData);
		 					}
		 				}
		 			}
		 			pCur.close();
		 				
		 			if (built.size() >= GetRecentCount())
		 				break;
		 		} 
		 	}      
		 	cur.close();
		 	// Published only after the cursor loop ends, in a single assignment.
		 	contacts = built;
		 	
		 	// Runs on the binding thread, before the photos of newly created entries are loaded.
		 	if (onRecentContactsChangedListener != null)
		 		onRecentContactsChangedListener.run();
		 	
		 	for (int i = 0; i < newContact.size(); i++)
		 	{
		 		ContactData conData = newContact.get(i);
		 		// Unknown-number entries are skipped; they have no contact to read a photo from,
		 		// and their numbers were already read.
		 		if (conData.GetID() != -1L)
		 		{
			 		conData.ReadPhoto();
			 		conData.ReadPhoneNumbers();
		 		}
		 	}
		}
		// Marks the list as current; it is not rebuilt until MarkAsUnbind is called.
		recentDataBinded = true;
		bindThread = null;
	}
	
	private Runnable onRecentContactsChangedListener;
	public void SetOnRecentContactsChangedListener(Runnable listener)
	{
		onRecentContactsChangedListener = listener;
	}
	
}
