/*
 * Builds a title-less dialog of general settings that writes straight into the shared AppData
 * object from qDialAct.GetAppData() as each widget changes. This class has no save or cancel step,
 * and Close only dismisses the dialog. BuildView runs once, from the constructor. Each widget's
 * initial state is read from AppData before the user touches it. Dial mode is stored as two
 * booleans, ShortTouchDial and LongTouchDial, and shown as three radio buttons, where the third
 * ("never") stands for both being false.
 */
package teq.qDial;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import teq.common.Lib;

public class PreferenceGeneralDialog extends Dialog 
{
	/**
	 * The owning activity supplies the dialog's size limits, string resources and the AppData that
	 * every listener edits.
	 */
	private QDialActivity qDialAct;
	
	public PreferenceGeneralDialog(QDialActivity context) 
	{
		super(context);
		qDialAct = context;
		BuildView();
	}
	
	private void BuildView()
	{
		//Root
		LinearLayout layRoot = new LinearLayout(getContext());
		layRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layRoot.setOrientation(LinearLayout.VERTICAL);
		layRoot.setGravity(Gravity.CENTER);
		
		//Scroll
		final ScrollView scrollView = new ScrollView(getContext());
		// The scroll area is the activity's size minus 5 mm in each direction. If 5 mm is 30 px, a
		// 480x800 activity gives a 450x770 area. Its weight of 1 lets it take the vertical space
		// left over after the Close button.
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(qDialAct.GetWidth() - Lib.PixelFromMm(getContext(), 5), qDialAct.GetHeight() - Lib.PixelFromMm(getContext(), 5), 1));
		scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_INSET);
		// Fading is turned off so the scrollbar stays visible and shows that more options lie
		// below.
		scrollView.setScrollbarFadingEnabled(false);
		layRoot.addView(scrollView);
		
		//Layout General
		LinearLayout layGeneral = new LinearLayout(qDialAct);
		layGeneral.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layGeneral.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(layGeneral);
		
		//Fullscreen
		CheckBox chkFullscreen = new CheckBox(qDialAct);
		chkFullscreen.setText(qDialAct.getResources().getString(R.string.pref_fullscreen));
		chkFullscreen.setChecked(qDialAct.GetAppData().FullScreen);
		chkFullscreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// The flag changes the moment the box is toggled; whatever uses it reads AppData
				// later.
				qDialAct.GetAppData().FullScreen = isChecked;
			}
		});
		layGeneral.addView(chkFullscreen);
		
		//PageTitle
		CheckBox chkPgTitle = new CheckBox(qDialAct);
		chkPgTitle.setText(qDialAct.getResources().getString(R.string.pref_pagetitle));
		chkPgTitle.setChecked(qDialAct.GetAppData().GetPageTitleVisible());
		chkPgTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// Page-title visibility goes through a setter rather than a field, unlike the
				// other two checkboxes.
				qDialAct.GetAppData().SetPageTitleVisible(isChecked);
			}
		});
		layGeneral.addView(chkPgTitle);
		
		//Hide After Dialed
		CheckBox chkHideAfterDial = new CheckBox(qDialAct);
		chkHideAfterDial.setText(qDialAct.getResources().getString(R.string.pref_hideafterdial));
		chkHideAfterDial.setChecked(qDialAct.GetAppData().HideAfterDialed);
		chkHideAfterDial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				qDialAct.GetAppData().HideAfterDialed = isChecked;
			}
		});
		layGeneral.addView(chkHideAfterDial);

		//Saperator
		LinearLayout laySep = new LinearLayout(qDialAct);
		// A 1 px tall strip in the menu separator colour divides the checkboxes from the dial-mode
		// group.
		laySep.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
		laySep.setBackgroundColor(QDialActivity.MenuSaperatorColor);
		layGeneral.addView(laySep);
		
		//Dial Mode
		RadioGroup ragDialMode = new RadioGroup(qDialAct);
		layGeneral.addView(ragDialMode);
		
		RadioButton radShortClickDial = new RadioButton(qDialAct);
		radShortClickDial.setText(qDialAct.getResources().getString(R.string.pref_shorttouchdial));
		// A click listener is used instead of a checked-change listener, so the setChecked calls
		// below only set the starting state and write nothing back to AppData.
		radShortClickDial.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				// Only the button that ended up checked writes, so one tap sets the two flags
				// once.
				if (((RadioButton)v).isChecked())
				{
					// Both flags are assigned together so that the pair always matches exactly one
					// of the three choices.
					qDialAct.GetAppData().ShortTouchDial = true;
					qDialAct.GetAppData().LongTouchDial = false;
				}
			}
		});
		ragDialMode.addView(radShortClickDial);
		
		RadioButton radLongClickDial = new RadioButton(qDialAct);
		radLongClickDial.setText(qDialAct.getResources().getString(R.string.pref_longtouchdial));
		radLongClickDial.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				if (((RadioButton)v).isChecked())
				{
					qDialAct.GetAppData().ShortTouchDial = false;
					qDialAct.GetAppData().LongTouchDial = true;
				}
			}
		});
		ragDialMode.addView(radLongClickDial);
		
		RadioButton radNeverDial = new RadioButton(qDialAct);
		radNeverDial.setText(qDialAct.getResources().getString(R.string.pref_neverdial));
		radNeverDial.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				if (((RadioButton)v).isChecked())
				{
					// "Never dial" is the state with both flags false.
					qDialAct.GetAppData().ShortTouchDial = false;
					qDialAct.GetAppData().LongTouchDial = false;
				}
			}
		});
		ragDialMode.addView(radNeverDial);
		
		// Initial checks are applied after all three buttons are in the RadioGroup, so the group
		// keeps a single selection. If both flags were true, the later call would leave only the
		// long-touch button checked.
		radShortClickDial.setChecked(qDialAct.GetAppData().ShortTouchDial);
		radLongClickDial.setChecked(qDialAct.GetAppData().LongTouchDial);
		// The third button is checked only when neither flag is set, so every flag combination
		// checks at least one button.
		radNeverDial.setChecked(!qDialAct.GetAppData().ShortTouchDial && !qDialAct.GetAppData().LongTouchDial);
		
		//Close
		Button btnClose = new Button(qDialAct);
		// The Close button is a fixed 30 mm wide, whatever the screen density.
		btnClose.setLayoutParams(new ViewGroup.LayoutParams(Lib.PixelFromMm(qDialAct, 30), ViewGroup.LayoutParams.WRAP_CONTENT));
		btnClose.setGravity(Gravity.CENTER);
		btnClose.setText(qDialAct.getResources().getString(R.string.close));
		btnClose.setOnClickListener(new Button.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				dismiss();
			}
		});
		layRoot.addView(btnClose);
		
		//Dialog
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layRoot);
	}
}
