/*
 * Horizontal row of tab handles where clicks keep only one selected: each added view gets a click
 * listener that deselects every TabHandleView child and then selects the clicked one.
 */
package teq.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class TabHandleHost extends LinearLayout
{
    public TabHandleHost(Context context)
    {
        super(context);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setOrientation(HORIZONTAL);
    }

    @Override
    public void addView(View tabHandle)
    {
        // Replaces any click listener already set; every view added here must be a TabHandleView,
        // or the cast in the handler throws.
        super.addView(tabHandle);

        //Add this listener so only one tab handle can be selected at a time
        tabHandle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TabHandleView tab = (TabHandleView)v;
                // Clicking the already selected tab does nothing, so its listener is not fired
                // again.
                if(! tab.GetSelected())
                {
                    // Deselecting first means SetSelected(true) sees a false-to-true change and
                    // fires the tab's listener.
                    DeselectAll();
                    tab.SetSelected(true);
                }
            }
        });
    }

    private void DeselectAll()
    {
        for(int i = 0; i < this.getChildCount(); i++)
        {
            final View v = this.getChildAt(i);
            // Children of other types are skipped.
            if(v instanceof TabHandleView)
            {
                TabHandleView tab = (TabHandleView)v;
                tab.SetSelected(false);
            }
        }
    }
}
