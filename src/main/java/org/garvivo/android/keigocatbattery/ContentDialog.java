/*
 * A dialog with the app's dialog style and layout, whose body is swapped in through setContent.
 * Each call clears the root layout first, so only the latest view is shown. Touching outside
 * closes it unless a caller turns cancelling off.
 */
package org.garvivo.android.keigocatbattery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class ContentDialog extends Dialog {
    private LinearLayout rootLayout;

    public ContentDialog(Context context) {
        super(context, R.style.Garvivo_Dialog);
        setContentView(R.layout.garvivo_dialog);
        rootLayout = findViewById(R.id.LayoutRoot);
        setCanceledOnTouchOutside(true);
    }

    public void setContent(View view) {
        rootLayout.removeAllViews();
        rootLayout.addView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
