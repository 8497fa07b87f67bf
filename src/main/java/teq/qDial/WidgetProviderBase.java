/*
 * Draws and refreshes home screen speed-dial widgets, where each widget instance shows one page of
 * contacts from a stored page. Platform updates call UpdateWidget with page -1, and button clicks
 * come back as ACTION_REFRESH broadcasts carrying the widget id, a target page and a rebind flag.
 * UpdateWidget finds the widget's WidgetData in AppWidgetsData and its PageData in AppData, then
 * binds the contacts and clamps the page number. It then finds view ids by reflection on R.id
 * using the style prefix, such as "wid_3x2b_frame1", and pushes a RemoteViews to AppWidgetManager.
 * The current page is kept in WidgetData.CurrentPageNo, a field that WidgetData.Save does not
 * write.
 */
package teq.qDial;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;

import teq.common.Lib;

/**
 * Provides a homescreen widget.
 * This the parent/base class for the different widgets,
 * small, medium, large, etc.
 */
public class WidgetProviderBase extends AppWidgetProvider {

	// -------------------------------------
	// CONSTS
	// -------------------------------------
	public static final String ACTION_REFRESH = "teq.qDial.WIDGET_REFRESH";
	/**
	 * These extra keys are read back in onReceive from the ACTION_REFRESH intents that
	 * UpdateWidget builds for its buttons.
	 */
	public static final String EXTRA_WIDGETID = "WIDGETID";
	public static final String EXTRA_PAGENO = "PAGENO";
	public static final String EXTRA_REBIND = "REBIND";

	// -------------------------------------
	// OVERRIDES
	// -------------------------------------
	@Override
	public void onUpdate(final Context ctx, final AppWidgetManager mgr,
                         final int[] appWidgetIds) {
		// A page of -1 tells UpdateWidget to keep each widget's stored current page.
		super.onUpdate(ctx, mgr, appWidgetIds);

		// Update each of the widgets
		for (int i = 0; i < appWidgetIds.length; ++i) {
			// Get the widget id
			int widgetId = appWidgetIds[i];

			// Update it
			UpdateWidget(ctx, widgetId, -1, false);
		}
	}
	@Override
	public void onDeleted(final Context ctx, final int[] appWidgetIds) {
		super.onDeleted(ctx, appWidgetIds);

		// Retrieve the data objects
		AppWidgetsData appWData = AppWidgetsData.GetInstance(ctx);
		
		// Remove from the list
		for (int i=0; i<appWidgetIds.length; ++i) {
			// Ids with no stored record are skipped, and the list is saved once after the loop.
			WidgetData wd = appWData.FindWidgetByID(appWidgetIds[i]);
			if (wd != null) {
				appWData.RemoveWidget(wd);
			}
		}
		
		// Save it
		appWData.Save();
	}
	@Override
	public void onEnabled(final Context ctx) {
		super.onEnabled(ctx);
	}
	@Override
	public void onDisabled(final Context ctx) {
		super.onDisabled(ctx);
	}
	@Override
	public void onReceive(final Context ctx, final Intent intent) {
		// The base class handles the standard widget broadcasts and routes them to onUpdate and
		// onDeleted, and the custom refresh action is handled after it.
		super.onReceive(ctx, intent);
		Lib.Log("WidgetProviderBase.onReceive - action:" 
				+ intent.getAction() + ", data:" + intent.getDataString() + ".");

		// What was clicked?
		if (intent.getAction().contentEquals(ACTION_REFRESH)) {
			// A refresh broadcast without extras is ignored.
			Bundle b = intent.getExtras();
			if (b != null) {
				// Get related arguments
				int wid = b.getInt(EXTRA_WIDGETID, 0);
				// A missing page falls back to -1, meaning use the stored page. A missing rebind
				// flag is false, and only the refresh button sets it to true.
				int pageNo = b.getInt(EXTRA_PAGENO, -1);
				boolean rebind = b.getBoolean(EXTRA_REBIND, false);

				// Update widget
				UpdateWidget(ctx, wid, pageNo, rebind);
			}
		}
	}
	
