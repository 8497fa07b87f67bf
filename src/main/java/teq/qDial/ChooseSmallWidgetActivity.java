/*
 * Limits the small widget chooser to the 4X2B and 5X2B styles.
 */
package teq.qDial;

public class ChooseSmallWidgetActivity extends ChooseWidgetActivityBase
{
	@Override
	protected boolean allowStyle(int style)
	{
		return (style == WidgetData.STYLE_4X2B)
				|| (style == WidgetData.STYLE_5X2B);
	}
}
