package teq.qDial;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class defines a persistent widget instance.
 */
public class WidgetData {

	// -----------------------------------
	// CONSTS
	// -----------------------------------
	public static final int STYLE_3X2B = 1;
	/**
	 * These ids are written to storage by Save, so existing values must never be renumbered. That
	 * is why 4x5 is 9 and 5x6 is 10, out of size order.
	 */
	public static final int STYLE_3X3B = 2;
	public static final int STYLE_4X2B = 3;
	public static final int STYLE_4X3B = 4;
	public static final int STYLE_4X4B = 5;
	public static final int STYLE_4X5B = 9;
	public static final int STYLE_5X2B = 6;
	public static final int STYLE_5X4B = 7;
	public static final int STYLE_5X5B = 8;
	public static final int STYLE_5X6B = 10;

	// -----------------------------------
	// PUBLICS
	// -----------------------------------
	public int CurrentPageNo = 0;

	// -----------------------------------
	// PRIVATES
	// -----------------------------------
	/** The id from AppWidgetProvider */
	private int widgetId;

	/** The assigned page code  */
	private int pageCode;

	/** 
	 * The style of the page 
	 *    1 : 3x2 static buttons
	 *    2 : 3x3 static buttons
	 *    3 : 4x2 static buttons
	 *    4 : 4x3 static buttons
	 *    5 : 4x4 static buttons
	 *    9 : 4x5 static buttons
	 *    6 : 5x2 static buttons
	 *    7 : 5x4 static buttons
	 *    8 : 5x5 static buttons
	 *   10 : 5x6 static buttons
	 * */
	private int styleId;

	/**
	 * Getters
	 * @return
	 */
	public int GetWidgetID() {
		return widgetId;
	}
	public int GetPageCode() {
		return pageCode;
	}
	public int GetStyleID() {
		return styleId;
	}

	// -----------------------------------
	// CONSTRUCTORS
	// -----------------------------------
	public WidgetData() {
	}
	public WidgetData(final int wid, final int pcode, final int style) {
		widgetId = wid;
		pageCode = pcode;
		styleId = style;
	}

	// -----------------------------------
	// PUBLIC
	// -----------------------------------
	public int GetLayout() {
		// An unknown style gives 0, which is not a valid layout.
		return styleId == STYLE_3X2B ? R.layout.appwidget_3x2b 
				: styleId == STYLE_3X3B ? R.layout.appwidget_3x3b 
				: styleId == STYLE_4X2B ? R.layout.appwidget_4x2b 
				: styleId == STYLE_4X3B ? R.layout.appwidget_4x3b 
				: styleId == STYLE_4X4B ? R.layout.appwidget_4x4b 
				: styleId == STYLE_4X5B ? R.layout.appwidget_4x5b 
				: styleId == STYLE_5X2B ? R.layout.appwidget_5x2b 
				: styleId == STYLE_5X4B ? R.layout.appwidget_5x4b 
				: styleId == STYLE_5X5B ? R.layout.appwidget_5x5b
				: styleId == STYLE_5X6B ? R.layout.appwidget_5x6b
				: 0;
	}

	/**
	 * Calculate the number of contacts per page
	 * given the style.
	 * @return
	 */
	public int GetContactsCountPerPage() {
		// The count is columns times rows, for example 4x3 gives 12. An unknown style gives 0.
		return styleId == STYLE_3X2B ? 6 
				: styleId == STYLE_3X3B ? 9 
				: styleId == STYLE_4X2B ? 8 
				: styleId == STYLE_4X3B ? 12 
				: styleId == STYLE_4X4B ? 16 
				: styleId == STYLE_4X5B ? 20 
				: styleId == STYLE_5X2B ? 10 
				: styleId == STYLE_5X4B ? 20 
				: styleId == STYLE_5X5B ? 25
				: styleId == STYLE_5X6B ? 30
				: 0;
	}

	/**
	 * Gets the key for the resource ID given the style.
	 * @return
	 */
	public String GetResIDKey() {
		// The prefix is joined with names such as "btnOpen" or "frame3" to find R.id fields by
		// reflection. Each layout's view ids must follow this pattern.
		return styleId == STYLE_3X2B ? "wid_3x2b_" 
				: styleId == STYLE_3X3B ? "wid_3x3b_" 
				: styleId == STYLE_4X2B ? "wid_4x2b_" 
				: styleId == STYLE_4X3B ? "wid_4x3b_" 
				: styleId == STYLE_4X4B ? "wid_4x4b_" 
				: styleId == STYLE_4X5B ? "wid_4x5b_"  
				: styleId == STYLE_5X2B ? "wid_5x2b_" 
				: styleId == STYLE_5X4B ? "wid_5x4b_" 
				: styleId == STYLE_5X5B ? "wid_5x5b_" 
				: styleId == STYLE_5X6B ? "wid_5x6b_" 
				: "";
	}

	// -----------------------------------
	// FILE ACCESS
	// -----------------------------------
	/**
	 * Write this WidgetData object into the given stream.
	 * @param dos
	 * @throws IOException
	 */
	public void Save(final DataOutputStream dos) 
		throws IOException {
		// The field order must match Read_v1: widget id, then page code, then style id.
		dos.writeInt(GetWidgetID());
		dos.writeInt(GetPageCode());
		dos.writeInt(GetStyleID());
	}

	public void Read(final DataInputStream dis, final int version) 
		throws IOException {
		// Any version other than 1 leaves every field unchanged.
		if (version == 1) {
			Read_v1(dis);
		}
	}
	private void Read_v1(final DataInputStream dis) 
		throws IOException {
		widgetId = dis.readInt();
		pageCode = dis.readInt();
		styleId = dis.readInt();
	}

}
