/*
 * Dialog for browsing directories from a starting path and picking one. BuildView rebuilds the
 * whole content view from currentPath: a bar and path header, a scrolling list with an up-level
 * row and one row per subdirectory, and Cancel and Select buttons. Tapping a row or pressing Back
 * changes currentPath and calls BuildView again, so currentPath is the only navigation state.
 * Select dismisses the dialog and hands currentPath to the listener, if one is set.
 */
package teq.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

public class SelectFolderDialog extends Dialog
{
    /**
     * Starting directory; BuildView replaces it with "/" when the path does not exist.
     */
    private String currentPath = "/sdcard";
    private OnFolderSelectedListener _listener;

    public SelectFolderDialog(Context context)
    {
        super(context);
        BuildView();
    }

    public SelectFolderDialog(Context context, String path)
    {
        super(context);
        // path must be non-null, since BuildView builds a File from it.
        currentPath = path;
        BuildView();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Back moves to the parent while the path exists and has one; at the root, or for a
        // vanished path, the key falls through to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            File file = new File(currentPath);
            if(file.exists())
            {
                File parent = file.getParentFile();
                if(parent != null)
                {
                    currentPath = parent.getPath();
                    BuildView();
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private void BuildView()
    {
        File root = new File(currentPath);
        // A missing path restarts browsing at the filesystem root.
        if(!root.exists())
        {
            currentPath = "/";
            root = new File(currentPath);
        }
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Screen size less 5 mm across and 15 mm down; w sets divider widths and h the height of
        // the spacer columns.
        int w = display.getWidth() - Lib.PixelFromMm(getContext(), 5);
        int h = display.getHeight() - Lib.PixelFromMm(getContext(), 15);
        // Row padding: 1 mm left and right, 1.5 mm top and bottom.
        int lp = Lib.PixelFromMm(getContext(), 1);
        int tp = Lib.PixelFromMm(getContext(), 1.5f);

        LinearLayout list = new LinearLayout(getContext());
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.setOrientation(LinearLayout.VERTICAL);
        list.setGravity(Gravity.LEFT);

        {
            // One-pixel white line heading the list.
            LinearLayout ln2 = new LinearLayout(getContext());
            ln2.setLayoutParams(new ViewGroup.LayoutParams(w, 1));
            ln2.setBackgroundColor(Color.WHITE);
            list.addView(ln2);
        }

        File parent = root.getParentFile();
        // The up-level row is left out at the root, where getParentFile returns null.
        if (parent != null)
        {
            TextView txtUp = new TextView(getContext());
            txtUp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            txtUp.setBackgroundColor(Color.WHITE);
            txtUp.setTextColor(Color.BLACK);
            txtUp.setTextSize(18);
            txtUp.setPadding(lp, tp, lp, tp);
            txtUp.setText("<Up Level>");
            // The target path is stored in the view's tag so the click handler reads it from the
            // clicked view.
            txtUp.setTag(parent.getPath());
            txtUp.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Dark red while pressed, white on any other action; returning false lets the
                    // click listener still fire.
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        v.setBackgroundColor(Color.argb(255, 128, 0, 0));
                    else
                        v.setBackgroundColor(Color.WHITE);
                    return false;
                }
            });
            txtUp.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    currentPath = v.getTag().toString();
                    // Rebuilding replaces the content view, discarding this row and its listeners.
                    BuildView();
                }
            });
            list.addView(txtUp);
        }

        File[] folders = root.listFiles();
        // listFiles returns null when the directory cannot be listed, which is treated as an empty
        // folder.
        if (folders == null)
            folders = new File[0];
        for (int i = 0; i < folders.length; i++)
        {
            File file = folders[i];
            // Only directories get rows; plain files are skipped, and rows follow whatever order
            // listFiles returns.
            if (file.isDirectory())
            {
                // A gray one-pixel divider goes above each folder row.
                LinearLayout ln1 = new LinearLayout(getContext());
                ln1.setLayoutParams(new ViewGroup.LayoutParams(w, 1));
                ln1.setBackgroundColor(Color.DKGRAY);
                list.addView(ln1);

                TextView txt = new TextView(getContext());
                txt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                txt.setBackgroundColor(Color.WHITE);
                txt.setTextColor(Color.BLACK);
                txt.setTextSize(18);
                txt.setPadding(lp, tp, lp, tp);
                txt.setText(file.getName());
                txt.setTag(file.getPath());
                txt.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                            v.setBackgroundColor(Color.argb(255, 128, 0, 0));
                        else
                            v.setBackgroundColor(Color.WHITE);
                        return false;
                    }
                });
                txt.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        v.setBackgroundColor(Color.RED);
                        currentPath = v.getTag().toString();
                        BuildView();
                    }
                });
                list.addView(txt);
            }
        }

        ScrollView scroll = new ScrollView(getContext());
        // Weight 1 lets the scroll area take the height left between the path header and the
        // button bar.
        scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        scroll.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        scroll.addView(list);


        LinearLayout ln3 = new LinearLayout(getContext());
        // Ten-pixel gray bar across the top of the content.
        ln3.setLayoutParams(new ViewGroup.LayoutParams(w, 10));
        ln3.setBackgroundColor(Color.GRAY);

        TextView txtCur = new TextView(getContext());
        txtCur.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        txtCur.setTextColor(Color.WHITE);
        txtCur.setTextSize(15);
        txtCur.setPadding(lp, tp, lp, tp);
        txtCur.setText(currentPath);

        Button btnCancel = new Button(getContext());
        btnCancel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btnCancel.setGravity(Gravity.CENTER);
        btnCancel.setText("Cancel");
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        Button btnAdd = new Button(getContext());
        btnAdd.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btnAdd.setGravity(Gravity.CENTER);
        // A single line keeps long folder names from wrapping the button.
        btnAdd.setSingleLine(true);
        btnAdd.setText("Select Folder '" + root.getName() + "'");
        btnAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismisses before notifying; the path passed is the one shown in the header,
                // which is "/" when the start path was missing.
                dismiss();
                if (_listener != null)
                    _listener.FolderSelected(currentPath);
            }
        });

        LinearLayout lay3 = new LinearLayout(getContext());
        lay3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lay3.setOrientation(LinearLayout.HORIZONTAL);
        lay3.setGravity(Gravity.RIGHT);
        lay3.addView(btnCancel);
        lay3.addView(btnAdd);


        LinearLayout lay1 = new LinearLayout(getContext());
        lay1.setBaselineAligned(false);
        lay1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lay1.setOrientation(LinearLayout.VERTICAL);
        lay1.addView(ln3);
        lay1.addView(txtCur);
        lay1.addView(scroll);
        lay1.addView(lay3);



        LinearLayout ln4 = new LinearLayout(getContext());
        // Transparent columns 1 px wide and h tall on both sides give the row its height, so the
        // dialog is roughly the screen height less 15 mm.
        ln4.setLayoutParams(new ViewGroup.LayoutParams(1, h));
        ln4.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout ln5 = new LinearLayout(getContext());
        ln5.setLayoutParams(new ViewGroup.LayoutParams(1, h));
        ln5.setBackgroundColor(Color.TRANSPARENT);


        LinearLayout lay2 = new LinearLayout(getContext());
        lay2.setBaselineAligned(false);
        lay2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lay2.setOrientation(LinearLayout.HORIZONTAL);
        lay2.setGravity(Gravity.TOP);
        lay2.addView(ln4);
        lay2.addView(lay1);
        lay2.addView(ln5);

        // Runs on every rebuild; setContentView swaps out the previous view tree.
        this.setTitle("Select Folder");
        this.setContentView(lay2);
    }


    //Handle folder selection event

    public interface OnFolderSelectedListener
    {
        void FolderSelected(String path);
    }

    public void SetOnFolderSelectedListener(OnFolderSelectedListener listener)
    {
        _listener = listener;
    }
}
