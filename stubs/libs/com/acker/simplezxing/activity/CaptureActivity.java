// Stand-in for simplezxing (com.acker.simplezxing): the scanner needs a camera, so this screen ends at once
// with RESULT_CANCELED and no scan result.
package com.acker.simplezxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    public static final int REQ_CODE = 0xF0F0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
