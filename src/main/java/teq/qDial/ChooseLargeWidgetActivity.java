/*
 * Limits the large widget chooser to three styles, choosing one of two sets by the screen's aspect
 * ratio.
 */
package teq.qDial;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class ChooseLargeWidgetActivity extends ChooseWidgetActivityBase
{
	@Override
	protected boolean allowStyle(int style)
	{
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		float ratio = 1.0f * display.getWidth() / display.getHeight();
		// widget height scaled to a 320 wide screen decides the style set
		int w = Math.round(320f / ratio);
		// For 480×800, the ratio is 0.6 and 320/0.6 ≈ 533, which gives the second set; for
		// 600×800, the ratio is 0.75 and the result is 427, which gives the first set.
		if (w < 520)
		{
			return (style == WidgetData.STYLE_3X3B)
					|| (style == WidgetData.STYLE_4X4B)
					|| (style == WidgetData.STYLE_5X5B);
		}
		return (style == WidgetData.STYLE_3X3B)
				|| (style == WidgetData.STYLE_4X5B)
				|| (style == WidgetData.STYLE_5X6B);
	}
}
