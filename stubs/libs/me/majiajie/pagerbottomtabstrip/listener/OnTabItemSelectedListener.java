// Stand-in for pager-bottom-tab-strip (me.majiajie.pagerbottomtabstrip): selection callback of the bottom bar.
package me.majiajie.pagerbottomtabstrip.listener;

public interface OnTabItemSelectedListener {
    void onSelected(int index, int old);

    void onRepeat(int index);
}
