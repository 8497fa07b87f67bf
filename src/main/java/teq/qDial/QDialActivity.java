/*
 * Shows the pages held in the shared AppData as a horizontal strip, with one PageView per PageData
 * inside a TeqHorizontalScrollView, and treats each display width of scroll as one page. onCreate
 * registers AppData listeners that insert, remove or retitle views in pagesContainer, then
 * BuildView creates that container and Populate fills it in AppData order. SelectPage clamps the
 * index, binds the page from the phone book, stores it in AppData.SelectedPageIndex and scrolls to
 * it. The options menu edits pages and contacts, and ordering mode keeps horizontal scrolling off
 * until the done button is pressed. On each resume the intent extras can exit, hide the task or
 * jump to a page by code.
 */
package teq.qDial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;

import teq.common.Lib;
import teq.common.TeqHorizontalScrollView;

public class QDialActivity extends Activity 
{
	/**
	 * Action and extra keys read back in onResume; other components can start the activity with
	 * them to jump to a page, hide or exit.
	 */
	public static final String ACTION_VIEWPAGE = "teq.qDial.VIEWPAGE";
	/**
	 * Page code looked up with FindPage in onResume; -1 (the default when absent) keeps the stored
	 * selection.
	 */
	public static final String EXTRA_PAGECODE = "PAGECODE";
	public static final String EXTRA_HIDE = "HIDE";
	public static final String EXTRA_EXIT = "EXIT";
	
	private LinearLayout rootView;
	private LinearLayout pagesContainer;	
	/**
	 * True between onResume and onPause.
	 */
	private boolean isVisible = false;
	private Display display;
	private AppData appData;
	private TeqHorizontalScrollView hScrollView;
	/**
	 * While true, DisableHorizontalScroll and EnableHorizontalScroll do nothing, so scrolling
	 * stays off until OnDoneOrderingClick.
	 */
	private boolean isOrderingMode = false;
	private Button doneOrderingBtn;
	
	/**
	 * Sizes in millimetres, turned into pixels on each call of GetAutoScrollMargin and
	 * GetAutoScrollStep.
	 */
	public int AutoScrollMarginMm = 10;
	public int AutoScrollStepMm = 5;
	
	public boolean IsVisible(){ return isVisible; }
	
	public AppData GetAppData(){ return appData; }
	
	public QDialActivity GetThis(){ return this; }
	
	/**
	 * The display width is used as the width of one page, so page n starts at scroll offset n *
	 * GetWidth().
	 */
	public int GetWidth(){ return display.getWidth(); }
	
	public int GetHeight(){ return display.getHeight(); }
	
