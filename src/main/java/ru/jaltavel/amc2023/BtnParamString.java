package ru.jaltavel.amc2023;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.method.KeyListener;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Custom control for one parameter row: a name label, a value label and an edit button, whose edit
 * behaviour is chosen by mpool_param_type from the BTN_PARAM_* codes below.
 */
public class BtnParamString extends RelativeLayout {

    private TextView textBtnParamName;
    private TextView textBtnParamVal;

    public ImageButton IB_Edit;

    /**
     * Edit-mode codes stored in mpool_param_type. The numbering is not contiguous or ordered (17
     * and 32 sit among higher codes; 5 to 7, 9, 11, 14 to 16 are unused here), so each new code
     * must be checked against every existing value to stay unique.
     */
    public static final int BTN_PARAM_EDIT_SEEKBAR = 1;
    public static final int BTN_PARAM_EDIT_UP_DOWN_1 = 2;
    public static final int BTN_PARAM_EDIT_UP_DOWN_2 = 3;
    public static final int BTN_PARAM_EDIT_UP_DOWN_MIN_SEC = 4;
    public static final int BTN_PARAM_EDIT_DATE_TIME = 8;

    public static final int BTN_PARAM_EDIT_EMPTY = 0;

    public static final int BTN_PARAM_EDIT_LANGUAGE = 10;

    public static final int BTN_PARAM_EDIT_SET_CALIBR = 12;
    public static final int BTN_PARAM_EDIT_SET_ION = 13;
    public static final int BTN_PARAM_EDIT_SET_PASS = 18;
    public static final int BTN_PARAM_EDIT_CHBOX_ALL = 19;
    public static final int BTN_PARAM_EDIT_STR = 20;

    public static final int BTN_PARAM_EDIT_PARAM_KEYBOARD = 21;
    public static final int BTN_PARAM_EDIT_COMMAND_STATUS = 22;
    public static final int BTN_PARAM_EDIT_INFO_ALARM = 23;

    public static final int BTN_PARAM_EDIT_WASH_CYCLE = 17;

    public static final int BTN_PARAM_EDIT_WORK_T = 24;
    public static final int BTN_PARAM_EDIT_WORK_T_SHORT = 25;
    public static final int BTN_PARAM_EDIT_WORK_PH = 26;
    public static final int BTN_PARAM_EDIT_WORK_CL = 27;
    public static final int BTN_PARAM_EDIT_WORK_RX = 28;
    public static final int BTN_PARAM_EDIT_WORK_O2 = 29;
    public static final int BTN_PARAM_EDIT_WORK_FLOC = 30;
    public static final int BTN_PARAM_EDIT_WORK_ALG = 31;
    public static final int BTN_PARAM_EDIT_GO_PASSWORD = 33;

    public static final int BTN_PARAM_EDIT_ADJ_BUTT = 34;

    public static final int BTN_PARAM_EDIT_CHBOX_ALL_IN = 35;

    public static final int BTN_PARAM_EDIT_WORK_CU = 36;

    public static final int BTN_PARAM_EDIT_WORK_LOAD = 32;
    public static final int BTN_PARAM_EDIT_WORK_AG = 37;

    public static final int BTN_PARAM_VIEW_ONLY = 38;

    public Animation anim;
    public Animation anim_small;
    /**
     * Reload value for cnt_timeout_delay_calibr, counted in timer ticks rather than milliseconds.
     */
    public static final int TIMEOUT_DELAY_CALIBR = 300;
    private int cnt_timeout_delay_calibr = 0;

    private ImageView IV_textBtnParamVal_wait;

    /**
     * Per-field wait indicators, kept parallel to the TV_* text views below (T, pH, Cl, Rx values
     * and setpoints, plus norm fields), so adding a field means adding both a view and its
     * indicator.
     */
    public ImageView IV_wait_T_val;
    public ImageView IV_wait_T_ust;
    public ImageView IV_wait_pH_val;
    public ImageView IV_wait_pH_ust;
    public ImageView IV_wait_pH_today;
    public ImageView IV_wait_pH_norm;
    public ImageView IV_wait_Cl_val;
    public ImageView IV_wait_Cl_ust;
    public ImageView IV_wait_Cl_today;
    public ImageView IV_wait_Cl_norm;
    public ImageView IV_wait_Rx_val;
    public ImageView IV_wait_Rx_ust;
    public ImageView IV_wait_Rx_today;
    public ImageView IV_wait_Rx_norm;
    public ImageView IV_wait_o2_norm;
    public ImageView IV_wait_Floc_norm;
    public ImageView IV_wait_Alg_norm;
    public ImageView IV_wait_Cu_norm;
    public ImageView IV_wait_Ag_norm;
    public ImageView IV_wait_PoolLoad;

