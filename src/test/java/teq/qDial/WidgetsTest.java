/*
 * Drives the home-screen widget flow under Robolectric and checks its effects. The shadow
 * AppWidgetManager places a widget, and the configure activity is answered by clicking radio
 * buttons and buttons. Each test then reads the drawn views through Find, or reads the stored
 * records in the AppWidgetsData singleton. Settle is called after clicks and broadcasts so that
 * the work they start has finished before anything is asserted. Closing AppWidgetsData before
 * GetInstance makes the next read come from what was saved rather than from the copy in memory.
 */
package teq.qDial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** J21 configure, J22 draw and page, J23 delete, J24 photo provider, and the rules under them. */
public class WidgetsTest extends AppTestBase
{
	/**
	 * Every widget lookup, view lookup and widget creation goes through this shadow of the
	 * context's widget manager.
	 */
	private ShadowAppWidgetManager Home()
	{
		return shadowOf(AppWidgetManager.getInstance(context));
	}

	/**
	 * The widget must already be stored, because the view id prefix comes from its record; a
	 * missing record makes data null.
	 */
	private View Find(int widgetId, String name)
	{
		// The id is resolved by name: the record's resource-ID key plus the given name, such as
		// key + "name1", is looked up in the package's ids and then found in the view the shadow
		// holds for that widget.
		WidgetData data = AppWidgetsData.GetInstance(context).FindWidgetByID(widgetId);
		return Home().getViewFor(widgetId).findViewById(context.getResources().getIdentifier(
				data.GetResIDKey() + name, "id", context.getPackageName()));
	}

