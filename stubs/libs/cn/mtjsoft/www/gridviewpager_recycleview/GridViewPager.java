// Stand-in for GridViewPager (cn.mtjsoft.www.gridviewpager_recycleview): one grid of icon-over-text cells,
// five to a row, filled through the app's loader; it does not page.
package cn.mtjsoft.www.gridviewpager_recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GridViewPager extends LinearLayout {
    public interface ImageTextLoaderInterface {
        void displayImageText(ImageView imageView, TextView textView, int position);
    }

    public interface GridItemClickListener {
        void click(int position);
    }

    private static final int COLUMNS = 5;
    private int count;
    private ImageTextLoaderInterface loader;
    private GridItemClickListener clickListener;

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public GridViewPager setDataAllCount(int dataAllCount) {
        count = dataAllCount;
        return this;
    }

    /** All cells go on one page, so the rows simply follow from the count. */
    public GridViewPager setRowCount(int rowCount) {
        return this;
    }

    public GridViewPager setImageTextLoaderInterface(ImageTextLoaderInterface imageTextLoader) {
        loader = imageTextLoader;
        return this;
    }

    public GridViewPager setGridItemClickListener(GridItemClickListener listener) {
        clickListener = listener;
        return this;
    }

    public void show() {
        removeAllViews();
        int icon = (int) (40 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            final int position = i;
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(COLUMNS);
                addView(row);
            }
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            ImageView image = new ImageView(getContext());
            TextView text = new TextView(getContext());
            text.setTextSize(12);
            cell.addView(image, new LayoutParams(icon, icon));
            cell.addView(text);
            cell.setOnClickListener(v -> {
                if (clickListener != null) clickListener.click(position);
            });
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            // Every cell is built and loaded here at once, in one vertical grid, whereas the
            // library pages its cells sideways and binds them through a RecyclerView as they are
            // shown.
            if (loader != null) loader.displayImageText(image, text, position);
        }
    }
}
