/*
 * Maps one Android contacts phone type to a display label and to whether the number can be called
 * or texted. Labels are localized strings reached through the owning number, contact, page and app
 * data, except for custom and assistant types, which use the stored label. A type of -1 is treated
 * as both callable and texting-capable.
 */
package teq.qDial;

import android.provider.ContactsContract.CommonDataKinds.Phone;

public class PhoneNumberTypeData {
	/**
	 * Owning number, used only to reach the app's Context for string resources.
	 */
	private PhoneNumberData phoneNumberData;
	
	/**
	 * Holds a ContactsContract Phone type constant, or -1, which both capability checks accept.
	 */
	private int type = 0;
	public int GetType() { return type; }
	private String label = "";
	/**
	 * Custom and assistant types return the stored label; the other listed types return a
	 * localized resource string, and any unlisted type returns an empty string. Each lookup walks
	 * number, contact, page, app data, then Context, so every link must be set.
	 */
	public String GetLabel()
	{
		return type == Phone.TYPE_CUSTOM ? label : 
			type == Phone.TYPE_HOME ? phoneNumberData.GetContactData().GetPageData().GetAppData().GetContext().getResources().getString(R.string.phone_home) :
			type == Phone.TYPE_MOBILE ? phoneNumberData.GetContactData().GetPageData().GetAppData().GetContext().getResources().getString(R.string.phone_mobile) :
			type == Phone.TYPE_WORK ? phoneNumberData.GetContactData().GetPageData().GetAppData().GetContext().getResources().getString(R.string.phone_work) :
			type == Phone.TYPE_FAX_WORK ? phoneNumberData.GetContactData().GetPageData().GetAppData().GetContext().getResources().getString(R.string.phone_workfax) :
			type == Phone.TYPE_FAX_HOME ? phoneNumberData.GetContactData().GetPageData().GetAppData().GetContext().getResources().getString(R.string.phone_homefax) :
			type == Phone.TYPE_PAGER ? phoneNumberData.GetContactData().GetPageData().GetAppData().GetContext().getResources().getString(R.string.phone_pager) :
			type == Phone.TYPE_OTHER ? phoneNumberData.GetContactData().GetPageData().GetAppData().GetContext().getResources().getString(R.string.phone_other) :
			type == Phone.TYPE_CALLBACK ? phoneNumberData.GetContactData().GetPageData().GetAppData().GetContext().getResources().getString(R.string.phone_callback) :
			type == Phone.TYPE_CAR ? phoneNumberData.GetContactData().GetPageData().GetAppData().GetContext().getResources().getString(R.string.phone_car) :
			type == Phone.TYPE_COMPANY_MAIN ? phoneNumberData.GetContactData().GetPageData().GetAppData().GetContext().getResources().getString(R.string.phone_companymain) :
			type == Phone.TYPE_ISDN ? phoneNumberData.GetContactData().GetPageData().GetAppData().GetContext().getResources().getString(R.string.phone_isdn) :
			type == Phone.TYPE_MAIN ? phoneNumberData.GetContactData().GetPageData().GetAppData().GetContext().getResources().getString(R.string.phone_main) :
			type == Phone.TYPE_OTHER_FAX ? phoneNumberData.GetContactData().GetPageData().GetAppData().GetContext().getResources().getString(R.string.phone_otherfax) :
			type == Phone.TYPE_RADIO ? phoneNumberData.GetContactData().GetPageData().GetAppData().GetContext().getResources().getString(R.string.phone_radio) :
			type == Phone.TYPE_TELEX ? phoneNumberData.GetContactData().GetPageData().GetAppData().GetContext().getResources().getString(R.string.phone_telex) :
			type == Phone.TYPE_TTY_TDD ? phoneNumberData.GetContactData().GetPageData().GetAppData().GetContext().getResources().getString(R.string.phone_ttytdd) :
			type == Phone.TYPE_WORK_MOBILE ? phoneNumberData.GetContactData().GetPageData().GetAppData().GetContext().getResources().getString(R.string.phone_workmobile) :
			type == Phone.TYPE_WORK_PAGER ? phoneNumberData.GetContactData().GetPageData().GetAppData().GetContext().getResources().getString(R.string.phone_workpager) :
			type == Phone.TYPE_ASSISTANT ? label :
			type == Phone.TYPE_MMS ? phoneNumberData.GetContactData().GetPageData().GetAppData().GetContext().getResources().getString(R.string.phone_mms) : "";
	}
	
	/**
	 * Only -1, mobile, work mobile and MMS can take SMS; every other type, listed or not, gives
	 * false.
	 */
	public boolean CanSms()
	{
		return type == -1 ? true : 
			type == Phone.TYPE_CUSTOM ? false :
			type == Phone.TYPE_HOME ? false :
			type == Phone.TYPE_MOBILE ? true :
			type == Phone.TYPE_WORK ? false :
			type == Phone.TYPE_FAX_WORK ? false :
			type == Phone.TYPE_FAX_HOME ? false :
			type == Phone.TYPE_PAGER ? false :
			type == Phone.TYPE_OTHER ? false :
			type == Phone.TYPE_CALLBACK ? false :
			type == Phone.TYPE_CAR ? false :
			type == Phone.TYPE_COMPANY_MAIN ? false :
			type == Phone.TYPE_ISDN ? false :
			type == Phone.TYPE_MAIN ? false :
			type == Phone.TYPE_OTHER_FAX ? false :
			type == Phone.TYPE_RADIO ? false :
			type == Phone.TYPE_TELEX ? false :
			type == Phone.TYPE_TTY_TDD ? false :
			type == Phone.TYPE_WORK_MOBILE ? true :
			type == Phone.TYPE_WORK_PAGER ? false :
			type == Phone.TYPE_ASSISTANT ? false :
			type == Phone.TYPE_MMS ? true : false;
	}
	
	/**
	 * Fax, pager, work pager, ISDN, radio, telex, TTY/TDD, MMS and unlisted types give false; -1
	 * and the remaining voice types give true.
	 */
	public boolean CanCall()
	{
		return type == -1 ? true : 
			type == Phone.TYPE_CUSTOM ? true :
			type == Phone.TYPE_HOME ? true :
			type == Phone.TYPE_MOBILE ? true :
			type == Phone.TYPE_WORK ? true :
			type == Phone.TYPE_FAX_WORK ? false :
			type == Phone.TYPE_FAX_HOME ? false :
			type == Phone.TYPE_PAGER ? false :
			type == Phone.TYPE_OTHER ? true :
			type == Phone.TYPE_CALLBACK ? true :
			type == Phone.TYPE_CAR ? true :
			type == Phone.TYPE_COMPANY_MAIN ? true :
			type == Phone.TYPE_ISDN ? false :
			type == Phone.TYPE_MAIN ? true :
			type == Phone.TYPE_OTHER_FAX ? false :
			type == Phone.TYPE_RADIO ? false :
			type == Phone.TYPE_TELEX ? false :
			type == Phone.TYPE_TTY_TDD ? false :
			type == Phone.TYPE_WORK_MOBILE ? true :
			type == Phone.TYPE_WORK_PAGER ? false :
			type == Phone.TYPE_ASSISTANT ? true :
			type == Phone.TYPE_MMS ? false : false;
	}
	
	/**
	 * The label is stored as given and only read back for custom and assistant types.
	 */
	public PhoneNumberTypeData(PhoneNumberData phone, int t, String lbl)
	{
		phoneNumberData = phone;
		type = t;
		label = lbl;
	}
}
