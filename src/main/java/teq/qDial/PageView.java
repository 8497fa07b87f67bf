/*
 * Shows one page of contacts as a grid of photo views inside a vertically scrolling area, with an
 * optional bold title above it, and keeps that grid in step with the page's data. The constructor
 * builds the views and then subscribes to the page's change events. Name changes update the title
 * on the UI thread, and display or column changes re-place the photos. Facebook settings make the
 * page re-read numbers or photos on background threads. Recent pages only set flags that
 * PageSelected and SettingsChanged act on later, while other pages add or remove single photo
 * views. In ordering mode, dragging a photo reorders the page's contact list live and auto-scrolls
 * near the edges.
 */
package teq.qDial;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import teq.common.Lib;
import teq.common.TeqVerticalScrollView;

public class PageView extends LinearLayout
{
	/**
	 * Model this view mirrors; every photo's cell comes from its contact's index in this page.
	 */
	private PageData pageData;
	public PageData GetPageData() { return pageData; }
	/**
	 * The cast holds because the only constructor takes a QDialActivity as its context.
	 */
	public QDialActivity GetQDialActivity() { return (QDialActivity) super.getContext(); }
	
	public PageView(QDialActivity context, PageData data) 
	{
		super(context);
		
		// Must be set before BuildView, which reads the page width, title and contacts from it.
		pageData = data;
		
		BuildView();
		
		this.pageData.SetOnPageNameChangedListener(
			new Runnable()
			{
				public void run()
				{
					// The event may be raised off the UI thread, so the title update is posted to
					// the UI thread before touching the TextView.
					GetQDialActivity().runOnUiThread(
						new Runnable()
						{
							public void run()
							{
								txtTitle.setText(getPageName());
							}
						});
				}
			});
		
		this.pageData.SetOnColumnNoChangedListener(
			new Runnable() //Handle ColumnNo changed event.
			{
				public void run()
				{
					// Each photo first re-lays out its own content, then the whole grid is
					// re-placed with animation because a new column count moves most cells.
					for (int i = 0; i < iconArea.getChildCount(); i++)
					{
						if (iconArea.getChildAt(i) instanceof ContactPhotoView)
						{
							((ContactPhotoView) iconArea.getChildAt(i)).Rearrange();
						}
					}
					RearrangeContactViews(true);
				}
			}
		);
		
		//Display Settings Events
		this.pageData.SetOnDisplayContactNameOnPhotoChangedListener(new Runnable() { public void run() { for (int i = 0; i < iconArea.getChildCount(); i++) { if (iconArea.getChildAt(i) instanceof ContactPhotoView) ((ContactPhotoView) iconArea.getChildAt(i)).Rearrange(); } } });
		// Each display-setting change only re-lays out each photo's content; grid positions are
		// unaffected.
		this.pageData.SetOnDisplayLastDialOnPhotoChangedListener(new Runnable() { public void run() { for (int i = 0; i < iconArea.getChildCount(); i++) { if (iconArea.getChildAt(i) instanceof ContactPhotoView) ((ContactPhotoView) iconArea.getChildAt(i)).Rearrange(); } } });
		this.pageData.SetOnIncludeFacebookContactNumberChangedListener(
			new Runnable() //Handle IncludeFacebookContactNumber changed event.
			{
				public void run()
				{
					// Re-reading every contact's numbers runs on a new thread so the listener
					// returns at once; each change starts another thread.
					Thread t = new Thread(new Runnable() 
					{	
					    public void run() 
					    {
					    	for (int c = 0; c < GetPageData().GetContactsCount(); c++)
							{
								GetPageData().GetContactsAt(c).ReadPhoneNumbers();
							}
					    }
					  });
					    t.start();
				}
			}
		);
		this.pageData.SetOnPreferFacebookPhotoChangedListener(
			new Runnable() //Handle PreferFacebookPhoto changed event.
			{
				public void run()
				{
					// Same pattern as above, re-reading each contact's photo off the calling
					// thread.
					Thread t = new Thread(new Runnable() 
					{	
					    public void run() 
					    {
					    	for (int c = 0; c < GetPageData().GetContactsCount(); c++)
							{
								GetPageData().GetContactsAt(c).ReadPhoto();
							}
					    }
					  });
					    t.start();
				}
			}
		);
		//Events for Recent Page
		if (this.pageData.IsRecent)
		{
			this.pageData.SetOnRecentContactsChangedListener(
				new Runnable() //Handle RecentContacts changed event.
				{ 
					public void run()
					{
						GetQDialActivity().runOnUiThread(
							new Runnable() 
							{
								public void run()
								{
									// Rebuilds now only when the activity is visible and this page
									// is the selected one; otherwise needRepopulate defers it
									// until PageSelected.
									if (GetQDialActivity().IsVisible() && pageData.GetAppData().SelectedPageIndex == pageData.GetAppData().IndexOfPage(pageData))
										Populate();
									else //Delay Poluate
										needRepopulate = true;
								}
							}
						);	
					}
				}
			);
			// These three settings only mark the page; the actual rebind happens once in
			// SettingsChanged, however many of them changed.
			this.pageData.SetOnRecentCountChangedListener(new Runnable() { public void run() { recentSettingsChanged = true; } });
			this.pageData.SetOnIncludeExistingContactsChangedListener(new Runnable() { public void run() { recentSettingsChanged = true; } });
			this.pageData.SetOnIncludeUnknownContactsChangedListener(new Runnable() { public void run() { recentSettingsChanged = true; } });
		}
		//Events for other pages
		else
		{
			this.pageData.SetOnContactAddedListener(
				new PageData.ContactEventListener() //Handle ContactAdded
				{
					public void OnEvent(PageData page, ContactData contact)
					{
						// With one contact the area still holds the empty-page prompt, so a full
						// Populate replaces it instead of adding a photo beside it.
						if (page.GetContactsCount() == 1) //if this is frist contact added, populate the page
						{
							Populate();
						}
						else
						{
							ContactPhotoView v = new ContactPhotoView(GetQDialActivity(), contact);
							v.setOnTouchListener(
								new View.OnTouchListener()
								{
									public boolean onTouch(View v, MotionEvent event) { return OnContactTouch(v, event); }
								}
							);
							iconArea.addView(v);
							// Placed without animation; the scroll is posted so it runs after the
							// new layout pass has measured the taller area.
							RearrangeContactViews(false);
							//Scroll to bottom after layout change done
							post(
								new Runnable()
								{ 
									public void run() { ScrollToBottom(); }
								}
							);
							//Re-enable horizontal scrolling after a second
							postDelayed(new Runnable(){ public void run() { GetQDialActivity().EnableHorizontalScroll(); } }, 1000);
						}
						//Update Widgets
						InvokeWidgetsUpdate();
					}
				}
			);
			this.pageData.SetOnContactRemovedListener(
				new PageData.ContactEventListener() //Handle ContactRemoved
				{
					public void OnEvent(PageData page, ContactData contact)
					{
						// While contacts remain, only the view whose ContactData is the removed
						// object is dropped and the rest slide to their new cells.
						if (page.GetContactsCount() != 0)
						{
							for (int i = 0; i < iconArea.getChildCount(); i++)
							{
								ContactPhotoView cView = (ContactPhotoView) iconArea.getChildAt(i);
								if (cView.GetContactData() == contact)
								{
									iconArea.removeView(cView);
									break;
								}
							}
							RearrangeContactViews(true);
							//Re-enable horizontal scrolling
							post(new Runnable(){ public void run() { GetQDialActivity().EnableHorizontalScroll(); } });
						}
						else //when no contact left - repopulate the page
							Populate();
						//Update Widgets
						InvokeWidgetsUpdate();
					}
				}
			);
		}
	}
	
