/*
 * Shows one speed-dial entry's call and SMS options, looked up from the page and contact indices
 * carried in the launching intent's extras. onResume resolves the entry and rebuilds the whole
 * screen on every resume: a title bar, a scrolling list of number rows, a back bar and, outside
 * the full version, an ad banner. Choosing a number row finishes the screen, and may first send
 * QDialActivity a hide request. The back bar can also remove the entry from its page and save the
 * app data.
 */
package teq.qDial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;

import teq.common.Lib;

public class ContactDetailsActivity extends Activity
{
	/**
	 * The entry being shown, resolved in onResume; it stays set from an earlier resume when a
	 * later intent carries no usable indices.
	 */
	private ContactData contactData;
	/**
	 * True only when the launching intent asked for it; it enables the hide request after an
	 * option is chosen.
	 */
	private boolean isFromQDial = false;

	/**
	 * Extra keys read in onResume; ContactPhotoView.ShowDetails fills all three.
	 */
	public static final String EXTRA_FROMQDIAL = "FROMQDIAL";
	public static final String EXTRA_PAGEINDEX = "PAGEINDEX";
	public static final String EXTRA_CONTACTINDEX = "CONTACTINDEX";


	/**
	 * Lets anonymous inner classes reach the activity as a Context, since inside them this is the
	 * inner object.
	 */
	public ContactDetailsActivity GetThis()
	{
		return this;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Lib.Log("ContactDetailsActivity.onCreate");
	}


	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so the next onResume reads the newest extras, not the ones
		// the activity was first started with.
		setIntent(intent);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		AppData appData = AppData.GetInstance(this);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null)
		{
			isFromQDial = extras.getBoolean(EXTRA_FROMQDIAL, false);

			// -1 marks a missing index; both indices must be present before the page and contact
			// are looked up.
			int pi = extras.getInt(EXTRA_PAGEINDEX, -1);
			int ci = extras.getInt(EXTRA_CONTACTINDEX, -1);

			if ((pi != -1) && (ci != -1))
				contactData = appData.GetPageAt(pi).GetContactsAt(ci);
		}

		// With no entry there is nothing to show, so the activity closes instead of building an
		// empty screen.
		if (contactData == null)
			finish();
		else
			BuildView();

		Lib.Log("ContactDetailsActivity.onResume");
	}


	/**
	 * The root is a vertical stack: the title, then a scroll view with weight 1 that takes all
	 * spare height, then the back bar and an optional ad. This keeps the back bar at the bottom
	 * however many number rows there are.
	 */
	private void BuildView()
	{
		LinearLayout lay2 = new LinearLayout(this);
		lay2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		lay2.setOrientation(LinearLayout.VERTICAL);
		lay2.addView(GetTitleView());

		ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1));
		scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		scrollView.setScrollbarFadingEnabled(false);
		lay2.addView(scrollView);


		LinearLayout lay1 = new LinearLayout(this);
		lay1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		lay1.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(lay1);

		// Shared by every number row. It always finishes this screen, and first asks QDialActivity
		// to hide only when the screen was opened from it and the HideAfterDialed setting is on.
		Runnable onOptionSelected = new Runnable()
		{
			public void run()
			{
				Lib.Log("ContactDetailsActivity.onOptionSelected");

				if (isFromQDial && contactData.GetPageData().GetAppData().HideAfterDialed)
				{
					Intent intent = new Intent();
					intent.setComponent(
							new ComponentName(
									GetThis(),
									QDialActivity.class
							)
					);
					intent.putExtra(QDialActivity.EXTRA_HIDE, true);

					try
					{
						Lib.Log("ContactDetailsActivity.onOptionSelected - Hide QDial");
						startActivity(intent);
					}
					catch (Exception ex)
					{
						// A failed launch is only logged; finish() below still runs.
						Lib.Log("ContactDetailsActivity.OptionSelected", ex);
					}
				}

				Lib.Log("ContactDetailsActivity.OptionSelected - Finishing");
				finish();
			}
		};


		// dial type 0: call
		for (int i = 0; i < contactData.GetNumbersCount(); ++i)
			if (contactData.GetNumberAt(i).CanCall())
			{
				PhoneNumberView view = new PhoneNumberView(this, contactData.GetNumberAt(i), PhoneNumberView.ACTION_DIAL);
				view.SetOnSelectedListener(onOptionSelected);
				lay1.addView(view);
			}

		// dial type 1: sms
		for (int i = 0; i < contactData.GetNumbersCount(); ++i)
			if (contactData.GetNumberAt(i).CanSms())
			{
				PhoneNumberView view = new PhoneNumberView(this, contactData.GetNumberAt(i), PhoneNumberView.ACTION_SMS);
				view.SetOnSelectedListener(onOptionSelected);
				lay1.addView(view);
			}


		lay2.addView(GetBackView());


		// The ad banner is added only when the app data reports that this is not the full version.
		if (!contactData.GetPageData().GetAppData().IsFullVersion())
		{
			AdView adView = new AdView(this);
			AdManager.setTestDevices(new String[] {
					"emulator"
			});
			lay2.addView(adView);
		}


		setContentView(lay2);
	}


	/**
	 * Builds the header: an 8 mm photo inset 1 mm from the top-left, then text starting at x = 10
	 * mm, which leaves a 1 mm gap after the photo (1 + 8 + 1). For an entry whose ID is not -1, a
	 * small caption sits above the 28-size name, and tapping the header opens the contact in the
	 * system contacts app.
	 */
	private View GetTitleView()
	{
		AbsoluteLayout lay2 = new AbsoluteLayout(this);
		lay2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		lay2.setPadding(0, 0, 0, Lib.PixelFromMm(this, 1));

		if (contactData.GetID() != -1)
		{
			lay2.setOnTouchListener(
					new View.OnTouchListener()
					{
						public boolean onTouch(View v, MotionEvent event)
						{
							return QDialActivity.CustomMenuOnTouch(v, event);
						}
					});

			lay2.setOnClickListener(
					new View.OnClickListener()
					{
						public void onClick(View v)
						{
							OnTitleClick(v);
						}
					});
		}


		int photoSize = Lib.PixelFromMm(this, 8);

		ImageView img = new ImageView(this);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img.setLayoutParams(new AbsoluteLayout.LayoutParams(
				photoSize,
				photoSize,
				Lib.PixelFromMm(this, 1),
				Lib.PixelFromMm(this, 1)
		));
		// Without a stored photo the bundled default image is shown.
		if (contactData.GetPhoto() == null)
			img.setImageDrawable(getResources().getDrawable(R.drawable.defaultphoto));
		else
			img.setImageBitmap(contactData.GetPhoto());
		lay2.addView(img);


		if (contactData.GetID() != -1)
		{
			TextView txt1 = new TextView(this);
			txt1.setLayoutParams(new AbsoluteLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					Lib.PixelFromMm(this, 10),
					Lib.PixelFromMm(this, 1)
			));
			txt1.setTextColor(QDialActivity.TextColor);
			txt1.setTextSize(15);
			txt1.setSingleLine(true);
			txt1.setText(getResources().getString(R.string.contact_viewdetails));
			lay2.addView(txt1);
		}


		TextView txt2 = new TextView(this);
		txt2.setLayoutParams(new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				Lib.PixelFromMm(this, 10),
				Lib.PixelFromMm(this, 3)
		));
		txt2.setTextColor(QDialActivity.TextColor);
		txt2.setTextSize(28);
		txt2.setSingleLine(true);
		txt2.setText(contactData.GetDisplayName());
		lay2.addView(txt2);


		return lay2;
	}


	/**
	 * Builds the bottom bar. A 1-pixel separator line runs across its top, and a back icon and
	 * label use the same 8 mm / 10 mm layout as the title. Tapping anywhere in the bar that the
	 * remove button does not cover closes the screen.
	 */
	private View GetBackView()
	{
		AbsoluteLayout lay2 = new AbsoluteLayout(this);
		lay2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		lay2.setPadding(0, 0, 0, Lib.PixelFromMm(this, 1));

		lay2.setOnTouchListener(
				new View.OnTouchListener()
				{
					public boolean onTouch(View v, MotionEvent event)
					{
						return QDialActivity.CustomMenuOnTouch(v, event);
					}
				});

		lay2.setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						finish();
					}
				});


		LinearLayout ln1 = new LinearLayout(this);
		ln1.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1, 0, 0));
		ln1.setBackgroundColor(QDialActivity.MenuSaperatorColor);
		lay2.addView(ln1);


		int photoSize = Lib.PixelFromMm(this, 8);

		ImageView img = new ImageView(this);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img.setLayoutParams(new AbsoluteLayout.LayoutParams(
				photoSize,
				photoSize,
				Lib.PixelFromMm(this, 1),
				Lib.PixelFromMm(this, 1)
		));
		img.setImageResource(R.drawable.icon_back);
		lay2.addView(img);


		TextView txt2 = new TextView(this);
		txt2.setLayoutParams(new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				Lib.PixelFromMm(this, 10),
				Lib.PixelFromMm(this, 2)
		));
		txt2.setTextColor(QDialActivity.TextColor);
		txt2.setTextSize(30);
		txt2.setSingleLine(true);
		txt2.setText(getResources().getString(R.string.back));
		lay2.addView(txt2);


		// Entries on the recent page cannot be removed, so no button is shown there.
		if (!contactData.GetPageData().IsRecent)
		{
			int btnW = Lib.PixelFromMm(this, 15);
			Button btn = new Button(this);
			// Right-aligns the button with a 1 mm margin. For example, with a 480 px page width,
			// btnW of 90 px and 1 mm of 6 px, x = 480 − 90 − 6 = 384.
			btn.setLayoutParams(new AbsoluteLayout.LayoutParams(
					btnW, ViewGroup.LayoutParams.WRAP_CONTENT,
					contactData.GetPageData().GetWidth() - btnW - Lib.PixelFromMm(this, 1),
					Lib.PixelFromMm(this, 2)
			));
			btn.setText(getResources().getString(R.string.remove));
			btn.setOnClickListener(
					new View.OnClickListener()
					{
						public void onClick(View v)
						{
							OnRemoveClick(v);
						}
					});
			lay2.addView(btn);
		}


		return lay2;
	}


	private void OnTitleClick(View view)
	{
		// Builds a contacts-provider URI from the entry's ID. It is only reached from the title,
		// which gets its click handler only when the ID is not -1.
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactData.GetID());

		Intent intent = new Intent(Intent.ACTION_VIEW, contactUri);
		try
		{
			startActivity(intent);
		}
		catch (Exception ex)
		{
			Lib.Log("ContactDetailsActivity.Title", ex);
		}
	}


	private void OnRemoveClick(View view)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The message template's {0} is replaced with the display name. Because the dialog is not
		// cancelable, only Yes or Cancel closes it.
		builder
				.setMessage(getResources().getString(R.string.contact_removeconfirm).replace("{0}", contactData.GetDisplayName()))
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						OnRemoveClick_Confirmed();
					}
				}
				)
				.setNegativeButton(
						getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				}
				);
		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * Removes the entry from its page, persists the whole app data and only then closes. Without
	 * the save, the removal would exist only in memory.
	 */
	private void OnRemoveClick_Confirmed()
	{
		contactData.GetPageData().RemoveContact(contactData);
		contactData.GetPageData().GetAppData().SaveToStorage();
		finish();
	}
}
