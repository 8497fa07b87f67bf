package teq.qDial;

/**
 * This is a large widget.
 */
public class WidgetLargeProvider extends WidgetProviderBase {

}
