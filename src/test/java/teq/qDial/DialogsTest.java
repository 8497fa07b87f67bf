/*
 * Opens the help, about, upgrade and shortcut screens of the running app and checks what they
 * load, start or broadcast. Help and upgrade show a WebView, found by Web, whose last loaded URL
 * and WebViewClient are read through shadows. Links in the about and upgrade dialogs start
 * activities from the application context, so those intents are read from the application's
 * shadow. The shortcut test picks a contact, adds a recent page, then runs CreateShortcutActivity
 * twice to compare the icon sent for a normal page with the one sent for a recent page.
 */
package teq.qDial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J16 help, J17 about, J18 upgrade, J20 shortcuts. */
public class DialogsTest extends AppTestBase
{
	private static WebView Web(Dialog dialog)
	{
		// Takes the first WebView found depth-first in the dialog's window.
		return Views(dialog.getWindow().getDecorView(), WebView.class).get(0);
	}

	@Test
	public void J16_HelpWidgetsSectionAndUpgradeLink() throws Exception
	{
		QDialActivity act = StartMain();
		ChooseMenu(act, R.string.menu_help);
		// Plain help loads the English help page with an empty anchor; the widget menu loads the
		// same page at the "Widgets" anchor.
		assertEquals("file:///android_asset/Help/help-en.html#", shadowOf(Web(ShadowDialog.getLatestDialog())).getLastLoadedUrl());

		ChooseMenu(act, R.string.menu_widget);
		Dialog help = ShadowDialog.getLatestDialog();
		WebView web = Web(help);
		assertEquals("file:///android_asset/Help/help-en.html#Widgets", shadowOf(web).getLastLoadedUrl());
		// The anchor and the upgrade link both have to exist in the real asset for the menu entry
		// and the link to lead anywhere.
		try (InputStream page = act.getAssets().open("Help/help-en.html"))
		{
			String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html.contains("name=\"Widgets\"") && html.contains("href=\"AND:UPGRADE\""));
		}

		// The client takes over the AND:UPGRADE link: it returns true, closes the help dialog and
		// shows the upgrade dialog instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "AND:UPGRADE"));
		assertFalse(help.isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
	}

	@Test
	public void J17_AboutShowsVersionAndOpensLinks() throws Exception
	{
		QDialActivity act = StartMain();
		ChooseMenu(act, R.string.menu_about);
		View about = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		List<String> texts = Texts(about);
		assertTrue(texts.contains(act.getString(R.string.app_name)));
		assertTrue(texts.contains("Version 2.0.3 (FULL)"));

		// The link text is shown with a space on each side, so the match includes them.
		ViewWithText(about, TextView.class, " " + act.getString(R.string.about_tequrl) + " ").performClick();
		assertEquals(act.getString(R.string.about_tequrl), shadowOf(act.getApplication()).getNextStartedActivity().getDataString());
		ViewWithText(about, Button.class, act.getString(R.string.about_more)).performClick();
		Intent more = shadowOf(act.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(act.getString(R.string.about_marketq), more.getDataString());

		// From here on, an intent that no activity resolves makes the start fail; the about dialog
		// still has to stay open after that click.
		shadowOf(act.getApplication()).checkActivities(true);
		ViewWithText(about, Button.class, act.getString(R.string.about_more)).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void J18_UpgradePageAndBuyButtons() throws Exception
	{
		QDialActivity act = StartMain();
		// The Upgrade menu entry is hidden in this build.
		assertFalse(FindMenu(act, R.string.menu_upgrade).isVisible());
		UpgradeDialog upgrade = new UpgradeDialog(act);
		upgrade.show();
		assertEquals("file:///android_asset/Upgrade/upgrade-en.html", shadowOf(Web(upgrade)).getLastLoadedUrl());

		View root = upgrade.getWindow().getDecorView();
		// Each buy button opens a fixed web address in a view intent.
		ViewWithText(root, Button.class, act.getString(R.string.upgrade_buygoogle)).performClick();
		assertEquals(act.getString(R.string.upgrade_buyq), shadowOf(act.getApplication()).getNextStartedActivity().getDataString());
		ViewWithText(root, Button.class, act.getString(R.string.upgrade_buyslideme)).performClick();
		assertEquals("http://slideme.org", shadowOf(act.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void J20_ShortcutBroadcastsViewPageWithNameAndIcon() throws Exception
	{
		// The contact has a red photo and the number "1".
		long id = Contact("Anna Lee", "1", Color.RED);
		QDialActivity main = StartMain();
		Pick(main, id);
		AddPage(main, "Calls", true);

		ChooseMenu(main, R.string.menu_shortcut);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(CreateShortcutActivity.class.getName(), started.getComponent().getClassName());
		CreateShortcutActivity act = Robolectric.buildActivity(CreateShortcutActivity.class, started).setup().get();
		View root = act.getWindow().getDecorView();
		ViewWithText(root, Button.class, act.getString(R.string.ok)).performClick();
		// Pressing OK with no page chosen alerts and keeps the screen open.
		assertEquals(act.getString(R.string.shortcut_plsselectpage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(act.isFinishing());

		// The radio button for the first page shows the default page name.
		ViewWithText(root, RadioButton.class, main.getString(R.string.page_defaultname)).performClick();
		ViewWithText(root, Button.class, act.getString(R.string.ok)).performClick();
		assertTrue(act.isFinishing());
		List<Intent> sent = shadowOf(act.getApplication()).getBroadcastIntents();
		Intent install = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		// The shortcut name is the page name followed by the app suffix.
		assertEquals("Favourites - qDial", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(QDialActivity.ACTION_VIEWPAGE, shortcut.getAction());
		// The shortcut opens the page by its stored code, not by its index.
		assertEquals(main.GetAppData().GetPageAt(0).GetCode(), shortcut.getIntExtra(QDialActivity.EXTRA_PAGECODE, -1));
		Bitmap icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		// The icon for a normal page is sent as a 72×72 bitmap.
		assertEquals(72, icon.getWidth());
		assertEquals(72, icon.getHeight());

		// A new run with the same intent; picking the recent page sends the recent-page resource
		// as the icon instead of a bitmap.
		act = Robolectric.buildActivity(CreateShortcutActivity.class, started).setup().get();
		ViewWithText(act.getWindow().getDecorView(), RadioButton.class, "Calls").performClick();
		ViewWithText(act.getWindow().getDecorView(), Button.class, act.getString(R.string.ok)).performClick();
		sent = shadowOf(act.getApplication()).getBroadcastIntents();
		Intent.ShortcutIconResource res = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(act.getResources().getResourceName(R.drawable.icon_recent), res.resourceName);
	}
}
