// Stand-in for the datetime/options picker (com.chivorn.datetimeoptionspicker): a single-choice list dialog of the
// options' texts; submit reports the chosen index.
package com.chivorn.datetimeoptionspicker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.chivorn.datetimeoptionspicker.model.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder extends BasePickerBuilder<Builder> {
        private final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        /**
         * The size is ignored here, unlike the real picker, which applies it to the option text.
         */
        public Builder setContentTextSize(int size) { return this; }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }

    private final Builder builder;
    private List<? extends T> items;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setPicker(List<? extends T> options) {
        items = options;
    }

    /** Opens on the first option; the submit button is the view handed to the listener. */
    public void show() {
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            T item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        final int[] choice = {0};
        builder.withButtons(new AlertDialog.Builder(builder.context).setSingleChoiceItems(texts, 0, (d, which) -> choice[0] = which),
                (d, which) -> builder.listener.onOptionsSelect(choice[0], 0, 0, ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE))).show();
    }
}
