// Stand-in for pager-bottom-tab-strip (me.majiajie.pagerbottomtabstrip): a row of icon-over-text tabs built in code.
package me.majiajie.pagerbottomtabstrip;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the tabs its MaterialBuilder makes, each a 24dp icon over 12sp text, in equal-width slots;
 * build() replaces any earlier tabs and hands them to a new NavigationController.
 */
public class PageNavigationView extends LinearLayout {
    public PageNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MaterialBuilder material() {
        return new MaterialBuilder();
    }

    public class MaterialBuilder {
        private final List<Integer> colors = new ArrayList<>();
        private final List<LinearLayout> tabs = new ArrayList<>();

        public MaterialBuilder addItem(int drawableRes, String title, int checkedColor) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(drawableRes);
            TextView text = new TextView(getContext());
            text.setText(title);
            text.setTextSize(12);
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            tab.addView(icon, new LayoutParams(size, size));
            tab.addView(text);
            tabs.add(tab);
            colors.add(checkedColor);
            return this;
        }

        public MaterialBuilder enableAnimateLayoutChanges() {
            setLayoutTransition(new LayoutTransition());
            return this;
        }

        public NavigationController build() {
            removeAllViews();
            for (LinearLayout tab : tabs) {
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
            return new NavigationController(tabs, colors);
        }
    }
}
