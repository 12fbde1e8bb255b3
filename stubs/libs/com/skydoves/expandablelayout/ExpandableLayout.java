// Stand-in for ExpandableLayout (com.skydoves.expandablelayout): the first XML child is the always-shown parent
// layout, the second child is stacked below it and shown only while expanded.
package com.skydoves.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ExpandableLayout extends LinearLayout {
    private boolean expanded;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(1).setVisibility(GONE);
    }

    public View getParentLayout() {
        return getChildAt(0);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        getChildAt(1).setVisibility(VISIBLE);
    }

    public void collapse() {
        expanded = false;
        getChildAt(1).setVisibility(GONE);
    }
}
