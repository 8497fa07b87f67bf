/*
 * Asks for a new page's name and whether the page starts empty or shows recent calls, and keeps
 * the answers for the caller to read after the dialog is dismissed. The radio listeners update
 * isRecent; OK stores a non-empty name in retName and dismisses, and Cancel sets retName to null
 * and dismisses, so a null GetRetName means no page should be added. An empty name keeps the
 * dialog open and shows an alert.
 */
package teq.qDial;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import teq.common.Lib;

public class PageAddDialog extends Dialog {
	/**
	 * False by default, which matches the empty-page button being checked when the dialog opens.
	 */
	private boolean isRecent=false;
	/**
	 * Null until OK is pressed with a name, and set back to null by Cancel; closing with the back
	 * key leaves it unchanged, because the dialog stays cancelable.
	 */
	private String retName;
	public String GetRetName() {
		return retName;
	}
	private QDialActivity qDialAct;
	
	public PageAddDialog(QDialActivity context) {
	    super(context);
	    
	    qDialAct=context;
	    
	    BuildView();
	}
	
	public boolean GetIsRecent() { return isRecent; }

	private void BuildView() {
		// ----------------- | root layout |  -----------------//
		LinearLayout lay1=new LinearLayout(getContext());
		lay1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		lay1.setOrientation(LinearLayout.VERTICAL);
		lay1.setGravity(Gravity.CENTER);

		RadioGroup rag=new RadioGroup(qDialAct);
		lay1.addView(rag);
		
		RadioButton radNormal=new RadioButton(qDialAct);
		radNormal.setText(qDialAct.getResources().getString(R.string.addpage_empty));
		radNormal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicking a radio button always leaves it checked, so this sets isRecent to false
				// whenever the empty-page option is chosen.
				isRecent=!((RadioButton)v).isChecked();
			}
		});
		rag.addView(radNormal);
		
		RadioButton radRecent=new RadioButton(qDialAct);
		radRecent.setText(qDialAct.getResources().getString(R.string.addpage_recent));
		radRecent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isRecent=((RadioButton)v).isChecked();
			}
		});
		rag.addView(radRecent);

		// setChecked does not fire OnClickListener, so isRecent keeps its false field default
		// instead of being set here.
		radNormal.setChecked(true);
		
		// ----------------- | -name- |  -----------------//
		TextView txtIncs = new TextView (getContext());
		txtIncs.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		txtIncs.setGravity(Gravity.LEFT);
		txtIncs.setPadding(Lib.PixelFromMm(getContext(), 1), Lib.PixelFromMm(getContext(), 1), Lib.PixelFromMm(getContext(), 1), 0);
		txtIncs.setText(qDialAct.getResources().getString(R.string.addpage_name));
		lay1.addView(txtIncs);
		
		EditText txt = new EditText(getContext());
		// The field is fixed at 40mm wide, converted to pixels for this screen.
		txt.setLayoutParams(new LayoutParams(Lib.PixelFromMm (getContext(), 40),LayoutParams.WRAP_CONTENT));
		lay1.addView(txt);
		
		TextView txtIncs2 = new TextView(getContext());
		txtIncs2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		txtIncs2.setGravity(Gravity.LEFT);
		txtIncs2.setPadding(Lib.PixelFromMm (getContext(), 1), 0, Lib.PixelFromMm (getContext(), 1), Lib.PixelFromMm (getContext(), 3));
		txtIncs2.setText(qDialAct.getResources().getString(R.string.addpage_nameeg));
		lay1.addView(txtIncs2);

		// ----------------- | buttons row |  -----------------//
		LinearLayout lay2 = new LinearLayout(getContext());
		lay2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		lay2.setOrientation(LinearLayout.HORIZONTAL);
		lay2.setGravity(Gravity.CENTER);
		lay1.addView(lay2);
		
		// ----------------- | add |  -----------------//
		Button btnAdd = new Button(getContext());
		btnAdd.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1f));
		btnAdd.setGravity(Gravity.CENTER);
		btnAdd.setText(qDialAct.getResources().getString(R.string.ok));
		btnAdd.setTag(txt);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is reached through the tag; only an exactly empty string is rejected,
				// so a name made only of spaces is accepted.
				String name=((EditText)v.getTag()).getText().toString();
				if(name.contentEquals("")) Lib.Alert(qDialAct,qDialAct.getResources().getString(R.string.addpage_namepls));
				else {
					retName=name;
					dismiss();
				}
			}
		});
		lay2.addView(btnAdd);
		
		// ----------------- | cancel |  -----------------//
		Button btnCancel=new Button(getContext());
		btnCancel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));
		btnCancel.setGravity(Gravity.CENTER);
		btnCancel.setText(qDialAct.getResources().getString(R.string.cancel));
		btnCancel.setTag(txt);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				retName=null;
				dismiss();
			}
		});
		lay2.addView(btnCancel);
		
		// Window features must be requested before content is set, so this call has to stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(lay1);
	}
}
