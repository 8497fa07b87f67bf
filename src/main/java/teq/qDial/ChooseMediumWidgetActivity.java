package teq.qDial;

public class ChooseMediumWidgetActivity extends ChooseWidgetActivityBase
{
	@Override
	protected boolean allowStyle(int style)
	{
		// Only styles 1, 4 and 7 are allowed; every other style is refused.
		return (style == 1) 
				|| (style == 4)
				|| (style == 7);
	}
}
