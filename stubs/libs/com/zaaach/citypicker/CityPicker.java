// Stand-in for the city picker (com.zaaach.citypicker): a dialog listing the located city and the hot cities
// the app gives; a tap reports the city.
package com.zaaach.citypicker;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocateState;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class CityPicker {
    /** The picker currently shown for each activity, reached by locateComplete from a fresh CityPicker.from(). */
    private static final WeakHashMap<FragmentActivity, CityPicker> SHOWN = new WeakHashMap<>();

    private final FragmentActivity activity;
    private boolean animate;
    private int animationStyle;
    private LocatedCity located;
    private boolean locateFailed;
    private List<HotCity> hotCities = new ArrayList<>();
    private OnPickListener listener;
    private ArrayAdapter<String> rows;
    private AlertDialog dialog;

    private CityPicker(FragmentActivity activity) {
        this.activity = activity;
    }

    public static CityPicker from(FragmentActivity activity) {
        return new CityPicker(activity);
    }

    public CityPicker enableAnimation(boolean enable) {
        animate = enable;
        return this;
    }

    public CityPicker setAnimationStyle(int style) {
        animationStyle = style;
        return this;
    }

    public CityPicker setLocatedCity(LocatedCity city) {
        located = city;
        return this;
    }

    public CityPicker setHotCities(List<HotCity> cities) {
        hotCities = cities;
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener l) {
        listener = l;
        return this;
    }

    /**
     * Only the located row and the hot cities are listed, with no full city list, search box or
     * letter index, unlike the real picker, which shows all three.
     */
    public void show() {
        rows = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ListView list = new ListView(activity);
        list.setAdapter(rows);
        list.setOnItemClickListener((parent, view, position, id) -> pick(position));
        fill();
        dialog = new AlertDialog.Builder(activity).setTitle("选择城市").setView(list)
                .setOnCancelListener(d -> { if (listener != null) listener.onCancel(); })
                .create();
        if (animate) dialog.getWindow().setWindowAnimations(animationStyle);
        dialog.setOnDismissListener(d -> SHOWN.remove(activity));
        SHOWN.put(activity, this);
        dialog.show();
        if (located == null && listener != null) listener.onLocate();
    }

    /** Updates the located-city row of the picker shown for this activity. */
    public void locateComplete(LocatedCity city, int state) {
        CityPicker shown = SHOWN.get(activity);
        if (shown == null) return;
        shown.locateFailed = state != LocateState.SUCCESS;
        shown.located = shown.locateFailed ? null : city;
        shown.fill();
    }

    private void fill() {
        rows.clear();
        rows.add("定位城市：" + (located != null ? located.getName() : locateFailed ? "定位失败，点击重试" : "正在定位…"));
        for (City c : hotCities) rows.add(c.getName());
    }

    private void pick(int position) {
        City city = position == 0 ? located : hotCities.get(position - 1);
        if (city == null) {
            locateFailed = false;
            fill();
            if (listener != null) listener.onLocate();
            return;
        }
        dialog.dismiss();
        if (listener != null) listener.onPick(position, city);
    }
}
