/*
 * Robolectric tests of the two home-screen widget providers and of the design screen that picks
 * each widget's look. The shadow AppWidgetManager creates or binds widgets, the test sets the
 * battery level in BatteryState and a design number per widget id in AppPreferences, sends the
 * providers' broadcasts, and checks which frame drawable the widget's image was built from.
 * Expected frames come from KumamonTable.WIDGET_FRAME_IDS, indexed first by design and then by a
 * column that follows the level. Choosing a design and pinning a widget are driven from the main
 * screen, its design button and the pin dialog.
 */
package org.garvivo.android.keigocatbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Home-screen widgets, the widget design screen and pinning a widget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Prefix of the providers' custom actions BATTERY_CHANGED and PREF_CHANGED.
     */
    private static final String PKG = "org.garvivo.android.keigocatbattery";
    private Application app;
    private AppPreferences prefs;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance();
        prefs.setAgreedPolicy(true);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * The intent names the provider and carries a widget id; the main looper is run so the
     * receiver finishes before the test asserts.
     */
    private void send(Class<?> provider, String action, int id) {
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        ShadowLooper.idleMainLooper();
    }

    private int placed(Class<?> provider) {
        return AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, provider)).length;
    }

    /**
     * Resource id that the widget's ImageKumamon drawable was created from.
     */
    private int frame(int id) {
        ImageView image = widgets.getViewFor(id).findViewById(R.id.ImageKumamon);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Opens the design screen from the main screen started by the given intent. */
    private Activity openDesignScreen(Intent mainIntent) {
        Host.launch(mainIntent).findViewById(R.id.ButtonSetWgt).performClick();
        return Host.launchNext();
    }


    /** Opens the main screen with the widget's tap and returns the extras the design button sends. */
    private Intent tapThenDesignButton(int id) {
        // The widget's image opens the main screen, whose design button then starts the design
        // screen with the widget id and is_big in its extras.
        widgets.getViewFor(id).findViewById(R.id.ImageKumamon).performClick();
        Host.launchNext().findViewById(R.id.ButtonSetWgt).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void widgetsShowDesignFrameForLevelAndTapOpensMainScreen() {
        // At level 60 with the default design 0, both sizes show column 2 and differ only in their
        // layout.
        BatteryState.level = 60;
        int small = widgets.createWidget(PesoWidgetProvider.class, R.layout.widget);
        int big = widgets.createWidget(PesoWidgetProvider2.class, R.layout.widget2);
        assertEquals(KumamonTable.WIDGET_FRAME_IDS[0][2], frame(small));
        assertEquals(KumamonTable.WIDGET_FRAME_IDS[0][2], frame(big));
        assertEquals(R.layout.widget, widgets.getViewFor(small).getSourceLayoutResId());
        assertEquals(R.layout.widget2, widgets.getViewFor(big).getSourceLayoutResId());

        prefs.setWidgetDesign(small, 3);
        prefs.setWidgetDesign(big, 5);
        BatteryState.level = 10;
        // The id sent is 0, yet both widgets are redrawn: at level 10 the small one shows design
        // 3, column 0 and the big one design 5, column 0.
        send(PesoWidgetProvider.class, PKG + ".action.BATTERY_CHANGED", 0);
        send(PesoWidgetProvider2.class, PKG + ".action.BATTERY_CHANGED", 0);
        assertEquals(KumamonTable.WIDGET_FRAME_IDS[3][0], frame(small));
        assertEquals(KumamonTable.WIDGET_FRAME_IDS[5][0], frame(big));

        prefs.setWidgetDesign(big, 7);
        // PREF_CHANGED for the big widget's id redraws it with design 7.
        send(PesoWidgetProvider2.class, PKG + ".action.PREF_CHANGED", big);
        assertEquals(KumamonTable.WIDGET_FRAME_IDS[7][0], frame(big));

        Intent design = tapThenDesignButton(small);
        assertEquals(small, design.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertFalse(design.getBooleanExtra("is_big", true));
        design = tapThenDesignButton(big);
        assertEquals(big, design.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(design.getBooleanExtra("is_big", false));

        // Deleting the big widget resets its design to 0 while the small one keeps design 3.
        send(PesoWidgetProvider2.class, AppWidgetManager.ACTION_APPWIDGET_DELETED, big);
        assertEquals(0, prefs.getWidgetDesign(big));
        assertEquals(3, prefs.getWidgetDesign(small));
    }

    @Test
    public void designChosenForTheWidgetIsSavedAndShown() {
        int id = 41;
        widgets.bindAppWidgetId(id, new ComponentName(app, PesoWidgetProvider.class));
        BatteryState.level = 80;
        // The badge is set so the new icon shows; tapping the design button hides it and clears
        // the badge.
        prefs.setKisekaeBadge(true);

        Activity main = Host.launch(Host.widgetIntent(id));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ImageNewIcon2).getVisibility());
        main.findViewById(R.id.ButtonSetWgt).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.ImageNewIcon2).getVisibility());
        assertFalse(prefs.isKisekaeBadge());

        // The second item saves design 1, so items count from one and designs from zero; level 80
        // selects column 3.
        Host.launchNext().findViewById(R.id.LayoutWidgetItem02).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, prefs.getWidgetDesign(id));
        assertEquals(KumamonTable.WIDGET_FRAME_IDS[1][3], frame(id));
    }

    @Test
    public void designScreenRefusesLockedDesignAndMissingWidget() {
        int id = 42;
        prefs.setWidgetDesign(id, 1);
        // The third item is refused with a dialog, and the saved design stays 1.
        openDesignScreen(Host.widgetIntent(id)).findViewById(R.id.LayoutWidgetItem03).performClick();
        assertTrue(Host.dialogShows(R.string.cannot_select_widget_item));
        assertEquals(1, prefs.getWidgetDesign(id));

        Intent plain = new Intent(app, MainActivity.class);
        // Without a widget id the main screen's design screen shows an error, and nothing is saved
        // under the invalid id.
        openDesignScreen(plain).findViewById(R.id.LayoutWidgetItem02).performClick();
        assertTrue(Host.dialogShows(R.string.widget_design_error));
        assertEquals(0, prefs.getWidgetDesign(AppWidgetManager.INVALID_APPWIDGET_ID));
    }

    @Test
    public void pinWidgetFromDialogClearsBadgeAndToastsSuccess() {
        // Pin support makes the pin badge show on the main screen.
        widgets.setRequestPinAppWidgetSupported(true);
        Activity main = Host.launch(new Intent(app, MainActivity.class));
        View badge = main.findViewById(R.id.ImageBadgePinAppWidget);
        assertEquals(View.VISIBLE, badge.getVisibility());

        main.findViewById(R.id.LayoutPinAppWidget).performClick();
        // Choosing the second layout pins one big widget and no small one, hides the badge, clears
        // its flag and toasts success; the looper is run so the pin completes first.
        ShadowDialog.getLatestDialog().findViewById(R.id.LayoutWidget2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, placed(PesoWidgetProvider2.class));
        assertEquals(0, placed(PesoWidgetProvider.class));
        assertEquals(View.GONE, badge.getVisibility());
        assertFalse(prefs.isPinAppWidgetBadge());
        assertEquals(app.getString(R.string.pin_app_widget_success), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.LayoutPinAppWidget).performClick();
        // Choosing the first layout on a second pin places the small widget.
        ShadowDialog.getLatestDialog().findViewById(R.id.LayoutWidget1).performClick();
        assertEquals(1, placed(PesoWidgetProvider.class));
    }
}
