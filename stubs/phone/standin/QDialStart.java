/*
 * The start, not one of the tests: Robolectric plays the phone. It registers the phone's
 * stand-in providers and fills them from stubs/phone/phonebook.txt (with the pages that file says
 * the app already holds), resolves the manifest's MAIN/LAUNCHER activity and starts it as the
 * launcher does, lets its posted and background work run, prints the texts on screen (the
 * activity and any dialog it opened) and writes target/qdial-start.png.
 * Run it with: mvn -q test -Dtest=QDialStart
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import teq.qDial.AppData;
import teq.qDial.ContactData;
import teq.qDial.PageData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QDialStart
{
	@Test
	public void Start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(PhoneProvider.class, PhoneProvider.AUTHORITIES);
		Path data = Paths.get("stubs/phone/phonebook.txt");
		new PhoneBook(context.getContentResolver()).Load(data);
		KeepPages(context, data);

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		for (int i = 0; i < 20; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		System.out.println("== " + main.getSimpleName());
		PrintTexts(screen);
		screen.draw(canvas);
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			if (!dialog.isShowing())
				continue;
			View window = dialog.getWindow().getDecorView();
			System.out.println("== " + dialog.getClass().getSimpleName());
			PrintTexts(window);
			canvas.save();
			canvas.translate((shot.getWidth() - window.getWidth()) / 2f, (shot.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			canvas.restore();
		}

		Files.createDirectories(Paths.get("target"));
		try (FileOutputStream png = new FileOutputStream("target/qdial-start.png"))
		{
			shot.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Screenshot: target/qdial-start.png");
	}

	/**
	 * The file's fav and recent lines are pages the app holds from earlier use: they are set with
	 * the app's own classes and saved before the start.
	 */
	private static void KeepPages(Context context, Path data) throws Exception
	{
		AppData app = AppData.GetInstance(context);
		PageData first = app.GetPageAt(0);
		for (String line : Files.readAllLines(data))
		{
			String[] f = line.split("\\|", -1);
			if (f[0].equals("fav"))
			{
				ContactData con = new ContactData(first, ContactId(context, f[1]));
				con.SetLastDialed(f[2]);
				first.AddContact(con);
			}
			else if (f[0].equals("recent"))
			{
				PageData page = new PageData(app);
				page.SetPageName(f[1]);
				page.IsRecent = true;
				app.AddPageAtRight(page);
			}
		}
		app.SaveToStorage();
		Thread.sleep(1500);
		AppData.CloseAppData();
	}

	private static long ContactId(Context context, String name)
	{
		try (Cursor cur = context.getContentResolver().query(Contacts.CONTENT_URI,
				new String[] { Contacts._ID }, Contacts.DISPLAY_NAME + " = ?", new String[] { name }, null))
		{
			cur.moveToFirst();
			return cur.getLong(0);
		}
	}

	/**
	 * Prints each text that is shown and not scrolled or clipped out of sight.
	 */
	private static void PrintTexts(View view)
	{
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText().toString().replace("\n", "\n  "));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				PrintTexts(((ViewGroup) view).getChildAt(i));
	}
}
