/*
 * Two fixed lookup tables of R.drawable ids that other code indexes by position. WIDGET_FRAME_IDS
 * holds one row per widget design with four frames each, and THUMBNAIL_IDS holds one thumbnail per
 * numbered character. Nothing here checks an index, so callers must keep their indices within each
 * table's length.
 */
package org.garvivo.android.keigocatbattery;

public class KumamonTable {

    /**
     * 26 rows, lettered a to z, each holding frames 1 to 4, indexed as [row][frame] from zero:
     * WIDGET_FRAME_IDS[2][0] is img_wgt_c_1 and WIDGET_FRAME_IDS[25][3] is img_wgt_z_4. A row
     * index of 26 or more, or a frame index of 4 or more, throws ArrayIndexOutOfBoundsException.
     * final fixes only the array reference, so any caller can still overwrite elements. Adding a
     * design means adding a full four-entry row, since callers indexing frames 0 to 3 expect every
     * row to have four.
     */
    public static final int[][] WIDGET_FRAME_IDS = {
            {R.drawable.img_wgt_a_1, R.drawable.img_wgt_a_2, R.drawable.img_wgt_a_3, R.drawable.img_wgt_a_4},
            {R.drawable.img_wgt_b_1, R.drawable.img_wgt_b_2, R.drawable.img_wgt_b_3, R.drawable.img_wgt_b_4},
            {R.drawable.img_wgt_c_1, R.drawable.img_wgt_c_2, R.drawable.img_wgt_c_3, R.drawable.img_wgt_c_4},
            {R.drawable.img_wgt_d_1, R.drawable.img_wgt_d_2, R.drawable.img_wgt_d_3, R.drawable.img_wgt_d_4},
            {R.drawable.img_wgt_e_1, R.drawable.img_wgt_e_2, R.drawable.img_wgt_e_3, R.drawable.img_wgt_e_4},
            {R.drawable.img_wgt_f_1, R.drawable.img_wgt_f_2, R.drawable.img_wgt_f_3, R.drawable.img_wgt_f_4},
            {R.drawable.img_wgt_g_1, R.drawable.img_wgt_g_2, R.drawable.img_wgt_g_3, R.drawable.img_wgt_g_4},
            {R.drawable.img_wgt_h_1, R.drawable.img_wgt_h_2, R.drawable.img_wgt_h_3, R.drawable.img_wgt_h_4},
            {R.drawable.img_wgt_i_1, R.drawable.img_wgt_i_2, R.drawable.img_wgt_i_3, R.drawable.img_wgt_i_4},
            {R.drawable.img_wgt_j_1, R.drawable.img_wgt_j_2, R.drawable.img_wgt_j_3, R.drawable.img_wgt_j_4},
            {R.drawable.img_wgt_k_1, R.drawable.img_wgt_k_2, R.drawable.img_wgt_k_3, R.drawable.img_wgt_k_4},
            {R.drawable.img_wgt_l_1, R.drawable.img_wgt_l_2, R.drawable.img_wgt_l_3, R.drawable.img_wgt_l_4},
            {R.drawable.img_wgt_m_1, R.drawable.img_wgt_m_2, R.drawable.img_wgt_m_3, R.drawable.img_wgt_m_4},
            {R.drawable.img_wgt_n_1, R.drawable.img_wgt_n_2, R.drawable.img_wgt_n_3, R.drawable.img_wgt_n_4},
            {R.drawable.img_wgt_o_1, R.drawable.img_wgt_o_2, R.drawable.img_wgt_o_3, R.drawable.img_wgt_o_4},
            {R.drawable.img_wgt_p_1, R.drawable.img_wgt_p_2, R.drawable.img_wgt_p_3, R.drawable.img_wgt_p_4},
            {R.drawable.img_wgt_q_1, R.drawable.img_wgt_q_2, R.drawable.img_wgt_q_3, R.drawable.img_wgt_q_4},
            {R.drawable.img_wgt_r_1, R.drawable.img_wgt_r_2, R.drawable.img_wgt_r_3, R.drawable.img_wgt_r_4},
            {R.drawable.img_wgt_s_1, R.drawable.img_wgt_s_2, R.drawable.img_wgt_s_3, R.drawable.img_wgt_s_4},
            {R.drawable.img_wgt_t_1, R.drawable.img_wgt_t_2, R.drawable.img_wgt_t_3, R.drawable.img_wgt_t_4},
            {R.drawable.img_wgt_u_1, R.drawable.img_wgt_u_2, R.drawable.img_wgt_u_3, R.drawable.img_wgt_u_4},
            {R.drawable.img_wgt_v_1, R.drawable.img_wgt_v_2, R.drawable.img_wgt_v_3, R.drawable.img_wgt_v_4},
            {R.drawable.img_wgt_w_1, R.drawable.img_wgt_w_2, R.drawable.img_wgt_w_3, R.drawable.img_wgt_w_4},
            {R.drawable.img_wgt_x_1, R.drawable.img_wgt_x_2, R.drawable.img_wgt_x_3, R.drawable.img_wgt_x_4},
            {R.drawable.img_wgt_y_1, R.drawable.img_wgt_y_2, R.drawable.img_wgt_y_3, R.drawable.img_wgt_y_4},
            {R.drawable.img_wgt_z_1, R.drawable.img_wgt_z_2, R.drawable.img_wgt_z_3, R.drawable.img_wgt_z_4}
    };

    /**
     * 40 entries where character number n sits at index n - 1, so index 0 is
     * img_character_001_thumb and index 39 is img_character_040_thumb. The trailing comma adds no
     * element. With 40 thumbnails but only 26 frame rows, an index valid here may be out of range
     * in WIDGET_FRAME_IDS.
     */
    public static final int[] THUMBNAIL_IDS = {
            R.drawable.img_character_001_thumb,
            R.drawable.img_character_002_thumb,
            R.drawable.img_character_003_thumb,
            R.drawable.img_character_004_thumb,
            R.drawable.img_character_005_thumb,
            R.drawable.img_character_006_thumb,
            R.drawable.img_character_007_thumb,
            R.drawable.img_character_008_thumb,
            R.drawable.img_character_009_thumb,
            R.drawable.img_character_010_thumb,
            R.drawable.img_character_011_thumb,
            R.drawable.img_character_012_thumb,
            R.drawable.img_character_013_thumb,
            R.drawable.img_character_014_thumb,
            R.drawable.img_character_015_thumb,
            R.drawable.img_character_016_thumb,
            R.drawable.img_character_017_thumb,
            R.drawable.img_character_018_thumb,
            R.drawable.img_character_019_thumb,
            R.drawable.img_character_020_thumb,
            R.drawable.img_character_021_thumb,
            R.drawable.img_character_022_thumb,
            R.drawable.img_character_023_thumb,
            R.drawable.img_character_024_thumb,
            R.drawable.img_character_025_thumb,
            R.drawable.img_character_026_thumb,
            R.drawable.img_character_027_thumb,
            R.drawable.img_character_028_thumb,
            R.drawable.img_character_029_thumb,
            R.drawable.img_character_030_thumb,
            R.drawable.img_character_031_thumb,
            R.drawable.img_character_032_thumb,
            R.drawable.img_character_033_thumb,
            R.drawable.img_character_034_thumb,
            R.drawable.img_character_035_thumb,
            R.drawable.img_character_036_thumb,
            R.drawable.img_character_037_thumb,
            R.drawable.img_character_038_thumb,
            R.drawable.img_character_039_thumb,
            R.drawable.img_character_040_thumb,
    };

}
