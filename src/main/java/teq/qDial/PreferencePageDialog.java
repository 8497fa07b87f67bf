/*
 * Builds a title-less settings dialog for one page, editing the given PageData in place through
 * its setters. BuildView runs once from the constructor and adds sections in this order: page
 * name, recent-call options (only for recent pages), display options, column count, then Close.
 * Checkboxes and radio buttons apply at once. The page name and recent count apply only when their
 * Set button is pressed, and each Set listener finds its input view through the button's tag.
 * Close only dismisses; nothing is rolled back.
 */
package teq.qDial;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import teq.common.HorizontalSlider;
import teq.common.Lib;

public class PreferencePageDialog extends Dialog 
{
	/**
	 * The activity supplies sizes, strings and the context for every view built here.
	 */
	private QDialActivity qDialAct;
	/**
	 * The page being edited; every listener writes to this same object.
	 */
	private PageData pageData;
	
	public PreferencePageDialog(QDialActivity context, PageData pageData) 
	{
		super(context);
		qDialAct = context;
		this.pageData = pageData;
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
		ScrollView scrollView = new ScrollView(getContext());
		// The scroll area is the activity's size less 5 mm each way. Its weight of 1 lets it grow
		// into the space left after the Close button.
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(qDialAct.GetWidth() - Lib.PixelFromMm(getContext(), 5), qDialAct.GetHeight() - Lib.PixelFromMm(getContext(), 5), 1));
		scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_INSET);
		scrollView.setScrollbarFadingEnabled(false);
		layRoot.addView(scrollView);
		
		//Layout Page
		LinearLayout layPage = new LinearLayout(qDialAct);
		layPage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layPage.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(layPage);
		
		//Page Name
		BuildView_PageName(layPage);
		
		//Recent Count
		if (pageData.IsRecent)
			BuildView_Recent(layPage);
		
		//PageOptions
		BuildView_Options(layPage);
		
		//Image Size
		BuildView_ImgSize(layPage);
		
		//Close
		Button btnClose = new Button(qDialAct);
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
	
	/**
	 * Adds a separator, a label and a row with a text field and a Set button. Until Set is
	 * pressed, the name is kept only in the text field.
	 */
	private void BuildView_PageName(LinearLayout layPage)
	{
		LinearLayout layH;
		TextView tvText;
		Button btnSet;
		EditText txt;
		
		//Separater
		layH = new LinearLayout(qDialAct);
		layH.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
		layH.setBackgroundColor(QDialActivity.MenuSaperatorColor);
		layPage.addView(layH);
		
		//Name Title
		tvText = new TextView(qDialAct);
		tvText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tvText.setTextColor(Color.WHITE);
		tvText.setPadding(Lib.PixelFromMm(qDialAct, 1), 0, 0, 0);
		tvText.setText(qDialAct.getResources().getString(R.string.addpage_name));
		layPage.addView(tvText);
		
		//Name
		layH = new LinearLayout(qDialAct);
		layH.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layH.setOrientation(LinearLayout.HORIZONTAL);
		layH.setGravity(Gravity.CENTER_VERTICAL);
		layH.setPadding(Lib.PixelFromMm(qDialAct, 1), 0, 0, Lib.PixelFromMm(qDialAct, 1));
		layPage.addView(layH);
		
		txt = new EditText(qDialAct);
		txt.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		txt.setText(pageData.GetPageName());
		layH.addView(txt);
		
		btnSet = new Button(qDialAct);
		btnSet.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		btnSet.setGravity(Gravity.CENTER);
		btnSet.setText(qDialAct.getResources().getString(R.string.set));
		// The EditText rides on the button's tag, so the shared listener reads whatever text is in
		// the field at the moment of the click.
		btnSet.setTag(txt);
		btnSet.setOnClickListener(new Button.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				String newName = ((EditText)v.getTag()).getText().toString();
				// An empty name raises an alert and leaves the page name unchanged; any non-empty
				// text, spaces included, is accepted.
				if (newName.contentEquals(""))
				{
					Lib.Alert(qDialAct, qDialAct.getResources().getString(R.string.addpage_namepls));
				}
				else
				{
					pageData.SetPageName(newName);
				}
			}
		});
		layH.addView(btnSet);
	}
	
	/**
	 * Adds the recent-count slider with its live label and Set button, plus two checkboxes
	 * choosing which contacts a recent page includes. The count reaches PageData only through Set,
	 * while the checkboxes write as soon as they change.
	 */
	private void BuildView_Recent(LinearLayout layPage)
	{
		LinearLayout layH;
		TextView tvText;
		HorizontalSlider hslider;
		Button btnSet;
		
		//Separater
		layH = new LinearLayout(qDialAct);
		layH.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
		layH.setBackgroundColor(QDialActivity.MenuSaperatorColor);
		layPage.addView(layH);
		
		//Recent Title
		tvText = new TextView(qDialAct);
		tvText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tvText.setTextColor(Color.WHITE);
		tvText.setPadding(Lib.PixelFromMm(qDialAct, 1), Lib.PixelFromMm(qDialAct, 1), Lib.PixelFromMm(qDialAct, 2), 0);
		tvText.setText(qDialAct.getResources().getString(R.string.pref_recentcount));
		layPage.addView(tvText);
		
		//Recent
		layH = new LinearLayout(qDialAct);
		layH.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layH.setOrientation(LinearLayout.HORIZONTAL);
		layH.setGravity(Gravity.CENTER_VERTICAL);
		layH.setPadding(Lib.PixelFromMm(qDialAct, 1), Lib.PixelFromMm(qDialAct, 1), Lib.PixelFromMm(qDialAct, 2), 0);
		layPage.addView(layH);
		
		// The label is created before the slider so it can be put on the slider's tag. It is added
		// to the row after the slider, so it sits to the slider's right.
		final TextView tCount = new TextView(qDialAct);
		
		hslider = new HorizontalSlider(qDialAct);
		hslider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		hslider.setMax(76); //counts 4 to 80, the cap below
		hslider.setTag(tCount);
		hslider.setProgress(pageData.GetRecentCount() - 4); //slider position is the count minus 4
		hslider.setOnProgressChangeListener(new HorizontalSlider.OnProgressChangeListener() 
		{
			public void onProgressChanged(View view, int progress) 
			{
				// Turns slider progress back into a count by adding 4, so progress 0 shows 4 and
				// progress 16 shows 20. The cap of 80 matches the slider maximum of 76 plus 4.
				// Moving the slider only changes the label; PageData still holds the old count.
				progress += 4;
				final int max = 80;
				progress = Math.min(max, progress);
				((TextView)view.getTag()).setText(String.valueOf(progress));
			}
		});
		layH.addView(hslider);

		tCount.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tCount.setTextColor(Color.WHITE);
		// The label starts at the stored count itself, not a value derived from the slider.
		tCount.setText(String.valueOf(pageData.GetRecentCount()));
		tCount.setTextSize(20);
		tCount.setPadding(Lib.PixelFromMm(qDialAct, 1), 0, 0, 0);
		layH.addView(tCount);
		
		btnSet = new Button(qDialAct);
		btnSet.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		btnSet.setGravity(Gravity.CENTER);
		btnSet.setText(qDialAct.getResources().getString(R.string.set));
		btnSet.setTag(tCount);
		btnSet.setOnClickListener(new Button.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				// The count is parsed back from the label. Every value put in the label comes from
				// String.valueOf of an int, so parseInt gets digits.
				String rCount = ((TextView)v.getTag()).getText().toString();
				int iRCount = Integer.parseInt(rCount);
				pageData.SetRecentCount(iRCount);
			}
		});
		layH.addView(btnSet);
		
		//Include Existing
		final CheckBox chkExists = new CheckBox(qDialAct);
		chkExists.setText(qDialAct.getResources().getString(R.string.pref_recentexisting));
		chkExists.setChecked(pageData.GetIncludeExistingContacts());
		chkExists.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// The include-existing flag is written to PageData as soon as the box changes,
				// without a Set step.
				pageData.SetIncludeExistingContacts(isChecked);
			}
		});
		layPage.addView(chkExists);

		//Include Unknown
		final CheckBox chkUnknown = new CheckBox(qDialAct);
		chkUnknown.setText(qDialAct.getResources().getString(R.string.pref_recentunknown));
		chkUnknown.setChecked(pageData.GetIncludeUnknownContacts());
		chkUnknown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// The include-unknown flag is also written at once.
				pageData.SetIncludeUnknownContacts(isChecked);
			}
		});
		layPage.addView(chkUnknown);
	}
	
	/**
	 * Adds a separator and four checkboxes for how contacts appear on the page. Each box starts
	 * from PageData's current value and writes back on every change.
	 */
	private void BuildView_Options(LinearLayout layPage)
	{
		LinearLayout layH;
		
		//Separater
		layH = new LinearLayout(qDialAct);
		layH.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
		layH.setBackgroundColor(QDialActivity.MenuSaperatorColor);
		layPage.addView(layH);
		
		//Display Contact name on photo
		final CheckBox chkShowName = new CheckBox(qDialAct);
		chkShowName.setText(qDialAct.getResources().getString(R.string.pref_displayname));
		chkShowName.setChecked(pageData.GetDisplayContactNameOnPhoto());
		chkShowName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// Writes on each toggle; the page reads the flag when it next draws.
				pageData.SetDisplayContactNameOnPhoto(isChecked);
			}
		});
		layPage.addView(chkShowName);
		
		//Display Last dial on photo
		final CheckBox chkShowLastDial = new CheckBox(qDialAct);
		chkShowLastDial.setText(qDialAct.getResources().getString(R.string.pref_displaylastdial));
		chkShowLastDial.setChecked(pageData.GetDisplayLastDialOnPhoto());
		chkShowLastDial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{	
				pageData.SetDisplayLastDialOnPhoto(isChecked);
			}
		});
		layPage.addView(chkShowLastDial);

		//Prefer Facebook Photo
		final CheckBox chkFBPhoto = new CheckBox(qDialAct);
		chkFBPhoto.setText(qDialAct.getResources().getString(R.string.pref_displayfbphoto));
		chkFBPhoto.setChecked(pageData.GetPreferFacebookPhoto());
		chkFBPhoto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{	
				// Choosing the Facebook photo is stored per page, not globally.
				pageData.SetPreferFacebookPhoto(isChecked);
			}
		});
		layPage.addView(chkFBPhoto);
		
		//Include Facebook Contact Number
		final CheckBox chkFBNum = new CheckBox(qDialAct);
		chkFBNum.setText(qDialAct.getResources().getString(R.string.pref_includefbnumber));
		chkFBNum.setChecked(pageData.GetIncludeFacebookContactNumber());
		chkFBNum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{	
				// Including Facebook numbers is likewise stored per page.
				pageData.SetIncludeFacebookContactNumber(isChecked);
			}
		});
		layPage.addView(chkFBNum);
	}
	
	/**
	 * Adds a separator and a RadioGroup of four column counts, from 5 (smallest images) down to 2.
	 * Each button's click listener sets its count on PageData.
	 */
	private void BuildView_ImgSize(LinearLayout layPage)
	{
		LinearLayout laySeparater;
		
		//Separater
		laySeparater = new LinearLayout(qDialAct);
		laySeparater.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
		laySeparater.setBackgroundColor(QDialActivity.MenuSaperatorColor);
		layPage.addView(laySeparater);
		
		//Column Count
		RadioGroup ragImgSize = new RadioGroup(qDialAct);
		layPage.addView(ragImgSize);
		
		RadioButton radSmaller = new RadioButton(qDialAct);
		radSmaller.setText(qDialAct.getResources().getString(R.string.pref_5cols));
		radSmaller.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				// The guard writes only for the button that ended up checked after a user click.
				// setChecked calls do not fire onClick, so setting the starting state writes
				// nothing.
				if (((RadioButton)v).isChecked())
				{
					// Five columns is the "smaller" choice; fewer columns mean larger images.
					pageData.SetColumnNo(5);
				}
			}
		});
		ragImgSize.addView(radSmaller);
		
		RadioButton radSmall = new RadioButton(qDialAct);
		radSmall.setText(qDialAct.getResources().getString(R.string.pref_4cols));
		radSmall.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				if (((RadioButton)v).isChecked())
				{
					pageData.SetColumnNo(4);
				}
			}
		});
		ragImgSize.addView(radSmall);
		
		RadioButton radMedium = new RadioButton(qDialAct);
		radMedium.setText(qDialAct.getResources().getString(R.string.pref_3cols));
		radMedium.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				if (((RadioButton)v).isChecked())
				{
					pageData.SetColumnNo(3);
				}
			}
		});
		ragImgSize.addView(radMedium);
		
		RadioButton radLarge = new RadioButton(qDialAct);
		radLarge.setText(qDialAct.getResources().getString(R.string.pref_2cols));
		radLarge.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				if (((RadioButton)v).isChecked())
				{
					// Two columns is the "large" choice, the fewest this dialog offers.
					pageData.SetColumnNo(2);
				}
			}
		});
		ragImgSize.addView(radLarge);
		
		// The starting checks are applied after all buttons are in the group. If the stored count
		// is not 2, 3, 4 or 5, no button starts checked, and the stored count stays until the user
		// picks one.
		radSmaller.setChecked(pageData.GetColumnNo() == 5);
		radSmall.setChecked(pageData.GetColumnNo() == 4);
		radMedium.setChecked(pageData.GetColumnNo() == 3);
		radLarge.setChecked(pageData.GetColumnNo() == 2);
	}
}
