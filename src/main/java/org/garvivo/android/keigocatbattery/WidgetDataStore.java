/*
 * Holds 26 widget image slots, each with an image, a title string and an unlocked flag persisted
 * in AppPreferences. loadItems must run before getImageId, getTitleId, isUnlocked,
 * pickFourLockedIndexes, pickRandomUnlockable or unlock, since those read the items array it
 * fills. getShareImageId reads a static table and works without it. Slots 0 and 1 start unlocked
 * and have no title. Only slots 2 to 25 can be won: pickRandomUnlockable draws a weighted random
 * slot and returns it only if it is still locked, and unlock records it both in memory and in
 * preferences.
 */
package org.garvivo.android.keigocatbattery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WidgetDataStore {

    /**
     * Created eagerly, so every caller shares one items array and one set of unlock states.
     */
    private static WidgetDataStore INSTANCE = new WidgetDataStore();
    protected WidgetDataStore(){
    }
    public static synchronized WidgetDataStore getInstance(){
        return INSTANCE;
    }

    /**
     * A plain holder whose three fields are copied from the static tables and preferences by
     * loadItems.
     */
    private static class WidgetItem{
        public int titleId = 0;
        public int imageId = 0;
        public boolean unlocked = false;
    }

    /**
     * These tables are parallel: index i in imageIds, shareImageIds, defaultEnabled, titleIds and
     * enablePrefKeys describes the same slot i.
     */
    private static final int[] imageIds = {R.drawable.img_wgt_a_4,
                                            R.drawable.img_wgt_b_4,
                                            R.drawable.img_wgt_c_4,
                                            R.drawable.img_wgt_d_4,
                                            R.drawable.img_wgt_e_4,
                                            R.drawable.img_wgt_f_4,
                                            R.drawable.img_wgt_g_4,
                                            R.drawable.img_wgt_h_4,
                                            R.drawable.img_wgt_i_4,
                                            R.drawable.img_wgt_j_4,
                                            R.drawable.img_wgt_k_4,
                                            R.drawable.img_wgt_l_4,
                                            R.drawable.img_wgt_m_4,
                                            R.drawable.img_wgt_n_4,
                                            R.drawable.img_wgt_o_4,
                                            R.drawable.img_wgt_p_4,
                                            R.drawable.img_wgt_q_4,
                                            R.drawable.img_wgt_r_4,
                                            R.drawable.img_wgt_s_4,
                                            R.drawable.img_wgt_t_4,
                                            R.drawable.img_wgt_u_4,
                                            R.drawable.img_wgt_v_4,
                                            R.drawable.img_wgt_w_4,
                                            R.drawable.img_wgt_x_4,
                                            R.drawable.img_wgt_y_4,
                                            R.drawable.img_wgt_z_4,};
    /**
     * Slots 0 and 1 share their regular image, and the other slots use a separate share drawable.
     */
    private static final int[] shareImageIds = {R.drawable.img_wgt_a_4,
                                            R.drawable.img_wgt_b_4,
                                            R.drawable.img_wgt_c_share,
                                            R.drawable.img_wgt_d_share,
                                            R.drawable.img_wgt_e_share,
                                            R.drawable.img_wgt_f_share,
                                            R.drawable.img_wgt_g_share,
                                            R.drawable.img_wgt_h_share,
                                            R.drawable.img_wgt_i_share,
                                            R.drawable.img_wgt_j_share,
                                            R.drawable.img_wgt_k_share,
                                            R.drawable.img_wgt_l_share,
                                            R.drawable.img_wgt_m_share,
                                            R.drawable.img_wgt_n_share,
                                            R.drawable.img_wgt_o_share,
                                            R.drawable.img_wgt_p_share,
                                            R.drawable.img_wgt_q_share,
                                            R.drawable.img_wgt_r_share,
                                            R.drawable.img_wgt_s_share,
                                            R.drawable.img_wgt_t_share,
                                            R.drawable.img_wgt_u_share,
                                            R.drawable.img_wgt_v_share,
                                            R.drawable.img_wgt_w_share,
                                            R.drawable.img_wgt_x_share,
                                            R.drawable.img_wgt_y_share,
                                            R.drawable.img_wgt_z_share,};
    /**
     * Used only as the fallback passed to pref.getBoolean, so a stored preference value overrides
     * it.
     */
    private static final boolean[] defaultEnabled = {true, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,};
    /**
     * 0 means no title for slots 0 and 1; from slot 2 on, slot i uses title number i - 1, e.g.
     * slot 2 uses widget_item_title01.
     */
    private static final int[] titleIds = {0, 0,
            R.string.widget_item_title01,
            R.string.widget_item_title02,
            R.string.widget_item_title03,
            R.string.widget_item_title04,
            R.string.widget_item_title05,
            R.string.widget_item_title06,
            R.string.widget_item_title07,
            R.string.widget_item_title08,
            R.string.widget_item_title09,
            R.string.widget_item_title10,
            R.string.widget_item_title11,
            R.string.widget_item_title12,
            R.string.widget_item_title13,
            R.string.widget_item_title14,
            R.string.widget_item_title15,
            R.string.widget_item_title16,
            R.string.widget_item_title17,
            R.string.widget_item_title18,
            R.string.widget_item_title19,
            R.string.widget_item_title20,
            R.string.widget_item_title21,
            R.string.widget_item_title22,
            R.string.widget_item_title23,
            R.string.widget_item_title24,};
    /**
     * Key number is slot plus one, e.g. slot 0 uses enable01 and slot 25 uses enable26; unlock
     * writes true under these keys.
     */
    private static final String[] enablePrefKeys = {
            "pref_widget_item_enable01",
            "pref_widget_item_enable02",
            "pref_widget_item_enable03",
            "pref_widget_item_enable04",
            "pref_widget_item_enable05",
            "pref_widget_item_enable06",
            "pref_widget_item_enable07",
            "pref_widget_item_enable08",
            "pref_widget_item_enable09",
            "pref_widget_item_enable10",
            "pref_widget_item_enable11",
            "pref_widget_item_enable12",
            "pref_widget_item_enable13",
            "pref_widget_item_enable14",
            "pref_widget_item_enable15",
            "pref_widget_item_enable16",
            "pref_widget_item_enable17",
            "pref_widget_item_enable18",
            "pref_widget_item_enable19",
            "pref_widget_item_enable20",
            "pref_widget_item_enable21",
            "pref_widget_item_enable22",
            "pref_widget_item_enable23",
            "pref_widget_item_enable24",
            "pref_widget_item_enable25",
            "pref_widget_item_enable26",
    };

    /**
     * Entries stay null until loadItems runs, so earlier reads through items throw
     * NullPointerException.
     */
    private WidgetItem[] items = new WidgetItem[26];

    /**
     * pos must be in 0..25, and an index outside that range throws ArrayIndexOutOfBoundsException.
     */
    public int getImageId(int pos) {
        return items[pos].imageId;
    }

    // 未取得のeasterEgg４つを無作為にピックアップする。未取得が５個未満の場合は、ｎｕｌｌを返す。
    public List<Integer> pickFourLockedIndexes() {
        // Slots 0 and 1 also count here if a stored preference has left them locked.
        List<Integer> lockedIndexes = new ArrayList<Integer>();
        for(int i=0; i<26; i++){
            if(!isUnlocked(i)){
                lockedIndexes.add(i);
            }
        }
        // Five or more locked slots are needed even though only four are returned, so with exactly
        // four locked the result is null; after the shuffle the first four are distinct slots in
        // random order.
        if(lockedIndexes.size() >= 5) {
            Collections.shuffle(lockedIndexes);
            List<Integer> ids = new ArrayList<Integer>();
            ids.add(lockedIndexes.get(0));
            ids.add(lockedIndexes.get(1));
            ids.add(lockedIndexes.get(2));
            ids.add(lockedIndexes.get(3));
            return ids;
        }else{
            return null;
        }
    }

    /**
     * Reads the static table directly, so it works even before loadItems.
     */
    public int getShareImageId(int pos) {
        return shareImageIds[pos];
    }

    public int getTitleId(int pos) {
        return items[pos].titleId;
    }

    /**
     * Each call replaces every WidgetItem with a fresh one built from the tables and the current
     * preferences.
     */
    public void loadItems() {
        AppPreferences pref = AppPreferences.getInstance();
        for(int i=0; i<26; i++) {
            items[i] = new WidgetItem();
            items[i].titleId = titleIds[i];
            items[i].imageId = imageIds[i];
            // A stored true from an earlier unlock survives restarts because the preference value
            // wins over defaultEnabled.
            items[i].unlocked = pref.getBoolean(enablePrefKeys[i], defaultEnabled[i]);
        }
    }

    public boolean isUnlocked(int pos) {
        return items[pos].unlocked;
    }

    // 引き当てた箇所の場所を返す。2未満が出た場合は、イースター玉子条件にヒットしなかったという意味で、
    // 出た配列のポジションではなく、-1を返す。
    public int pickRandomUnlockable() {
        // pickRandomSlot yields 2..25 or -1, so the else branch catches only -1; a locked slot is
        // returned but not unlocked until unlock is called.
        int pos = pickRandomSlot();
        if(pos >= 2){
            // 引き当てた場所は取得済みか？
            if(isUnlocked(pos)){
                return -1;
            }else{
                return pos;
            }
        }else{
            // はずれ
            return -1;
        }
    }

    /**
     * n = (int)(rand * 800) lies in 0..799, and each slot's chance is its share of those 800
     * values.
     */
    private int pickRandomSlot() {
        final int MAX = 800;
        double rand = Math.random();
        int n = (int)(rand * MAX);
        // Slot 2 covers n 0..70, 71 values or about 8.9%; slot 3 covers 71..130, 60 values; slot 4
        // covers 131..180, 50 values; slot 5 covers 181..220, 40 values; slots 6 to 25 get 20
        // values (2.5%) each. For example rand 0.1 gives n 80, which is slot 3.
        if(n <= 70){
            return 2;
        }else if(n <= 130){
            return 3;
        }else if(n <= 180){
            return 4;
        } else if(n <= 220){
            return 5;
        } else if(n <= 240){
            return 6;
        } else if(n <= 260){
            return 7;
        } else if(n <= 280){
            return 8;
        } else if(n <= 300){
            return 9;
        } else if(n <= 320){
            return 10;
        } else if(n <= 340){
            return 11;
        } else if(n <= 360){
            return 12;
        } else if(n <= 380){
            return 13;
        } else if(n <= 400){
            return 14;
        } else if(n <= 420){
            return 15;
        } else if(n <= 440){
            return 16;
        } else if(n <= 460){
            return 17;
        } else if(n <= 480){
            return 18;
        } else if(n <= 500){
            return 19;
        } else if(n <= 520){
            return 20;
        } else if(n <= 540){
            return 21;
        } else if(n <= 560){
            return 22;
        } else if(n <= 580){
            return 23;
        } else if(n <= 600){
            return 24;
        } else if(n <= 620){
            return 25;
        } else {
            // n 621..799, 179 of 800 values or about 22.4%, is a miss.
            return -1;
        }
    }

    /**
     * pos is not range-checked here; since pickRandomUnlockable only returns 2..25 or -1, passing
     * its -1 unchanged would throw ArrayIndexOutOfBoundsException.
     */
    public void unlock(int pos){
        items[pos].unlocked = true;
        AppPreferences pref = AppPreferences.getInstance();
        pref.putBoolean(enablePrefKeys[pos], true);
    }
}
