/*
 * Runs the configuration screen for a home-screen widget. It reads the widget id from the
 * launching intent and builds a page-choice screen and a style-choice screen up front. It shows
 * the first screen, then switches between the two with setContentView. The Next handler stores
 * chosenPageCode, and the style Done handler stores chosenStyle and calls Done, which saves a
 * WidgetData record, broadcasts a refresh to WidgetProviderBase and returns RESULT_OK. Until then
 * the result set in onCreate is RESULT_CANCELED. Which styles are offered depends on allowStyle,
 * and whether Done can be reached at all depends on AppData.IsFullVersion.
 */
package teq.qDial;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import teq.common.Lib;
import teq.common.TeqVerticalScrollView;

public class ChooseWidgetActivityBase extends Activity {

	private AppData appData;
	private LinearLayout layChoosePage;
	private LinearLayout layChooseStyle;
	/**
	 * Stays -1 when the launching intent has no extras, and becomes the id read from them
	 * otherwise.
	 */
	private int widgetId = -1;
	/**
	 * Written by the Next handler on the page screen and read only by Done.
	 */
	private int chosenPageCode = -1;
	/**
	 * Written by the Done handler on the style screen just before Done runs.
	 */
	private int chosenStyle = -1;
	
	/**
	 * Decides which style radio buttons the style screen lists. Here it returns false for every
	 * code, so a subclass must override it for any style to appear.
	 */
	protected boolean allowStyle(int code) {
		return false;
	}

	
	/**
	 * Lets anonymous listeners pass the activity as a Context, because inside those listeners
	 * "this" is the listener object.
	 */
	private ChooseWidgetActivityBase GetThis() {
		return this;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Lib.Log("ChooseWidgetActivityBase.onCreate");

	    // Must be assigned before the screens are built, because BuileView_ChoosePage reads the
	    // page list from it.
	    appData = AppData.GetInstance(this);
	    
	    // Both layouts are built once and kept in fields. Going Back only swaps the content view,
	    // so a radio button checked earlier stays checked.
	    BuileView_ChoosePage();
	    BuileView_ChooseStyle();
	    this.setContentView(layChoosePage);
	    
	    
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// AppWidgetManager.INVALID_APPWIDGET_ID is the default when the extra is absent, which
			// is what the next check detects.
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
				Lib.Log("Error: widget intent no id.");
				// Only warns the user; the activity still stays open on the page screen.
				Lib.Alert(this, getResources().getString(R.string.widget_errorloading));
			}