	// -------------------------------------
	// PRIVATE
	// -------------------------------------
	/**
	 * Update the widget with the given setup.
	 * @param ctx
	 * @param widgetId
	 * @param pageNo
	 * @param rebind
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void UpdateWidget(
			final Context ctx, final int widgetId, 
			int pageNo, final boolean rebind) {

		Lib.Log("WidgetProviderBase.UpdateWidget - wid:" + widgetId 
				+ ", pageNo:" + pageNo + ", rebind:" + rebind + ".");
		
		// Any failure, including a missing R.id field, is logged and leaves the widget showing its
		// previous content.
		try {
			// Retrieve the data objects
			AppData appData = AppData.GetInstance(ctx);
			AppWidgetsData appWData = AppWidgetsData.GetInstance(ctx);
			WidgetData wData = appWData.FindWidgetByID(widgetId);
			// A widget that has no record in AppWidgetsData is left undrawn.
			if (wData == null) {
				Lib.Log("WidgetProviderBase.UpdateWidget - wData not found.");
				Lib.Log("WidgetProviderBase.UpdateWidget - all done.");
				return;
			}
			Lib.Log("WidgetProviderBase.UpdateWidget - found wData:" + wData.GetPageCode() + ".");
			PageData pageData = appData.FindPage(wData.GetPageCode());
	
			if (pageData != null) {
				Lib.Log("WidgetProviderBase.UpdateWidget - found pageData.");
				// Rebind this page?
				if (rebind) {
					// Only the refresh button passes rebind, so only that path marks the page
					// before the bind call below.
					pageData.MarkAsUnbind();
				}
				pageData.BindFromPhoneBookSync();
	
				// Calculate the page no (if not specified)
				if (pageNo == -1) {
					pageNo = wData.CurrentPageNo;
				}
	
				// Calculate number of pages
				Lib.Log("WidgetProviderBase.UpdateWidget - calculating pages.");
				int cPP = wData.GetContactsCountPerPage();
				// Example: with 13 contacts and 6 per page, ceil(13/6) is 3, so maxPages is 2, the
				// index of the last page.
				int maxPages = (int) Math.ceil(1f * pageData.GetContactsCount() / cPP) - 1;
				// A requested page of 5 is clamped to 2. An empty page gives maxPages -1, and the
				// outer max still yields page 0.
				pageNo = Math.max(0, Math.min(maxPages, pageNo));
	
				// Current page's contact index start
				int cIdxS = pageNo * cPP;
	
				// Widget RemoteView
				RemoteViews remoteView = new RemoteViews(ctx.getPackageName(), wData.GetLayout());
	
				// R.id
				Class R_id = R.id.class;
				String key = wData.GetResIDKey();
	
				// Store current page no
				wData.CurrentPageNo = pageNo;
	
				// Set open button
				Lib.Log("WidgetProviderBase.UpdateWidget - open button.");
				// The field name is the style prefix plus a fixed suffix, and getInt(null) reads
				// the static id value.
				int btnId = R_id.getField(key + "btnOpen").getInt(null);
				Intent intent = new Intent();
	        	intent.setAction(QDialActivity.ACTION_VIEWPAGE);
	        	// Each widget gets its own data URI, so pending intents that share request code 0
	        	// stay separate per widget, and FLAG_UPDATE_CURRENT replaces their extras on each
	        	// redraw.
	        	intent.setData(Uri.parse("qdial://viewpage/" + widgetId));
	        	intent.putExtra(QDialActivity.EXTRA_PAGECODE, pageData.GetCode());
	        	PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteView.setOnClickPendingIntent(btnId, pendingIntent);
	
				// Set refresh button
				Lib.Log("WidgetProviderBase.UpdateWidget - ref button.");
				btnId = R_id.getField(key + "btnRef").getInt(null);
				intent = new Intent();
				// The explicit component sends the click back to this provider's onReceive.
				intent.setComponent(new ComponentName(ctx, WidgetProviderBase.class));
				intent.setAction(ACTION_REFRESH);
				intent.setData(Uri.parse("qdial://refresh/" + widgetId));
				intent.putExtra(EXTRA_WIDGETID, widgetId);
				intent.putExtra(EXTRA_PAGENO, pageNo);
				// Refresh keeps the current page but sets rebind, which also clears the photo
				// cache below.
				intent.putExtra(EXTRA_REBIND, true);
				pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteView.setOnClickPendingIntent(btnId, pendingIntent);
	
				// Set previous page button
				Lib.Log("WidgetProviderBase.UpdateWidget - prev button.");
				btnId = R_id.getField(key + "btnPrev").getInt(null);
				// Previous is shown only past the first page, and Next only before maxPages.
				// INVISIBLE keeps each button's space in the layout.
				if (pageNo > 0) {
					intent = new Intent();
	            	intent.setComponent(new ComponentName(ctx, WidgetProviderBase.class));
	            	intent.setAction(ACTION_REFRESH);
	            	intent.setData(Uri.parse("qdial://prevpage/" + widgetId));
	            	intent.putExtra(EXTRA_WIDGETID, widgetId);
	            	intent.putExtra(EXTRA_PAGENO, pageNo - 1);
	            	pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					remoteView.setViewVisibility(btnId, View.VISIBLE);
					remoteView.setOnClickPendingIntent(btnId, pendingIntent);
				} else {
					remoteView.setViewVisibility(btnId, View.INVISIBLE);
				}
	
				// Set next page button
				Lib.Log("WidgetProviderBase.UpdateWidget - next button.");
				btnId = R_id.getField(key + "btnNext").getInt(null);
				if (pageNo < maxPages) {
					intent = new Intent();
	            	intent.setComponent(new ComponentName(ctx, WidgetProviderBase.class));
	            	intent.setAction(ACTION_REFRESH);
	            	intent.setData(Uri.parse("qdial://nextpage/" + widgetId));
	            	intent.putExtra(EXTRA_WIDGETID, widgetId);
	            	intent.putExtra(EXTRA_PAGENO, pageNo + 1);
	            	pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					remoteView.setViewVisibility(btnId, View.VISIBLE);
					remoteView.setOnClickPendingIntent(btnId, pendingIntent);
				} else {
					remoteView.setViewVisibility(btnId, View.INVISIBLE);
				}
	
				// -----------------------------------------------------
				// DELETE CACHE FILES
				Lib.Log("WidgetProviderBase.UpdateWidget - Create cache folder.");
				// The photo cache sits in a hidden folder on external storage.
				String cacheFolderName = Environment.getExternalStorageDirectory().toString()
						+ "/.qdialcache/photos";
				File cache = new File(cacheFolderName);
				// Cached files are deleted only on a refresh click, and a file that fails to
				// delete is logged and skipped.
				if (rebind && cache.exists()) {
					// Delete all cache files
					Lib.Log("WidgetProviderBase.UpdateWidget - Delete existing cache files.");
					File[] fileList = cache.listFiles();
					for (File f : fileList) {
						if (!f.delete()) {
							Lib.Log("WidgetProviderBase.UpdateWidget - Unable to delete cache " + f.toString() + ".");
						}
					}
				}
	
				// -----------------------------------------------------
				// BUTTONS
				// Create cache folder ?
				if (!cache.exists()) {
					// If the folder cannot be created, this is logged and the widget is still
					// drawn.
					if (!cache.mkdirs()) {
						Lib.Log("WidgetProviderBase.UpdateWidget - Unable to create cache folder.");
					}
				}
	
				// Loop through to enumerate available contacts
				for (int i = 0; i < cPP; ++i) {
					Lib.Log("WidgetProviderBase.UpdateWidget - looping. i:" + i + ".");
					// Each slot has its own try, so one failed slot is logged without stopping the
					// others.
					try {
						// View names are numbered from 1, while contacts are numbered from 0 and
						// offset by the page start. For example, page 2 with 6 per page maps slot
						// i=0 to frame1 and contact 12.
						int resIndex = i + 1;
						int conIndex = i + cIdxS;
	
						// Manage the visibility of a widget button
						if (pageData.GetContactsCount() > conIndex) {
							// R.id
							Lib.Log("WidgetProviderBase.UpdateWidget - getting resId. resIndex:" + resIndex + ".");
							int frameResId = R_id.getField(key + "frame" + resIndex).getInt(null);
							int imageResId = R_id.getField(key + "image" + resIndex).getInt(null);
							int greyResId = R_id.getField(key + "grey" + resIndex).getInt(null);
							int nameResId = R_id.getField(key + "name" + resIndex).getInt(null);
	
							// Retrieve contact
							Lib.Log("WidgetProviderBase.UpdateWidget - getting contact. conIndex:" + conIndex + ".");
							ContactData conData = pageData.GetContactsAt(conIndex);
	
							// -------------------------------------------------
							// PICTURE
							// -------------------------------------------------
							Lib.Log("WidgetProviderBase.UpdateWidget - set frame.");
							remoteView.setViewVisibility(frameResId, View.VISIBLE);
							
							// What id is clicked
							Lib.Log("WidgetProviderBase.UpdateWidget - set click.");
							intent = new Intent();
							intent.setComponent(new ComponentName(ctx, ContactDetailsActivity.class));
							intent.setData(Uri.parse("qdial://viewcontact/" + conData.GetID()));
							// The detail screen receives the page and contact positions, together
							// with the contact id in the URI.
							intent.putExtra(ContactDetailsActivity.EXTRA_PAGEINDEX, pageData.GetAppData().IndexOfPage(pageData));
							intent.putExtra(ContactDetailsActivity.EXTRA_CONTACTINDEX, pageData.IndexOfContact(conData));
							pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
							remoteView.setOnClickPendingIntent(frameResId, pendingIntent);
							
							// Photo, served by the content provider when the contact has one
							Lib.Log("WidgetProviderBase.UpdateWidget - set photo.");
							// A contact without a photo gets the default drawable. Otherwise the
							// image is loaded through the content URI keyed by the contact id.
							if (conData.GetPhoto() == null) {
								remoteView.setImageViewResource(imageResId, R.drawable.defaultphoto);
							} else {
				                Uri photoUri = Uri.parse("content://teq.qDial.photoFromHome/" + conData.GetID());
				
				                // Set these URIs into the RemoteView.
				                Lib.Log("setImageViewUri : " + photoUri.toString());
				                remoteView.setImageViewUri(imageResId, photoUri);
							}
	
							// -------------------------------------------------
							// NAME
							// -------------------------------------------------
							Lib.Log("WidgetProviderBase.UpdateWidget - set name.");
							// The name and its grey backing are shown when there is no photo or
							// the page asks for names on photos, and both are hidden otherwise.
							if ((conData.GetPhoto() == null) || pageData.GetDisplayContactNameOnPhoto()) {
								remoteView.setTextViewText(nameResId, conData.GetDisplayName());
								remoteView.setViewVisibility(nameResId, View.VISIBLE);
								remoteView.setViewVisibility(greyResId, View.VISIBLE);
							} else {
								remoteView.setViewVisibility(nameResId, View.INVISIBLE);
								remoteView.setViewVisibility(greyResId, View.INVISIBLE);
							}
						} else {
							// Hide extra buttons
							Lib.Log("WidgetProviderBase.UpdateWidget - empty.");
							// Slots past the last contact have their frame hidden, so a short last
							// page shows gaps.
							int frameResId = R_id.getField(key + "frame" + resIndex).getInt(null);
							remoteView.setViewVisibility(frameResId, View.INVISIBLE);
						}
					} catch (Exception ex) {
						Lib.Log("WidgetProviderBase.UpdateWidget2", ex);
					}
				}
	
				// Update
				Lib.Log("WidgetProviderBase.UpdateWidget - updateAppWidget.");
				AppWidgetManager appWidgetMgr = AppWidgetManager.getInstance(ctx);
				// Only the views changed above are sent, and the whole layout is replaced for this
				// widget id.
				appWidgetMgr.updateAppWidget(widgetId, remoteView);
			} else {
				Lib.Log("WidgetProviderBase.UpdateWidget - pageData not found.");
			}
			Lib.Log("WidgetProviderBase.UpdateWidget - all done.");
		} catch (Exception ex) {
			Lib.Log("WidgetProviderBase.UpdateWidget1", ex);
		}
	}
}
