package teq.qDial;

public class ChooseSmallWidgetActivity extends ChooseWidgetActivityBase
{
	@Override
	protected boolean allowStyle(int style)
	{
		// Only styles 3 and 6 are allowed; every other style is refused.
		return (style == 3)
				|| (style == 6);
	}
}
