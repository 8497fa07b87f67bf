/*
 * Keeps the list of widget records as a singleton that is created on first use, loaded from a
 * private file right away, and written back synchronously by Save. Lookups scan the list in order
 * by widget ID or by page code and return the first match, or null. The file holds a version int,
 * a count and that many WidgetData records; a file with any other version is ignored and replaced
 * with the current in-memory list.
 */
package teq.qDial;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import teq.common.Lib;

public class AppWidgetsData
{
	private static AppWidgetsData instance = null;
	public static AppWidgetsData GetInstance(Context context)
	{
		if (instance == null)
			instance = new AppWidgetsData(context);
		return instance;
	}
	/**
	 * No observer is involved here; dropping the instance only means the next GetInstance reads
	 * the file again.
	 */
	public static void CloseAppWidgetsData()
	{
		instance = null;
	}
	
	private Context context;
	
	private AppWidgetsData(Context contxt)
	{
		this.context = contxt;
		Read();
	}
			
	private ArrayList<WidgetData> widgets = new ArrayList<WidgetData>();
	public int GetWidgetsCount()
	{
		return widgets.size();
	}
	public WidgetData GetWidgetAt(int i)
	{
		return widgets.get(i);
	}

	/**
	 * A widget already in the list (by equals) is not added a second time.
	 */
	public void AddWidget(WidgetData widget)
	{
		if (!widgets.contains(widget))
			widgets.add(widget);
	}
	public void RemoveWidget(WidgetData widget)
	{
		widgets.remove(widget);
	}
	
	public WidgetData FindWidgetByID(int wid)
	{
		for(int i = 0; i < widgets.size(); i++)
		{
			if (widgets.get(i).GetWidgetID() == wid)
				return widgets.get(i);
		}
		return null;
	}
	
	/**
	 * Several widgets can show the same page; only the first one in the list is returned.
	 */
	public WidgetData FindWidgetByPageCode(int pcode)
	{
		for(int i = 0; i < widgets.size(); i++)
		{
			if (widgets.get(i).GetPageCode() == pcode)
				return widgets.get(i);
		}
		return null;
	}
	
	public void Save()
	{
		// The stream is closed on a failed write too.
		try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE))
		{
			DataOutputStream dos = new DataOutputStream(fos);
			
			dos.writeInt(fileVersion);
			
			dos.writeInt(widgets.size());
			for (int i = 0; i < widgets.size(); i++)
				widgets.get(i).Save(dos);
			
			fos.close();
		}
		catch (IOException ex)
		{
			Lib.Log("AppWidgetsData.Save", ex);
		}
	}
	
	private int fileVersion = 1;
	private String fileName = "QDialWidgets";
	
	private void Read()
	{
		File file = context.getFileStreamPath(fileName);
		// A missing file is created here from the still-empty list, so the read below finds a
		// count of zero.
		if (!file.exists())
			Save();
		
		// The stream is closed on a failed read too.
		try (FileInputStream fis = context.openFileInput(fileName))
		{
			DataInputStream dis = new DataInputStream(fis);
			
			int version = dis.readInt();
			if (version == fileVersion)
				Read_v1(dis, version);
			
			fis.close();
			
			// For example, a file with version 0 loads nothing and is rewritten from the empty
			// list.
			if (version != fileVersion)
				Save();
		}
		catch (IOException ex)
		{
			Lib.Log("AppWidgetsData.Read", ex);
		}
	}
	
	private void Read_v1(DataInputStream dis, int version) throws IOException
	{
		widgets.clear();
		
		int widgetCount = dis.readInt();
		for (int i = 0; i < widgetCount; i++)
		{
			WidgetData widget = new WidgetData();
			widget.Read(dis, version);
			widgets.add(widget);
		}
	}
	
	/**
	 * Only the file is removed; the in-memory list stays as it is.
	 */
	public void Delete()
	{
		File file = context.getFileStreamPath(fileName);
		if (file.exists())
			file.delete();
	}

}
