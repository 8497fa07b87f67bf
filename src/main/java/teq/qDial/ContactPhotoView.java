/*
 * Draws one speed-dial tile: a square photo with a translucent band along its bottom edge that
 * holds the name and/or last-dialed number. The constructor subscribes to the entry's photo, name
 * and last-dialed changes and applies each update on the UI thread. Taps and long presses are
 * ignored in the activity's ordering mode; otherwise the settings decide whether they dial the
 * last number directly or open ContactDetailsActivity. SetLocation places the tile in its parent
 * AbsoluteLayout and can slide it there from its old place.
 */
package teq.qDial;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import teq.common.Lib;

public class ContactPhotoView extends AbsoluteLayout
{
	private ContactData contactData;

	public ContactData GetContactData() { return contactData; }

	/**
	 * The constructor only accepts a QDialActivity as context, so this cast holds for any tile
	 * built through it.
	 */
	public QDialActivity GetQDialActivity() { return (QDialActivity)super.getContext(); }

	private ImageView imgPhoto = null;
	private LinearLayout grey = null;
	private TextView lblName = null;
	private TextView lblPhone = null;


	public ContactPhotoView(QDialActivity context, ContactData data)
	{
		super(context);

		contactData = data;

		// Each change listener pushes its view update through runOnUiThread, so the views are
		// touched only on the UI thread whichever thread fires the change.
		contactData.SetOnPhotoChangedListener(
				new Runnable()
				{
					public void run()
					{
						GetQDialActivity().runOnUiThread(
								new Runnable()
								{
									public void run()
									{
										if (contactData.GetPhoto() == null)
											imgPhoto.setImageDrawable(GetQDialActivity().getResources().getDrawable(R.drawable.defaultphoto));
										else
											imgPhoto.setImageBitmap(contactData.GetPhoto());

										// A photo appearing or disappearing changes which labels
										// are forced visible, so the layout is recomputed.
										Rearrange();
									}
								}
						);
					}
				}
		);

		contactData.SetOnDisplayNameChangedListener(
				new Runnable()
				{
					public void run()
					{
						GetQDialActivity().runOnUiThread(
								new Runnable()
								{
									public void run()
									{
										lblName.setText(contactData.GetDisplayName());
									}
								}
						);
					}
				}
		);

		contactData.SetOnLastDialedChangedListener(
				new Runnable()
				{
					public void run()
					{
						GetQDialActivity().runOnUiThread(
								new Runnable()
								{
									public void run()
									{
										// An empty last-dialed string shows the "never dialed"
										// text instead of a blank line.
										if (contactData.GetLastDialed().equals(""))
											lblPhone.setText(GetQDialActivity().getResources().getString(R.string.contact_neverdial));
										else
											lblPhone.setText(contactData.GetLastDialed());
									}
								}
						);
					}
				}
		);

		BuildView();
	}


	private void BuildView()
	{
		// One pixel under the page's column width, which keeps a gap between neighbouring tiles.
		int colWidth = contactData.GetPageData().GetColumnWidth() - 1;

		// Gives the tile AbsoluteLayout params right away; SetLocation with animate on reads the
		// old x and y from them.
		SetLocation(0, 0, false);

		setOnClickListener(
				new OnClickListener()
				{
					public void onClick(View v)
					{
						OnClick(v);
					}
				});

		setOnLongClickListener(
				new OnLongClickListener()
				{
					public boolean onLongClick(View v)
					{
						return OnLongClick(v);
					}
				});

		imgPhoto = new ImageView(GetQDialActivity());
		imgPhoto.setLayoutParams(new AbsoluteLayout.LayoutParams(colWidth, colWidth, 0, 0));
		imgPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (contactData.GetPhoto() == null)
			imgPhoto.setImageDrawable(GetQDialActivity().getResources().getDrawable(R.drawable.defaultphoto));
		else
			imgPhoto.setImageBitmap(contactData.GetPhoto());
		addView(imgPhoto);


		grey = new LinearLayout(GetQDialActivity());
		grey.setLayoutParams(new AbsoluteLayout.LayoutParams(colWidth, 10, 0, 0));
		grey.setBackgroundColor(Color.argb(96, 0, 0, 0));
		addView(grey);


		lblName = new TextView(GetQDialActivity());
		lblName.setLayoutParams(new AbsoluteLayout.LayoutParams(colWidth, LayoutParams.WRAP_CONTENT, 0, 0));
		lblName.setGravity(Gravity.CENTER_HORIZONTAL);
		lblName.setTextColor(QDialActivity.TextColor);
		lblName.setTextSize(15);
		lblName.setLines(1);
		lblName.setShadowLayer(1, 0, 0, Color.BLACK);
		lblName.setText(contactData.GetDisplayName());
		addView(lblName);


		lblPhone = new TextView(GetQDialActivity());
		lblPhone.setLayoutParams(new AbsoluteLayout.LayoutParams(colWidth, LayoutParams.WRAP_CONTENT, 0, 0));
		lblPhone.setGravity(Gravity.CENTER_HORIZONTAL);
		lblPhone.setTextColor(QDialActivity.TextColor);
		lblPhone.setTextSize(15);
		lblPhone.setLines(1);
		lblPhone.setShadowLayer(1, 0, 0, Color.BLACK);
		if (contactData.GetLastDialed().equals(""))
			lblPhone.setText(GetQDialActivity().getResources().getString(R.string.contact_neverdial));
		else
			lblPhone.setText(contactData.GetLastDialed());
		addView(lblPhone);


		Rearrange();
	}


