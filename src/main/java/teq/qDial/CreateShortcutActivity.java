/*
 * Lets the user pick one page from AppData and asks the launcher to install a home-screen shortcut
 * that reopens that page. BuildView makes a radio list with one button per page, and each button
 * is tagged with its PageData. In the full version the OK button walks that list and hands the
 * checked page to CreateShortCut, which builds the view intent and the install broadcast.
 * Non-recent pages get a 72x72 icon from DrawIcon, made from up to three contact photos plus the
 * app icon, while recent pages use a fixed drawable. In the trial version OK opens the upgrade
 * dialog instead.
 */
package teq.qDial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import teq.common.Lib;
import teq.common.TeqVerticalScrollView;

public class CreateShortcutActivity extends Activity {
	/**
	 * Returns the activity as a Context for the anonymous click listeners, where a bare this would
	 * mean the listener rather than the activity; Lib.Alert and UpgradeDialog receive it.
	 */
	private Context GetThis() {
		return this;
	}
	@Override
public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // The whole view is built here once, and nothing is read from savedInstanceState.
	    BuildView();	    
	}
	
	/* VIEW ***********************************************************************************************************************************************************************************************************************************************************************************************************/
	
	private void BuildView() {
		// The page list and the IsFullVersion flag of this AppData decide both the radio entries
		// and which button row is shown below them.
		AppData appData=AppData.GetInstance(this);
		
		// ----------------- | root layout |  -----------------//
		LinearLayout lay1 = new LinearLayout(this);
		lay1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		lay1.setOrientation(LinearLayout.VERTICAL);
		lay1.setGravity(Gravity.CENTER);
		setContentView(lay1);

		// ----------------- | text instructions |  -----------------//
		TextView tv1 = new TextView(this);
		tv1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		tv1.setPadding(Lib.PixelFromMm(this,1), Lib.PixelFromMm(this,1), Lib.PixelFromMm(this,1), Lib.PixelFromMm(this,1));
		tv1.setText(getResources().getString(R.string.shortcut_selectpage));
		lay1.addView(tv1);
		

		// ----------------- | Scroll |  -----------------//
		TeqVerticalScrollView scrollView=new TeqVerticalScrollView(this);
		// Weight 1 lets the scroll view take all height left over by the instruction text and the
		// button row, so the buttons stay visible however many pages there are.
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1f));
		scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
		lay1.addView(scrollView);
		
		// ----------------- | radio group|  -----------------//
		RadioGroup rag=new RadioGroup(this);
		scrollView.addView(rag);
		// Each radio button carries its PageData as a tag, which the OK listener reads back; with
		// zero pages the group is empty and OK can only show the please-select alert.
		for(int i=0;i<appData.GetPagesCount();i++) {
			RadioButton rad=new RadioButton(this);
			rad.setTag(appData.GetPageAt(i));
			rad.setText(appData.GetPageAt(i).GetPageName());
			rag.addView(rad);
		}

		// --------------| if full version |---------------------//
		if(appData.IsFullVersion()) {
			// ----------------- | buttons |  -----------------//
			LinearLayout lay2 = new LinearLayout(this);
			lay2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			lay2.setOrientation(LinearLayout.HORIZONTAL);
			lay1.addView(lay2);
			Button btnOK = new Button(this);
			btnOK.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
			btnOK.setText(getResources().getString(R.string.ok));
			// The group travels in the button's tag so the listener can reach it from the clicked
			// view alone.
			btnOK.setTag(rag);
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RadioGroup rag=(RadioGroup)v.getTag();
					// Children are scanned in order and the first checked one is used; a
					// RadioGroup holds at most one checked button, so the scan finds one or none.
					for(int i=0;i<rag.getChildCount();i++) {
						RadioButton rad=(RadioButton)rag.getChildAt(i);
						if(rad.isChecked()) {
							// selected
							PageData pg=(PageData)rad.getTag();
							CreateShortCut(pg);
							// The activity closes right after the broadcast is sent, so the user
							// returns to where the shortcut request came from.
							finish(); // done, finish activity
							return ;
						}
					}
					// not selected
					Lib.Alert(GetThis(), getResources().getString(R.string.shortcut_plsselectpage));
				}
			});
			lay2.addView(btnOK);
			Button btnClose = new Button(this);
			btnClose.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
			btnClose.setText(getResources().getString(R.string.cancel));
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			lay2.addView(btnClose);
		}
		// ----------------- | trial version |  -----------------//
		else {
			TextView tv2 = new TextView(this);
			tv2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			tv2.setText(getResources().getString(R.string.plspurchase)); tv2.setTextColor(Color.RED); tv2.setTypeface(tv2.getTypeface(), Typeface.BOLD);
			lay1.addView(tv2);

			LinearLayout lay2 = new LinearLayout(this);
			lay2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			lay2.setOrientation(LinearLayout.HORIZONTAL);
			lay1.addView(lay2);
			Button btnOK = new Button(this);
			btnOK.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
			btnOK.setText(getResources().getString(R.string.upgrade));
			btnOK.setTag(rag);
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					UpgradeDialog d=new UpgradeDialog(GetThis());
					d.show();
				}
			});
			lay2.addView(btnOK);
			Button btnClose = new Button(this);
			btnClose.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
			btnClose.setText(getResources().getString(R.string.cancel));
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			lay2.addView(btnClose);
		}
	}
	
	/* SHORTCUT ***********************************************************************************************************************************************************************************************************************************************************************************************************/
	
	/**
	 * Create a home-screen shortcut to the specified page.
	 */
	private void CreateShortCut(PageData pgData) {
		Bitmap bmp=null;
		int resId=0;
		
		// Recent pages get the icon_recent resource and no bitmap, and other pages get a drawn
		// bitmap; whether bmp is still null later picks which icon extra is sent.
		if(pgData.IsRecent) {
			// recent page
			resId=R.drawable.icon_recent; // use the recent icon resource
		}
		else {
			bmp=DrawIcon(pgData);  // create the bitmap
		}

		// ----------------- | built Intent that should be invoked by short cut |  -----------------//
		Intent shortcutIntent=new Intent();
		shortcutIntent.setAction(QDialActivity.ACTION_VIEWPAGE);
		shortcutIntent.setData(Uri.parse("qdial://viewpage/"+pgData.GetCode())); // set data
		shortcutIntent.putExtra(QDialActivity.EXTRA_PAGECODE, pgData.GetCode()); // set data as extra

		// ----------------- | built Intent that should used to create short cut |  -----------------//
		Intent installIntent=new Intent();
		// The install broadcast's extras carry the intent to launch, the label and one icon, given
		// either as a resource or as a bitmap.
		installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		installIntent.putExtra("android.intent.extra.shortcut.INTENT",shortcutIntent); // built in earlier
		// The label joins the page name and the app name, for example a page named Work gives
		// "Work - " followed by the app_name string.
		installIntent.putExtra("android.intent.extra.shortcut.NAME",pgData.GetPageName()+" - "+getResources().getString(R.string.app_name));
		
		// A null bmp means the recent-page branch ran, so the icon is sent as a resource reference
		// built from resId.
		if(bmp==null) installIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(this,resId)); // use drawable
		else installIntent.putExtra("android.intent.extra.shortcut.ICON", bmp); // use bitmap
		sendBroadcast(installIntent);
	}

	/**
	 * Draw the icon of the specified page for use in Shortcut generation.
	 */
	private Bitmap DrawIcon(PageData pgData) {
		// The first three contacts supply photos for the first three quarters, and ReadPhoto runs
		// before each GetPhoto; with fewer than three contacts the remaining slots stay null and
		// get the default photo later.
		Bitmap[] photos=new Bitmap[3];
		for(int i=0;i<photos.length;i++) {
			if(pgData.GetContactsCount()>i) {
				pgData.GetContactsAt(i).ReadPhoto();
				photos[i]=pgData.GetContactsAt(i).GetPhoto();
			}
			else photos[i]=null;
		}
		
		// At 72x72 the quarters below are rects[0]=(0,0,36,36), rects[1]=(36,0,72,36),
		// rects[2]=(0,36,36,72) and rects[3]=(36,36,72,72).
		Bitmap bmp=Bitmap.createBitmap(72,72,Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas();
		canvas.setBitmap(bmp);
		Rect[] rects=new Rect[4];
		rects[0]=new Rect(0,0,bmp.getWidth()/2,bmp.getHeight()/2);
		rects[1]=new Rect(bmp.getWidth()/2,0,bmp.getWidth(),bmp.getHeight()/2);
		rects[2]=new Rect(0,bmp.getHeight()/2,bmp.getWidth()/2,bmp.getHeight());
		rects[3]=new Rect(bmp.getWidth()/2,bmp.getHeight()/2,bmp.getWidth(),bmp.getHeight());

		Drawable defImg=getResources().getDrawable(R.drawable.defaultphoto);
		Paint blackPaint=new Paint();
		blackPaint.setColor(Color.BLACK);
		Paint photoPaint=new Paint();
		photoPaint.setDither(true);
		photoPaint.setFilterBitmap(true);

		for(int i=0;i<photos.length;i++) {
			// A null slot is filled black and then gets the default photo stretched over the
			// quarter; a real photo is scaled whole from its full source rect into the quarter,
			// with filtering and dithering.
			if(photos[i]==null) {
				canvas.drawRect(rects[i], blackPaint);
				defImg.setBounds(rects[i]);
				defImg.draw(canvas);
			}
			else canvas.drawBitmap(photos[i],new Rect(0,0,photos[i].getWidth(),photos[i].getHeight()),rects[i], photoPaint);
		}
		
		// app icon in the last quarter
		Drawable icon=getResources().getDrawable(R.drawable.icon_app);
		// The app icon takes rects[3], the one quarter the three-entry photos loop never touches.
		icon.setBounds(rects[3]);
		icon.draw(canvas);

		// border lines
		Paint linePaint=new Paint();
		linePaint.setColor(Color.BLACK);
		// Stroke width 0 draws hairlines, one pixel wide whatever the scale.
		linePaint.setStrokeWidth(0);
		// The lines draw the left edge, the vertical middle, the right edge of the top half only,
		// the top edge, the horizontal middle and the bottom edge of the left half only, so the
		// app-icon quarter has no right or bottom border; the right and bottom lines sit at
		// width-1 and height-1 because 72 lies outside pixels 0 to 71.
		canvas.drawLine(0, 0, 0, bmp.getHeight(), linePaint);
		canvas.drawLine(bmp.getWidth()/2, 0, bmp.getWidth()/2, bmp.getHeight(), linePaint);
		canvas.drawLine(bmp.getWidth()-1, 0, bmp.getWidth()-1, bmp.getHeight()/2, linePaint);
		canvas.drawLine(0, 0, bmp.getWidth(), 0, linePaint);
		canvas.drawLine(0, bmp.getHeight()/2, bmp.getWidth(), bmp.getHeight()/2, linePaint);
		canvas.drawLine(0, bmp.getHeight()-1, bmp.getWidth()/2, bmp.getHeight()-1, linePaint);
		
		return bmp;
	}
}
