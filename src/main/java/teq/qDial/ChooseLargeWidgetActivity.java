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
		// Example: a 480x800 screen gives ratio 0.6 and w 533, so styles 2, 9 and 10; 320x480
		// gives w 480, so styles 2, 5 and 8.
		float ratio = 1.0f * display.getWidth() / display.getHeight();
		// widget height scaled to a 320 wide screen decides the style set
		int w = Math.round(320f / ratio);
		if (w < 520)
		{
			return (style == 2)
					|| (style == 5)
					|| (style == 8);
		}
		return (style == 2)
				|| (style == 9)
				|| (style == 10);
	}
}
