/*
 * Robolectric tests for AppData's stored file: a full round trip of settings, pages and contacts,
 * loading of older file versions, an unknown version, and refusals by the licence-key broadcast
 * receiver. WriteFile builds old-format files by hand in the field order given here for each
 * version, and AssertOldFileLoaded checks the loaded values, that the file was rewritten as
 * version 4, and that it loads again after a close. Every load goes through AppData.GetInstance
 * after CloseAppData, so values come from the file rather than memory.
 */
package teq.qDial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;

/** J26 storage in the version 4 layout and older ones, J25 the licence-key receiver. */
public class StorageTest extends AppTestBase
{
	@Test
	public void J26_SettingsPagesAndContactsSurviveARestart() throws Exception
	{
		AppData app = AppData.GetInstance(context);
		app.EulaAccepted = true;
		app.ShortTouchDial = true;
		app.LongTouchDial = false;
		app.FullScreen = true;
		app.SetPageTitleVisible(false);
		PageData fav = app.GetPageAt(0);
		fav.SetPageName("Family");
		fav.SetColumnNo(4);
		fav.SetDisplayLastDialOnPhoto(false);
		// Contacts are made from an ID alone; the second gets no last-dialled number and must come
		// back as an empty string.
		ContactData con = new ContactData(fav, 5);
		con.SetLastDialed("+1 555 0100");
		fav.AddContact(con);
		fav.AddContact(new ContactData(fav, 6));
		// The recent page's code must survive the save, checked against this live object.
		PageData recent = new PageData(app);
		recent.IsRecent = true;
		recent.SetRecentCount(30);
		recent.SetIncludeUnknownContacts(false);
		app.AddPageAtRight(recent);
		app.SelectedPageIndex = 1;
		app.SaveToStorage();
		Settle();
		AppData.CloseAppData();

		app = AppData.GetInstance(context);
		assertTrue(app.EulaAccepted && app.ShortTouchDial && !app.LongTouchDial && app.FullScreen && !app.HideAfterDialed);
		assertFalse(app.GetPageTitleVisible());
		assertEquals(1, app.SelectedPageIndex);
		assertEquals(2, app.GetPagesCount());
		fav = app.GetPageAt(0);
		assertEquals("Family", fav.GetPageName());
		assertEquals(4, fav.GetColumnNo());
		assertFalse(fav.GetDisplayLastDialOnPhoto());
		assertEquals(2, fav.GetContactsCount());
		assertEquals(5, fav.GetContactsAt(0).GetID());
		assertEquals("+1 555 0100", fav.GetContactsAt(0).GetLastDialed());
		assertEquals("", fav.GetContactsAt(1).GetLastDialed());
		assertEquals(recent.GetCode(), app.GetPageAt(1).GetCode());
		assertTrue(app.GetPageAt(1).IsRecent);
		assertEquals(30, app.GetPageAt(1).GetRecentCount());
		assertFalse(app.GetPageAt(1).GetIncludeUnknownContacts());
	}

	private void WriteFile(int version, boolean contactsFirst, boolean v2Settings) throws IOException
	{
		// The file name must match the one AppData reads; MODE_PRIVATE replaces any earlier file.
		try (DataOutputStream out = new DataOutputStream(context.openFileOutput("QDialConfig", Context.MODE_PRIVATE)))
		{
			out.writeInt(version);
			// Versions 1 and 2 put contacts right after the version number; version 3 puts them
			// after the settings.
			if (contactsFirst)
				WriteContacts(out);
			out.writeBoolean(true);
			if (v2Settings)
			{
				// The extra booleans of versions 2 and 3; AssertOldFileLoaded expects them to hide
				// names on photos, drop the Facebook number and select short-touch dial.
				out.writeBoolean(false);
				out.writeBoolean(true);
				out.writeBoolean(false);
				out.writeBoolean(true);
				out.writeBoolean(false);
			}
			// Read back as the page's column count, 5.
			out.writeInt(5);
			if (!contactsFirst)
				WriteContacts(out);
		}
	}

	private static void WriteContacts(DataOutputStream out) throws IOException
	{
		// Two contacts: ID 7 with a three-character last-dialled number written as UTF-16 chars,
		// then ID 8 with zero length.
		out.writeInt(2);
		out.writeLong(7);
		out.writeInt(3);
		out.writeChars("123");
		out.writeLong(8);
		out.writeInt(0);
	}

	private void AssertOldFileLoaded(boolean v2Settings) throws Exception
	{
		AppData app = AppData.GetInstance(context);
		Settle();
		assertEquals(1, app.GetPagesCount());
		PageData page = app.GetPageAt(0);
		assertEquals(context.getString(R.string.page_defaultname), page.GetPageName());
		assertEquals(2, page.GetContactsCount());
		assertEquals(7, page.GetContactsAt(0).GetID());
		assertEquals("123", page.GetContactsAt(0).GetLastDialed());
		assertTrue(page.GetPreferFacebookPhoto());
		assertEquals(5, page.GetColumnNo());
		assertEquals(v2Settings, !page.GetDisplayContactNameOnPhoto() && !page.GetIncludeFacebookContactNumber());
		assertEquals(v2Settings, app.ShortTouchDial && !app.LongTouchDial);
		// Loading an old file rewrites it, so its first int is now 4.
		try (DataInputStream in = new DataInputStream(context.openFileInput("QDialConfig")))
		{
			assertEquals(4, in.readInt());
		}
		AppData.CloseAppData();
		assertEquals(7, AppData.GetInstance(context).GetPageAt(0).GetContactsAt(0).GetID());
		AppData.CloseAppData();
	}

	@Test
	public void J26_Version1To3FilesLoadIntoTheDefaultPageAndAreRewritten() throws Exception
	{
		WriteFile(1, true, false);
		AssertOldFileLoaded(false);
		WriteFile(2, true, true);
		AssertOldFileLoaded(true);
		WriteFile(3, false, true);
		AssertOldFileLoaded(true);
	}

	@Test
	public void J26_UnknownVersionLeavesTheDefaultPage() throws Exception
	{
		// Version 9 is not recognised, so nothing is read and the default page stays empty.
		WriteFile(9, true, false);
		AppData app = AppData.GetInstance(context);
		assertEquals(1, app.GetPagesCount());
		assertEquals(0, app.GetPageAt(0).GetContactsCount());
		assertEquals(context.getString(R.string.page_defaultname), app.GetPageAt(0).GetPageName());
	}

	@Test
	public void J25_KeyRegisterRefusesAWrongOrMissingPassword() throws Exception
	{
		// A wrong password, no password and no extras at all must each get a callback with RES
		// false, and none may create the License file.
		context.sendBroadcast(new Intent("teq.qDial.REGISTERKEY").putExtra("PWD", "wrong").putExtra("KEY", 1234));
		context.sendBroadcast(new Intent("teq.qDial.REGISTERKEY").putExtra("KEY", 1234));
		context.sendBroadcast(new Intent("teq.qDial.REGISTERKEY"));
		Settle();

		int answers = 0;
		List<Intent> sent = shadowOf(context).getBroadcastIntents();
		for (Intent intent : sent)
			if (intent.getAction().equals("teq.qDial.REGISTERKEYCALLBACK"))
			{
				answers++;
				// The default of true makes a callback missing RES fail too.
				assertFalse(intent.getBooleanExtra("RES", true));
			}
		assertEquals(3, answers);
		assertFalse(context.getFileStreamPath("License").exists());
	}
}
