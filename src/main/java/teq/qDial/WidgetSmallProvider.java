package teq.qDial;

/**
 * This is a small widget.
 */
public class WidgetSmallProvider extends WidgetProviderBase {

}
