/*
 * Reads contacts through ContactData under a page's two settings and checks how the photo is
 * chosen, how numbers from several raw contacts merge or are left out, and what PhoneNumberData
 * allows per number type. Read builds a PageData on the AppData singleton, sets the photo
 * preference and the number filter, then reads the photo and the numbers into a new ContactData.
 * The type rules are checked on bare PhoneNumberData objects without any phone data.
 */
package teq.qDial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Test;

/** The rules under J3, J5, J10 and J11: photo preference, Facebook numbers, number types. */
public class ContactDataTest extends AppTestBase
{
	/**
	 * Reads the photo first and the numbers second; the tests check both results.
	 */
	private ContactData Read(long id, boolean preferFacebook, boolean facebookNumbers)
	{
		PageData page = new PageData(AppData.GetInstance(context));
		page.SetPreferFacebookPhoto(preferFacebook);
		page.SetIncludeFacebookContactNumber(facebookNumbers);
		ContactData con = new ContactData(page, id);
		con.ReadPhoto();
		con.ReadPhoneNumbers();
		return con;
	}

	@Test
	public void PhotoFollowsTheFacebookPreferenceAndAccountsBeatPhoneOnlyPhotos()
	{
		long id = phone.AddContact("Ben Ortiz");
		// Three raw contacts with photos of different colours: a phone-local account type, the
		// com.facebook.auth.login account, and no account.
		phone.AddRawContact("vnd.sec.contact.phone", Color.RED);
		phone.AddRawContact("com.facebook.auth.login", Color.BLUE);
		phone.AddRawContact(null, Color.GREEN);

		// With the preference off, the no-account photo (green) is chosen over the red and blue
		// ones; with it on, the blue account photo is chosen.
		assertEquals(Color.GREEN, Read(id, false, true).GetPhoto().getPixel(0, 0));
		assertEquals(Color.BLUE, Read(id, true, true).GetPhoto().getPixel(0, 0));

		long single = phone.AddContact("Cara Diaz");
		phone.AddRawContact("com.facebook.auth.login", Color.BLUE);
		// With the preference off, a contact whose only photo comes from that account still gets
		// it, so the setting orders photos but does not exclude any.
		assertEquals(Color.BLUE, Read(single, false, true).GetPhoto().getPixel(0, 0));
	}

	@Test
	public void FacebookNumbersAreLeftOutWhenThePageSaysSoAndSameNumbersMerge()
	{
		long id = phone.AddContact("Ben Ortiz");
		phone.AddRawContact("com.google", null);
		phone.AddNumber(Phone.TYPE_MOBILE, "+1 555 0200", null);
		phone.AddRawContact("com.facebook.auth.login", null);
		phone.AddNumber(Phone.TYPE_WORK, "+1 555 0200", null);
		phone.AddNumber(Phone.TYPE_MOBILE, "+1 555 0201", null);

		ContactData all = Read(id, false, true);
		assertEquals(2, all.GetNumbersCount());
		// The same number under two raw contacts becomes one entry, with its type names joined by
		// "/" in the order they were read.
		assertEquals("Mobile/Work", all.FindNumber("+1 555 0200").GetTypeNames());

		ContactData noFacebook = Read(id, false, false);
		// Leaving that account's numbers out drops both its entries, so only the mobile number
		// from the other raw contact remains.
		assertEquals(1, noFacebook.GetNumbersCount());
		assertEquals("Mobile", noFacebook.GetNumberAt(0).GetTypeNames());
	}

	@Test
	public void NumberTypesDecideCallSmsAndLabel()
	{
		// Contact 1 is never read; the numbers are built by hand.
		ContactData con = new ContactData(new PageData(AppData.GetInstance(context)), 1);
		PhoneNumberData mobile = Number(con, Phone.TYPE_MOBILE, null);
		assertTrue(mobile.CanCall() && mobile.CanSms());
		PhoneNumberData home = Number(con, Phone.TYPE_HOME, null);
		assertTrue(home.CanCall() && !home.CanSms());
		PhoneNumberData fax = Number(con, Phone.TYPE_FAX_WORK, null);
		assertFalse(fax.CanCall() || fax.CanSms());
		PhoneNumberData mms = Number(con, Phone.TYPE_MMS, null);
		assertTrue(!mms.CanCall() && mms.CanSms());
		PhoneNumberData custom = Number(con, Phone.TYPE_CUSTOM, "Gym");
		assertTrue(custom.CanCall() && !custom.CanSms());
		assertEquals("Gym", custom.GetTypeNames());
		// An unknown type with an empty label allows both call and message.
		PhoneNumberData unknown = Number(con, -1, "");
		assertTrue(unknown.CanCall() && unknown.CanSms());
		// A number with no type added allows no call.
		assertFalse(new PhoneNumberData(con, "1").CanCall());

		PhoneNumberData both = Number(con, Phone.TYPE_HOME, null);
		both.AddType(Phone.TYPE_WORK_MOBILE, null);
		// Adding Home a second time, even with a label, adds no name, and Work mobile is enough to
		// allow messages.
		both.AddType(Phone.TYPE_HOME, "again");
		assertTrue(both.CanSms());
		assertEquals("Home/Work mobile", both.GetTypeNames());
	}

	private static PhoneNumberData Number(ContactData con, int type, String label)
	{
		PhoneNumberData number = new PhoneNumberData(con, "+1 555 0100");
		number.AddType(type, label);
		return number;
	}
}
