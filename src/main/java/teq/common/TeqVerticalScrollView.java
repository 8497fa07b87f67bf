/*
 * Vertical ScrollView with the same switch and hooks as the horizontal one: ScrollEnabled turns
 * scrolling off, a Runnable runs when a touch lifts, one listener observes events offered for
 * interception, and another receives scroll offset changes.
 */
package teq.common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class TeqVerticalScrollView extends ScrollView
{
    public TeqVerticalScrollView(Context context)
    {
        super(context);
    }

    /**
     * When false, touch and intercept both return false, so the view neither scrolls nor takes
     * events from its children.
     */
    public boolean ScrollEnabled = true;

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        boolean ret;
        if (ScrollEnabled)
        {
            ret = super.onTouchEvent(ev);

            // Runs after the superclass has processed the lift, on every ACTION_UP delivered here,
            // even if nothing scrolled.
            if(ev.getAction() == MotionEvent.ACTION_UP && afterScrolledListener != null)
                afterScrolledListener.run();
        }
        else
        {
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Invoked ahead of the enabled check with its result discarded, so it observes events in
        // both states but cannot consume them.
        if(onInterceptTouchListener != null)
            onInterceptTouchListener.onTouch(this, ev);

        boolean ret;
        if (ScrollEnabled)
        {
            ret = super.onInterceptTouchEvent(ev);
        }
        else
        {
            ret = false;
        }
        return ret;
    }


    private Runnable afterScrolledListener;
    public void SetAfterScrolledListener(Runnable listener)
    {
        this.afterScrolledListener = listener;
    }


    private View.OnTouchListener onInterceptTouchListener;
    public void SetOnInterceptTouchListener(View.OnTouchListener listener)
    {
        this.onInterceptTouchListener = listener;
    }


    private OnScrollChangedListener onScrollChangedListener;

    public interface OnScrollChangedListener
    {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    public void SetOnScrollChangedListener(OnScrollChangedListener listener)
    {
        onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY)
    {
        // Passes each change on after the superclass update, new offsets first and previous
        // offsets second.
        super.onScrollChanged(x, y, oldX, oldY);
        if(onScrollChangedListener != null)
        {
            onScrollChangedListener.onScrollChanged(x, y, oldX, oldY);
        }
    }
}
