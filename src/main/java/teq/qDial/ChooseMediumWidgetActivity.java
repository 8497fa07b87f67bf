/*
 * Limits the medium widget chooser to the 3X2B, 4X3B and 5X4B styles.
 */
package teq.qDial;

public class ChooseMediumWidgetActivity extends ChooseWidgetActivityBase
{
	@Override
	protected boolean allowStyle(int style)
	{
		return (style == WidgetData.STYLE_3X2B) 
				|| (style == WidgetData.STYLE_4X3B)
				|| (style == WidgetData.STYLE_5X4B);
	}
}
