/*
 * Turns a horizontal ProgressBar into a touch-driven slider: a touch or drag maps the finger's x
 * onto 0..getMax(), sets that progress and reports it to the optional listener. A fixed two-pixel
 * inset on each side is taken off the usable width.
 */
package teq.common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class HorizontalSlider extends ProgressBar
{
    private OnProgressChangeListener listener;

    /**
     * Pixels dropped at each end; touches within the left inset give negative values that clamp to
     * 0.
     */
    private static int padding = 2;

    public HorizontalSlider(Context context)
    {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setIndeterminate(false);
    }

    public interface OnProgressChangeListener
    {
        void onProgressChanged(View v, int progress);
    }
    public void setOnProgressChangeListener(OnProgressChangeListener listener)
    {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE){
            float x_mouse = event.getX() - padding;
            float width = this.getWidth() - (padding * 2);
            // With width 204 (200 usable) and max 100, a touch at x 102 gives x_mouse 100 and
            // progress round(100 * 0.5) = 50.
            int progress = Math.round(this.getMax() * (x_mouse / width));
            // Both ends are clamped, so a touch past either edge reports 0 or getMax().
            if(progress < 0)
                progress = 0;
            else if(progress > this.getMax())
                progress = this.getMax();
            this.setProgress(progress);
            if(listener != null)
                listener.onProgressChanged(this, progress);
        }
        // Returns true for every action, so this view keeps receiving the rest of the gesture
        // after ACTION_DOWN.
        return true;
    }
}
