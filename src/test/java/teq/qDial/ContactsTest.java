/*
 * Drives the main QDialActivity and ContactDetailsActivity through the helpers of the base class:
 * picking a contact through the menu, long and short touches on its tile, the details screen's
 * rows and buttons, and menu Refresh. Persistence is checked by closing AppData and reading it
 * again from GetInstance. Details starts the details screen for a page and contact index and waits
 * for background work before the test reads its views.
 */
package teq.qDial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.widget.Button;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J3 add contact, J4 tile touch, J5 contact details, J12 refresh. */
public class ContactsTest extends AppTestBase
{
	@Test
	public void J3_PickedContactIsAddedWithNamePhotoAndNumbersAndSaved() throws Exception
	{
		// Two numbers of types 2 and 1 and a green photo on one raw contact.
		long id = phone.AddContact("Anna Lee");
		phone.AddRawContact("com.google", Color.GREEN);
		phone.AddNumber(2, "+1 555 0100", null);
		phone.AddNumber(1, "+1 555 0101", null);
		QDialActivity act = StartMain();

		Pick(act, id);

		ContactData con = act.GetAppData().GetPageAt(0).GetContactsAt(0);
		assertEquals("Anna Lee", con.GetDisplayName());
		// The stored photo keeps the colour at pixel (1, 1), not only at the corner.
		assertEquals(Color.GREEN, con.GetPhoto().getPixel(1, 1));
		assertEquals(2, con.GetNumbersCount());
		assertEquals(1, Views(act.getWindow().getDecorView(), ContactPhotoView.class).size());
		assertTrue(Texts(act.getWindow().getDecorView()).contains("Anna Lee"));

		// A contact with no name is stored with an empty display name, not null.
		Pick(act, Contact(null, "+1 555 0199"));
		assertEquals("", act.GetAppData().GetPageAt(0).GetContactsAt(1).GetDisplayName());

		// Closing and reopening the singleton reads the saved pages, so the picked contact's ID
		// has to survive the save.
		AppData.CloseAppData();
		assertEquals(id, AppData.GetInstance(context).GetPageAt(0).GetContactsAt(0).GetID());
	}

	@Test
	public void J3_ContactWithoutNumberIsRefusedAndEmptyPickAlerts() throws Exception
	{
		long id = Contact("Dan Kim", null);
		QDialActivity act = StartMain();

		Pick(act, id);
		// The toast is the resource text with {0} replaced by the contact's name.
		assertEquals(act.getString(R.string.contact_nonumber).replace("{0}", "Dan Kim"), ShadowToast.getTextOfLatestToast());
		assertEquals(0, act.GetAppData().GetPageAt(0).GetContactsCount());

		// An ID with no contact behind it gives an alert instead of a toast, and the page stays
		// empty.
		Pick(act, id + 100);
		assertEquals(act.getString(R.string.contact_adderror), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, act.GetAppData().GetPageAt(0).GetContactsCount());
	}

	@Test
	public void J4_LongTouchDialsLastNumberShortTouchOpensDetails() throws Exception
	{
		QDialActivity act = StartMain();
		Pick(act, Contact("Anna Lee", "+1 555 0100"));
		ContactData con = act.GetAppData().GetPageAt(0).GetContactsAt(0);
		ContactPhotoView tile = Views(act.getWindow().getDecorView(), ContactPhotoView.class).get(0);

		// With no last dialed number, a long touch opens the details instead of calling.
		tile.performLongClick();
		Intent details = shadowOf(act).getNextStartedActivity();
		assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());

		con.SetLastDialed("+1 555 0100");
		act.GetAppData().HideAfterDialed = true;
		tile.performLongClick();
		Intent call = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+1 555 0100", call.getDataString());
		// Moving the task to the back happens after a delay, so the main looper is advanced by one
		// second first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shadowOf(act).isTaskMovedToBack());

		// A short touch opens the details for page 0 and contact 0, marked as coming from the main
		// screen.
		tile.performClick();
		details = shadowOf(act).getNextStartedActivity();
		assertEquals(0, details.getIntExtra(ContactDetailsActivity.EXTRA_PAGEINDEX, -1));
		assertEquals(0, details.getIntExtra(ContactDetailsActivity.EXTRA_CONTACTINDEX, -1));
		assertTrue(details.getBooleanExtra(ContactDetailsActivity.EXTRA_FROMQDIAL, false));

