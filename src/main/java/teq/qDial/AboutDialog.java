/*
 * Builds an about dialog entirely in code: a white vertical column with the app banner (icon,
 * name, slogan), the version line from AppData, a buy button shown only when AppData reports a
 * non-full version, a one-pixel divider, a credit line with logo and name, a tappable link, and a
 * button for more apps. The constructor builds the whole view at once, so the content is fixed
 * when the dialog is created. Both link actions open a URI with ACTION_VIEW and log a failure
 * instead of letting it end the click.
 */
package teq.qDial;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import teq.common.Lib;

public class AboutDialog extends Dialog
{
	public AboutDialog(Context context)
	{ 
		super(context);
		// BuildView calls requestWindowFeature, which has to run before setContentView and before
		// the dialog is shown; calling it from the constructor keeps that order.
		BuildView();
	}
	
	private void BuildView()
	{
		LinearLayout lay1 = new LinearLayout(this.getContext());
		lay1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		lay1.setOrientation(LinearLayout.VERTICAL);
		lay1.setGravity(Gravity.CENTER);
		lay1.setBackgroundColor(Color.WHITE);
		
		// The banner is added first, so it sits at the top of the column.
		lay1.addView(GetProductBanner());
		
		{
			// AppData is a shared singleton, so the first GetInstance call anywhere creates it,
			// which reads the stored settings and starts watching the call log.
			AppData appData = AppData.GetInstance(this.getContext());
			
			TextView txt5 = new TextView(this.getContext());
			txt5.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			txt5.setTextColor(Color.BLACK);
			txt5.setTextSize(15);
			txt5.setPadding(10, 0, 10, Lib.PixelFromMm(this.getContext(), 1));
			// Every literal "{0}" in the about_version string is replaced with the version name;
			// with the shown GetProductVersionName, a template "Version {0}" becomes "Version
			// 2.0.3 (FULL)".
			txt5.setText(this.getContext().getResources().getString(R.string.about_version).replace("{0}", appData.GetProductVersionName()));
			lay1.addView(txt5);
			
			// The buy button is added only when IsFullVersion returns false.
			if (!appData.IsFullVersion())
			{
				Button btnBuy = new Button(this.getContext());
				btnBuy.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				btnBuy.setGravity(Gravity.CENTER);
				btnBuy.setText(this.getContext().getResources().getString(R.string.about_buy));
				btnBuy.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// This dialog is dismissed before the upgrade dialog is shown, so the two
						// never sit on screen together.
						AboutDialog.this.dismiss();
						UpgradeDialog d = new UpgradeDialog(getContext());
						d.show();
					}					
				});
				lay1.addView(btnBuy);
			}
		}
		
		//div
		LinearLayout ln1 = new LinearLayout(this.getContext());
		// A full-width view only one pixel tall with a grey background serves as the divider line.
		ln1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
		ln1.setBackgroundColor(Color.GRAY);
		lay1.addView(ln1);
		
		TextView txt1 = new TextView(this.getContext());
		txt1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		txt1.setTextColor(Color.BLACK);
		txt1.setTextSize(15);
		txt1.setPadding(10, Lib.PixelFromMm(this.getContext(), 1), 10, 0);
		txt1.setText(" " + this.getContext().getResources().getString(R.string.about_boughttoyou) + " ");
		txt1.setTypeface(txt1.getTypeface(), Typeface.BOLD_ITALIC);
		lay1.addView(txt1);
		
		int pad = Lib.PixelFromMm(this.getContext(), 1);
		ImageView img = new ImageView(this.getContext());
		// The logo width comes from Lib.PixelFromMm(…, 30) and its height wraps; FIT_CENTER scales
		// the drawable into that box without changing its aspect ratio.
		img.setLayoutParams(new LayoutParams(Lib.PixelFromMm(this.getContext(), 30), LayoutParams.WRAP_CONTENT));
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img.setPadding(pad, pad, pad, pad);
		img.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.teqlogo));
		lay1.addView(img);
		
		TextView txt2 = new TextView(this.getContext());
		txt2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		txt2.setTextColor(Color.BLACK);
		txt2.setTextSize(15);
		txt2.setText(this.getContext().getResources().getString(R.string.about_teqname));
		txt2.setTypeface(txt1.getTypeface(), Typeface.BOLD);
		lay1.addView(txt2);
		
		TextView txt3 = new TextView(this.getContext());
		txt3.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		txt3.setTextColor(Color.BLUE);
		txt3.setTextSize(15);
		txt3.setPadding(10, 0, 10, Lib.PixelFromMm(this.getContext(), 5));
		txt3.setText(" " + this.getContext().getResources().getString(R.string.about_tequrl) + " ");
		txt3.setTypeface(txt1.getTypeface(), Typeface.ITALIC);
		// The tag holds the URL without the padding spaces that the displayed text has, so the
		// click handler parses the bare string and not the shown text.
		txt3.setTag(this.getContext().getResources().getString(R.string.about_tequrl));
		txt3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// If no activity can handle the URI, ActivityNotFoundException is logged and the
				// click does nothing else; other exception types are not caught here.
				try
				{
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(v.getTag().toString()));
					getContext().startActivity(intent);
				}
				catch (Resources.NotFoundException | ActivityNotFoundException ex)
				{
					Lib.Log("AboutDialog.AboutTeq", ex);
				}
			}
		});
		lay1.addView(txt3);
				
		Button btnMore = new Button(this.getContext());
		btnMore.setLayoutParams(new LayoutParams(Lib.PixelFromMm(this.getContext(), 40), LayoutParams.WRAP_CONTENT));
		btnMore.setGravity(Gravity.CENTER);
		btnMore.setText(this.getContext().getResources().getString(R.string.about_more));
		btnMore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(getContext().getResources().getString(R.string.about_marketq)));
					getContext().startActivity(intent);
				}
				catch (Resources.NotFoundException | ActivityNotFoundException ex)
				{
					Lib.Log("AboutDialog.MoreApps", ex);
				}
			}					
		});
		lay1.addView(btnMore);
		
		// Removes the dialog's title bar; this call has to come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(lay1);
	}
		
	/**
	 * Returns a horizontal row with the app icon on the left and a vertical text column beside it.
	 * The column holds the app name (size 30, bold) above the slogan (size 15, italic). The caller
	 * adds the returned row to its own layout.
	 */
	private View GetProductBanner()
	{
		LinearLayout lay1 = new LinearLayout(this.getContext());
		lay1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		lay1.setOrientation(LinearLayout.HORIZONTAL);
		lay1.setGravity(Gravity.CENTER_VERTICAL);
		lay1.setBackgroundColor(Color.WHITE);
		
		int pad = Lib.PixelFromMm(this.getContext(), 2);
		{
			ImageView img = new ImageView(this.getContext());	
			img.setPadding(pad, pad, pad, pad);
			img.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.icon_app));
			lay1.addView(img);
		}

		LinearLayout lay2 = new LinearLayout(this.getContext());
		// Weight 1 makes the text column take all the width left over after the icon.
		lay2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
		lay2.setOrientation(LinearLayout.VERTICAL);
		lay2.setGravity(Gravity.LEFT);
		lay2.setBackgroundColor(Color.TRANSPARENT);
		lay1.addView(lay2);
		
		TextView txtTitle = new TextView(this.getContext());
		txtTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
		txtTitle.setTextColor(Color.BLACK);
		txtTitle.setTextSize(30);
		txtTitle.setText(this.getContext().getResources().getString(R.string.app_name));
		txtTitle.setTypeface(txtTitle.getTypeface(), Typeface.BOLD);
		lay2.addView(txtTitle);
		
		TextView txtSlogan = new TextView(this.getContext());
		txtSlogan.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
		txtSlogan.setTextColor(Color.BLACK);
		txtSlogan.setTextSize(15);
		txtSlogan.setText(this.getContext().getResources().getString(R.string.app_slogan));
		txtSlogan.setTypeface(txtSlogan.getTypeface(), Typeface.ITALIC);
		lay2.addView(txtSlogan);
		
		return lay1;	
	}
}
