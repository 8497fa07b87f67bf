package teq.qDial;

/**
 * This is a medium widget.
 */
public class WidgetMediumProvider extends WidgetProviderBase {

}
