/*
 * Robolectric tests for recent-calls pages: how call-log entries become the page's contacts, how
 * the count and include options filter them, that a tile stays usable while the page rebinds on a
 * background thread, and that a new call rebuilds the page. StartWithCalls gives the phone two
 * contacts and five calls and adds a recent page, and the tests read that page through Entries,
 * which lists each entry as name=last-dialled number. Rebind marks the page unbound and binds it
 * again synchronously, so option changes can be checked without the screen. HeldCallLog lets one
 * test stop the background call-log query at a known point.
 */
package teq.qDial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.PhoneProvider;

/** J13 the recent page's rules, J14 the call-log observer. */
public class RecentPageTest extends AppTestBase
{
	/**
	 * Set by StartWithCalls, which each test calls first.
	 */
	private QDialActivity act;
	private PageData recent;
	private long anna;

	/** Calls, newest first: Anna, an unknown number twice, Ben, Anna on another number. */
	private void StartWithCalls() throws Exception
	{
		anna = Contact("Anna Lee", "+1 555 0100");
		Contact("Ben Ortiz", "+1 555 0200");
		long now = System.currentTimeMillis();
		// Calls are spaced one second apart before now, so their newest-first order is fixed.
		phone.AddCall("Anna Lee", "+1 555 0100", now - 1000);
		phone.AddCall("", "+1 555 0999", now - 2000);
		phone.AddCall("", "+1 555 0999", now - 3000);
		phone.AddCall("Ben Ortiz", "+1 555 0200", now - 4000);
		phone.AddCall("Anna Lee", "+1 555 0101", now - 5000);
		act = StartMain();
		recent = AddPage(act, "Recent", true);
	}

	private List<String> Entries()
	{
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < recent.GetContactsCount(); i++)
			entries.add(recent.GetContactsAt(i).GetDisplayName() + "=" + recent.GetContactsAt(i).GetLastDialed());
		return entries;
	}

	private void Rebind()
	{
		recent.MarkAsUnbind();
		recent.BindFromPhoneBookSync();
	}

	@Test
	public void J13_RecentPageListsCallsNewestFirstAndShowsThem() throws Exception
	{
		StartWithCalls();

		assertEquals(1, act.GetAppData().SelectedPageIndex);
		// The unknown number's two calls collapse into one entry named by its number, and the
		// first contact's older call on a second number adds no second entry.
		assertEquals(List.of("Anna Lee=+1 555 0100", "+1 555 0999=+1 555 0999", "Ben Ortiz=+1 555 0200"), Entries());
		// An unknown caller has ID -1, and both it and the first contact carry only the one number
		// they were last called on.
		assertEquals(-1L, recent.GetContactsAt(1).GetID());
		assertEquals(1, recent.GetContactsAt(1).GetNumbersCount());
		assertEquals(1, recent.GetContactsAt(0).GetNumbersCount());
		List<String> shown = Texts(act.getWindow().getDecorView());
		assertTrue(shown.contains("Ben Ortiz") && shown.contains("+1 555 0999"));

		// Page 1, contact 2 is the third entry; its details screen has no remove action on a
		// recent page.
		Intent intent = new Intent().putExtra(ContactDetailsActivity.EXTRA_PAGEINDEX, 1).putExtra(ContactDetailsActivity.EXTRA_CONTACTINDEX, 2);
		ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
		assertTrue(Texts(details.getWindow().getDecorView()).contains("Ben Ortiz"));
		assertFalse(Texts(details.getWindow().getDecorView()).contains(details.getString(R.string.remove)));
	}

	@Test
	public void J13_RecentCountCapsTheList() throws Exception
	{
		StartWithCalls();
		// A count of 2 keeps the two newest entries.
		recent.SetRecentCount(2);
		Rebind();
		assertEquals(List.of("Anna Lee=+1 555 0100", "+1 555 0999=+1 555 0999"), Entries());
	}

	@Test
	public void J13_IncludeExistingAndUnknownSettings() throws Exception
	{
		StartWithCalls();
		// Putting the first contact on page 0 makes it an existing contact.
		act.GetAppData().GetPageAt(0).AddContact(new ContactData(act.GetAppData().GetPageAt(0), anna));

		recent.SetIncludeExistingContacts(false);
		Rebind();
		// Without existing contacts, the unknown number and the second contact remain; below,
		// without unknown ones, the two named contacts remain.
		assertEquals(List.of("+1 555 0999=+1 555 0999", "Ben Ortiz=+1 555 0200"), Entries());

		recent.SetIncludeExistingContacts(true);
		recent.SetIncludeUnknownContacts(false);
		Rebind();
		assertEquals(List.of("Anna Lee=+1 555 0100", "Ben Ortiz=+1 555 0200"), Entries());
	}

	/** The phone's providers, with a bind thread's call-log query held until the test lets it go. */
	public static class HeldCallLog extends PhoneProvider
	{
		/**
		 * held is counted down when a background call-log query arrives and release lets it go on;
		 * they are static because Robolectric creates the provider instance from the class.
		 */
		static CountDownLatch held, release;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			// Only call-log queries off the main looper are held, and a null release turns the
			// hold off, so the start-up bind in StartWithCalls is not blocked.
			if (release != null && uri.getAuthority().equals("call_log") && Looper.myLooper() != Looper.getMainLooper())
			{
				held.countDown();
				try
				{
					// The wait is capped at five seconds so a failing test cannot hang the run;
					// afterwards the inherited query proceeds.
					release.await(5, TimeUnit.SECONDS);
				}
				catch (InterruptedException ex)
				{
				}
			}
			return super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
	}

	@Test
	public void J13_TileOpensItsDetailsWhileThePageRebinds() throws Exception
	{
		// The held provider is registered under PhoneProvider's authorities before the activity
		// starts, so it answers every query.
		Robolectric.setupContentProvider(HeldCallLog.class, PhoneProvider.AUTHORITIES);
		StartWithCalls();
		List<String> before = Entries();
		HeldCallLog.held = new CountDownLatch(1);
		HeldCallLog.release = new CountDownLatch(1);
		try
		{
			// Refresh starts a rebind, and the assertion waits until its thread is parked inside
			// the call-log query.
			act.onOptionsItemSelected(FindMenu(act, R.string.menu_refresh));
			assertTrue(HeldCallLog.held.await(5, TimeUnit.SECONDS));
			// Clicking a tile mid-rebind must still start the details activity for the right
			// contact.
			for (ContactPhotoView tile : Views(act.getWindow().getDecorView(), ContactPhotoView.class))
				if (tile.GetContactData().GetDisplayName().equals("Ben Ortiz"))
					tile.performClick();
			Intent intent = shadowOf(act).getNextStartedActivity();
			ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
			assertTrue(Texts(details.getWindow().getDecorView()).contains("Ben Ortiz"));
		}
		finally
		{
			// The held thread is released even on failure, and release is nulled so later tests
			// are not held.
			HeldCallLog.release.countDown();
			HeldCallLog.release = null;
		}
		Settle();
		// Once released, the rebind yields the same entries as before.
		assertEquals(before, Entries());
	}

	@Test
	public void J14_NewCallRebuildsRecentPages() throws Exception
	{
		StartWithCalls();
		Contact("Cara Diaz", "+1 555 0300");

		// The new call reaches the call-log observer and, being newest, puts the third contact
		// first.
		phone.AddCall("Cara Diaz", "+1 555 0300", System.currentTimeMillis());
		Settle();

		assertEquals("Cara Diaz=+1 555 0300", Entries().get(0));
		assertTrue(Texts(act.getWindow().getDecorView()).contains("Cara Diaz"));
	}
}