	/** The home screen places a small widget and its configure screen is answered. */
	private int Configure(String page, String style) throws Exception
	{
		// Every widget is placed with the 4x2b layout, whatever style is chosen later.
		int id = Home().createWidget(WidgetSmallProvider.class, R.layout.appwidget_4x2b);
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		Activity act = Robolectric.buildActivity(ChooseSmallWidgetActivity.class, intent).setup().get();
		// The four clicks follow the activity's two steps: page and Next, then style and Done.
		ViewWithText(act.getWindow().getDecorView(), RadioButton.class, page).performClick();
		ViewWithText(act.getWindow().getDecorView(), Button.class, act.getString(R.string.next)).performClick();
		ViewWithText(act.getWindow().getDecorView(), RadioButton.class, style).performClick();
		ViewWithText(act.getWindow().getDecorView(), Button.class, act.getString(R.string.done)).performClick();
		// Settle runs before the result checks so that saving and drawing are complete.
		Settle();
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals(id, shadowOf(act).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(act.isFinishing());
		return id;
	}

	/**
	 * Done and Next are first pressed without a choice, which shows the matching prompt and stores
	 * nothing. A full run then proves that the record survives a reopen.
	 */
	@Test
	public void J21_ConfigureOffersTheSizesStylesAndStoresTheWidget() throws Exception
	{
		QDialActivity main = StartMain();
		int id = Home().createWidget(WidgetSmallProvider.class, R.layout.appwidget_4x2b);
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		Activity act = Robolectric.buildActivity(ChooseSmallWidgetActivity.class, intent).setup().get();
		View root = act.getWindow().getDecorView();
		ViewWithText(root, Button.class, act.getString(R.string.next)).performClick();
		assertEquals(act.getString(R.string.widget_plsselectpage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ViewWithText(root, RadioButton.class, main.getString(R.string.page_defaultname)).performClick();
		ViewWithText(root, Button.class, act.getString(R.string.next)).performClick();

		root = act.getWindow().getDecorView();
		// The second step offers two radio buttons, one of which is the 5x2b style.
		assertEquals(2, Views(root, RadioButton.class).size());
		assertTrue(Texts(root).contains(act.getString(R.string.widget_style_5x2b)));
		ViewWithText(root, Button.class, act.getString(R.string.done)).performClick();
		assertEquals(act.getString(R.string.widget_plsselectstyle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(AppWidgetsData.GetInstance(context).FindWidgetByID(id));

		// The store is closed before Configure so that it runs on a fresh instance, and closed
		// again after it so that stored is read back from saved data.
		AppWidgetsData.CloseAppWidgetsData();
		id = Configure(main.getString(R.string.page_defaultname), act.getString(R.string.widget_style_5x2b));
		AppWidgetsData.CloseAppWidgetsData();
		WidgetData stored = AppWidgetsData.GetInstance(context).FindWidgetByID(id);
		assertEquals(WidgetData.STYLE_5X2B, stored.GetStyleID());
		assertEquals(main.GetAppData().GetPageAt(0).GetCode(), stored.GetPageCode());
		assertEquals(View.VISIBLE, Find(id, "btnOpen").getVisibility());

		// Started without a widget id, the configure screen shows the loading error.
		Robolectric.buildActivity(ChooseMediumWidgetActivity.class, new Intent()).setup();
		assertEquals(act.getString(R.string.widget_errorloading), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void J21_StylesAllowedPerSizeAndScreen() throws Exception
	{
		// The activities are built but not set up, since only allowStyle is called.
		ChooseWidgetActivityBase medium = Robolectric.buildActivity(ChooseMediumWidgetActivity.class, new Intent()).get();
		ChooseWidgetActivityBase large = Robolectric.buildActivity(ChooseLargeWidgetActivity.class, new Intent()).get();
		String mediumStyles = "", largeStyles = "";
		// Allowed style numbers are concatenated: medium allows 1, 4 and 7, giving "147", and
		// large allows 2, 5 and 8, giving "258".
		for (int style = 1; style <= 10; style++)
		{
			mediumStyles += medium.allowStyle(style) ? style : "";
			largeStyles += large.allowStyle(style) ? style : "";
		}
		assertEquals("147", mediumStyles);
		assertEquals("258", largeStyles);
		// Under the w480dp-h800dp qualifiers, large also allows styles 9 and 10 and drops 5.
		org.robolectric.RuntimeEnvironment.setQualifiers("w480dp-h800dp");
		assertTrue(large.allowStyle(9) && large.allowStyle(10) && !large.allowStyle(5));
	}

	@Test
	public void J22_WidgetDrawsThePageAndPagesThroughIt() throws Exception
	{
		QDialActivity main = StartMain();
		// Ten contacts are picked, the first with a red photo. The 4x2b style shows eight per
		// page, so there are two pages and the second holds Contact 8 and Contact 9 in slots 1 and
		// 2.
		Pick(main, Contact("Photo Contact", "0", Color.RED));
		for (int i = 1; i < 10; i++)
			Pick(main, Contact("Contact " + i, "" + i));
		// With names turned off on photos, slot 1 (the photo contact) hides its name and grey
		// strip, while slot 2, which has no photo, shows both.
		main.GetAppData().GetPageAt(0).SetDisplayContactNameOnPhoto(false);
		int id = Configure(main.getString(R.string.page_defaultname), main.getString(R.string.widget_style_4x2b));

		assertEquals(View.INVISIBLE, Find(id, "name1").getVisibility());
		assertEquals(View.INVISIBLE, Find(id, "grey1").getVisibility());
		assertEquals("Contact 1", ((TextView) Find(id, "name2")).getText().toString());
		assertEquals(View.VISIBLE, Find(id, "grey2").getVisibility());
		assertEquals(View.INVISIBLE, Find(id, "btnPrev").getVisibility());

		// Next moves the stored CurrentPageNo to 1. On this last page slot 3 is empty and Next is
		// hidden.
		Find(id, "btnNext").performClick();
		Settle();
		assertEquals(1, AppWidgetsData.GetInstance(context).FindWidgetByID(id).CurrentPageNo);
		assertEquals("Contact 9", ((TextView) Find(id, "name2")).getText().toString());
		assertEquals(View.INVISIBLE, Find(id, "frame3").getVisibility());
		assertEquals(View.INVISIBLE, Find(id, "btnNext").getVisibility());
		assertEquals(View.VISIBLE, Find(id, "btnPrev").getVisibility());

		Find(id, "btnOpen").performClick();
		Intent open = shadowOf(context).getNextStartedActivity();
		assertEquals(QDialActivity.ACTION_VIEWPAGE, open.getAction());
		assertEquals(main.GetAppData().GetPageAt(0).GetCode(), open.getIntExtra(QDialActivity.EXTRA_PAGECODE, -1));

		// Slot 1 on page 1 opens contact index 8, that is 1 × 8 + 0.
		Find(id, "frame1").performClick();
		Intent details = shadowOf(context).getNextStartedActivity();
		assertEquals(8, details.getIntExtra(ContactDetailsActivity.EXTRA_CONTACTINDEX, -1));

		Find(id, "btnPrev").performClick();
		Settle();
		assertEquals(View.VISIBLE, Find(id, "frame3").getVisibility());

		// An update broadcast redraws the widget from its stored page, which is page 0 after Prev.
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, WidgetSmallProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		Settle();
		assertEquals("Contact 1", ((TextView) Find(id, "name2")).getText().toString());
	}

	/**
	 * Every widget on a page is redrawn when the main screen picks a contact or a call is logged,
	 * not only the first one configured.
	 */
	@Test
	public void J22_MainScreenChangesAndCallsRefreshTheWidget() throws Exception
	{
		QDialActivity main = StartMain();
		int id = Configure(main.getString(R.string.page_defaultname), main.getString(R.string.widget_style_4x2b));
		int second = Configure(main.getString(R.string.page_defaultname), main.getString(R.string.widget_style_4x2b));
		assertEquals(View.INVISIBLE, Find(id, "frame1").getVisibility());

		Pick(main, Contact("Anna Lee", "1"));
		assertEquals("Anna Lee", ((TextView) Find(id, "name1")).getText().toString());
		assertEquals(View.VISIBLE, Find(id, "frame1").getVisibility());
		assertEquals("Anna Lee", ((TextView) Find(second, "name1")).getText().toString());

		AddPage(main, "Calls", true);
		int recentId = Configure("Calls", main.getString(R.string.widget_style_4x2b));
		int recentSecond = Configure("Calls", main.getString(R.string.widget_style_4x2b));
		// The logged call reaches both widgets on the Calls page once Settle has run.
		phone.AddCall("Anna Lee", "1", System.currentTimeMillis());
		Settle();
		assertEquals("Anna Lee", ((TextView) Find(recentId, "name1")).getText().toString());
		assertEquals("Anna Lee", ((TextView) Find(recentSecond, "name1")).getText().toString());
	}

	@Test
	public void J23_J24_PhotoProviderCachesPhotoAndDeletedWidgetLosesItsRecord() throws Exception
	{
		QDialActivity main = StartMain();
		long id = Contact("Anna Lee", "1", Color.RED);
		Pick(main, id);
		long plain = Contact("Ben Ortiz", "2");
		Pick(main, plain);
		int widget = Configure(main.getString(R.string.page_defaultname), main.getString(R.string.widget_style_4x2b));

		// Configuring draws the photo contact, which writes its photo to a cache file named by the
		// contact id.
		File cached = new File(Environment.getExternalStorageDirectory(), ".qdialcache/photos/" + id);
		assertTrue(cached.exists());
		// Refresh deletes that cache file.
		Find(widget, "btnRef").performClick();
		Settle();
		assertFalse(cached.exists());

		// Reading the photo through the provider returns the red photo and writes the cache file
		// again.
		try (InputStream photo = context.getContentResolver().openInputStream(Uri.parse("content://teq.qDial.photoFromHome/" + id)))
		{
			assertEquals(Color.RED, BitmapFactory.decodeStream(photo).getPixel(0, 0));
		}
		assertTrue(cached.exists());
		// A contact without a photo gives null from openFile.
		assertNull(new PhotoFromHomeProvider().openFile(Uri.parse("content://teq.qDial.photoFromHome/" + plain), "r"));

		// A deleted broadcast removes the widget's record; after a reopen the store is empty.
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(context, WidgetSmallProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
		Settle();
		AppWidgetsData.CloseAppWidgetsData();
		assertEquals(0, AppWidgetsData.GetInstance(context).GetWidgetsCount());
	}

	@Test
	public void WidgetDataRulesAndStoredPageClamping() throws Exception
	{
		// The counts are per style in this order, for example style 9 holds 20 contacts and style
		// 10 holds 30.
		int[] styles = { 1, 2, 3, 4, 5, 9, 6, 7, 8, 10 };
		int[] counts = { 6, 9, 8, 12, 16, 20, 10, 20, 25, 30 };
		for (int i = 0; i < styles.length; i++)
		{
			WidgetData data = new WidgetData(1, 2, styles[i]);
			assertEquals(counts[i], data.GetContactsCountPerPage());
			// The layout's entry name from index 10 matches the key with its first four characters
			// and last character removed; for example, appwidget_4x2b gives 4x2b.
			assertEquals(context.getResources().getResourceEntryName(data.GetLayout()).substring(10),
					data.GetResIDKey().substring(4, data.GetResIDKey().length() - 1));
		}
		// An unknown style such as 11 holds no contacts.
		assertEquals(0, new WidgetData(1, 2, 11).GetContactsCountPerPage());

		QDialActivity main = StartMain();
		for (int i = 0; i < 9; i++)
			Pick(main, Contact("Contact " + i, "" + i));
		int id = Configure(main.getString(R.string.page_defaultname), main.getString(R.string.widget_style_4x2b));
		// Page 7 is asked for on a widget with nine contacts, which at eight per page has only
		// pages 0 and 1, so the stored page is clamped to 1.
		context.sendBroadcast(new Intent(WidgetProviderBase.ACTION_REFRESH, Uri.parse("qdial://refresh/" + id))
				.setClass(context, WidgetProviderBase.class)
				.putExtra(WidgetProviderBase.EXTRA_WIDGETID, id).putExtra(WidgetProviderBase.EXTRA_PAGENO, 7));
		Settle();
		assertEquals(1, AppWidgetsData.GetInstance(context).FindWidgetByID(id).CurrentPageNo);

		AppWidgetsData widgets = AppWidgetsData.GetInstance(context);
		// A second widget for page code 5 is saved and read back by both its id and its page code,
		// next to the configured one.
		widgets.AddWidget(new WidgetData(77, 5, WidgetData.STYLE_5X6B));
		widgets.Save();
		AppWidgetsData.CloseAppWidgetsData();
		widgets = AppWidgetsData.GetInstance(context);
		assertEquals(2, widgets.GetWidgetsCount());
		assertEquals(WidgetData.STYLE_5X6B, widgets.FindWidgetByID(77).GetStyleID());
		assertEquals(77, widgets.FindWidgetByPageCode(5).GetWidgetID());
		assertFalse(widgets.FindWidgetByID(id) == null);
	}
}
