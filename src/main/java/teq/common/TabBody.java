/*
 * Scrollable white panel for tab content that draws a border on its left, right and bottom sides
 * in a settable colour, leaving the top edge without a line.
 */
package teq.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class TabBody extends ScrollView
{
    private int borderColor = Color.BLACK;

    public TabBody(Context context, int width, int height)
    {
        super(context);
        // Fixed pixel size supplied by the caller.
        this.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.setPadding(2, 0, 2, 2);
        this.setBackgroundColor(Color.WHITE);
    }

    public int GetBorderColor()
    {
        return borderColor;
    }

    public void SetBorderColor(int value)
    {
        // Does not invalidate; the new colour appears on the next redraw.
        borderColor = value;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        Paint paint1 = new Paint();
        paint1.setColor(this.GetBorderColor());
        paint1.setAntiAlias(true);
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeWidth(2);
        // The canvas is in scrolled content coordinates, so adding getScrollY keeps the border on
        // the visible frame while the content scrolls.
        canvas.drawLine(1, this.getScrollY(), 1, this.getScrollY() + this.getHeight() - 1, paint1);
        canvas.drawLine(this.getWidth() - 1, this.getScrollY(), this.getWidth() - 1, this.getScrollY() + this.getHeight() - 1, paint1);
        canvas.drawLine(0, this.getScrollY() + this.getHeight() - 1, this.getWidth(), this.getScrollY() + this.getHeight() - 1, paint1);
    }
}
