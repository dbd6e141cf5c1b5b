/*
 * Shows the upgrade dialog in a ContentDialog that neither the back key nor an outside tap can
 * dismiss. Only the close button in the inflated layout cancels it. The dialog is not returned, so
 * callers cannot close it themselves.
 */
package org.garvivo.android.keigocatbattery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

public class UpgradeDialogHelper {
    public static void showUpgradeDialog(Activity activity) {
        View dialogContent = LayoutInflater.from(activity).inflate(R.layout.dialog_upgrade, null);
        final ContentDialog dialog = new ContentDialog(activity);
        dialog.setContent(dialogContent);
        dialog.setCancelable(false);

        dialogContent.findViewById(R.id.ButtonClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }
}
