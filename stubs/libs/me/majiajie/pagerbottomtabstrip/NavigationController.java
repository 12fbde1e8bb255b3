// Stand-in for pager-bottom-tab-strip (me.majiajie.pagerbottomtabstrip): selection state of the bar, kept in step with a ViewPager.
package me.majiajie.pagerbottomtabstrip;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

/**
 * Keeps the selected index and recolours the tabs PageNavigationView built; a tab click or a page
 * change of the linked ViewPager goes through setSelect, which repaints, moves the pager and
 * notifies a copy of the listener list.
 */
public class NavigationController {
    private final List<LinearLayout> tabs;
    private final List<Integer> colors;
    private final List<OnTabItemSelectedListener> listeners = new ArrayList<>();
    private ViewPager pager;
    private int selected = 0;

    NavigationController(List<LinearLayout> tabs, List<Integer> colors) {
        this.tabs = tabs;
        this.colors = colors;
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            tabs.get(i).setOnClickListener(v -> setSelect(index));
        }
        paint();
    }

    /** Selecting the current tab again reports onRepeat; any other tab moves the pager and reports onSelected. */
    public void setSelect(int index) {
        if (index == selected) {
            for (OnTabItemSelectedListener l : new ArrayList<>(listeners)) l.onRepeat(index);
            return;
        }
        int old = selected;
        selected = index;
        paint();
        if (pager != null) pager.setCurrentItem(index, false);
        for (OnTabItemSelectedListener l : new ArrayList<>(listeners)) l.onSelected(index, old);
    }

    public void addTabItemSelectedListener(OnTabItemSelectedListener listener) {
        listeners.add(listener);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position != selected) setSelect(position);
            }
        });
    }

    private void paint() {
        for (int i = 0; i < tabs.size(); i++) {
            // A tab that is not selected shows its colour at half strength.
            int color = i == selected ? colors.get(i) : colors.get(i) & 0xFFFFFF | 0x80000000;
            ((ImageView) tabs.get(i).getChildAt(0)).setColorFilter(color);
            ((TextView) tabs.get(i).getChildAt(1)).setTextColor(color);
        }
    }
}
