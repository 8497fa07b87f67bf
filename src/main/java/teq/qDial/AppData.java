/*
 * Holds the app settings and the list of dial pages as a process-wide singleton that is created on
 * first use, loaded from a private file, and written back on a background thread. Creating it also
 * registers a CallLogObserver on the call log, which refreshes recent pages and widgets;
 * CloseAppData unregisters that observer and drops the instance, so the next GetInstance reloads
 * from storage. Adding or removing a page notifies an optional listener, and the page-title
 * setting notifies its listener only when its value changes. The file starts with a version int;
 * versions 1–3 are converted into one page and rewritten as version 4.
 */
package teq.qDial;

import android.content.Context;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import teq.common.Lib;

public class AppData
{
	private static AppData instance = null;
	/**
	 * The Context from the first caller is kept for the life of the instance; later calls ignore
	 * their argument.
	 */
	public static AppData GetInstance(Context context)
	{
		if (instance == null)
			instance = new AppData(context);
		return instance;
	}
	public static void CloseAppData()
	{
		// Needs a live instance. The observer is unregistered before the reference is dropped.
		instance.StopObservingCallLog();
		instance = null;
	}
	
	private Context context;
	public Context GetContext()
	{
		return context;
	}
	
	private AppData(Context contxt)
	{
		this.context = contxt;
		Lib.EnableLog = false;
		// Pages are loaded before the observer is registered, so a call log change handled after
		// this point sees the loaded pages.
		ReadFromStorage();
		
		StartObservingCallLog();
	}
	@Override
	protected void finalize() throws Throwable
	{
		StopObservingCallLog();
		super.finalize();
	}
		
	private CallLogObserver observer;
	private void StartObservingCallLog()
	{
		// A Handler built without a Looper argument binds to the calling thread's looper, so
		// onChange runs on that thread; the constructor therefore has to run on a thread that has
		// a Looper, such as the main thread.
		Handler handler = new Handler();
		observer = new CallLogObserver(handler, this, AppWidgetsData.GetInstance(context));
		// notifyForDescendants is true, so a change to any single call log entry URI also triggers
		// the observer.
		GetContext().getContentResolver().registerContentObserver(android.provider.CallLog.Calls.CONTENT_URI, true, observer);
	}
	private void StopObservingCallLog()
	{
		GetContext().getContentResolver().unregisterContentObserver(observer);
	}
	
	public boolean IsFullVersion()
	{
		return true;
	}	
	public String GetProductVersionName()
	{
		return ("2.0.3 " + (IsFullVersion() ? "(FULL)" : "(LITE)"));
	}
	
	/**
	 * These flags are written and read in a fixed order. Changing that layout means editing both
	 * SaveToStorage_Thread and ReadFromStorage_v4 and using a new fileVersion, because
	 * ReadFromStorage parses only versions 1–3 and the current one.
	 */
	public boolean EulaAccepted = false;
	public int SelectedPageIndex = 0;
	public boolean ShortTouchDial = false;
	public boolean LongTouchDial = true;
	public boolean HideAfterDialed = false;
	public boolean FullScreen = false;
	
	private boolean pageTitleVisible = true;
	private Runnable onPageTitleVisibleChangedListener;
	public void SetOnPageTitleVisibleChangedListener(Runnable listener)
	{
		onPageTitleVisibleChangedListener = listener;
	}
	public boolean GetPageTitleVisible()
	{
		return pageTitleVisible;
	}
	public void SetPageTitleVisible(boolean b)
	{
		// The listener runs only on a real change: setting true while the value is already true
		// does nothing beyond the assignment.
		boolean raise = (pageTitleVisible != b); 
		pageTitleVisible = b;
		if (raise && (onPageTitleVisibleChangedListener != null))
			onPageTitleVisibleChangedListener.run();
	}
	
	private ArrayList<PageData> pages = new ArrayList<PageData>();
	
	public int GetPagesCount()
	{
		return pages.size();
	}
	public PageData GetPageAt(int i)
	{
		return pages.get(i);
	}
	public int IndexOfPage(PageData page)
	{
		return pages.indexOf(page);
	}

	public interface PageEventListener
	{
		public void OnEvent(PageData data);
	}	
	
	private PageEventListener onPageAddedListener;
	public void SetOnPageAddedListener(PageEventListener listener)
	{
		onPageAddedListener = listener;
	}
	
	/**
	 * Inserts just after the selected page, or at index 0 when the list is empty; for example,
	 * with 3 pages and SelectedPageIndex 1 the new page goes to index 2. A page already in the
	 * list is ignored and no event fires. SelectedPageIndex is not changed here.
	 */
	public void AddPageAtRight(PageData pg)
	{
		if (!pages.contains(pg))
		{
			if (pages.size() == 0)
				pages.add(pg);
			else
				pages.add(SelectedPageIndex +1, pg);
			if (onPageAddedListener != null)
				onPageAddedListener.OnEvent(pg);
		}		
	}
	/**
	 * Inserts at the selected index, which pushes the selected page one place to the right.
	 */
	public void AddPageAtLeft(PageData pg)
	{
		if (!pages.contains(pg))
		{
			if (pages.size() == 0)
				pages.add(pg);
			else
				pages.add(SelectedPageIndex, pg);
			if (onPageAddedListener != null)
				onPageAddedListener.OnEvent(pg);
		}
	}
	