		    // CANCELED
		    Intent resultValue = new Intent();
		    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		    // Reporting cancel now means that closing or backing out before Done leaves the host
		    // with RESULT_CANCELED, and Done later replaces it with RESULT_OK.
		    setResult(RESULT_CANCELED, resultValue);
		}
		else
		{
			// No result is set on this path, so the activity's default RESULT_CANCELED applies.
			Lib.Log("Error: widget intent no extras.");
			Lib.Alert(this, getResources().getString(R.string.widget_errorloading));
		}
	}

	/**
	 * Builds the page screen: a heading, a scrolling radio list with one entry per page, and a row
	 * with Next and Cancel buttons.
	 */
	private void BuileView_ChoosePage() {
		layChoosePage = new LinearLayout(this);
		layChoosePage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		layChoosePage.setOrientation(LinearLayout.VERTICAL);
		layChoosePage.setGravity(Gravity.CENTER);

		TextView tv1 = new TextView(this);
		tv1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tv1.setPadding(Lib.PixelFromMm(this, 1), Lib.PixelFromMm(this, 1), Lib.PixelFromMm(this, 1), Lib.PixelFromMm(this, 1));
		tv1.setText(getResources().getString(R.string.widget_selectpage));
		layChoosePage.addView(tv1);

		TeqVerticalScrollView scrollView = new TeqVerticalScrollView(this);
		// A weight of 1 makes the scroll view take the height left between the heading and the
		// button row.
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, 1));
		scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		layChoosePage.addView(scrollView);

		RadioGroup rag = new RadioGroup(this);
		scrollView.addView(rag);

		RadioButton rad;
		for (int i = 0; i < appData.GetPagesCount(); i++) {
			rad = new RadioButton(this);
			// The tag keeps the PageData itself, so the Next handler reads its code without
			// searching AppData again.
			rad.setTag(appData.GetPageAt(i));
			rad.setText(appData.GetPageAt(i).GetPageName());
			rag.addView(rad);
		}

		LinearLayout lay2 = new LinearLayout(this);
		lay2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		lay2.setOrientation(LinearLayout.HORIZONTAL);
		layChoosePage.addView(lay2);

		Button btnOK = new Button(this);
		btnOK.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		btnOK.setText(getResources().getString(R.string.next));
		// The radio group travels in the button's tag, and the click handler gets it back through
		// v.getTag().
		btnOK.setTag(rag);
		btnOK.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				RadioGroup rag = (RadioGroup) v.getTag();
				// The first checked button wins and moves to the style screen. If none is checked,
				// the loop ends and the alert below keeps the user on this screen.
				for (int i = 0; i < rag.getChildCount(); i++) {
					RadioButton rad = (RadioButton) rag.getChildAt(i);
					if (rad.isChecked()) {
						PageData pg = (PageData) rad.getTag();
						chosenPageCode = pg.GetCode();
						ChooseWidgetActivityBase.this.setContentView(layChooseStyle);
						return;
					}
				}
				Lib.Alert(
						ChooseWidgetActivityBase.this.GetThis(),
						ChooseWidgetActivityBase.this.getResources().getString(
								R.string.widget_plsselectpage));
			}
		});
		lay2.addView(btnOK);

		Button btnClose = new Button(this);
		btnClose.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		btnClose.setText(getResources().getString(R.string.cancel));
		btnClose.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Finishing here keeps the RESULT_CANCELED set in onCreate.
				finish();
			}
		});
		lay2.addView(btnClose);
	}
	
	/**
	 * Builds the style screen: a heading, radio buttons for the styles that allowStyle accepts,
	 * and a button row whose content depends on IsFullVersion.
	 */
	private void BuileView_ChooseStyle() {
		layChooseStyle = new LinearLayout(this);
		layChooseStyle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		layChooseStyle.setOrientation(LinearLayout.VERTICAL);
		layChooseStyle.setGravity(Gravity.CENTER);

		TextView tv1 = new TextView(this);
		tv1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tv1.setPadding(Lib.PixelFromMm(this, 1), Lib.PixelFromMm(this, 1), Lib.PixelFromMm(this, 1), Lib.PixelFromMm(this, 1));
		tv1.setText(getResources().getString(R.string.widget_selectstyle));
		layChooseStyle.addView(tv1);

		TeqVerticalScrollView scrollView = new TeqVerticalScrollView(this);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, 1));
		scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		layChooseStyle.addView(scrollView);

		RadioGroup rag = new RadioGroup(this);
		scrollView.addView(rag);

		// The styles are tested in this fixed order, so the radio list follows it; for example, if
		// only 4X2B and 5X5B are allowed, exactly two buttons appear in that order.
		if (allowStyle(WidgetData.STYLE_3X2B))
			rag.addView(BuileView_ChooseStyle_Rad(WidgetData.STYLE_3X2B, getResources().getString(R.string.widget_style_3x2b), 0));

		if (allowStyle(WidgetData.STYLE_3X3B))
			rag.addView(BuileView_ChooseStyle_Rad(WidgetData.STYLE_3X3B, getResources().getString(R.string.widget_style_3x3b), 0));

		if (allowStyle(WidgetData.STYLE_4X2B))
			rag.addView(BuileView_ChooseStyle_Rad(WidgetData.STYLE_4X2B, getResources().getString(R.string.widget_style_4x2b), 0));

		if (allowStyle(WidgetData.STYLE_4X3B))
			rag.addView(BuileView_ChooseStyle_Rad(WidgetData.STYLE_4X3B, getResources().getString(R.string.widget_style_4x3b), 0));

		if (allowStyle(WidgetData.STYLE_4X4B))
			rag.addView(BuileView_ChooseStyle_Rad(WidgetData.STYLE_4X4B, getResources().getString(R.string.widget_style_4x4b), 0));

		if (allowStyle(WidgetData.STYLE_4X5B))
			rag.addView(BuileView_ChooseStyle_Rad(WidgetData.STYLE_4X5B, getResources().getString(R.string.widget_style_4x5b), 0));

		if (allowStyle(WidgetData.STYLE_5X2B))
			rag.addView(BuileView_ChooseStyle_Rad(WidgetData.STYLE_5X2B, getResources().getString(R.string.widget_style_5x2b), 0));

		if (allowStyle(WidgetData.STYLE_5X4B))
			rag.addView(BuileView_ChooseStyle_Rad(WidgetData.STYLE_5X4B, getResources().getString(R.string.widget_style_5x4b), 0));

		if (allowStyle(WidgetData.STYLE_5X5B))
			rag.addView(BuileView_ChooseStyle_Rad(WidgetData.STYLE_5X5B, getResources().getString(R.string.widget_style_5x5b), 0));

		if (allowStyle(WidgetData.STYLE_5X6B))
			rag.addView(BuileView_ChooseStyle_Rad(WidgetData.STYLE_5X6B, getResources().getString(R.string.widget_style_5x6b), 0));
		
		// Only this branch gets a button that can reach Done; the other branch shows a purchase
		// note and an Upgrade button instead.
		if (appData.IsFullVersion())
		{
			// full version
			LinearLayout lay2 = new LinearLayout(this);
			lay2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			lay2.setOrientation(LinearLayout.HORIZONTAL);
			layChooseStyle.addView(lay2);
			
			Button btnOK = new Button(this);
			btnOK.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			btnOK.setText(getResources().getString(R.string.done));
			btnOK.setTag(rag);
			btnOK.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					RadioGroup rag = (RadioGroup) v.getTag();
					for (int i = 0; i < rag.getChildCount(); i++) {
						RadioButton rad = (RadioButton) rag.getChildAt(i);
						if (rad.isChecked()) {
							// The tag is the Integer that BuileView_ChooseStyle_Rad stored, and it
							// is unboxed back to the style code here.
							chosenStyle = (Integer) rad.getTag();
							Done();
							return;
						}
					}
					Lib.Alert(
							ChooseWidgetActivityBase.this.GetThis(),
							ChooseWidgetActivityBase.this.getResources().getString(
									R.string.widget_plsselectstyle));
				}
			});
			lay2.addView(btnOK);

			Button btnClose = new Button(this);
			btnClose.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			btnClose.setText(getResources().getString(R.string.back));
			btnClose.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// Returns to the already-built page screen without clearing chosenPageCode;
					// pressing Next again overwrites it.
					setContentView(layChoosePage);
				}
			});
			lay2.addView(btnClose);
		}
		else
		{
			// free version
			
			TextView tv2 = new TextView(this);
			tv2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tv2.setText(getResources().getString(R.string.plspurchase));
	        tv2.setTextColor(Color.RED); 
	        tv2.setTypeface(tv2.getTypeface(), Typeface.BOLD);
			layChooseStyle.addView(tv2);

			LinearLayout lay2 = new LinearLayout(this);
			lay2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			lay2.setOrientation(LinearLayout.HORIZONTAL);
			layChooseStyle.addView(lay2);
			
			Button btnOK = new Button(this);
			btnOK.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			btnOK.setText(getResources().getString(R.string.upgrade));
			btnOK.setTag(rag);
			btnOK.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// Opens the upgrade dialog over this screen and leaves the result as
					// RESULT_CANCELED.
					UpgradeDialog d = new UpgradeDialog(GetThis());
					d.show();
				}
			});
			lay2.addView(btnOK);

			Button btnClose = new Button(this);
			btnClose.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			btnClose.setText(getResources().getString(R.string.back));
			btnClose.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					setContentView(layChoosePage);
				}
			});
			lay2.addView(btnClose);
			
		}
	}
	
	/**
	 * The tag holds the boxed style code that the style Done handler reads back.
	 */
	private RadioButton BuileView_ChooseStyle_Rad(int styleCode, String desc, int rowsCount) {
		RadioButton rad = new RadioButton(this);
		rad.setTag(Integer.valueOf(styleCode));
		rad.setText(desc);
		return rad;
	}

	/**
	 * Persists the choice, asks the provider to redraw the widget, then reports success and
	 * closes.
	 */
	private void Done()
	{
		Lib.Log("ChooseWidgetActivityBase.Done - wid:" + widgetId + ", pg:" + chosenPageCode + ", style:" + chosenStyle + ".");
		WidgetData wdata = new WidgetData(widgetId, chosenPageCode, chosenStyle);

		AppWidgetsData appWData = AppWidgetsData.GetInstance(this);
		appWData.AddWidget(wdata);
		// Saving before the broadcast means the record is already stored when the provider handles
		// the refresh.
		appWData.Save();
		Lib.Log("ChooseWidgetActivityBase.Done - Saved.");
		
		// intent to load
		Intent intent = new Intent();
		// An explicit component delivers the broadcast straight to WidgetProviderBase.
		intent.setComponent(new ComponentName(this, WidgetProviderBase.class));
		intent.setAction(WidgetProviderBase.ACTION_REFRESH);
		intent.setData(Uri.parse("qdial://refresh/" + widgetId));
		intent.putExtra(WidgetProviderBase.EXTRA_WIDGETID, widgetId);
		sendBroadcast(intent);
		Lib.Log("ChooseWidgetActivityBase.Done - send intent. action" + intent.getAction() + ", data:" + intent.getDataString() + ".");
		
		// SUCCESS
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// RESULT_OK with the widget id overrides the cancel result set in onCreate.
		setResult(RESULT_OK, resultValue);
		finish();
		Lib.Log("ChooseWidgetActivityBase.Done - finish.");
		
	}
}
