/*
 * Robolectric tests for page management on the main screen: reordering contacts by dragging,
 * adding pages on either side, removing a page, the general and per-page settings dialogs, and the
 * Facebook photo menu item. Most tests open a menu entry through ChooseMenu, work the resulting
 * dialog by clicking views found by their text, and check both the in-memory AppData and PageData
 * objects and the views on screen. Persistence is checked by calling AppData.CloseAppData and
 * reading AppData.GetInstance again, so a value kept only in memory fails. Root and Click are
 * short helpers for reaching a dialog's view tree and clicking a labelled control.
 */
package teq.qDial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import teq.common.TeqHorizontalScrollView;

/** J6 reorder, J7 add page, J8 remove page, J9 general and J10 page settings, J11 Facebook photo. */
public class PagesTest extends AppTestBase
{
	private static View Root(Dialog dialog)
	{
		return dialog.getWindow().getDecorView();
	}

	private static void Click(View root, String text)
	{
		// Buttons, radio buttons and check boxes all extend TextView, so this one helper can click
		// any control by its label.
		ViewWithText(root, TextView.class, text).performClick();
	}

	@Test
	public void J6_DraggingThroughTheWindowReordersAndDoneSaves() throws Exception
	{
		QDialActivity act = StartMain();
		// The picks must land on page 0 in array order, which the first Cells check relies on.
		String[] names = { "Anna Lee", "Ben Ortiz", "Cara Diaz", "Dan Wu" };
		for (int i = 0; i < names.length; i++)
			Pick(act, Contact(names[i], "" + (i + 1)));
		PageData page = act.GetAppData().GetPageAt(0);

		ChooseMenu(act, R.string.menu_reorder);
		// Reorder mode shows its instruction toast, hides the add item and turns off page
		// scrolling, so drags move photos instead of pages.
		assertEquals(act.getString(R.string.page_orderinstruction), ShadowToast.getTextOfLatestToast());
		assertNull(FindMenu(act, R.string.menu_add));
		TeqHorizontalScrollView pages = Views(act.getWindow().getDecorView(), TeqHorizontalScrollView.class).get(0);
		assertFalse(pages.ScrollEnabled);

		// A touch without moving changes nothing.
		int colW = page.GetColumnWidth();
		// getLocationInWindow gives window coordinates, the same space dispatchTouchEvent uses, so
		// the touch lands 10 px inside the second photo.
		int[] at = new int[2];
		Views(act.getWindow().getDecorView(), ContactPhotoView.class).get(1).getLocationInWindow(at);
		Touch(act, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10);
		Touch(act, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10);
		assertEquals(Arrays.asList(names), Cells(act, page));

		// Anna dragged two cells to the right in four moves.
		Views(act.getWindow().getDecorView(), ContactPhotoView.class).get(0).getLocationInWindow(at);
		Touch(act, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10);
		for (int step = 1; step <= 4; step++)
			Touch(act, MotionEvent.ACTION_MOVE, at[0] + 10 + step * colW / 2, at[1] + 10);
		Touch(act, MotionEvent.ACTION_UP, at[0] + 10 + 2 * colW, at[1] + 10);
		List<String> order = Arrays.asList("Ben Ortiz", "Cara Diaz", "Anna Lee", "Dan Wu");
		assertEquals(order, Cells(act, page));

		// Done saves the order, removes the Done button and turns scrolling back on.
		Click(act.getWindow().getDecorView(), act.getString(R.string.page_orderdone));
		Settle();
		assertEquals(act.getString(R.string.page_ordersaved), ShadowToast.getTextOfLatestToast());
		assertNull(ViewWithText(act.getWindow().getDecorView(), Button.class, act.getString(R.string.page_orderdone)));
		assertTrue(pages.ScrollEnabled);
		AppData.CloseAppData();
		// After closing AppData, a fresh start must read the same order from storage and lay the
		// photos out in matching cells.
		assertEquals(order, Cells(StartMain(), AppData.GetInstance(context).GetPageAt(0)));
	}

	private static void Touch(QDialActivity act, int action, float x, float y) throws Exception
	{
		// Both times are 0 and there is no meta state; dispatching through the activity sends the
		// event down the whole view tree as a real touch would.
		act.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		Settle();
	}

