/*
 * Shows the localized help page from the app's assets in a WebView sized a little smaller than the
 * activity, and keeps link navigation inside it. A link to AND:UPGRADE closes the help and opens
 * the upgrade dialog instead.
 */
package teq.qDial;

import android.app.Dialog;
import android.graphics.Color;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import teq.common.Lib;

public class HelpDialog extends Dialog {
	private QDialActivity qDialAct;
	private WebView webView;
	
	public HelpDialog(QDialActivity context) {
	    super(context);
	    
	    qDialAct=context;
	    
	    BuildView();
	}
	
	private void BuildView() {
		webView=new WebView(qDialAct);
		// The view is 5mm narrower and 10mm shorter than the activity, as reported by GetWidth and
		// GetHeight.
		webView.setLayoutParams(new LayoutParams(qDialAct.GetWidth()-Lib.PixelFromMm(qDialAct, 5),qDialAct.GetHeight()-Lib.PixelFromMm(qDialAct,10)));
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.contentEquals("AND:UPGRADE")) {
					dismiss();
					UpgradeDialog d=new UpgradeDialog(getContext());
					d.show();
				}
			    else view.loadUrl(url);
			    // Returning true for every URL means the WebView never hands links to another app;
			    // ordinary links are loaded here by loadUrl.
			    return true;
			  }
			});
		
		Goto("");
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(webView);
	}

	public void Goto(String anchor) {
		// The file name takes its language part from the lg string resource, giving help- plus
		// that value plus .html; an empty anchor, as BuildView passes, ends the URL in a bare #
		// and opens the page at the top.
		webView.loadUrl("file:///android_asset/Help/help-"+this.getContext().getResources().getString(R.string.lg)+".html#"+anchor);
	}
}
