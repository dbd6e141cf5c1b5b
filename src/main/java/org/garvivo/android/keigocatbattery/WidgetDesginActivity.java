/*
 * Lets the user pick one of 26 designs for a home-screen widget. The widget id and a size flag
 * come from the launching intent, and the saved design for that id is read from AppPreferences and
 * highlighted. Tapping an unlocked item stores it for that widget and broadcasts PREF_CHANGED with
 * the id to one of two provider classes, chosen by the size flag. A locked item, or a missing
 * widget id, shows a dialog instead. A banner ad is loaded after the views are built.
 */
package org.garvivo.android.keigocatbattery;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class WidgetDesginActivity extends BaseActivity implements OnClickListener {

    /**
     * Position i here and in imageItemIds names the same item. That i is also the design index
     * passed to WidgetDataStore and stored in preferences. Both arrays must keep 26 entries to
     * match the loops and the view arrays.
     */
    private static final int [] layoutItemIds = {
        R.id.LayoutWidgetItem01
        ,R.id.LayoutWidgetItem02
        ,R.id.LayoutWidgetItem03
        ,R.id.LayoutWidgetItem04
        ,R.id.LayoutWidgetItem05
        ,R.id.LayoutWidgetItem06
        ,R.id.LayoutWidgetItem07
        ,R.id.LayoutWidgetItem08
        ,R.id.LayoutWidgetItem09
        ,R.id.LayoutWidgetItem10
        ,R.id.LayoutWidgetItem11
        ,R.id.LayoutWidgetItem12
        ,R.id.LayoutWidgetItem13
        ,R.id.LayoutWidgetItem14
        ,R.id.LayoutWidgetItem15
        ,R.id.LayoutWidgetItem16
        ,R.id.LayoutWidgetItem17
        ,R.id.LayoutWidgetItem18
        ,R.id.LayoutWidgetItem19
        ,R.id.LayoutWidgetItem20
        ,R.id.LayoutWidgetItem21
        ,R.id.LayoutWidgetItem22
        ,R.id.LayoutWidgetItem23
        ,R.id.LayoutWidgetItem24
        ,R.id.LayoutWidgetItem25
        ,R.id.LayoutWidgetItem26
    };

    private static final int [] imageItemIds = {
        R.id.ImageWidgetItem01
        ,R.id.ImageWidgetItem02
        ,R.id.ImageWidgetItem03
        ,R.id.ImageWidgetItem04
        ,R.id.ImageWidgetItem05
        ,R.id.ImageWidgetItem06
        ,R.id.ImageWidgetItem07
        ,R.id.ImageWidgetItem08
        ,R.id.ImageWidgetItem09
        ,R.id.ImageWidgetItem10
        ,R.id.ImageWidgetItem11
        ,R.id.ImageWidgetItem12
        ,R.id.ImageWidgetItem13
        ,R.id.ImageWidgetItem14
        ,R.id.ImageWidgetItem15
        ,R.id.ImageWidgetItem16
        ,R.id.ImageWidgetItem17
        ,R.id.ImageWidgetItem18
        ,R.id.ImageWidgetItem19
        ,R.id.ImageWidgetItem20
        ,R.id.ImageWidgetItem21
        ,R.id.ImageWidgetItem22
        ,R.id.ImageWidgetItem23
        ,R.id.ImageWidgetItem24
        ,R.id.ImageWidgetItem25
        ,R.id.ImageWidgetItem26
    };

    /**
     * This stays INVALID_APPWIDGET_ID when the screen opens without a widget id, and selecting and
     * highlighting are then disabled.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Holds the design index from 0 to 25 that is currently highlighted and stored.
     */
    private int selectedIndex = 0;
    private boolean isBigWidget = false;
    private LinearLayout itemLayouts[] = new LinearLayout[26];
    private ImageView itemImages[] = new ImageView[26];

    private WidgetDataStore widgetDataStore;

    /**
     * Resets every item to the dummy background, so at most one item shows the focus frame after
     * highlightItem runs.
     */
    private void clearSelection() {
        int i;

        for(i = 0; i < 26; i++) {
            itemLayouts[i].setBackgroundResource(R.drawable.dummy);
        }
    }

    private void sendPrefChanged() {
        Intent intent;
        // The size flag picks PesoWidgetProvider2 for the big widget, and the explicit class
        // delivers the broadcast to that one receiver.
        if(isBigWidget) {
            intent = new Intent(this, PesoWidgetProvider2.class);

        } else {
            intent = new Intent(this, PesoWidgetProvider.class);
        }
        intent.setAction("org.garvivo.android.keigocatbattery.action.PREF_CHANGED");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        sendBroadcast(intent);
    }

    /**
     * A locked item is checked before a missing widget id, so its dialog shows even when no widget
     * is attached. Only when both checks pass is the old highlight cleared, the new one drawn, the
     * choice stored and the broadcast sent.
     */
    private void selectItem(int n) {
        if(!widgetDataStore.isUnlocked(n)) {
            View dialogContent = LayoutInflater.from(this).inflate(R.layout.dialog_cannot_select_widet_item, null);
            final ContentDialog dialog = new ContentDialog(this);
            dialog.setContent(dialogContent);
            dialog.show();
            // The back button vibrates and closes the dialog, and a tap outside also closes it.
            dialogContent.findViewById(R.id.ButtonBack).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    vibrate();
                    dialog.cancel();
                }
            });
            return;
        }

        if(appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            View dialogContent = LayoutInflater.from(this).inflate(R.layout.widget_desgin_error_dialog, null);
            final ContentDialog dialog = new ContentDialog(this);
            dialog.setContent(dialogContent);
            dialog.show();
            dialogContent.findViewById(R.id.ButtonBack).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    vibrate();
                    dialog.cancel();
                }
            });
            return;
        }

        clearSelection();
        selectedIndex = n;
        highlightItem(n);
        AppPreferences.getInstance().setWidgetDesign(appWidgetId, selectedIndex);
        sendPrefChanged();
    }

    /**
     * Highlighting is skipped when no widget id is known, so an unattached screen shows no
     * selection. n must be from 0 to 25.
     */
    private void highlightItem(int n) {
        if(appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return;
        }

        itemLayouts[n].setBackgroundResource(R.drawable.img_focus);
    }

    private void initViews() {
        int i;

        setContentView(R.layout.activity_widget_design);

        findViewById(R.id.ButtonBack).setOnClickListener(this);

        for(i = 0; i < 26; i++) {
            itemLayouts[i] = findViewById(layoutItemIds[i]);
            // The changing loop variable cannot be captured by the anonymous listener, so each
            // item's index travels in its view tag and is read back on click.
            itemLayouts[i].setTag(i);
            itemLayouts[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    vibrate();
                    int n = (Integer)view.getTag();
                    selectItem(n);
                }
            });

            itemImages[i] = itemLayouts[i].findViewById(imageItemIds[i]);

            // A locked item keeps whatever image its layout declares, and only unlocked items get
            // their design image.
            if(widgetDataStore.isUnlocked(i)) {
                itemImages[i].setImageResource(widgetDataStore.getImageId(i));
            }
        }

        // This runs after the loop because highlightItem needs itemLayouts filled.
        highlightItem(selectedIndex);
    }

    private void refreshState() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Only ButtonBack uses this listener, because each grid item has its own.
        vibrate();

        if(id == R.id.ButtonBack) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null) {
            // The id falls back to INVALID_APPWIDGET_ID when the extra is missing, and is_big
            // falls back to false.
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            isBigWidget = intent.getBooleanExtra("is_big", false);
        }

        // This must run after the extras are read, because the stored design is looked up by
        // appWidgetId.
        selectedIndex = AppPreferences.getInstance().getWidgetDesign(appWidgetId);
        // The store must be set before initViews, which queries it for each of the 26 items.
        widgetDataStore = WidgetDataStore.getInstance();

        initViews();

        // The ad is loaded after initViews, because loadAd looks up R.id.LayoutAd in the content
        // view set there.
        AdBannerHelper adBannerHelper = new AdBannerHelper(this);
        adBannerHelper.loadAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
    }
}
