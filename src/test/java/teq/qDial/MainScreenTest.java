/*
 * Robolectric tests that drive QDialActivity through its first start, the licence agreement
 * dialog, page snapping, incoming intents, the Back key and the exit menu item. Each test starts
 * the activity through AppTestBase helpers and checks the result through the activity's AppData
 * and Robolectric shadows. State carries from one activity instance to the next through AppData,
 * so the agreement test calls CloseAppData and starts again to show that acceptance was read back
 * from storage. The two private helpers at the end reset the shadow's moved-to-back flag and hand
 * a new intent to a running activity.
 */
package teq.qDial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import teq.common.TeqHorizontalScrollView;

/** J1 start, J2 EULA, J15 paging, J19 intents and the Back key. */
public class MainScreenTest extends AppTestBase
{
	@Test
	public void J1_LauncherOpensDefaultPageAndEulaOnFirstStart() throws Exception
	{
		QDialActivity act = StartMain();

		// A first start yields exactly one page, and the screen shows both the default page name
		// and the add-contact instruction.
		assertEquals(1, act.GetAppData().GetPagesCount());
		assertTrue(Texts(act.getWindow().getDecorView()).contains(act.getString(R.string.page_defaultname)));
		assertTrue(Texts(act.getWindow().getDecorView()).contains(act.getString(R.string.page_addcontact_instruction)));
		// getLatestDialog returns the most recently shown dialog, so the agreement must be the
		// last dialog opened during start-up.
		Dialog eula = ShadowDialog.getLatestDialog();
		assertTrue(eula instanceof EulaDialog && eula.isShowing());
	}

	@Test
	public void J2_DeclineExitsAndAcceptIsStored() throws Exception
	{
		QDialActivity first = StartMain();
		Dialog eula = ShadowDialog.getLatestDialog();
		// Declining must finish the activity, not only dismiss the dialog.
		ViewWithText(eula.getWindow().getDecorView(), Button.class, first.getString(R.string.eula_notaccept)).performClick();
		assertTrue(first.isFinishing());

		// The decline stored nothing, so a second start shows the agreement again.
		QDialActivity second = StartMain();
		eula = ShadowDialog.getLatestDialog();
		assertTrue(eula.isShowing());
		ViewWithText(eula.getWindow().getDecorView(), Button.class, second.getString(R.string.eula_accept)).performClick();
		Settle();
		assertFalse(eula.isShowing());
		// Closing the AppData singleton makes the next start reload it, so the third start proves
		// acceptance was saved and not just kept in memory.
		AppData.CloseAppData();

		// Without this reset the old, closed agreement would still be returned as the latest
		// dialog and the null check could not pass.
		ShadowDialog.reset();
		QDialActivity third = StartMain();
		assertTrue(third.GetAppData().EulaAccepted);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void J15_ReleasedScrollSnapsToNearestPageAndStoresIt() throws Exception
	{
		QDialActivity act = StartMain();
		AddPage(act, "", false);
		TeqHorizontalScrollView scroll = Views(act.getWindow().getDecorView(), TeqHorizontalScrollView.class).get(0);

		// The test treats each page as act.GetWidth() wide, so 40% lies nearer page 0 and 60%
		// nearer page 1; at width 480 the positions are 192 and 288, either side of the 240
		// midpoint.
		scroll.scrollTo((int) (act.GetWidth() * 0.4), 0);
		// The test relies on the release event to trigger the snap and store the chosen index in
		// SelectedPageIndex.
		scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		Settle();
		assertEquals(0, act.GetAppData().SelectedPageIndex);

		scroll.scrollTo((int) (act.GetWidth() * 0.6), 0);
		scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		Settle();
		assertEquals(1, act.GetAppData().SelectedPageIndex);
	}

	@Test
	public void J19_ViewPageSelectsKnownPageHideAndBackSendTaskBackExitCloses() throws Exception
	{
		ActivityController<QDialActivity> controller = Launch();
		QDialActivity act = controller.get();
		PageData second = AddPage(act, "", false);
		// Selection is forced back to page 0 so that the first view-page intent has a visible
		// effect.
		act.GetAppData().SelectedPageIndex = 0;

		Deliver(controller, new Intent(QDialActivity.ACTION_VIEWPAGE, Uri.parse("qdial://viewpage/1"))
				.putExtra(QDialActivity.EXTRA_PAGECODE, second.GetCode()));
		assertEquals(1, act.GetAppData().SelectedPageIndex);
		// A code one above the added page's code matches no page here, so the selection must stay
		// at 1 and the extra must be gone from the activity's intent.
		Deliver(controller, new Intent(QDialActivity.ACTION_VIEWPAGE, Uri.parse("qdial://viewpage/2"))
				.putExtra(QDialActivity.EXTRA_PAGECODE, second.GetCode() + 1));
		assertEquals(1, act.GetAppData().SelectedPageIndex);
		assertFalse(act.getIntent().hasExtra(QDialActivity.EXTRA_PAGECODE));

		// EXTRA_HIDE on its own sends the task back without finishing.
		Deliver(controller, new Intent().putExtra(QDialActivity.EXTRA_HIDE, true));
		assertTrue(shadowOf(act).isTaskMovedToBack());
		assertFalse(act.isFinishing());

		// Back from the recent apps, with no new intent: the main screen stays up.
		ClearTaskMovedToBack(act);
		// A full stop and restart without newIntent must not send the task back again; the flag
		// was cleared first so that a second move-back would show.
		controller.pause().stop().restart().start().resume();
		Settle();
		assertFalse(shadowOf(act).isTaskMovedToBack());

		// Back is handled on key up and sends the task back instead of finishing.
		act.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(act).isTaskMovedToBack());
		assertFalse(act.isFinishing());

		// With EXTRA_EXIT present the activity finishes even though EXTRA_HIDE is also set.
		Deliver(controller, new Intent().putExtra(QDialActivity.EXTRA_EXIT, true).putExtra(QDialActivity.EXTRA_HIDE, true));
		assertTrue(act.isFinishing());
	}

	@Test
	public void J19_MenuExitClosesTheApp() throws Exception
	{
		QDialActivity act = StartMain();
		ChooseMenu(act, R.string.menu_exit);
		assertTrue(act.isFinishing());
		// Exit also clears AppData's static instance field, read here by reflection.
		assertNull(Private(AppData.class, null, "instance"));
	}

	/** The phone's record of the task sent back, cleared as the user brings it to the front. */
	private static void ClearTaskMovedToBack(QDialActivity act) throws Exception
	{
		// Reset by reflection on a private field, so this breaks if Robolectric renames
		// isTaskMovedToBack.
		Field field = ShadowActivity.class.getDeclaredField("isTaskMovedToBack");
		field.setAccessible(true);
		field.setBoolean(shadowOf(act), false);
	}

	private static void Deliver(ActivityController<QDialActivity> controller, Intent intent) throws Exception
	{
		// Pausing before newIntent and resuming after follows the order Android uses for an intent
		// sent to a running activity, so onResume handling sees the new intent.
		controller.pause().newIntent(intent).resume();
		Settle();
	}
}
