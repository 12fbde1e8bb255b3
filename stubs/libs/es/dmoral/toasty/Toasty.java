// Stand-in for Toasty (es.dmoral.toasty): plain short Android toasts; the styled variants only differ in name.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public final class Toasty {
    private Toasty() {}

    public static Toast error(Context c, CharSequence msg) { return Toast.makeText(c, msg, Toast.LENGTH_SHORT); }
    public static Toast success(Context c, CharSequence msg) { return Toast.makeText(c, msg, Toast.LENGTH_SHORT); }
    public static Toast warning(Context c, CharSequence msg) { return Toast.makeText(c, msg, Toast.LENGTH_SHORT); }
    public static Toast normal(Context c, CharSequence msg) { return Toast.makeText(c, msg, Toast.LENGTH_SHORT); }

    public static Toast warning(Context c, int msgRes) { return Toast.makeText(c, msgRes, Toast.LENGTH_SHORT); }
}