	/**
	 * Only pages shown by a widget trigger a broadcast, one per such widget; the refresh goes to
	 * WidgetProviderBase.
	 */
	private void InvokeWidgetsUpdate()
	{
		// Sends one refresh broadcast per widget whose page code equals this page's.
		AppWidgetsData appWData = AppWidgetsData.GetInstance(GetQDialActivity());
		for (int w = 0; w < appWData.GetWidgetsCount(); w++)
		{
			WidgetData wdata = appWData.GetWidgetAt(w);
			if (wdata.GetPageCode() != pageData.GetCode())
				continue;
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(GetQDialActivity(), WidgetProviderBase.class));
			intent.setAction(WidgetProviderBase.ACTION_REFRESH);
			// Each intent carries the widget id both in a per-widget data URI and as an extra.
			intent.setData(Uri.parse("qdial://refresh/" + wdata.GetWidgetID()));
			intent.putExtra(WidgetProviderBase.EXTRA_WIDGETID, wdata.GetWidgetID());
			GetQDialActivity().sendBroadcast(intent);
		}
	}
	
	private TeqVerticalScrollView scrollView;
	private AbsoluteLayout iconArea;
	private TextView txtTitle;
	private void BuildView()
	{
		// Page width is fixed from pageData.GetWidth().
		setLayoutParams(new LinearLayout.LayoutParams(pageData.GetWidth(), LayoutParams.MATCH_PARENT));
		
		setOrientation(LinearLayout.VERTICAL);
		
		//txtTitle
		txtTitle = new TextView(GetQDialActivity());
		// The title is created but not yet attached; SetPageTitleDisplay inserts it at index 0,
		// and its INVISIBLE state marks that it is detached.
		txtTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		txtTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		txtTitle.setTextColor(QDialActivity.TextColor);
		txtTitle.setTextSize(15);
		txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
		txtTitle.setLines(1);
		txtTitle.setText(getPageName());
		txtTitle.setVisibility(View.INVISIBLE);
		
		scrollView = new TeqVerticalScrollView(GetQDialActivity());
		// Weight 1 lets the scroll view take all height left over after the title.
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        scrollView.setLayoutParams(viewParams);
        scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		scrollView.setScrollbarFadingEnabled(true);
		scrollView.SetOnScrollChangedListener(
				new TeqVerticalScrollView.OnScrollChangedListener()
				{
					public void onScrollChanged(int l, int t, int oldl, int oldt) {
						// Any vertical scroll turns off the activity's horizontal paging; the add
						// and remove handlers turn it back on later.
						GetQDialActivity().DisableHorizontalScroll();
					}
				}
			);
        addView(scrollView);
 
        iconArea = new AbsoluteLayout(GetQDialActivity());
        // Photos are placed by absolute coordinates inside this area, which is what
        // RearrangeContactViews and dragging rely on.
        scrollView.addView(iconArea);
        
        //Titile Visibility
        if (this.pageData.GetAppData().GetPageTitleVisible())
        	this.SetPageTitleDisplay(true);
    	        
        //Populate the ContactPhotos to IconArea
       	Populate();
	}
	
	private void Populate()
	{
		//Delete all Views
		iconArea.removeAllViews();
		
		if (pageData.GetContactsCount() > 0)
		{
		    //Add ContactPhoto
			for (int c = 0; c < pageData.GetContactsCount(); c++)
			{
				ContactData contact = pageData.GetContactsAt(c);
				ContactPhotoView v = new ContactPhotoView(GetQDialActivity(), contact);
				v.setOnTouchListener(
					new View.OnTouchListener()
					{
						public boolean onTouch(View v, MotionEvent event) { return OnContactTouch(v, event); }
					}
				);
				iconArea.addView(v);
			}
			//Organize IconArea elements
			RearrangeContactViews(false);
		}
		else
		{
			//Display prompt for adding contacts for defined pages or No recent call message for recent page.
			if (pageData.IsRecent)
			{
				TextView tv1 = new TextView(GetQDialActivity());
				tv1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				// The prompt is pushed 30 mm down from the top of the area.
				tv1.setGravity(Gravity.CENTER); tv1.setPadding(0, Lib.PixelFromMm(GetQDialActivity(), 30), 0, 0);
				tv1.setText(GetQDialActivity().getResources().getString(R.string.page_recentempty));
				iconArea.addView(tv1);
			}
			else
			{
				TextView tv1 = new TextView(GetQDialActivity());
				tv1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				tv1.setGravity(Gravity.CENTER); tv1.setPadding(0, Lib.PixelFromMm(GetQDialActivity(), 30), 0, 0);
				tv1.setText(GetQDialActivity().getResources().getString(R.string.page_addcontact_instruction));
				iconArea.addView(tv1);
			}
		}
			
		// Any full rebuild satisfies a pending deferred repopulate.
		needRepopulate = false;
	}
	
	/**
	 * Cells are square, colW wide and tall, filled row by row; each photo takes the cell of its
	 * contact's index in the page. Example: colW 100 with 3 columns puts contact 4 at (100, 100).
	 */
	private void RearrangeContactViews(boolean animate)
	{
		int colW = pageData.GetColumnWidth();
		// Rows are as tall as columns are wide.
		int rowH = colW;
		for (int c = 0; c < iconArea.getChildCount(); c++)
		{
			if (iconArea.getChildAt(c) instanceof ContactPhotoView)
			{
				ContactPhotoView contact = (ContactPhotoView) iconArea.getChildAt(c);
				int index = pageData.IndexOfContact(contact.GetContactData());
				// The view being dragged is skipped so it stays under the finger while the others
				// make room.
				if (dragingContact != contact)
					contact.SetLocation((index % pageData.GetColumnNo()) * colW, (index / pageData.GetColumnNo()) * rowH, animate);
			}
		}
	}
		
	
	private void ScrollToBottom()
	{
		scrollView.fullScroll(View.FOCUS_DOWN);
	}
	
	public void SetPageTitleDisplay(boolean visibility)
	{
		// Visibility doubles as the attached flag, so repeated calls with the same value neither
		// add the title twice nor remove it when absent.
		if (visibility && txtTitle.getVisibility() == View.INVISIBLE)
		{
			txtTitle.setVisibility(View.VISIBLE);
			addView(txtTitle, 0);
		}
		else if (!visibility && txtTitle.getVisibility() == View.VISIBLE)
		{
			txtTitle.setVisibility(View.INVISIBLE);
			this.removeView(txtTitle);
		}
			
	}
	
	private String getPageName()
	{
		// An empty page name falls back to the default name resource.
		return pageData.GetPageName().contentEquals("") ? GetQDialActivity().getResources().getString(R.string.page_defaultname) : pageData.GetPageName();
	}

	private boolean needRepopulate = false; 
	/**
	 * Carries out a rebuild deferred by the recent-contacts listener; does nothing if none is
	 * pending.
	 */
	public void PageSelected()
	{
		if (needRepopulate)
			Populate();
	}

	private int dragOffX = 0, dragOffY = 0;
	private ContactPhotoView dragingContact = null;
	/**
	 * Outside ordering mode returns false so the photo's own click still works; in ordering mode
	 * consumes down, move and up to drag and reorder.
	 */
	private boolean OnContactTouch(View view, MotionEvent e)
	{
		boolean result = false;

		int colW = pageData.GetColumnWidth();
		int rowH = colW;
		
		//not in ordering mode
		if (!GetQDialActivity().IsOrderingMode())
		{
			scrollView.ScrollEnabled = true; //Don't block scrolling
			result = false; //let the Button works
		}
		else //in ordering mode
		{
			ContactPhotoView cView = (ContactPhotoView) view;
			ContactData cData = cView.GetContactData();
			
			int action = e.getAction();
	     	// Coordinates are relative to the touched view, so the grab offset stays constant
	     	// while the view moves.
	     	int touchX = (int) e.getX();
	        int touchY = (int) e.getY();
	        int btnX = view.getLeft();
	        int btnY = view.getTop();
	        
	        if (action == MotionEvent.ACTION_DOWN)
	        {
	        	cView.bringToFront();
	        	// The grabbed view is drawn above its neighbours and remembered so rearranging
	        	// leaves it alone.
	        	dragingContact = cView;
	        	dragOffX = touchX;
	        	dragOffY = touchY;
	        	result = true;
	        }
	        else if (action == MotionEvent.ACTION_MOVE) 
			{
	        	//Move Contact View
	        	int newX = btnX + touchX - dragOffX, newY = btnY + touchY - dragOffY;
	        	cView.SetLocation(newX, newY, false);
	        	
	        	//Calculate new Position in ContactList after move and reorder the ContactList
	        	int	centerX = newX + colW/2, centerY = newY + rowH/2;
	        	// Example: colW 100, 3 columns, view dragged to (160, 140) gives centre (210,
	        	// 190), column 2, row 1, index 5; the index is then clamped to 0 through contacts
	        	// count minus 1.
	        	int colNo = (int) Math.floor((double) centerX/colW), rowNo = (int) Math.floor((double) centerY/rowH);
	        	int index = Math.max(0, Math.min(pageData.GetContactsCount() - 1, pageData.GetColumnNo() * rowNo + colNo));
	        	// Only the contact order changes: each photo takes its contact's cell, so the dragged
	        	// view stays in place under the finger.
	        	if (pageData.IndexOfContact(cData) != index)
	        	{
					pageData.ReorderContact(cData, index);
		        	RearrangeContactViews(true);
	        	}
	        		
	        	//Calculate the scroll area and Scroll the IconView if need
	        	scrollView.ScrollEnabled = false;
	        	int currentScrollY = scrollView.getScrollY();
	        	// Margins are in content coordinates, the same as centerY. Example: scrollY 300,
	        	// margin 50, height 800 gives a band 350 to 1050; a centre at 340 scrolls up one
	        	// step.
	        	int autoScrollTopMarginY = currentScrollY + GetQDialActivity().GetAutoScrollMargin();
	        	int autoScrollBottomMarginY = currentScrollY + (scrollView.getHeight() - GetQDialActivity().GetAutoScrollMargin());
	        	if (centerY < autoScrollTopMarginY)
	        		scrollView.smoothScrollTo(0, currentScrollY - GetQDialActivity().GetAutoScrollStep());
	         	else if (centerY > autoScrollBottomMarginY)
	         		scrollView.smoothScrollTo(0, currentScrollY + GetQDialActivity().GetAutoScrollStep());
	         	
	         	//Return result - no need for the button to gain
	         	result = true;
			}
	        else if (action == MotionEvent.ACTION_UP)
			{
	        	// On release every photo, including the dragged one, snaps to its contact's cell.
	        	scrollView.ScrollEnabled = true; //Enable Scrolling
	        	dragingContact = null;
	        	RearrangeContactViews(true);
	        	result = true;
			}
		}
		return result;
	}
	
	private boolean recentSettingsChanged = false;
	/**
	 * Acts only if a recent-page setting changed since the last call, running MarkAsUnbind then
	 * BindFromPhoneBook and then refreshing widgets.
	 */
	public void SettingsChanged()
	{
		if (this.recentSettingsChanged)
		{
			this.pageData.MarkAsUnbind();
			this.pageData.BindFromPhoneBook();
			this.recentSettingsChanged = false;
			//Invoke Widgets Update
			InvokeWidgetsUpdate();
		}
	}
}