	/**
	 * Item ids compared in onOptionsItemSelected; the tens digit groups the items of one submenu.
	 */
	private int menuId_AddContact = 10;
	private int menuId_ReorderContacts = 20;
	private int menuId_AddPageLeft = 31;
	private int menuId_AddPageRight = 32;
	private int menuId_RemovePage = 33;
	private int menuId_PrefGeneral = 41;
	private int menuId_PrefPage = 42;
	private int menuId_FBPhoto = 50;
	private int menuId_Help = 61;
	private int menuId_Refresh = 62;
	private int menuId_Shortcut = 63;
	private int menuId_Widget = 64;	
	private int menuId_About = 65;
	private int menuId_Upgrade = 66;
	private int menuId_Exit = 67;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
        // Must come before setContentView, which BuildView calls further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        
        appData = AppData.GetInstance(this);
        // Fullscreen is applied here at creation; MenuPrefGeneral switches it later without a
        // restart.
        if (appData.FullScreen)
        {
	        getWindow().setFlags(
        			WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        			WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        appData.SetOnPageAddedListener(new AppData.PageEventListener(){
			@Override
			public void OnEvent(PageData page) 
			{
				PageView pView = new PageView(GetThis(), page);
				// Inserting at the page's AppData index keeps child i of pagesContainer matching
				// page i, which SelectPage and MenuPrefPage rely on.
				pagesContainer.addView(pView, GetAppData().IndexOfPage(page));
				// Selection is posted so it runs after this event, once the new view is part of
				// the container.
				pagesContainer.post(new pageAddedPostRunnable(page));
				GetAppData().SaveToStorage();
			}
        });
        
        appData.SetOnPageRemovedListener(new AppData.PageEventListener(){
			@Override
			public void OnEvent(PageData page)
			{
				for (int i=0; i<pagesContainer.getChildCount(); i++)
				{
					// Views are matched by reference to their PageData, not by index.
					if ( ((PageView)pagesContainer.getChildAt(i)).GetPageData() == page)
					{
						pagesContainer.removeViewAt(i);
						break;
					}
				}
				// Keeps the old index unless it is now past the end: with 3 pages and index 2
				// removed, the count is 2 and min(1, 2) selects index 1.
				SelectPage(Math.min(GetAppData().GetPagesCount() -1, GetAppData().SelectedPageIndex), true);
				GetAppData().SaveToStorage();
			}
        });
        
        appData.SetOnPageTitleVisibleChangedListener(new Runnable(){
			@Override
			public void run() 
			{
				for (int i=0; i<pagesContainer.getChildCount(); i++)
				{
					((PageView)pagesContainer.getChildAt(i)).SetPageTitleDisplay(
							GetAppData().GetPageTitleVisible());
				}
			}
        });
        
        // BuildView has to run first, since Populate and the listeners above all use
        // pagesContainer.
        BuildView();
        Populate();

        //Show EULA
        if (!appData.EulaAccepted)
        {
        	EulaDialog d = new EulaDialog(this);
        	d.show();
        }
        
        Lib.Log("QDialActivity.onCreate");
	}

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
        // Stores the new intent so the getIntent call in onResume reads its extras and not those
        // of the first launch.
        setIntent(intent);
    }
    
    @Override 
    protected void onResume()
    {    	
    	super.onResume();
    	Lib.Log("QDialActivity.onResume");
    	
    	isVisible = true;
    	
    	//check if opened from shortcut
    	pagesContainer.post(new Runnable(){
			@Override
			public void run() 
			{
				// Without extras, or with an unknown page code, the stored selection is shown
				// again.
				int pgno = GetAppData().SelectedPageIndex;
				Intent intent = getIntent();
				Bundle extras = intent.getExtras();
				if (extras != null)
				{
					boolean hide = extras.getBoolean(EXTRA_HIDE, false);				
					boolean exit = extras.getBoolean(EXTRA_EXIT, false);	
					// Exit wins over hide, and both win over a page code; each of them returns
					// before SelectPage.
					if (exit)
					{
						MenuExit();
						return;
					}
					else if (hide)
					{
						moveTaskToBack(true);
						//replace the intent so hide is not handled again on the next resume
						setIntent(new Intent(intent.getAction(), intent.getData()));
						return;
					}
					else
					{					
						int code = extras.getInt(EXTRA_PAGECODE, -1);
						if (code != -1)
						{
							// A code with no matching page leaves pgno at the stored selection.
							PageData pg = GetAppData().FindPage(code);
							if (pg != null)
								pgno = GetAppData().IndexOfPage(pg);					
						}
						
						//replace the intent so its extras are not handled again
						Intent newIntent = new Intent();
						newIntent.setAction(intent.getAction());
						newIntent.setData(intent.getData());
						setIntent(newIntent);
					}
				}		
				
				// Jumps straight to the page with no animation.
				SelectPage(pgno, false);
			}
    	});
    }
    
