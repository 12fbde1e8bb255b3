// Stand-in for the datetime/options picker (com.chivorn.datetimeoptionspicker): the settings both picker builders
// share. The pickers are plain dialogs, so only the button texts and colours take effect.
package com.chivorn.datetimeoptionspicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class BasePickerBuilder<B extends BasePickerBuilder<B>> {
    final Context context;
    private String cancelText = "取消";
    private String submitText = "确定";
    private Integer cancelColor;
    private Integer submitColor;

    BasePickerBuilder(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B setCancelText(String text) {
        cancelText = text;
        return self();
    }

    public B setSubmitText(String text) {
        submitText = text;
        return self();
    }

    public B setCancelColor(int color) {
        cancelColor = color;
        return self();
    }

    public B setSubmitColor(int color) {
        submitColor = color;
        return self();
    }

    public B setTitleSize(int size) { return self(); }

    public B setTitleColor(int color) { return self(); }

    public B setDividerColor(int color) { return self(); }

    public B setTextColorCenter(int color) { return self(); }

    /** Adds the cancel and submit buttons to the dialog; submit runs the given action. */
    AlertDialog withButtons(AlertDialog.Builder dialog, DialogInterface.OnClickListener submit) {
        final AlertDialog d = dialog.setNegativeButton(cancelText, null).setPositiveButton(submitText, submit).create();
        d.setOnShowListener(x -> {
            if (cancelColor != null) d.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(cancelColor);
            if (submitColor != null) d.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(submitColor);
        });
        return d;
    }
}
