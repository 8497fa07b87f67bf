/*
 * Reacts to call log changes by reading the newest entry and, when its cached name or number
 * differs from the last pair seen, rebinding every recent page and sending a refresh broadcast to
 * each widget that shows one of those pages. The last pair is kept per observer, so repeated
 * notifications about the same latest call do nothing.
 */
package teq.qDial;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;

public class CallLogObserver extends ContentObserver
{
	public CallLogObserver(Handler handler, AppData app, AppWidgetsData appw)
	{
		super(handler);
		this.appData = app;
		this.appWData = appw;
	}

	private AppData appData;
	private AppWidgetsData appWData;

	private String lastUpdatedName = "";
	private String lastUpdatedPhone = "";

	@Override
	public void onChange(boolean selfChange)
	{
		boolean needReload = false;

		ContentResolver cr = appData.GetContext().getContentResolver();
		// Sorting by date descending puts the latest call in the first row.
		Cursor cur = cr.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER}, null, null, "date DESC");
		if (cur.getCount() > 0 && cur.moveToNext())
		{
			String cacheName = cur.getString(cur.getColumnIndex(CallLog.Calls.CACHED_NAME));
			String phoneNumber = cur.getString(cur.getColumnIndex(CallLog.Calls.NUMBER));

			// Null columns become empty strings so the comparison below works; the first check
			// compares against the empty initial values.
			if (cacheName == null) cacheName = "";
			if (phoneNumber == null) phoneNumber = "";

			if (!cacheName.contentEquals(lastUpdatedName) || !phoneNumber.contentEquals(lastUpdatedPhone))
			{
				lastUpdatedName = cacheName;
				lastUpdatedPhone = phoneNumber;
				needReload = true;
			}
		}
		cur.close();

		if (needReload)
		{
			for (int i = 0; i < appData.GetPagesCount(); i++)
			{
				if (appData.GetPageAt(i).IsRecent)
				{
					appData.GetPageAt(i).MarkAsUnbind();
					appData.GetPageAt(i).BindFromPhoneBookSync();

					// Every widget showing this page is refreshed.
					for (int w = 0; w < appWData.GetWidgetsCount(); w++)
					{
						WidgetData wdata = appWData.GetWidgetAt(w);
						if (wdata.GetPageCode() != appData.GetPageAt(i).GetCode())
							continue;
						Intent intent = new Intent();
						intent.setComponent(new ComponentName(appData.GetContext(), WidgetProviderBase.class));
						intent.setAction(WidgetProviderBase.ACTION_REFRESH);
						// The widget ID is sent both in a per-widget data URI and as an extra.
						intent.setData(Uri.parse("qdial://refresh/" + wdata.GetWidgetID()));
						intent.putExtra(WidgetProviderBase.EXTRA_WIDGETID, wdata.GetWidgetID());
						appData.GetContext().sendBroadcast(intent);
					}
				}
			}
		}
	}
}
