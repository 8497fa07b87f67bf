package teq.qDial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.PhoneBook;
import standin.PhoneProvider;

/**
 * The phone's stand-in providers for every test, the app's singletons reset after each, and the
 * ways a user and the phone drive the app: start it, wait for its background work, use its menu.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	protected Application context;
	protected PhoneBook phone;

	@Before
	public void SetUpPhone()
	{
		context = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(PhoneProvider.class, PhoneProvider.AUTHORITIES);
		phone = new PhoneBook(context.getContentResolver());
	}

	@After
	public void ResetApp() throws Exception
	{
		Settle();
		if (Private(AppData.class, null, "instance") != null)
			AppData.CloseAppData();
		AppWidgetsData.CloseAppWidgetsData();
	}

	/** Adds a contact with one Google raw contact, no photo, and one mobile number. */
	protected long Contact(String name, String mobile)
	{
		return Contact(name, mobile, null);
	}

	/** The same with a photo of one colour, or none for null. */
	protected long Contact(String name, String mobile, Integer photoColor)
	{
		long id = phone.AddContact(name);
		phone.AddRawContact("com.google", photoColor);
		if (mobile != null)
			phone.AddNumber(2, mobile, null);
		return id;
	}

	/** Menu Add, and the phone's contacts picker answers with that contact. */
	protected static void Pick(QDialActivity act, long contactId) throws Exception
	{
		ChooseMenu(act, R.string.menu_add);
		Intent pick = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
		Settle();
	}

	/** Adds a page right of the selected one on the running main screen, as menu Pages does. */
	protected static PageData AddPage(QDialActivity act, String name, boolean recent) throws Exception
	{
		PageData page = new PageData(act.GetAppData());
		page.SetPageName(name);
		page.IsRecent = recent;
		act.GetAppData().AddPageAtRight(page);
		Settle();
		return page;
	}

	protected ActivityController<QDialActivity> Launch() throws Exception
	{
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<QDialActivity> controller = Robolectric.buildActivity(QDialActivity.class, launch).setup();
		Settle();
		return controller;
	}

	protected QDialActivity StartMain() throws Exception
	{
		return Launch().get();
	}

	/**
	 * Runs posted work and waits for the app's bind and save threads until nothing is left.
	 */
	protected static void Settle() throws Exception
	{
		for (int round = 0; round < 4; round++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			AppData app = (AppData) Private(AppData.class, null, "instance");
			if (app == null)
				return;
			for (int i = 0; i < app.GetPagesCount(); i++)
				Join((Thread) Private(PageData.class, app.GetPageAt(i), "bindThread"));
			Join((Thread) Private(AppData.class, app, "saveThread"));
		}
	}

	private static void Join(Thread thread) throws InterruptedException
	{
		if (thread != null)
			thread.join(5000);
	}

	protected static Object Private(Class<?> cls, Object target, String name) throws Exception
	{
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	/** Opens the options menu and chooses the item whose title starts as the resource does. */
	protected static void ChooseMenu(Activity activity, int titleId) throws Exception
	{
		activity.onOptionsItemSelected(FindMenu(activity, titleId));
		Settle();
	}

	protected static MenuItem FindMenu(Activity activity, int titleId)
	{
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		if (!activity.onPrepareOptionsMenu(menu))
			return null;
		return Find(menu, activity.getString(titleId).split("\\{0\\}")[0]);
	}

	private static MenuItem Find(Menu menu, String title)
	{
		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().startsWith(title))
				return item;
			if (item.hasSubMenu() && Find(item.getSubMenu(), title) != null)
				return Find(item.getSubMenu(), title);
		}
		return null;
	}

	/** The texts of the shown text views under root, buttons and check boxes included. */
	protected static List<String> Texts(View root)
	{
		List<String> texts = new ArrayList<String>();
		if (root.getVisibility() != View.VISIBLE)
			return texts;
		if (root instanceof TextView)
			texts.add(((TextView) root).getText().toString());
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				texts.addAll(Texts(((ViewGroup) root).getChildAt(i)));
		return texts;
	}

	/** The first shown view under root of that class whose text is the given one. */
	protected static <T extends TextView> T ViewWithText(View root, Class<T> cls, String text)
	{
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (cls.isInstance(root) && ((TextView) root).getText().toString().equals(text))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				T found = ViewWithText(((ViewGroup) root).getChildAt(i), cls, text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The views of that class under root, in layout order. */
	protected static <T extends View> List<T> Views(View root, Class<T> cls)
	{
		List<T> views = new ArrayList<T>();
		if (cls.isInstance(root))
			views.add(cls.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				views.addAll(Views(((ViewGroup) root).getChildAt(i), cls));
		return views;
	}
}
