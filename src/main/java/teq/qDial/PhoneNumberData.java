/*
 * Holds one phone number of a contact together with the distinct types it is listed under.
 * Capabilities and labels are derived from those types.
 */
package teq.qDial;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberData {
	private ContactData contactData;
	public ContactData GetContactData() { return contactData; }
	
	private String number = "";
	public String GetNumber() { return number; }
	private List<PhoneNumberTypeData> types = new ArrayList<PhoneNumberTypeData>();

	public PhoneNumberData(ContactData con, String num)
	{
		contactData = con;
		number = num;
	}
	
	/**
	 * Duplicate types are ignored, so the first label given for a type is kept.
	 */
	public void AddType(int type, String lbl)
	{
		//Don't add if type already there
		for (int i = 0; i < types.size(); i++)
			if (types.get(i).GetType() == type)
				return;
		types.add(new PhoneNumberTypeData(this, type, lbl));
	}
	
	/**
	 * True if any type allows SMS; a number with no types gives false.
	 */
	public boolean CanSms()
	{
		boolean b = false; 
		for (int i = 0; i < types.size(); i++)
			if (b || types.get(i).CanSms())
				b = true;
		return b;
	}
	
	public boolean CanCall()
	{
		boolean b = false; 
		for (int i = 0; i < types.size(); i++)
			if (b || types.get(i).CanCall())
				b = true;
		return b;	
	}
	
	/**
	 * Joins labels with "/", e.g. "Home/Work"; an empty first label adds no separator before the
	 * next.
	 */
	public String GetTypeNames()
	{
		String lbl = "";
		for (int i = 0; i < types.size(); i++)
		{
			if (!lbl.equalsIgnoreCase(""))
				lbl += "/";
			lbl += types.get(i).GetLabel();
		}
		return lbl;
	}
}