    @Override 
    protected void onPause()
    {
    	super.onPause();
    	isVisible = false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	boolean ret = false;
        // Back only sends the task to the background, so the activity keeps running; returning
        // true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	moveTaskToBack(true);
        	ret = true;
        }
        else
        	ret = super.onKeyUp(keyCode, event);
    	return ret;
    }
    
	private void BuildView()
	{
		// Vertical root: the scroll view takes all spare height (weight 1), the done button goes
		// in at index 1 while ordering, and the ad sits at the bottom in the free version.
		rootView = new LinearLayout(this);
		rootView.setLayoutParams(
			new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT)
				);
		rootView.setOrientation(LinearLayout.VERTICAL);
		
		hScrollView = new TeqHorizontalScrollView(this);			
		hScrollView.setLayoutParams(
			new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT,
				1
				));
        
		hScrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		hScrollView.setScrollbarFadingEnabled(true);
		hScrollView.setHorizontalFadingEdgeEnabled(false);
		hScrollView.SetOnInterceptTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each new gesture turns horizontal scrolling back on after any earlier
				// DisableHorizontalScroll; returning false lets the event pass on normally.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					EnableHorizontalScroll();
				return false;
			}
		});
		hScrollView.SetAfterScrolledListener(new Runnable(){
			@Override
			public void run() 
			{
				// Snaps to the nearest page: with width 480, scrollX 700 gives 1.46 and page 1,
				// and scrollX 760 gives 1.58 and page 2.
				int pgNo = Math.round((float)hScrollView.getScrollX() / GetWidth());
				SelectPage(pgNo, true);
			}    		
    	});
    		
		rootView.addView(hScrollView);
						
		pagesContainer = new LinearLayout(this);
		// Wrap-content width lets the row grow with each added page, which gives the scroll view
		// its range.
		pagesContainer.setLayoutParams(
			new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT
				));
		pagesContainer.setOrientation(LinearLayout.HORIZONTAL);
		hScrollView.addView(pagesContainer);
		
		// Built once here but added to rootView only in BeginOrdering.
		doneOrderingBtn = new Button(this);
		doneOrderingBtn.setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
			));
		doneOrderingBtn.setText(getResources().getString(R.string.page_orderdone));
		doneOrderingBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				OnDoneOrderingClick(v);
			}    		
    	});
		
		// Ads are added only when AppData reports a version that is not full.
		if (!appData.IsFullVersion())
		{			
			//AdMob SDK for Android
			AdView adView = new AdView(this);
			adView.setRequestInterval(20);
			AdManager.setTestDevices( new String[] {
					"emulator",             // Android emulator
			});  

			rootView.addView(adView);
		}
		
		setContentView(rootView);
	}
	
	private void Populate()
	{		
		// Clearing first means calling Populate again cannot duplicate views.
		pagesContainer.removeAllViews();
		
		for (int pg=0; pg<GetAppData().GetPagesCount(); pg++)
		{
			PageData page = GetAppData().GetPageAt(pg);
			
			PageView pView = new PageView(this, page);
			pagesContainer.addView(pView);
		}			
	}
	
	private void SelectPage(int pgNo, boolean animation)
	{
		Lib.Log("QDialActivity.SelectPage");
		
		// Clamps to a valid index: with 4 pages, 7 becomes 3 and -1 becomes 0.
		pgNo = Math.max(0, Math.min(appData.GetPagesCount() - 1, pgNo));
		PageData pg = appData.GetPageAt(pgNo);
		// The page is bound from the phone book before its view is told it was selected.
		pg.BindFromPhoneBook();
		
		for (int i=0; i<pagesContainer.getChildCount(); i++)
		{
			PageView pv = (PageView)pagesContainer.getChildAt(i);
			if (pv.GetPageData() == pg)
			{
				pv.PageSelected();
				break;
			}
		}
		
		// Storage is written only when the selection actually changes, not on every scroll settle.
		if (appData.SelectedPageIndex != pgNo)
		{
			appData.SelectedPageIndex = pgNo;
			appData.SaveToStorage();
		}
		
		int w = GetWidth();
		if (animation)
		{
			// Smooth scrolling is switched on just before the animated scroll.
			hScrollView.setSmoothScrollingEnabled(animation);
			hScrollView.smoothScrollTo(pgNo * w, 0);
		}
		else
		{
			hScrollView.scrollTo(pgNo * w, 0);
		}
	}
	
	public void DisableHorizontalScroll()
	{
		// In ordering mode scroll state belongs to BeginOrdering and OnDoneOrderingClick, so this
		// request is ignored.
		if (!isOrderingMode)
			hScrollView.ScrollEnabled = false;
	}
	
	public void EnableHorizontalScroll()
	{
		if (!isOrderingMode)
			hScrollView.ScrollEnabled = true;
	}
	
	public boolean IsOrderingMode(){ return isOrderingMode; }
	
	public int GetAutoScrollMargin(){
		return Lib.PixelFromMm(this, AutoScrollMarginMm); }
	
	public int GetAutoScrollStep(){
		return Lib.PixelFromMm(this, AutoScrollStepMm); }
	
	/**
	 * onOptionsItemSelected calls this only when not already ordering; a second call would add the
	 * button twice.
	 */
	public void BeginOrdering()
	{
		isOrderingMode = true;
		// Index 1 places the button right under the scroll view and above any ad.
		rootView.addView(doneOrderingBtn, 1);
		hScrollView.ScrollEnabled = false;

		String msg = getResources().getString(
				R.string.page_orderinstruction); 
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	private void OnDoneOrderingClick(View view)
	{
		isOrderingMode = false;
		rootView.removeView(doneOrderingBtn);
		hScrollView.ScrollEnabled = true;
		// Saves the order made during ordering mode in one write.
		appData.SaveToStorage();
		
		String msg = getResources().getString(
				R.string.page_ordersaved); 
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * The {0} in the remove-page and page-settings titles is filled with the page name in
	 * onPrepareOptionsMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
        menu.add(	
        		Menu.NONE,
        		menuId_AddContact,
        		1, 
        		getResources().getString(R.string.menu_add));
        
        menu.add(	
        		Menu.NONE, 
        		menuId_ReorderContacts, 
        		2, 
        		getResources().getString(R.string.menu_reorder));
        
        SubMenu mnuPages = menu.addSubMenu(
        		Menu.NONE, 
        		Menu.NONE, 
        		3,
        		getResources().getString(R.string.menu_pages));
        mnuPages.add(Menu.NONE, 
        		menuId_AddPageLeft, 
        		1, 
        		getResources().getString(R.string.menu_addgroupleft));
        mnuPages.add(Menu.NONE, 
        		menuId_AddPageRight, 
        		2, 
        		getResources().getString(R.string.menu_addgroupright));
        mnuPages.add(Menu.NONE, 
        		menuId_RemovePage, 
        		3, 
        		getResources().getString(R.string.menu_removegroup));
        
        SubMenu mnuPref = menu.addSubMenu(
        		Menu.NONE, 
        		Menu.NONE, 
        		4,
        		getResources().getString(R.string.menu_settings));        

        mnuPref.add(Menu.NONE, 
        		menuId_PrefGeneral, 
        		1, 
        		getResources().getString(R.string.menu_prefgeneral));
        mnuPref.add(Menu.NONE, 
        		menuId_PrefPage, 
        		2, 
        		getResources().getString(R.string.menu_prefpage));
        
        menu.add(
        		Menu.NONE, 
        		menuId_FBPhoto, 
        		5, 
        		getResources().getString(R.string.menu_fbphoto));
        
        SubMenu mnuAbout = menu.addSubMenu(Menu.NONE, Menu.NONE, 6,
        		getResources().getString(R.string.menu_more));
        mnuAbout.add(Menu.NONE, 
        		menuId_Help, 
        		1, 
        		getResources().getString(R.string.menu_help));         
        mnuAbout.add(Menu.NONE, 
        		menuId_Refresh, 
        		2, 
        		getResources().getString(R.string.menu_refresh));  
        mnuAbout.add(Menu.NONE, 
        		menuId_Shortcut, 
        		3, 
        		getResources().getString(R.string.menu_shortcut));     
        mnuAbout.add(Menu.NONE, 
        		menuId_Widget, 
        		3, 
        		getResources().getString(R.string.menu_widget));   
        mnuAbout.add(Menu.NONE, 
        		menuId_About, 
        		4, 
        		getResources().getString(R.string.menu_about));   
        mnuAbout.add(Menu.NONE, 
        		menuId_Upgrade, 
        		5, 
        		getResources().getString(R.string.menu_upgrade));
        mnuAbout.add(Menu.NONE, 
        		menuId_Exit, 
        		6, 
        		getResources().getString(R.string.menu_exit));

        return true;
	}

	@Override 
	public boolean onPrepareOptionsMenu(Menu menu) 
	{ 
		boolean ret = false;
		
		// Returning false in ordering mode keeps the options menu from showing at all.
		if (!IsOrderingMode())
		{
			PageData pg = appData.GetPageAt(appData.SelectedPageIndex);
			
			MenuItem item = menu.findItem(menuId_AddContact);
			// Add and reorder are hidden on pages flagged IsRecent.
			item.setEnabled(!pg.IsRecent);
			item.setVisible(!pg.IsRecent);
			
			item = menu.findItem(menuId_ReorderContacts);
			item.setEnabled(!pg.IsRecent);
			item.setVisible(!pg.IsRecent);
			
			item = menu.findItem(menuId_Upgrade);
			item.setEnabled(!appData.IsFullVersion());
			item.setVisible(!appData.IsFullVersion());
			
			item = menu.findItem(menuId_FBPhoto);
			// The Facebook photo item shows its on/off state as a checkbox icon for the current
			// page.
			item.setIcon(
				pg.GetPreferFacebookPhoto()? 
					R.drawable.icon_checkbox_on : 
					R.drawable.icon_checkbox_off);
			
			item = menu.findItem(menuId_RemovePage);
			item.setTitle(
				getResources().getString(R.string.menu_removegroup).replace("{0}", pg.GetPageName()));
			// The last page cannot be removed.
			item.setEnabled(appData.GetPagesCount() > 1);
			item.setVisible(appData.GetPagesCount() > 1);
			
			item = menu.findItem(menuId_PrefPage);
			item.setTitle(
				getResources().getString(R.string.menu_prefpage).replace("{0}", pg.GetPageName()));
			
			ret = true;
		}
		
		return ret; 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{ 		                    
		// Reorder while already in ordering mode falls through to the final else and returns
		// false.
		boolean ret = true;
		int menuId = item.getItemId();
		if (menuId == menuId_AddContact)
		{
			MenuAddContact();
		}
		else if (menuId == menuId_ReorderContacts && !IsOrderingMode())
		{
			BeginOrdering();
		}
		else if (menuId == menuId_AddPageLeft)
		{
			MenuAddPageLeft();
		}
		else if (menuId == menuId_AddPageRight)
		{
			MenuAddPageRight();
		}
		else if (menuId == menuId_RemovePage)
		{
			MenuRemovePage();
		}			
		else if (menuId == menuId_FBPhoto)
		{
			MenuFBPhoto(item);
		}
		else if (menuId == menuId_Refresh)
		{
			MenuRefresh();
		}			
		else if (menuId == menuId_PrefGeneral)
		{
			MenuPrefGeneral();
		}
		else if (menuId == menuId_PrefPage)
		{
			MenuPrefPage();
		}
		else if (menuId == menuId_Help)
		{
			MenuHelp();
		}
		else if (menuId == menuId_About)
		{
			MenuAbout();
		}
		else if (menuId == menuId_Upgrade)
		{
			MenuUpgrade();
		}
		else if (menuId == menuId_Shortcut)
		{
			MenuShortcuts();
		}
		else if (menuId == menuId_Widget)
		{
			MenuWidgets();
		}
		else if (menuId == menuId_Exit)
		{
			MenuExit();
		}
		else
			ret = false;
		
		return ret; 
	}  
	
	private void MenuAddContact()
	{
		// Request code 10 is checked again in onActivityResult to find the picked contact.
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		try 
		{    
			startActivityForResult(intent, 10);
		} 
		catch (Exception e) 
		{
			Lib.Log("QDialActivity.MenuAddContact", e);
		}	
	}
	
	private void MenuAddPageRight()
	{
		// Page creation waits for the dialog to be dismissed; MenuAddPage then reads the dialog's
		// result.
		PageAddDialog d = new PageAddDialog(this);
		d.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				MenuAddPage(false, (PageAddDialog)dialog);
			}
		});
		d.show();
	}
	
	private void MenuAddPageLeft()
	{
		PageAddDialog d = new PageAddDialog(this);
		d.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				MenuAddPage(true, (PageAddDialog)dialog);
			}
		});
		d.show();
	}
	
	private void MenuAddPage(boolean left, PageAddDialog d)
	{
		// A null name from the dialog adds no page.
		if (d.GetRetName() != null)
		{
			PageData pgData = new PageData(GetAppData());
			pgData.SetPageName(d.GetRetName());
			pgData.IsRecent = d.GetIsRecent();
			if (left)
				GetAppData().AddPageAtLeft(pgData);
			else
				GetAppData().AddPageAtRight(pgData);
		}
	}
	
	private void MenuRemovePage()
	{
		PageData pg = appData.GetPageAt(appData.SelectedPageIndex);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only the two buttons close the dialog; only Yes removes the page.
		builder.setMessage(getResources().getString(R.string.page_removepageconfirm).replace("{0}", pg.GetPageName()))
		       .setCancelable(false)
		       .setPositiveButton(
		    		   getResources().getString(R.string.yes), 
		    		   new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    MenuRemovePage_Confirmed();
		               }
		           })
		       .setNegativeButton(
		    		   getResources().getString(R.string.cancel), 
		    		   new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		               }
		    });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void MenuRemovePage_Confirmed()
	{
		// The page is read again at confirm time rather than taken from when the dialog opened.
		PageData data = GetAppData().GetPageAt(GetAppData().SelectedPageIndex);
		GetAppData().RemovePage(data);
	}
	
	private void MenuFBPhoto(MenuItem item)
	{
		PageData pg = appData.GetPageAt(appData.SelectedPageIndex);
		pg.SetPreferFacebookPhoto(!pg.GetPreferFacebookPhoto());
		// The icon is updated here because the menu passed this item in.
		item.setIcon(
			pg.GetPreferFacebookPhoto()? 
				R.drawable.icon_checkbox_on : 
				R.drawable.icon_checkbox_off);
		appData.SaveToStorage();
	}
	
	private void MenuRefresh()
	{
		PageData pg = appData.GetPageAt(appData.SelectedPageIndex);
		// The page is marked unbound and then bound again from the phone book.
		pg.MarkAsUnbind();
		pg.BindFromPhoneBook();
	}	
	
	private void MenuPrefGeneral()
	{
		PreferenceGeneralDialog d = new PreferenceGeneralDialog(this);
		d.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				appData.SaveToStorage();
				if (appData.FullScreen)
				{
					// Each branch adds one flag and clears the other, so switching in either
					// direction takes effect at once.
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				}
				else
				{
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);					
				}	
			}    		
    	});
		d.show();
	}
	
	private void MenuPrefPage()
	{		
		PreferencePageDialog d = new PreferencePageDialog(
				this, 
				appData.GetPageAt(appData.SelectedPageIndex));
		d.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				((PageView)pagesContainer.getChildAt(
						appData.SelectedPageIndex)).SettingsChanged();
				appData.SaveToStorage();
			}    		
    	});
		d.show();
	}
	
	private void MenuHelp()
	{
		HelpDialog d = new HelpDialog(this);
		d.show();
	}	
	
	private void MenuAbout()
	{
		AboutDialog d = new AboutDialog(this);
		d.show();
	}
	
	public void MenuExit()
	{
		//app data is closed only when no widget uses it
		AppWidgetsData appwd = AppWidgetsData.GetInstance(this);
		if (appwd.GetWidgetsCount() == 0)
		{
			AppData.CloseAppData();
			AppWidgetsData.CloseAppWidgetsData();
		}
		
		// The activity finishes even when widgets keep the data open.
		finish();
	}
	
	private void MenuUpgrade()
	{
		UpgradeDialog d = new UpgradeDialog(this);
		d.show();
    }
	
	private void MenuShortcuts()
	{
		Intent i = new Intent();
		// Explicit component, so only CreateShortcutActivity in this package is started; a failure
		// is only logged.
		i.setComponent(new ComponentName(this, CreateShortcutActivity.class));
		try 
		{
			startActivity(i);
		} 
		catch (Exception e) 
		{
			Lib.Log("QDialActivity.MenuShortcuts", e);
		}
	}	
	
	private void MenuWidgets()
	{
		HelpDialog d = new HelpDialog(this);
		// Opens the help dialog at its Widgets section.
		d.Goto("Widgets");
		d.show();
	}	
	
	@Override 
	public void onActivityResult(int reqCode, int resultCode, Intent data) 
	{	
		super.onActivityResult(reqCode, resultCode, data);		
		// Only the contact-pick request (code 10) with RESULT_OK is handled; a cancelled pick does
		// nothing.
		if (reqCode == 10 && resultCode == Activity.RESULT_OK)
		{
			ContentResolver cr = getContentResolver();
			Uri uri = data.getData();
			Cursor cur = cr.query(uri, null, null, null, null);									
			// Reads the contact _ID from the first row of the returned URI; an empty cursor logs
			// and shows an error.
			if (cur.moveToFirst()) 
			{
				long id = cur.getLong(cur.getColumnIndex(ContactsContract.Contacts._ID));
				AddContact(id);				
			} 
			else
			{
				Lib.Log("Error reading URI: " + uri.toString());
				Lib.Alert(this, 
						getResources().getString(R.string.contact_adderror));
			}
			// Closed on both branches.
			cur.close();		
		}
	}
 
	private void AddContact(long id)
	{
		// The contact is added to the page selected now.
		PageData pg = appData.GetPageAt(appData.SelectedPageIndex);			
		
		ContactData con = new ContactData(pg, id);			
		con.ReadDisplayName();
		con.ReadPhoto();
		con.ReadPhoneNumbers();
		
		// Contacts with no phone numbers are rejected with a centred toast and are never added or
		// saved.
		if (con.GetNumbersCount() == 0)
		{	
			String msg = getResources().getString(
					R.string.contact_nonumber).replace("{0}", con.GetDisplayName());
			Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0); 
			toast.show();
		}
		else
		{	
			//resetting dialled info
			con.SetLastDialed("");
			pg.AddContact(con);
			appData.SaveToStorage();
		}	
	}
	
	public static int TextColor = Color.WHITE;				
	/**
	 * White at alpha 0x40, about 25% opacity (64 of 255).
	 */
	public static int MenuSaperatorColor = Color.argb(0x40, 0xff, 0xff, 0xff);	

	/**
	 * Red at alpha 0xc0, about 75% opacity (192 of 255).
	 */
	private static int MenuHighlightColor = Color.argb(0xc0, 0xff, 0, 0);
	
	public static boolean CustomMenuOnTouch(View view, MotionEvent e)
	{
		// Highlighted only on touch-down; any later action (move, up, cancel) clears it; returning
		// false lets click handling continue.
		if (e.getAction() == MotionEvent.ACTION_DOWN)
			view.setBackgroundColor(MenuHighlightColor);
		else
			view.setBackgroundColor(Color.TRANSPARENT);
		return false;		
	}	
	
	/**
	 * Keeps the PageData instead of an index, so the index is looked up when the runnable runs,
	 * after any change in page order.
	 */
	private class pageAddedPostRunnable implements Runnable 
	{
		private PageData pageData;

		public pageAddedPostRunnable(PageData page) { pageData = page; }

		@Override
		public void run() 
		{
			SelectPage(GetAppData().IndexOfPage(pageData), true);
		}
	}	
}
