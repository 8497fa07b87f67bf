/*
 * Exercises the shared widgets and helpers under Robolectric: the folder picker dialog, tab
 * handles and tab body, the draggable icon strip, the touch slider, the two switchable scroll
 * views and the Lib utilities. Each test gets a fresh resumed Activity from SetUp for its context.
 * Tests drive widgets through synthetic input: Touch builds events, Click walks the view tree, and
 * Layout measures and positions a view at a fixed 40 px height. Assertions read listener calls
 * collected in lists, child positions after layout, or Robolectric shadows of canvas, dialogs,
 * logs and the package manager.
 */
package teq.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** J27 folder picker, J28 tabs, J29 icon strip, J30 slider, J31 scroll views, J32 Lib. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest
{
    /**
     * Replaced before every test, so listeners or dialogs from one test never reach the next.
     */
    private Activity act;

    @Before
    public void SetUp()
    {
        // setup() runs create, start and resume, so dialogs shown on this activity have a live
        // window.
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A touch at (x, 5) with down and event time 0; only x varies, because the horizontal widgets
     * react to x and the vertical view is checked only for an up event.
     */
    private static MotionEvent Touch(int action, float x)
    {
        return MotionEvent.obtain(0, 0, action, x, 5, 0);
    }

    /**
     * Depth-first walk that clicks every TextView whose text equals the given one exactly, not
     * just the first. A text that matches nothing is silently ignored, so the assertions that
     * follow are what catch a missing entry.
     */
    private static void Click(View root, String text)
    {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            root.performClick();
        else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                Click(((ViewGroup) root).getChildAt(i), text);
    }

    @Test
    public void J27_FolderPickerBrowsesAndReportsTheShownFolder() throws Exception
    {
        // Tree under a temporary root: a holds a subfolder b and a file notes.txt, and c is a
        // sibling of a.
        File root = Files.createTempDirectory("folders").toFile();
        new File(root, "a/b").mkdirs();
        new File(root, "c").mkdirs();
        new File(root, "a/notes.txt").createNewFile();
        final List<String> picked = new ArrayList<String>();
        SelectFolderDialog.OnFolderSelectedListener listener = new SelectFolderDialog.OnFolderSelectedListener()
        {
            public void FolderSelected(String path) { picked.add(path); }
        };
        // The picker opens showing folder a.
        SelectFolderDialog dialog = new SelectFolderDialog(act, new File(root, "a").getPath());
        dialog.SetOnFolderSelectedListener(listener);
        dialog.show();

        // Clicking a file entry has to leave the listing on a; otherwise the "b" entry would not
        // be found, and the first report would not be a/b.
        Click(dialog.getWindow().getDecorView(), "notes.txt");
        Click(dialog.getWindow().getDecorView(), "b");
        // The select entry is labelled with the shown folder's name in quotes, and choosing it
        // reports the full path.
        Click(dialog.getWindow().getDecorView(), "Select Folder 'b'");
        assertEquals(new File(root, "a/b").getPath(), picked.get(0));

        // The dialog consumes the back key (true). Together with the <Up Level> entry it takes the
        // shown folder from b back to root, whose name then labels the select entry.
        assertTrue(dialog.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        Click(dialog.getWindow().getDecorView(), "<Up Level>");
        Click(dialog.getWindow().getDecorView(), "Select Folder '" + root.getName() + "'");
        assertEquals(root.getPath(), picked.get(1));
        // Exactly two reports so far, so neither the back key nor <Up Level> reports a folder.
        assertEquals(2, picked.size());

        // A start folder that does not exist ends up at the filesystem root: its name is empty,
        // which gives the label "Select Folder ''", and the reported path is "/".
        SelectFolderDialog missing = new SelectFolderDialog(act, "/no/such/folder");
        missing.SetOnFolderSelectedListener(listener);
        missing.show();
        Click(missing.getWindow().getDecorView(), "Select Folder ''");
        assertEquals("/", picked.get(2));
    }

    @Test
    public void J28_OneTabStaysSelectedAndItsListenerFiresOnce()
    {
        // The host keeps the selection among the tab handles added to it.
        TabHandleHost host = new TabHandleHost(act);
        final List<TabHandleView> selected = new ArrayList<TabHandleView>();
        TabHandleView.OnTabSelectedListener listener = new TabHandleView.OnTabSelectedListener()
        {
            public void OnTabSelected(TabHandleView tab) { selected.add(tab); }
        };
        TabHandleView first = new TabHandleView(act);
        TabHandleView second = new TabHandleView(act);
        first.SetOnTabSelectedListener(listener);
        second.SetOnTabSelectedListener(listener);
        host.addView(first);
        host.addView(second);

        // The second click on an already selected tab keeps it selected and fires no second event,
        // as the two-entry list at the end shows.
        first.performClick();
        first.performClick();
        assertTrue(first.GetSelected());
        second.performClick();
        // Selecting the second tab clears the first, so at most one tab is selected at a time.
        assertFalse(first.GetSelected());
        assertTrue(second.GetSelected());
        assertEquals(List.of(first, second), selected);

        TabBody body = new TabBody(act, 100, 50);
        // Laid out to its own 100×50 size so that drawing has bounds.
        body.layout(0, 0, 100, 50);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        body.draw(canvas);
        // The canvas shadow records exactly three line draws for the body.
        assertEquals(3, shadowOf(canvas).getLinePaintHistoryCount());
    }

    @Test
    public void J29_IconStripReportsClicksAndDragsWithinBounds()
    {
        // A row child holds the icons, and the strip shifts that row horizontally while dragging.
        HorizontalIconSelector strip = new HorizontalIconSelector(act);
        final List<View> clicked = new ArrayList<View>();
        strip.SetOnIconSelectedListener(new HorizontalIconSelector.OnIconSelectedListener()
        {
            public void OnIconSelected(View view) { clicked.add(view); }
        });
        ImageView icon = new ImageView(act);
        // The icon is 100 px wide, so in a 300 px strip the row's left edge can range from 0 to
        // 200.
        icon.setLayoutParams(new ViewGroup.LayoutParams(100, 40));
        strip.addView(icon);
        // A click on an icon is forwarded to the strip's listener with that icon.
        icon.performClick();
        assertSame(icon, clicked.get(0));

        // Grabbed right of the icon, the strip follows the finger move by move.
        View row = strip.getChildAt(0);
        Layout(strip, 300);
        // The down event is consumed even at x 250, which lies right of the 100 px icon.
        assertTrue(strip.dispatchTouchEvent(Touch(MotionEvent.ACTION_DOWN, 250)));
        // Each move sets the offset from the down point: moving to 260, 270 and so on up to 300
        // gives left edges of 10 to 50, applied at the next layout.
        for (int moved = 10; moved <= 50; moved += 10)
        {
            strip.dispatchTouchEvent(Touch(MotionEvent.ACTION_MOVE, 250 + moved));
            Layout(strip, 300);
            assertEquals(moved, row.getLeft());
        }
        // 700 − 250 = 450 exceeds the room of 300 − 100 = 200, so the left edge clamps to 200.
        strip.dispatchTouchEvent(Touch(MotionEvent.ACTION_MOVE, 700));
        Layout(strip, 300);
        assertEquals(200, row.getLeft());
        // A move far to the left clamps the offset at 0.
        strip.dispatchTouchEvent(Touch(MotionEvent.ACTION_MOVE, -400));
        Layout(strip, 300);
        assertEquals(0, row.getLeft());

        // At a width of 80 the row is wider than the strip (limit 80 − 100 = −20), so a move to
        // 290 (offset 40) still leaves the left edge at 0.
        Layout(strip, 80);
        strip.dispatchTouchEvent(Touch(MotionEvent.ACTION_MOVE, 290));
        Layout(strip, 80);
        assertEquals(0, row.getLeft());
    }

    /**
     * Measures at exactly width × 40 and places the view at the origin. Tests call it after every
     * move because row.getLeft() changes only when layout runs.
     */
    private static void Layout(View view, int width)
    {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 40);
    }

    @Test
    public void J30_SliderTouchSetsAndReportsProgress()
    {
        HorizontalSlider slider = new HorizontalSlider(act);
        slider.setMax(100);
        // Layout alone sets the 204 px bounds that touch x is read against; no measure pass is
        // needed.
        slider.layout(0, 0, 204, 10);
        final List<Integer> reported = new ArrayList<Integer>();
        slider.setOnProgressChangeListener(new HorizontalSlider.OnProgressChangeListener()
        {
            public void onProgressChanged(View v, int progress) { reported.add(progress); }
        });

        // x 102 is half of the 204 px width, which gives 50 out of 100.
        slider.onTouchEvent(Touch(MotionEvent.ACTION_DOWN, 102));
        assertEquals(50, slider.getProgress());
        // Positions left of the slider clamp to 0, and positions past its width clamp to the
        // maximum of 100.
        slider.onTouchEvent(Touch(MotionEvent.ACTION_MOVE, -20));
        assertEquals(0, slider.getProgress());
        slider.onTouchEvent(Touch(MotionEvent.ACTION_MOVE, 302));
        assertEquals(100, slider.getProgress());
        // The up event is consumed but adds no report, so exactly three progress values are
        // reported: one for each down or move.
        assertTrue(slider.onTouchEvent(Touch(MotionEvent.ACTION_UP, 10)));
        assertEquals(List.of(50, 0, 100), reported);
    }

    @Test
    public void J31_ScrollViewsCanBeSwitchedOffAndReportTouchesAndScrolls()
    {
        final List<String> events = new ArrayList<String>();
        // Content 1000 px wide in a 100 px view, so horizontal scrolling has room.
        TeqHorizontalScrollView horizontal = new TeqHorizontalScrollView(act);
        horizontal.SetOnInterceptTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent e) { events.add("intercept"); return true; }
        });
        horizontal.SetAfterScrolledListener(new Runnable() { public void run() { events.add("after"); } });
        horizontal.SetOnScrollChangedListener(new TeqHorizontalScrollView.OnScrollChangedListener()
        {
            public void onScrollChanged(int x, int y, int oldX, int oldY) { events.add("scrolled " + x); }
        });
        View content = new View(act);
        content.setMinimumWidth(1000);
        horizontal.addView(content);
        Layout(horizontal, 100);

        // Disabled, both touch handlers return false.
        horizontal.ScrollEnabled = false;
        assertFalse(horizontal.onTouchEvent(Touch(MotionEvent.ACTION_UP, 5)));
        assertFalse(horizontal.onInterceptTouchEvent(Touch(MotionEvent.ACTION_DOWN, 5)));
        horizontal.ScrollEnabled = true;
        horizontal.onTouchEvent(Touch(MotionEvent.ACTION_UP, 5));
        horizontal.scrollTo(30, 0);
        // Across the whole sequence the intercept listener fires once, then the after-scrolled
        // runnable runs, then the scroll change reports the new x of 30.
        assertEquals(List.of("intercept", "after", "scrolled 30"), events);

        events.clear();
        TeqVerticalScrollView vertical = new TeqVerticalScrollView(act);
        vertical.SetAfterScrolledListener(new Runnable() { public void run() { events.add("after"); } });
        vertical.SetOnScrollChangedListener(new TeqVerticalScrollView.OnScrollChangedListener()
        {
            public void onScrollChanged(int x, int y, int oldX, int oldY) { events.add("scrolled " + y); }
        });
        View tall = new View(act);
        tall.setMinimumHeight(1000);
        vertical.addView(tall);
        // Layout gives a 40×40 view over a 1000 px tall child, so scrolling to y 20 is possible.
        Layout(vertical, 40);
        vertical.ScrollEnabled = false;
        assertFalse(vertical.onTouchEvent(Touch(MotionEvent.ACTION_UP, 5)));
        vertical.ScrollEnabled = true;
        vertical.onTouchEvent(Touch(MotionEvent.ACTION_UP, 5));
        vertical.scrollTo(0, 20);
        // With no intercept listener set, only the after-scrolled call and the scroll change with
        // the new y appear.
        assertEquals(List.of("after", "scrolled 20"), events);
    }

    @Test
    public void J32_LibHelpers() throws Exception
    {
        // Expected pixels are density × 160 / 25 × 5, rounded; at density 1.0 that is 160 / 25 × 5
        // = 32.
        assertEquals(Math.round(act.getResources().getDisplayMetrics().density * 160 / 25 * 5), Lib.PixelFromMm(act, 5));
        // Digits are grouped in threes with commas.
        assertEquals("1,234,567", Lib.FormatInt(1234567));
        // Each round checks two separate draws against the range 0 to 2.
        for (int i = 0; i < 50; i++)
            assertTrue(Lib.Random(3) < 3 && Lib.Random(3) >= 0);

        Lib.Alert(act, "Hello");
        assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // False until the package manager has an activity registered for the action; true
        // afterwards.
        assertFalse(Lib.IsIntentAvailable(act, "teq.test.NOTHING"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = act.getPackageName();
        info.activityInfo.name = "Handler";
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent("teq.test.NOTHING"), info);
        assertTrue(Lib.IsIntentAvailable(act, "teq.test.NOTHING"));

        // With logging switched off, the plain message is dropped but the overload with an
        // exception still logs. After logging is switched back on, the plain message logs, which
        // gives exactly two entries under the tag "teq".
        ShadowLog.clear();
        Lib.EnableLog = false;
        Lib.Log("hidden");
        Lib.Log("shown always", new Exception());
        Lib.EnableLog = true;
        Lib.Log("shown");
        assertEquals(2, ShadowLog.getLogsForTag("teq").size());
    }

    @Test
    public void J32_LoadBitmapSubsamplesByPowersOfTwoAboveMaxArea() throws Exception
    {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // The 400×300 image has an area of 120000 pixels.
            Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.BLUE);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An area at or under the limit loads at full size. At 119999 the area is too large, so
        // the image is halved to 200×150 = 30000. At 29999 even that is too large, so it is
        // quartered to 100×75.
        assertEquals(400, Lib.LoadBitmap(file.getPath(), 120000).getWidth());
        assertEquals(200, Lib.LoadBitmap(file.getPath(), 119999).getWidth());
        assertEquals(100, Lib.LoadBitmap(file.getPath(), 29999).getWidth());
    }
}