    public TextView TV_T_val;
    public TextView TV_T_ust;
    public TextView TV_pH_val;
    public TextView TV_pH_ust;
    public TextView TV_pH_today;
    public TextView TV_pH_norm;
    public TextView TV_Cl_val;
    public TextView TV_Cl_ust;
    public TextView TV_Cl_today;
    public TextView TV_Cl_norm;
    public TextView TV_Rx_val;
    public TextView TV_Rx_ust;
    public TextView TV_Rx_today;
    public TextView TV_Rx_norm;
    public TextView TV_o2_norm;
    public TextView TV_Floc_norm;
    public TextView TV_Alg_norm;
    public TextView TV_Cu_norm;
    public TextView TV_Ag_norm;
    public TextView TV_Load;

    /**
     * Hold flags for the minus and plus buttons, one pair per date-time field, so each field's
     * press can be tracked on its own.
     */
    private boolean fl_long_press_minus = false;
    private boolean fl_long_press_minus_min = false;
    private boolean fl_long_press_minus_hour = false;
    private boolean fl_long_press_minus_day = false;
    private boolean fl_long_press_minus_date = false;
    private boolean fl_long_press_minus_month = false;
    private boolean fl_long_press_minus_year = false;
    private boolean fl_long_press_plus = false;
    private boolean fl_long_press_plus_min = false;
    private boolean fl_long_press_plus_hour = false;
    private boolean fl_long_press_plus_day = false;
    private boolean fl_long_press_plus_date = false;
    private boolean fl_long_press_plus_month = false;
    private boolean fl_long_press_plus_year = false;

    /**
     * Repeat intervals in ticks for held buttons, getting shorter as the hold goes on (20, then 5,
     * then 2); INC_DEC_NEXT_LEVEL_DUR is how many ticks pass before moving to the next faster
     * step.
     */
    public static final int INC_DEC_STEP_DUR1 = 20;
    public static final int INC_DEC_STEP_DUR2 = 5;
    public static final int INC_DEC_STEP_DUR3 = 2;
    public static final int INC_DEC_NEXT_LEVEL_DUR = 500;

    private int cnt_timer_step = 0;
    private int cnt_timer = 0;
    private int cnt_timer_delay_update = 0;

    private int cnt_step = 0;

    /**
     * Working copies of the value and its limits while a dialog is open; the min and max bounds
     * apply to temp_val.
     */
    private int temp_val = 0;
    private int temp_val_min = 0;
    private int temp_val_max = 0;
    private int temp_val_hour = 0;
    private int temp_val_day = 0;
    private int temp_val_date = 0;
    private int temp_val_month = 0;
    private int temp_val_year = 0;

    // Параметры для ветки управления значение, имя и тип параметра
    private int mpool_param_id;
    private String mpool_param_name;
    private String mpool_param_val_str;
    private int mpool_param_val;
    /**
     * Text choices shown for list-type parameters.
     */
    private String[] mpool_param_str_list;
    private int mpool_param_step;
    private int mpool_param_type;
    /**
     * Check boxes in a multi-select dialog; check_pos holds the currently selected position.
     */
    private ArrayList<CheckBox> check_box_list;
    private int check_pos;
    private float float_val;
    private Timer timer;
    private Handler handler_send_cmd;
    private Handler handler_view_val;

    public final String TAG;

    private Dialog dialog_tmp;
    private View tmp_obj;
    private Context mContext;
    private TextView TV_dlg_info;
    private LinearLayout Loc_LL_All;

    private int mInputType;
    private boolean fl_in_inv;
    private boolean fl_is_calibrating;
    private KeyListener mKeyListener;
    private InputFilter[] mFilterArray;
    // ------------------------------------------------------------------------
    // интерфейс для передачи и получения сообщений для обработчика
    interface InterfaceBtnParamString {
        void callingBackString(int id, String val);
        void callingBack(int id, int val);
        void callingBackCommand(int id, int val);
        void callingBackGoto(int to);
    }
    /**
     * Static, so one listener is shared by every instance, and whichever instance sets it last
     * replaces it for all of them.
     */
    private static InterfaceBtnParamString loc_callback;

    //-------------------------------------------------------------------------

    private final View.OnClickListener btnParamStringListener;
}
