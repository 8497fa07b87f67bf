/*
 * Shows the license text in a scrolling dialog that has no title and cannot be cancelled, with
 * accept and decline buttons. Accept sets EulaAccepted on the activity's AppData, saves it and
 * dismisses the dialog, while decline calls the activity's MenuExit. The constructor takes a
 * QDialActivity rather than a plain Context because both buttons act on that activity.
 */
package teq.qDial;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class EulaDialog extends Dialog {
	private QDialActivity qDialAct;
	
	public EulaDialog(QDialActivity context) {
	    super(context);
	    
	    qDialAct=context;
	    
	    BuildView();
	}

	private void BuildView() {
		// ----------------- | root layout |  -----------------// 
		LinearLayout rootView = new LinearLayout(getContext());
		rootView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setGravity(Gravity.CENTER);

		// ----------------- | scroll |  -----------------// 
		ScrollView scroll = new ScrollView(getContext());
		// Weight 1 lets the text area take the height left above the button row, so long text
		// scrolls while the buttons stay visible.
		scroll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1f));
		scroll.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_INSET);
		rootView.addView(scroll);

		// ----------------- | eula text |  -----------------// 
		TextView tv1 = new TextView(getContext());
		tv1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tv1.setText(getContext().getResources().getString(R.string.eula_content));
		scroll.addView(tv1);
		
		LinearLayout bttns = new LinearLayout(getContext());
		bttns.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		bttns.setOrientation(LinearLayout.HORIZONTAL);
		rootView.addView(bttns);
		
		// ----------------- | accept |  -----------------// 
		Button btn1 = new Button(getContext());
		btn1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1f));
		btn1.setGravity(Gravity.CENTER);
		btn1.setText(getContext().getResources().getString(R.string.eula_accept));
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag is set before SaveToStorage so that the stored data records the
				// acceptance.
				qDialAct.GetAppData().EulaAccepted=true;
				qDialAct.GetAppData().SaveToStorage();
				dismiss();
			}
		});
		bttns.addView(btn1);
		
		Button btn2 = new Button(getContext());
		btn2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1f));
		btn2.setGravity(Gravity.CENTER);
		btn2.setText(getContext().getResources().getString(R.string.eula_notaccept));
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Declining does not dismiss the dialog itself; closing is left to MenuExit.
				qDialAct.MenuExit();
			}
		});
		bttns.addView(btn2);
		
		// With cancel turned off, back presses and outside taps cannot close the dialog, so the
		// user must choose one of the two buttons.
		setCancelable(false);
		// Android requires window features to be requested before content is set, so this call has
		// to stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(rootView);
	}
}
