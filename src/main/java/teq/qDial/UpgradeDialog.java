/*
 * Shows a no-title popup with a local HTML page describing the upgrade above a row of two buttons
 * that each open a store page in whatever app handles the link. The constructor builds the whole
 * view tree at once, so the dialog is ready to show as soon as it is created.
 */
package teq.qDial;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import teq.common.Lib;

/**
 * This popup shows the benefits of upgrading.
 */
public class UpgradeDialog extends Dialog {
	/**
	 * Constructor
	 * @param ctx
	 */
	public UpgradeDialog(final Context ctx) {
		super(ctx);

		// The view is built inside the constructor, so the no-title feature is requested before
		// any content is set, which Android requires.
		BuildView();
	}

	// -----------------------------------
	// PRIVATE
	// -----------------------------------
	/**
	 * Build the main view, and its sub objects.
	 */
	private void BuildView() {
		// ------------------------------------------------
		// MAIN VIEW
		LinearLayout lay1 = new LinearLayout(getContext());
		lay1.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		lay1.setOrientation(LinearLayout.VERTICAL);
		lay1.setGravity(Gravity.CENTER);

		// ------------------------------------------------
		// WEBVIEW
		Display display = ((WindowManager)getContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		WebView webView = new WebView(getContext());
		// The page gets a fixed height of the screen height minus 20 mm in pixels, leaving that
		// strip for the button row below it.
		webView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, display.getHeight() 
				- Lib.PixelFromMm(getContext(), 20)));
		// The dialog background shows through the page.
		webView.setBackgroundColor(Color.TRANSPARENT);
		// The string resource lg picks the language-specific file, so each localized value of lg
		// needs a matching upgrade-<lg>.html asset.
		webView.loadUrl("file:///android_asset/Upgrade/upgrade-" 
				+ getContext().getResources().getString(R.string.lg) + ".html");
		lay1.addView(webView);

		// ------------------------------------------------
		// BUY BUTTONS
		LinearLayout lay2 = new LinearLayout(getContext());
		lay2.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		lay2.setOrientation(LinearLayout.HORIZONTAL);
		lay2.setGravity(Gravity.CENTER);
		// The button row goes into lay1 after the web view, so it sits below the page in the
		// vertical layout.
		lay1.addView(lay2);

		// ------------------------------------------------
		// BUY GOOGLE
		Button btnBuy = new Button(getContext());
		// Both buttons use weight 1, so they split the row's width evenly.
		btnBuy.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		btnBuy.setGravity(Gravity.CENTER);
		btnBuy.setText(getContext().getResources()
				.getString(R.string.upgrade_buygoogle));
		btnBuy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The store address comes from the upgrade_buyq string resource, so it can change
				// per locale without touching code.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(getContext().getResources()
								.getString(R.string.upgrade_buyq)));
				// startActivity throws if no app can handle the link, and catching it keeps the
				// dialog open instead of crashing.
				try {
					getContext().startActivity(intent);
				} catch (Exception ex) {
					Lib.Log("UpgradeDialog.BuyGoogle", ex);
				}
			}
		});
		lay2.addView(btnBuy);

		// ------------------------------------------------
		// BUY SLIDEME
		btnBuy = new Button(getContext());
		btnBuy.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		btnBuy.setGravity(Gravity.CENTER);
		btnBuy.setText(getContext().getResources()
				.getString(R.string.upgrade_buyslideme));
		btnBuy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://slideme.org"));
				try {
					getContext().startActivity(intent);
				} catch (Exception ex) {
					Lib.Log("UpgradeDialog.BuySlideMe", ex);
				}
			}
		});
		lay2.addView(btnBuy);

		// -----------------------------------------------------
		// BUILD
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This must come after requestWindowFeature, because Android rejects window feature
		// requests once content has been added.
		this.setContentView(lay1);
	}

}
