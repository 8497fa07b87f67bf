/*
 * Hosts a row of child views in a horizontal LinearLayout placed inside an absolute layout, and
 * lets the user drag that row sideways. Views passed to addView go into the row and get a click
 * handler that forwards to the optional icon-selected listener. On touch down it records where the
 * finger grips the row, then each move repositions the row through SetLocation, clamped to this
 * view's width.
 */
package teq.common;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

public class HorizontalIconSelector extends AbsoluteLayout
{
    private LinearLayout lay1;

    public HorizontalIconSelector(Context context)
    {
        super(context);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setBackgroundColor(Color.TRANSPARENT);

        lay1 = new LinearLayout(context);
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
        lay1.setLayoutParams(lp1);
        lay1.setBackgroundColor(Color.TRANSPARENT);
        lay1.setOrientation(LinearLayout.HORIZONTAL);
        lay1.setGravity(Gravity.CENTER_VERTICAL);
        // super.addView is needed here because the overridden addView puts views into the row
        // rather than into this layout.
        super.addView(lay1);
    }

    @Override
    public void addView(View child)
    {
        // Replaces any click listener the child already had; the listener field is read at click
        // time, so a listener set after adding still gets called.
        child.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(onIconSelectedListener != null)
                    onIconSelectedListener.OnIconSelected(v);
            }
        });
        lay1.addView(child);
    }


    private OnIconSelectedListener onIconSelectedListener;
    public interface OnIconSelectedListener {
        void OnIconSelected(View view);
    }
    public void SetOnIconSelectedListener(OnIconSelectedListener listener) {
        onIconSelectedListener = listener;
    }


    private float dragOffX = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean wasHandled = false;
        int action = event.getAction();
        float currentX = event.getX();
        int btnX = this.lay1.getLeft();
        if(action == MotionEvent.ACTION_DOWN)
        {
            // Distance from the row's left edge to the finger, e.g. finger at 150 with the row at
            // 100 gives 50, so later moves keep that grip point under the finger.
            this.dragOffX = currentX - btnX;
            wasHandled = true;
        }
        else if(action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
        {
            float newX = currentX - this.dragOffX;
            // Clamps into 0..(getWidth - row width): a 480-wide view with a 300-wide row turns 220
            // into 180; if the row is wider than the view the upper bound is negative and the
            // result is 0.
            newX = Math.max(0, Math.min(this.getWidth() - lay1.getWidth(), newX));
            // ACTION_UP computes the position but does not move the row; only moves reposition it.
            if(action == MotionEvent.ACTION_MOVE)
                SetLocation(newX);
            wasHandled = true;
        }
        return wasHandled;
    }

    public void SetLocation(float x)
    {
        // Builds new params at the given x and y 0; the float x is truncated toward zero.
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (int)x, 0);
        lay1.setLayoutParams(lp1);
    }

}
