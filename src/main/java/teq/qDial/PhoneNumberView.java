/*
 * Draws one menu row for a phone number: a separator line, a call or SMS icon, a title built from
 * the number's type names, and the number in large text. The intent is fixed once when the row is
 * built. A click starts it, may record the number as the contact's last dialed, and then runs an
 * optional listener.
 */
package teq.qDial;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import teq.common.Lib;

public class PhoneNumberView extends AbsoluteLayout {
	private PhoneNumberData phoneNumberData;
	
	/**
	 * Any action value other than ACTION_DIAL builds an SMS row.
	 */
	public static final int ACTION_DIAL = 0;
	public static final int ACTION_SMS = 1;
	
	private Runnable onSelectedListener;
	
	public PhoneNumberView(Context context, PhoneNumberData data, int action) 
	{
		super(context);
		
		phoneNumberData = data;
		BuildView(action);
	}
	
	/**
	 * Built once from the number and action, so later changes to the number are not reflected.
	 */
	private Intent sendIntent;
	private void BuildView(int action)
	{
		//Prepare Intent for Click
		sendIntent = 
			action == ACTION_DIAL ? new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumberData.GetNumber())) : 
			       new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + phoneNumberData.GetNumber()));
		// The flag lets the intent be started from a non-Activity context.
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A 1 mm bottom padding separates stacked rows.
        setPadding(0, 0, 0, Lib.PixelFromMm(getContext(), 1));
        
        //Attach Click Event handler
        setOnTouchListener(
        	new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event) { return QDialActivity.CustomMenuOnTouch(v, event); }
			}
        );
        setOnClickListener(
        	new OnClickListener()
        	{
        		public void onClick(View v) { OnClick(); }
        	}
        );
                
        //Draw Saperator Line
        LinearLayout ln1 = new LinearLayout(getContext());
        // One-pixel line across the top edge of the row.
        ln1.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1, 0, 0));
        ln1.setBackgroundColor(QDialActivity.MenuSaperatorColor);
        addView(ln1);
        
        //Draw Action Icon
        Drawable icon = getContext().getResources().getDrawable(action == ACTION_DIAL ? R.drawable.icon_call : R.drawable.icon_sms);
        ImageView img = new ImageView(getContext());
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // An 8 mm square icon inset 1 mm; both texts start at 10 mm, just right of it.
        img.setLayoutParams(new AbsoluteLayout.LayoutParams(
        	Lib.PixelFromMm(getContext(), 8), 
        	Lib.PixelFromMm(getContext(), 8), 
        	Lib.PixelFromMm(getContext(), 1), 
        	Lib.PixelFromMm(getContext(), 1)));
        img.setImageDrawable(icon);
        addView(img);
        
        //Create Title
        String title = getContext().getResources().getString(action == ACTION_DIAL ? R.string.contact_actioncall : R.string.contact_actionmsg);
        // The "{0}" placeholder takes the joined type names, e.g. "Home/Work".
        title = title.replace("{0}", phoneNumberData.GetTypeNames());

        //Draw Text1
        TextView txt1 = new TextView(getContext());
        txt1.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Lib.PixelFromMm(getContext(), 10), Lib.PixelFromMm(getContext(), 1)));
        txt1.setTextColor(QDialActivity.TextColor);
        txt1.setTextSize(15);
        txt1.setSingleLine(true);
        txt1.setText(title);
        addView(txt1);
                
        //Draw Text2
        TextView txt2 = new TextView(getContext());
        // The number sits below the title, starting 3 mm from the top.
        txt2.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Lib.PixelFromMm(getContext(), 10), Lib.PixelFromMm(getContext(), 3)));
        txt2.setTextColor(QDialActivity.TextColor);
        txt2.setTextSize(28);
        txt2.setSingleLine(true);
        txt2.setText(phoneNumberData.GetNumber());
        addView(txt2);
	}

	/**
	 * A failure to start the activity is logged and swallowed, so the last-dialed update and the
	 * listener still run.
	 */
	private void OnClick()
	{
	    //Call the Dialer
		try 
	    {
	    	Lib.Log("PhoneNumberView.OnClick - Send Intent Action: " + sendIntent.getAction() + ", Data:" + sendIntent.getDataString() + ".");
			getContext().startActivity(sendIntent);
	    }
	    catch (Exception e)
	    {
			Lib.Log("PhoneNumberView.OnClick", e);
	    }

	    Lib.Log("PhoneNumberView.OnClick");
	   //Update LastDialed
	    if ((sendIntent.getAction().equals(Intent.ACTION_CALL) || phoneNumberData.GetContactData().GetLastDialed().equals("")) && phoneNumberData.CanCall())
	    {
	    	Lib.Log("PhoneNumberView.OnClick - Save LastDialed");
	    	phoneNumberData.GetContactData().SetLastDialed(phoneNumberData.GetNumber());
	    	// Saving persists the whole app data, not just this contact.
	    	phoneNumberData.GetContactData().GetPageData().GetAppData().SaveToStorage();
	    }
	    
	    //Run the onSelectedListener
	    if (onSelectedListener != null) onSelectedListener.run();
	}
	
	/**
	 * Replaces any earlier listener; null disables it.
	 */
	public void SetOnSelectedListener(Runnable listener)
	{
		onSelectedListener = listener;
	}
}