	private PageEventListener onPageRemovedListener;
	public void SetOnPageRemovedListener(PageEventListener listener)
	{
		onPageRemovedListener = listener;
	}

	public void RemovePage(PageData pg)
	{
		if (pages.contains(pg))
		{
			pages.remove(pg);
			if (onPageRemovedListener != null)
				onPageRemovedListener.OnEvent(pg);
		}
	}
	
	/**
	 * Returns the first page whose code matches, or null.
	 */
	public PageData FindPage(int code)
	{
		for(int i = 0; i < pages.size(); i++)
		{
			if (pages.get(i).GetCode() == code)
				return pages.get(i);
		}
		return null;
	}
	
	/**
	 * Only pages whose IsRecent is false are checked.
	 */
	public boolean ContainInFavPages(long conId)
	{
		for(int i = 0; i < pages.size(); i++)
			if (!pages.get(i).IsRecent)
				if (pages.get(i).ContainContact(conId))
					return true;
		return false;
	}
	
	/**
	 * Searches every page, recent ones included, and returns the first match in page order, or
	 * null.
	 */
	public ContactData FindContact(long conId)
	{
		for(int i = 0; i < pages.size(); i++)
		{
			ContactData d = pages.get(i).FindContact(conId);
			if (d != null)
				return d;
		}
		return null;
	}
		
	private Thread saveThread;
	public void SaveToStorage()
	{
		// a save already in progress covers this request
		if (saveThread == null)
		{
			saveThread = new Thread(
					new Runnable()
						{
							@Override
							public void run()
							{
								SaveToStorage_Thread();
							}
						});			
			saveThread.start();
		}
	}
	private void SaveToStorage_Thread()
	{
		try
		{
			// The 500 ms pause lets quick successive changes share one write, because the fields
			// are read only after it ends.
			Thread.sleep(500);
		}
		catch (Exception ex)
		{
		}
		
		// The stream is closed on a failed write too.
		try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE))
		{
			DataOutputStream dos = new DataOutputStream(fos);
			
			dos.writeInt(fileVersion);
			
			dos.writeBoolean(EulaAccepted);
			dos.writeInt(SelectedPageIndex);
			dos.writeBoolean(ShortTouchDial);
			dos.writeBoolean(LongTouchDial);
			dos.writeBoolean(FullScreen);
			dos.writeBoolean(HideAfterDialed);
			// The order of these writes must match the order of the reads in ReadFromStorage_v4.
			dos.writeBoolean(GetPageTitleVisible());
			
			// The page count comes before the pages, so the reader knows how many records to
			// parse.
			dos.writeInt(pages.size());
			for (int i = 0; i < pages.size(); i++)
				pages.get(i).SaveToStorage(dos);
			
			fos.close();
		}
		catch (IOException ex)
		{
			Lib.Log("AppData.SaveToStorage_Thread", ex);
		}
		// Clearing the field allows the next SaveToStorage to start a new thread; this also
		// happens after a failed write.
		saveThread = null;
	}
	
	private int fileVersion = 4;
	private String fileName = "QDialConfig";
	
	private void ReadFromStorage()
	{
		File file = context.getFileStreamPath(fileName);
		if (!file.exists())
			SaveToStorage();
		
		// The stream is closed on a failed read too.
		try (FileInputStream fis = context.openFileInput(fileName))
		{
			DataInputStream dis = new DataInputStream(fis);
			
			int version = dis.readInt();
			// Versions 1–3 hold a single page's data, which becomes one page with the default
			// name, while the flags keep their field defaults.
			if ((version == 1) || (version == 2) || (version == 3))
				ReadFromStorage_v1(dis, version);
			if (version == fileVersion)
				ReadFromStorage_v4(dis, version);
			
			fis.close();
			
			// Any version other than the current one is rewritten in the current format: a
			// version-2 file loads as one page and is saved back as version 4, and an unknown
			// version loads nothing and is overwritten with the defaults.
			if (version != fileVersion)
				SaveToStorage();
		}
		catch (IOException ex)
		{
			Lib.Log("ReadFromStorage", ex);
		}
		
		// At least one page exists after loading, even after a read error or a file with zero
		// pages.
		if (GetPagesCount() == 0)
		{
			PageData pg = new PageData(this);
			pg.SetPageName(GetContext().getResources().getString(R.string.page_defaultname));
			pages.add(pg);
		}
	}
	
	private void ReadFromStorage_v1(DataInputStream dis, int version) throws IOException
	{
		PageData pg = new PageData(this);
		pg.ReadFromStorage(dis, version);
		pg.SetPageName(GetContext().getResources().getString(R.string.page_defaultname));
		pages.add(pg);
	}
	
	private void ReadFromStorage_v4(DataInputStream dis, int version) throws IOException
	{
		EulaAccepted = dis.readBoolean();
		SelectedPageIndex = dis.readInt();
		ShortTouchDial = dis.readBoolean();
		LongTouchDial = dis.readBoolean();
		FullScreen = dis.readBoolean();
		HideAfterDialed = dis.readBoolean();
		pageTitleVisible = dis.readBoolean();
		
		// Existing pages are dropped, so the file fully replaces what is in memory.
		pages.clear();
		int pgCnt = dis.readInt();
		for (int i = 0; i < pgCnt; i++)
		{
			PageData pg = new PageData(this);
			pg.ReadFromStorage(dis, version);
			pages.add(pg);
		}
	}
}