		// With short-touch dialing on, the same short touch calls instead.
		act.GetAppData().ShortTouchDial = true;
		tile.performClick();
		assertEquals(Intent.ACTION_CALL, shadowOf(act).getNextStartedActivity().getAction());
	}

	@Test
	public void J5_DetailsListCallAndSmsRowsAndACallIsStoredAsLastDialed() throws Exception
	{
		long id = phone.AddContact("Cara Diaz");
		phone.AddRawContact("com.google", null);
		phone.AddNumber(2, "+1 555 0300", null);
		phone.AddNumber(1, "+1 555 0301", null);
		// The third number, of type 4, gets no row. Rows appear only for a call on the first two
		// numbers and a message on the first.
		phone.AddNumber(4, "+1 555 0302", null);
		QDialActivity main = StartMain();
		Pick(main, id);
		main.GetAppData().HideAfterDialed = true;

		ContactDetailsActivity details = Details(0, 0);
		List<PhoneNumberView> rows = Views(details.getWindow().getDecorView(), PhoneNumberView.class);
		assertEquals(3, rows.size());
		assertTrue(Texts(rows.get(0)).contains("Call Mobile"));
		assertTrue(Texts(rows.get(1)).contains("Call Home"));
		assertTrue(Texts(rows.get(2)).contains("Message Mobile"));

		// Calling the Home row starts the call and also the main screen with the hide extra,
		// because HideAfterDialed is set; the details then finish.
		rows.get(1).performClick();
		// Started activities are taken newest first.
		assertTrue(shadowOf(details).getNextStartedActivity().getBooleanExtra(QDialActivity.EXTRA_HIDE, false));
		assertEquals("tel:+1 555 0301", shadowOf(details).getNextStartedActivity().getDataString());
		assertTrue(details.isFinishing());

		details = Details(0, 0);
		Views(details.getWindow().getDecorView(), PhoneNumberView.class).get(2).performClick();
		// The newest start, the hide launch, is skipped to reach the message intent.
		shadowOf(details).getNextStartedActivity();
		Intent sms = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:+1 555 0300", sms.getDataString());
		// Waiting for the save thread before closing makes sure the last dialed number is written.
		Settle();
		AppData.CloseAppData();
		// The stored number is the one that was called, not the one messaged afterwards, so
		// sending a message does not replace it.
		assertEquals("+1 555 0301", AppData.GetInstance(context).GetPageAt(0).GetContactsAt(0).GetLastDialed());
	}

	@Test
	public void J5_TitleOpensContactBackClosesRemoveAsksThenRemoves() throws Exception
	{
		long id = Contact("Anna Lee", "+1 555 0100");
		QDialActivity main = StartMain();
		Pick(main, id);

		// The clickable element is the parent of the "view details" text, which opens the phone's
		// own contact view for the stored ID.
		ContactDetailsActivity details = Details(0, 0);
		((android.view.View) ViewWithText(details.getWindow().getDecorView(), android.widget.TextView.class,
				details.getString(R.string.contact_viewdetails)).getParent()).performClick();
		Intent view = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), view.getData());

		((android.view.View) ViewWithText(details.getWindow().getDecorView(), android.widget.TextView.class,
				details.getString(R.string.back)).getParent()).performClick();
		assertTrue(details.isFinishing());

		details = Details(0, 0);
		ViewWithText(details.getWindow().getDecorView(), Button.class, details.getString(R.string.remove)).performClick();
		// Remove only asks at first; the contact stays until the dialog's positive button is
		// pressed.
		assertEquals(1, main.GetAppData().GetPageAt(0).GetContactsCount());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Settle();
		assertEquals(0, main.GetAppData().GetPageAt(0).GetContactsCount());
		// Removal also drops the tile from the main screen and finishes the details.
		assertTrue(Views(main.getWindow().getDecorView(), ContactPhotoView.class).isEmpty());
		assertTrue(details.isFinishing());
	}

	@Test
	public void J5_WithoutIndexesTheDetailsClose() throws Exception
	{
		StartMain();
		// With the main screen running, an intent without the index extras makes the details
		// finish during setup.
		Activity details = Robolectric.buildActivity(ContactDetailsActivity.class, new Intent()).setup().get();
		assertTrue(details.isFinishing());
	}

	@Test
	public void J12_RefreshRereadsPhotoAndNumbers() throws Exception
	{
		QDialActivity act = StartMain();
		Pick(act, Contact("Anna Lee", "+1 555 0100"));
		ContactData con = act.GetAppData().GetPageAt(0).GetContactsAt(0);
		phone.AddNumber(3, "+1 555 0109", null);
		phone.AddRawContact("com.google", Color.BLUE);
		// New phone data is not picked up by itself: the contact still has no photo until the
		// refresh.
		assertNull(con.GetPhoto());

		ChooseMenu(act, R.string.menu_refresh);

		assertEquals(2, con.GetNumbersCount());
		assertNotNull(con.GetPhoto());
		// The refresh also leaves the first page marked as not recent.
		assertFalse(act.GetAppData().GetPageAt(0).IsRecent);
	}

	private ContactDetailsActivity Details(int page, int contact) throws Exception
	{
		Intent intent = new Intent().putExtra(ContactDetailsActivity.EXTRA_FROMQDIAL, true)
				.putExtra(ContactDetailsActivity.EXTRA_PAGEINDEX, page)
				.putExtra(ContactDetailsActivity.EXTRA_CONTACTINDEX, contact);
		ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
		// Waits for page bind threads and saves, so the rows are present when the test reads them.
		Settle();
		return details;
	}
}