	/**
	 * The names of the page's contacts in their order, each checked to stand in its own grid cell
	 * on screen; a photo in the wrong cell or between cells fails.
	 */
	private static List<String> Cells(QDialActivity act, PageData page)
	{
		List<String> names = new ArrayList<String>();
		int colW = page.GetColumnWidth();
		// Each photo's position is checked against its index in the page: column is index %
		// GetColumnNo() and row is index / GetColumnNo(), so with 4 columns and colW 100, index 5
		// must sit at left 100, top 100.
		for (ContactPhotoView photo : Views(act.getWindow().getDecorView(), ContactPhotoView.class))
		{
			int index = page.IndexOfContact(photo.GetContactData());
			// The display name is the assertion message, so a failure names the misplaced contact.
			assertEquals(photo.GetContactData().GetDisplayName(), (index % page.GetColumnNo()) * colW, photo.getLeft());
			assertEquals(photo.GetContactData().GetDisplayName(), (index / page.GetColumnNo()) * colW, photo.getTop());
		}
		// The list is built from the PageData order rather than from the views; the loop above is
		// what ties the views to that order.
		for (int i = 0; i < page.GetContactsCount(); i++)
			names.add(page.GetContactsAt(i).GetDisplayName());
		return names;
	}

	@Test
	public void J7_AddPageRightAndLeftWithNameRequired() throws Exception
	{
		QDialActivity act = StartMain();
		// Pressing OK with an empty name shows the name-please alert and leaves the add dialog
		// open.
		ChooseMenu(act, R.string.menu_addgroupright);
		Dialog add = ShadowDialog.getLatestDialog();
		Click(Root(add), act.getString(R.string.ok));
		assertEquals(act.getString(R.string.addpage_namepls), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(add.isShowing());
		Views(Root(add), EditText.class).get(0).setText("Calls");
		Click(Root(add), act.getString(R.string.addpage_recent));
		Click(Root(add), act.getString(R.string.ok));
		Settle();
		assertEquals(2, act.GetAppData().GetPagesCount());
		assertTrue(act.GetAppData().GetPageAt(1).IsRecent);
		// The new page goes right of page 0 and becomes the selection.
		assertEquals(1, act.GetAppData().SelectedPageIndex);

		// Adding left of the selected page 1 puts the new page at index 1 and pushes the recent
		// page to 2; the selection stays at 1, now the new page.
		ChooseMenu(act, R.string.menu_addgroupleft);
		add = ShadowDialog.getLatestDialog();
		Views(Root(add), EditText.class).get(0).setText("Family");
		Click(Root(add), act.getString(R.string.ok));
		Settle();
		assertEquals("Family", act.GetAppData().GetPageAt(1).GetPageName());
		assertFalse(act.GetAppData().GetPageAt(1).IsRecent);
		assertEquals("Calls", act.GetAppData().GetPageAt(2).GetPageName());
		assertEquals(1, act.GetAppData().SelectedPageIndex);
		// One PageView per page must be on screen.
		assertEquals(3, Views(act.getWindow().getDecorView(), PageView.class).size());

		ChooseMenu(act, R.string.menu_addgroupleft);
		Views(Root(ShadowDialog.getLatestDialog()), EditText.class).get(0).setText("Ignored");
		// Cancel discards the typed name and adds nothing.
		Click(Root(ShadowDialog.getLatestDialog()), act.getString(R.string.cancel));
		assertEquals(3, act.GetAppData().GetPagesCount());

		// Reloading after the close proves all three pages were written to storage.
		AppData.CloseAppData();
		assertEquals(3, AppData.GetInstance(context).GetPagesCount());
	}

	@Test
	public void J8_RemovePageAsksThenSelectsANeighbour() throws Exception
	{
		QDialActivity act = StartMain();
		// The remove item is hidden while only one page exists, so the last page cannot be removed
		// from the menu.
		assertFalse(FindMenu(act, R.string.menu_removegroup).isVisible());
		AddPage(act, "Work", false);
		assertTrue(FindMenu(act, R.string.menu_removegroup).isVisible());

		ChooseMenu(act, R.string.menu_removegroup);
		// The negative button keeps the page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, act.GetAppData().GetPagesCount());

		ChooseMenu(act, R.string.menu_removegroup);
		// The confirmation text is the string resource with {0} replaced by the page name.
		assertEquals(act.getString(R.string.page_removepageconfirm).replace("{0}", "Work"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Settle();
		assertEquals(1, act.GetAppData().GetPagesCount());
		// Removing page 1 of two moves the selection to its neighbour at index 0.
		assertEquals(0, act.GetAppData().SelectedPageIndex);
		assertEquals(1, Views(act.getWindow().getDecorView(), PageView.class).size());
		assertFalse(FindMenu(act, R.string.menu_removegroup).isVisible());
	}

	@Test
	public void J9_GeneralSettingsChangeAppDataAndTheScreen() throws Exception
	{
		QDialActivity act = StartMain();
		ChooseMenu(act, R.string.menu_prefgeneral);
		View dialog = Root(ShadowDialog.getLatestDialog());
		// The page-title change takes effect while the dialog is still open, which the next
		// assertion checks; full screen is checked only after close.
		Click(dialog, act.getString(R.string.pref_fullscreen));
		Click(dialog, act.getString(R.string.pref_pagetitle));
		Click(dialog, act.getString(R.string.pref_hideafterdial));
		Click(dialog, act.getString(R.string.pref_shorttouchdial));
		assertFalse(Texts(act.getWindow().getDecorView()).contains(act.getString(R.string.page_defaultname)));
		Click(dialog, act.getString(R.string.close));
		Settle();

		AppData app = act.GetAppData();
		// Choosing short-touch dial leaves long-touch dial off, as the dial options are radio
		// buttons.
		assertTrue(app.FullScreen && app.HideAfterDialed && app.ShortTouchDial && !app.LongTouchDial);
		// Full screen is applied through the window's FLAG_FULLSCREEN bit.
		assertTrue((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		AppData.CloseAppData();
		app = AppData.GetInstance(context);
		assertTrue(app.FullScreen && !app.GetPageTitleVisible() && app.ShortTouchDial);

		// A new activity opens the dialog showing the stored choice; clicking full screen and page
		// title again turns them off, and never-dial clears both dial flags.
		QDialActivity again = StartMain();
		ChooseMenu(again, R.string.menu_prefgeneral);
		dialog = Root(ShadowDialog.getLatestDialog());
		assertTrue(ViewWithText(dialog, RadioButton.class, act.getString(R.string.pref_shorttouchdial)).isChecked());
		Click(dialog, act.getString(R.string.pref_neverdial));
		Click(dialog, act.getString(R.string.pref_fullscreen));
		Click(dialog, act.getString(R.string.pref_pagetitle));
		Click(dialog, act.getString(R.string.close));
		Settle();
		assertFalse(again.GetAppData().ShortTouchDial || again.GetAppData().LongTouchDial);
		assertTrue((again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
		assertTrue(Texts(again.getWindow().getDecorView()).contains(act.getString(R.string.page_defaultname)));
	}

	@Test
	public void J10_PageSettingsNameDisplayColumnsAndFacebook() throws Exception
	{
		long id = Contact("Anna Lee", "+1 555 0100", Color.GREEN);
		QDialActivity act = StartMain();
		Pick(act, id);
		PageData page = act.GetAppData().GetPageAt(0);

		ChooseMenu(act, R.string.menu_prefpage);
		View dialog = Root(ShadowDialog.getLatestDialog());
		EditText name = Views(dialog, EditText.class).get(0);
		name.setText("");
		// Set with an empty name shows the same name-please alert as adding a page.
		Click(dialog, act.getString(R.string.set));
		assertEquals(act.getString(R.string.addpage_namepls), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		name.setText("Family");
		Click(dialog, act.getString(R.string.set));
		Settle();
		assertTrue(Texts(act.getWindow().getDecorView()).contains("Family"));

		ContactPhotoView tile = Views(act.getWindow().getDecorView(), ContactPhotoView.class).get(0);
		assertTrue(Texts(tile).contains("Anna Lee"));
		// With both the name and the last-dialled number turned off the tile shows neither text;
		// the same tile object is checked, so it is updated in place.
		Click(dialog, act.getString(R.string.pref_displayname));
		Click(dialog, act.getString(R.string.pref_displaylastdial));
		assertFalse(Texts(tile).contains("Anna Lee"));
		assertFalse(Texts(tile).contains(act.getString(R.string.contact_neverdial)));

		Click(dialog, act.getString(R.string.pref_2cols));
		assertEquals(2, page.GetColumnNo());
		// In two columns each photo's ImageView is half the screen width minus 1 px; width 480
		// gives 239.
		assertEquals(act.GetWidth() / 2 - 1, Views(tile, android.widget.ImageView.class).get(0).getLayoutParams().width);

		// The photo option turns on and the number option, on before the click, turns off.
		Click(dialog, act.getString(R.string.pref_displayfbphoto));
		Click(dialog, act.getString(R.string.pref_includefbnumber));
		assertTrue(page.GetPreferFacebookPhoto());
		assertFalse(page.GetIncludeFacebookContactNumber());
		Click(dialog, act.getString(R.string.close));
		Settle();
		// Reloading proves the dialog's changes were saved, not only applied to the live PageData.
		AppData.CloseAppData();
		page = AppData.GetInstance(context).GetPageAt(0);
		assertEquals("Family", page.GetPageName());
		assertTrue(page.GetColumnNo() == 2 && !page.GetDisplayContactNameOnPhoto() && page.GetPreferFacebookPhoto());
	}

	@Test
	public void J10_DisplaySettingsOnAnEmptyPage() throws Exception
	{
		// On a page with no contacts the display settings still change the PageData and the
		// add-contact instruction stays on screen.
		QDialActivity act = StartMain();
		ChooseMenu(act, R.string.menu_prefpage);
		View dialog = Root(ShadowDialog.getLatestDialog());
		Click(dialog, act.getString(R.string.pref_displayname));
		Click(dialog, act.getString(R.string.pref_displaylastdial));
		assertFalse(act.GetAppData().GetPageAt(0).GetDisplayContactNameOnPhoto());
		assertTrue(Texts(act.getWindow().getDecorView()).contains(act.getString(R.string.page_addcontact_instruction)));
	}

	@Test
	public void J10_RecentSettingsRebindOnClose() throws Exception
	{
		long anna = Contact("Anna Lee", "1");
		Contact("Ben Ortiz", "2");
		phone.AddCall("Anna Lee", "1", 2000);
		phone.AddCall("Ben Ortiz", "2", 1000);
		QDialActivity act = StartMain();
		PageData favourites = act.GetAppData().GetPageAt(0);
		// The first contact is also put on the favourites page, so excluding existing contacts
		// must later drop it from the recent page.
		favourites.AddContact(new ContactData(favourites, anna));
		PageData recent = AddPage(act, "", true);
		assertEquals(2, recent.GetContactsCount());

		ChooseMenu(act, R.string.menu_prefpage);
		View dialog = Root(ShadowDialog.getLatestDialog());
		teq.common.HorizontalSlider slider = Views(dialog, teq.common.HorizontalSlider.class).get(0);
		// An explicit 104 by 10 layout gives the touch a known position; the touch at x = 2 must
		// produce the label 4.
		slider.layout(0, 0, 104, 10);
		slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 5, 0));
		assertTrue(Texts(dialog).contains("4"));
		((android.view.ViewGroup) slider.getParent()).getChildAt(2).performClick();
		assertEquals(4, recent.GetRecentCount());
		// Unticking existing contacts does not rebuild the page while the dialog is open; it still
		// holds two entries.
		Click(dialog, act.getString(R.string.pref_recentexisting));
		assertEquals(2, recent.GetContactsCount());

		// Closing rebinds the page, leaving only the second contact because the first is already
		// on the favourites page.
		Click(dialog, act.getString(R.string.close));
		Settle();
		assertEquals(1, recent.GetContactsCount());
		assertEquals("Ben Ortiz", recent.GetContactsAt(0).GetDisplayName());
	}

	@Test
	public void J11_FacebookPhotoItemFlipsSettingIconAndSaves() throws Exception
	{
		QDialActivity act = StartMain();
		MenuItem item = FindMenu(act, R.string.menu_fbphoto);
		// The icon's resource ID is read through the drawable shadow, so the checkbox state shows
		// on the menu item itself.
		assertEquals(R.drawable.icon_checkbox_off, shadowOf(item.getIcon()).getCreatedFromResId());

		// Selecting the item flips the selected page's setting and swaps the icon to the on state;
		// the reload proves the change was saved.
		act.onOptionsItemSelected(item);
		Settle();
		assertTrue(act.GetAppData().GetPageAt(0).GetPreferFacebookPhoto());
		assertEquals(R.drawable.icon_checkbox_on, shadowOf(item.getIcon()).getCreatedFromResId());
		AppData.CloseAppData();
		assertTrue(AppData.GetInstance(context).GetPageAt(0).GetPreferFacebookPhoto());
	}
}
