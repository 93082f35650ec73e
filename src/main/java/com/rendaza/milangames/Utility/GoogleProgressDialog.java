/*
 * A plain Dialog whose whole content view is a single ProgressBar built on the given context.
 */
package com.rendaza.milangames.Utility;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class GoogleProgressDialog extends Dialog {
    public GoogleProgressDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }
}
