// Stand-in for the datetime/options picker (com.chivorn.datetimeoptionspicker): a DatePicker dialog (year, month,
// day) limited to the given range; submit reports the date.
package com.chivorn.datetimeoptionspicker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

public class DateTimePickerView {
    public interface OnTimeSelectListener {
        void onTimeSelect(java.util.Date date, View v);
    }

    public static class Builder extends BasePickerBuilder<Builder> {
        private final OnTimeSelectListener listener;
        private Calendar date;
        private Calendar start;
        private Calendar end;

        public Builder(Context context, OnTimeSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        /** Only year, month and day are picked, which is what the app asks for. */
        public Builder setType(boolean[] type) { return this; }

        /**
         * The labels are ignored: the platform DatePicker shows its own, whereas the library's
         * wheels show the unit labels given.
         */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) { return this; }

        public Builder isCenterLabel(boolean center) { return this; }

        /**
         * Ignored, because the DatePicker keeps its own text size, whereas the library applies the
         * size to its wheels.
         */
        public Builder setContentSize(int size) { return this; }

        public Builder setDate(Calendar d) {
            date = d;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            start = startDate;
            end = endDate;
            return this;
        }

        public DateTimePickerView build() {
            return new DateTimePickerView(this);
        }
    }

    private final DatePicker picker;
    private final AlertDialog dialog;
    private View clicked;

    private DateTimePickerView(Builder b) {
        picker = new DatePicker(b.context);
        if (b.start != null) picker.setMinDate(b.start.getTimeInMillis());
        if (b.end != null) picker.setMaxDate(b.end.getTimeInMillis());
        if (b.date != null) setDate(b.date);
        dialog = b.withButtons(new AlertDialog.Builder(b.context).setView(picker), (d, which) -> {
            Calendar c = Calendar.getInstance();
            c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            b.listener.onTimeSelect(c.getTime(), clicked);
        });
    }

    public void setDate(Calendar date) {
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    /** The view is handed back to the listener with the picked date. */
    public void show(View v) {
        clicked = v;
        dialog.show();
    }
}