	/**
	 * With animate on and a changed position, the animation starts offset by the old-minus-new
	 * distance and moves to zero over 500 ms. For example, moving from x=0 to x=100 starts the
	 * tile drawn at −100 relative to its new place, so it looks as if it slides right from where
	 * it was.
	 */
	public void SetLocation(int x, int y, boolean animate)
	{
		if (animate)
		{
			AbsoluteLayout.LayoutParams prms = (AbsoluteLayout.LayoutParams)getLayoutParams();
			if ((prms.x != x) || (prms.y != y))
			{
				TranslateAnimation ani = new TranslateAnimation(-(x - prms.x), 0, -(y - prms.y), 0);
				ani.setDuration(500);
				startAnimation(ani);
			}
		}

		setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				x, y));
	}


	/**
	 * Places the overlay inside the square photo, measured up from its bottom edge. An entry with
	 * ID -1 shows only its number, and an entry without a photo always shows its name. The band is
	 * 2.5 mm tall for each visible line. With both lines, the band spans the bottom 5 mm, the name
	 * sits 5.4 mm up and the number 2.9 mm up. With only the name, the name moves down to 2.9 mm.
	 */
	public void Rearrange()
	{
		int colWidth = contactData.GetPageData().GetColumnWidth() - 1;
		imgPhoto.setLayoutParams(new AbsoluteLayout.LayoutParams(colWidth, colWidth, 0, 0));


		boolean dname = contactData.GetPageData().GetDisplayContactNameOnPhoto();
		boolean dphone = contactData.GetPageData().GetDisplayLastDialOnPhoto();

		if (contactData.GetID() == -1)
		{
			dname = false;
			dphone = true;
		}
		else if (contactData.GetPhoto() == null)
		{
			dname = true;
		}


		float greyH = 0;
		if (dname) greyH += 2.5f;
		if (dphone) greyH += 2.5f;
		grey.setLayoutParams(new AbsoluteLayout.LayoutParams(
				colWidth,
				Lib.PixelFromMm(GetQDialActivity(), greyH),
				0,
				colWidth - Lib.PixelFromMm(GetQDialActivity(), greyH)
		));


		float nameY;


		if (dphone) nameY = 5.4f;
		else nameY = 2.9f;

		lblName.setLayoutParams(new AbsoluteLayout.LayoutParams(
				colWidth,
				LayoutParams.WRAP_CONTENT,
				0,
				colWidth - Lib.PixelFromMm(GetQDialActivity(), nameY)
		));

		lblPhone.setLayoutParams(new AbsoluteLayout.LayoutParams(
				colWidth,
				LayoutParams.WRAP_CONTENT,
				0,
				colWidth - Lib.PixelFromMm(GetQDialActivity(), 2.9f)
		));


		// When neither line is shown, the band is hidden as well as the labels.
		grey.setVisibility((!dphone && !dname) ? View.INVISIBLE : View.VISIBLE);
		lblPhone.setVisibility(dphone ? View.VISIBLE : View.INVISIBLE);
		lblName.setVisibility(dname ? View.VISIBLE : View.INVISIBLE);
	}


	private void OnClick(View view)
	{
		if (!GetQDialActivity().IsOrderingMode())
		{
			if (GetQDialActivity().GetAppData().ShortTouchDial)
				TryDial();
			else
				ShowDetails();
		}
	}


	/**
	 * Returning false in ordering mode leaves the long press unconsumed; otherwise it is consumed
	 * after dialing or opening details.
	 */
	private boolean OnLongClick(View view)
	{
		boolean res;

		if (GetQDialActivity().IsOrderingMode())
		{
			res = false;
		}
		else
		{
			if (GetQDialActivity().GetAppData().LongTouchDial)
				TryDial();
			else
				ShowDetails();

			res = true;
		}

		return res;
	}


	private void TryDial()
	{
		// With no last-dialed number there is nothing to call, so the details screen opens
		// instead.
		if (contactData.GetLastDialed().contentEquals(""))
			ShowDetails();
		else
		{
			try
			{
				GetQDialActivity().startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contactData.GetLastDialed())));

				if (GetQDialActivity().GetAppData().HideAfterDialed)
				{
					// The task is sent to the back after a one-second delay, posted on this view,
					// rather than at once.
					postDelayed(
							new Runnable()
							{
								public void run()
								{
									GetQDialActivity().moveTaskToBack(true);
								}
							}
							, 1000);
				}
			}
			catch (Exception ex)
			{
				Lib.Log("ContactPhotoView.TryDial", ex);
			}
		}
	}


	private void ShowDetails()
	{
		Intent clickIntent = new Intent();
		clickIntent.setComponent(
				new ComponentName(
						getContext(),
						ContactDetailsActivity.class
				)
		);
		// The data URI carries the contact ID. The receiving activity reads only the extras, which
		// give the page index in the app data and the contact index in the page; these must still
		// point at this entry when that activity resumes.
		clickIntent.setData(Uri.parse("qdial://viewcontact/" + contactData.GetID()));
		clickIntent.putExtra(
				ContactDetailsActivity.EXTRA_FROMQDIAL,
				true
		);
		clickIntent.putExtra(
				ContactDetailsActivity.EXTRA_PAGEINDEX,
				contactData.GetPageData().GetAppData().IndexOfPage(contactData.GetPageData())
		);
		clickIntent.putExtra(
				ContactDetailsActivity.EXTRA_CONTACTINDEX,
				contactData.GetPageData().IndexOfContact(contactData)
		);

		try
		{
			getContext().startActivity(clickIntent);
		}
		catch (Exception ex)
		{
			Lib.Log("ContactPhotoView.ShowDetails", ex);
		}
	}
}
