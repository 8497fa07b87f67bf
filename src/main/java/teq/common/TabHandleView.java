/*
 * Text label drawn as a tab: a rounded rectangle extended past the bottom so only its top corners
 * show. A selected tab fills the whole view; an unselected one is inset by 1 mm and gets a line
 * along its bottom. SetSelected updates the flag, fires the listener on a change to selected, then
 * redraws.
 */
package teq.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabHandleView extends TextView
{
    public TabHandleView(Context context)
    {
        super(context);
        // Weight 1 lets handles in a horizontal LinearLayout share its width; height is 6 mm.
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Lib.PixelFromMm(getContext(), 6), 1));
        this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        this.setPadding(0, 0, 0, Lib.PixelFromMm(getContext(), 1));
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setTextColor(Color.BLACK);
        this.setTypeface(this.getTypeface(), Typeface.BOLD);
        this.setTextSize(15);
    }

    //Handling of the tab selected event

    private OnTabSelectedListener tabSelectedListener;

    public interface OnTabSelectedListener
    {
        void OnTabSelected(TabHandleView tab);
    }

    public void SetOnTabSelectedListener(OnTabSelectedListener listener)
    {
        this.tabSelectedListener = listener;
    }


    //Handle selection

    private boolean selected = false;

    public boolean GetSelected()
    {
        return selected;
    }

    public void SetSelected(boolean value)
    {
        // Fires only on a false-to-true change with a listener set; the flag is updated before the
        // call, so GetSelected returns true inside the listener.
        boolean invokeListener = (!this.selected && value == true && this.tabSelectedListener != null);
        this.selected = value;
        if(invokeListener)
            this.tabSelectedListener.OnTabSelected(this);
        this.invalidate();
    }


    //Handle Back Color

    private int backColor = Color.WHITE;

    public int GetBackColor()
    {
        return backColor;
    }

    public void SetBackColor(int value)
    {
        // Does not invalidate; takes effect on the next draw.
        this.backColor = value;
    }


    @Override
    public void onDraw(Canvas canvas)
    {
        // 2 mm corner radius; the rectangle's bottom is height + radius, so its lower rounded
        // corners fall below the view and are clipped.
        float radius = Lib.PixelFromMm(getContext(), 2);

        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        // Fill uses the back colour, the outline the current default text colour.
        paint1.setColor(this.GetBackColor());

        Paint paint2 = new Paint();
        paint2.setColor(this.getTextColors().getDefaultColor());
        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(2);

        if(this.GetSelected())
        {
            RectF rectRound = new RectF(1, 1, this.getWidth() - 1, this.getHeight() + radius);
            canvas.drawRoundRect(rectRound, radius, radius, paint1);
            canvas.drawRoundRect(rectRound, radius, radius, paint2);
        }
        else
        {
            // Unselected tabs are inset 1 mm at the top and sides, so they look lower and narrower
            // than the selected one.
            float padding = Lib.PixelFromMm(getContext(), 1);
            RectF rectRound = new RectF(padding, padding, this.getWidth() - padding, this.getHeight() + radius);
            canvas.drawRoundRect(rectRound, radius, radius, paint1);
            canvas.drawRoundRect(rectRound, radius, radius, paint2);
            // The bottom line sets the unselected tab off from the content below; the selected tab
            // has none, so it appears joined to it.
            canvas.drawLine(0, this.getHeight() - 1, this.getWidth(), this.getHeight() - 1, paint2);
        }
        // Text is drawn last so it sits over the shapes.
        super.onDraw(canvas);
    }
}
