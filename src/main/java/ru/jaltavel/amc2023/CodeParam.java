/*
 * Holds only named int codes and no behaviour: two window-state values, one value tagged for a
 * slave parameter block, and many DISPATCH_ codes grouped by name prefix into commands, setpoints,
 * schedules, modes, calibration, network and contour settings. Every member is a public static
 * final int, so other classes read them as constants without creating an instance. Within a group
 * the codes mostly follow a fixed step, but the groups are not declared in numeric order. Nothing
 * in the class rejects two names sharing one value, so a new code must be checked against the
 * whole file for collisions.
 */
package ru.jaltavel.amc2023;

public class CodeParam {
      /**
       * The two GET_PARAMS_WIN values are 0 and 1, and no DISPATCH_ code in this class is below 4,
       * so they coincide numerically with none of them.
       */
      public static final int GET_PARAMS_WIN_WORK  = 0;
      public static final int GET_PARAMS_WIN_ESC   = 1;

      /**
       * Its value, 256, lies outside every DISPATCH_ range declared below; the nearest codes are
       * 221 and 300.
       */
      public static final int MB_SLAVE_SPB_ALL_PARAM    = 256;

      /**
       * The single-digit command codes fill 4 to 9 with no gap, though they are declared out of
       * order: ON 5, OFF 6, START_WASHING 4, then CLEAR_LOG_AL 9 before the FILT_PUMP_AL pair at 7
       * and 8.
       */
      public static final int DISPATCH_ON                     = 5;
      public static final int DISPATCH_OFF                    = 6;
      public static final int DISPATCH_START_WASHING          = 4;
      public static final int DISPATCH_CLEAR_LOG_AL           = 9;
      public static final int DISPATCH_FILT_PUMP_AL_OFF       = 7;
      public static final int DISPATCH_FILT_PUMP_AL_ON        = 8;

      public static final int DISPATCH_LOAD_BASS              = 3250;

      /**
       * The two AUTOKRAN connect codes are consecutive, 350 for index 1 and 351 for index 2.
       */
      public static final int DISPATCH_MBM_AUTOKRAN1_CONNECT_EN = 350;
      public static final int DISPATCH_MBM_AUTOKRAN2_CONNECT_EN = 351;

      /**
       * The MIN/MAX setpoint codes step by 10 from 3000: PH 3000/3010, CL 3020/3030, RX 3040/3050,
       * TEMPER 3060/3070, so each MAX is its MIN + 10. CL_MAX is declared last although its value
       * lies between CL_MIN and RX_MIN.
       */
      public static final int DISPATCH_CL_MIN_UST             =  3020;
      public static final int DISPATCH_PH_MIN_UST             =  3000;
      public static final int DISPATCH_PH_MAX_UST             =  3010;
      public static final int DISPATCH_RX_MIN_UST             =  3040;
      public static final int DISPATCH_RX_MAX_UST             =  3050;
      public static final int DISPATCH_TEMPER_MIN_UST         =  3060;
      public static final int DISPATCH_TEMPER_MAX_UST         =  3070;
      public static final int DISPATCH_CL_MAX_UST             =  3030;
      /**
       * DISP_BR takes 200, directly below the calibration start codes at 201, so every value from
       * 200 to 216 is used.
       */
      public static final int DISPATCH_DISP_BR                =  200;

      /**
       * The single setpoint codes are small and unevenly spaced (PH 20, CL 40, RX 60, CU 110, T
       * 790) and sit apart from the MIN/MAX range at 3000 and up.
       */
      public static final int DISPATCH_CL_UST                 =  40;
      public static final int DISPATCH_CU_UST                 =  110;
      public static final int DISPATCH_PH_UST                 =  20;
      public static final int DISPATCH_RX_UST                 =  60;
      public static final int DISPATCH_T_UST                  =  790;

      /**
       * The time group code 2400 is followed by its fields in steps of 10 from 2410 to 2460,
       * except SEC at 2425, which sits between MIN 2420 and DATE 2430.
       */
      public static final int DISPATCH_TIME_GROUP             =  2400;
      public static final int DISPATCH_HOURS                  =  2410;
      public static final int DISPATCH_MIN                    =  2420;
      public static final int DISPATCH_SEC                    =  2425;
      public static final int DISPATCH_DATE                   =  2430;
      public static final int DISPATCH_MONTH                  =  2440;
      public static final int DISPATCH_YEAR                   =  2450;
      public static final int DISPATCH_DAY                    =  2460;

      /**
       * Input assignment codes are consecutive, so input n is 299 + n, for example IN5 = 304; the
       * output codes below follow the same rule from 320, so output n is 319 + n.
       */
      public static final int DISPATCH_ASSIGN_IN1             = 300;
      public static final int DISPATCH_ASSIGN_IN2             = 301;
      public static final int DISPATCH_ASSIGN_IN3             = 302;
      public static final int DISPATCH_ASSIGN_IN4             = 303;
      public static final int DISPATCH_ASSIGN_IN5             = 304;
      public static final int DISPATCH_ASSIGN_IN6             = 305;
      public static final int DISPATCH_ASSIGN_IN7             = 306;
      public static final int DISPATCH_ASSIGN_IN8             = 307;

      public static final int DISPATCH_ASSIGN_OUT1            = 320;
      public static final int DISPATCH_ASSIGN_OUT2            = 321;
      public static final int DISPATCH_ASSIGN_OUT3            = 322;
      public static final int DISPATCH_ASSIGN_OUT4            = 323;

      /**
       * PAMP assignment codes step by 10, pump n being 3300 + 10 * (n - 1), for example PAMP_3 =
       * 3320; VIEW_PH continues the same step at 3340.
       */
      public static final int DISPATCH_ASSIGN_PAMP_1          = 3300;
      public static final int DISPATCH_ASSIGN_PAMP_2          = 3310;
      public static final int DISPATCH_ASSIGN_PAMP_3          = 3320;
      public static final int DISPATCH_ASSIGN_PAMP_4          = 3330;
      public static final int DISPATCH_VIEW_PH                = 3340;

      /**
       * The MODE_ codes use two patterns: CL, PH, FLOC, O2 and ALG step by 10 from 3350 to 3390,
       * while CU and AG take 3391 and 3392. FILT_PUMP is 3400 with its numbered pumps at 3401 and
       * 3402, and HEATER starts a new run at 3410 followed by 3411 to 3413.
       */
      public static final int DISPATCH_MODE_CL                = 3350;
      public static final int DISPATCH_MODE_PH                = 3360;
      public static final int DISPATCH_MODE_FLOC              = 3370;
      public static final int DISPATCH_MODE_O2                = 3380;
      public static final int DISPATCH_MODE_ALG               = 3390;
      public static final int DISPATCH_MODE_CU                = 3391;
      public static final int DISPATCH_MODE_AG                = 3392;
      public static final int DISPATCH_MODE_HEATER            = 3410;
      public static final int DISPATCH_MODE_DOLIV             = 3411;
      public static final int DISPATCH_MODE_ULTRAF            = 3412;
      public static final int DISPATCH_MODE_POSITION_KRAN     = 3413;
      public static final int DISPATCH_MODE_FILT_PUMP         = 3400;
      public static final int DISPATCH_MODE_FILT_PUMP1        = 3401;
      public static final int DISPATCH_MODE_FILT_PUMP2        = 3402;

      /**
       * The dosing-mode codes are three apart in the order CL 3420, RX 3423, PH 3426, ADAPT 3429,
       * which differs from the order they are declared in.
       */
      public static final int DISPATCH_DOSING_MODE_CL         = 3420;
      public static final int DISPATCH_DOSING_MODE_PH         = 3426;
      public static final int DISPATCH_DOSING_MODE_RX         = 3423;
      public static final int DISPATCH_DOSING_MODE_ADAPT      = 3429;

      /**
       * Volume codes step by 10 from PH 3430 to CL_SHOCK 3480; CU and AG then take 3481 and 3482,
       * with AG declared first although CU has the lower value.
       */
      public static final int DISPATCH_VOLUME_DOSING_PH       = 3430;
      public static final int DISPATCH_VOLUME_DOSING_CL       = 3440;
      public static final int DISPATCH_VOLUME_DOSING_O2       = 3450;
      public static final int DISPATCH_VOLUME_DOSING_FLOC     = 3460;
      public static final int DISPATCH_VOLUME_DOSING_ALG      = 3470;
      public static final int DISPATCH_VOLUME_DOSING_CL_SHOCK = 3480;
      public static final int DISPATCH_VOLUME_DOSING_AG       = 3482;
      public static final int DISPATCH_VOLUME_DOSING_CU       = 3481;

      /**
       * The pump-type codes 3393 to 3397 fill the values between MODE_AG 3392 and MODE_FILT_PUMP
       * 3400, in the same agent order as the first five MODE_ codes: CL, PH, FLOC, O2, ALG.
       */
      public static final int DISPATCH_DOS_PUMP_TYPE_CL       = 3393;
      public static final int DISPATCH_DOS_PUMP_TYPE_PH       = 3394;
      public static final int DISPATCH_DOS_PUMP_TYPE_FLOC     = 3395;
      public static final int DISPATCH_DOS_PUMP_TYPE_O2       = 3396;
      public static final int DISPATCH_DOS_PUMP_TYPE_ALG      = 3397;

      public static final int DISPATCH_K_P_CURR_CU            = 3490;
      public static final int DISPATCH_K_P_CURR_AG            = 3491;

      /**
       * Manual washing uses 3520 to 3522, and automatic washing continues without a gap from 3523
       * to 3529. The other automatic codes are scattered: WASH_TYPE 3512, the FILT_EN pair at 3531
       * and 3532, the SET_STATE pair at 3533 and 3534, and the codes from 3499 to 3513 below.
       */
      public static final int DISPATCH_WASHING_PULSE          = 3520;
      public static final int DISPATCH_WASH_PUMP_EN_1         = 3521;
      public static final int DISPATCH_WASH_PUMP_EN_2         = 3522;

      public static final int DISPATCH_AUTO_WASH_PUMP_EN_1    = 3523;
      public static final int DISPATCH_AUTO_WASH_PUMP_EN_2    = 3524;
      public static final int DISPATCH_AUTO_BACKWASH_DURATION = 3525;
      public static final int DISPATCH_AUTO_RINSE_DURATION    = 3526;
      public static final int DISPATCH_AUTO_WASHING_PULSE     = 3527;
      public static final int DISPATCH_AUTO_WASH_DAVL_UST     = 3528;
      public static final int DISPATCH_AUTO_WASH_PAUSE        = 3529 ;
      public static final int DISPATCH_AUTO_WASH_TYPE         = 3512;
      public static final int DISPATCH_AUTO_WASH_FILT_EN_1    = 3531;
      public static final int DISPATCH_AUTO_WASH_FILT_EN_2    = 3532;

      public static final int DISPATCH_AUTO_WASH_SET_STATE1   = 3533;
      public static final int DISPATCH_AUTO_WASH_SET_STATE2   = 3534;

      /**
       * These codes fill 3499 to 3513 sparsely: AUTO_WASH_START 3499, BACKWASH_DURATION 3500,
       * RINSE_DURATION 3510 and AUTO_WASTE_DURATION 3511, then AUTO_WASH_TYPE 3512 (declared
       * above) and HYDRO_TYPE 3513 end the run.
       */
      public static final int DISPATCH_AUTO_BACKWASH_HYDRO_TYPE = 3513;
      public static final int DISPATCH_AUTO_WASTE_DURATION    = 3511;
      public static final int DISPATCH_RINSE_DURATION         = 3510;
      public static final int DISPATCH_BACKWASH_DURATION      = 3500;
      public static final int DISPATCH_AUTO_WASH_START        = 3499;

      /**
       * LANGUAGE at 3530 sits between AUTO_WASH_PAUSE 3529 and AUTO_WASH_FILT_EN_1 3531, so the
       * automatic-wash codes on either side of it are not one contiguous range.
       */
      public static final int DISPATCH_LANGUAGE               = 3530;

      public static final int DISPATCH_PASS_ADJ               = 3540;
      public static final int DISPATCH_PASS_SERVICE           = 3550;

      /**
       * The filtration and DOLIV codes run from 3559 to 3579, leaving 3561, 3564 and 3565 unused;
       * IN_POTOK_INV 3559 and DOLIV_AVERAGE 3560 are declared last but hold the lowest values.
       */
      public static final int DISPATCH_FILT_CONTROL           = 3562 ;
      public static final int DISPATCH_FILT_TIME              = 3563 ;
      public static final int DISPATCH_FILT_PUMP_VOLTAGE      = 3566 ;
      public static final int DISPATCH_HEAT_DELTA_T           = 3567 ;
      public static final int DISPATCH_HEAT_CARRIER_CTRL      = 3568 ;
      public static final int DISPATCH_FILT_CYCLE_TYPE        = 3569 ;
      public static final int DISPATCH_DOLIV_EN               = 3570 ;
      public static final int DISPATCH_DOLIV_MODE             = 3571 ;
      public static final int DISPATCH_FILT_PUMP_EN_1         = 3572 ;
      public static final int DISPATCH_FILT_PUMP_EN_2         = 3573 ;
      public static final int DISPATCH_FILT_PUMP_CHANGE       = 3574 ;
      public static final int DISPATCH_PROTECT_FILT_PUMP_EN   = 3575 ;
      public static final int DISPATCH_DOLIV_DUR              = 3576 ;
      public static final int DISPATCH_DOLIV_PAUSE            = 3577;
      public static final int DISPATCH_HEAT_PRIOR             = 3578;
      public static final int DISPATCH_DOLIV_INV              = 3579;
      public static final int DISPATCH_IN_POTOK_INV           = 3559;
      public static final int DISPATCH_DOLIV_AVERAGE          = 3560;


      /**
       * The Wi-Fi, device name and notification codes form one unbroken run from 3750 to 3759.
       */
      public static final int DISPATCH_WIFI_APUN              = 3750;
      public static final int DISPATCH_WIFI_APPW              = 3751;
      public static final int DISPATCH_WIFI_SERVERSN          = 3752;
      public static final int DISPATCH_WIFI_SERVERPW          = 3753;
      public static final int DISPATCH_WIFI_IP_STR            = 3754;
      public static final int DISPATCH_WIFI_PORT              = 3755;

      public static final int DISPATCH_DEV_NAME               = 3756;

      public static final int DISPATCH_NOTIFIC_EMAIL1         = 3757;
      public static final int DISPATCH_NOTIFIC_EMAIL2         = 3758;
      public static final int DISPATCH_NOTIFIC_EMAIL3         = 3759;

      /**
       * Calibration value codes occupy 3200 to 3242: CL_LOW 3200, PH_CORRECT 3205, CL_HI 3210,
       * RX_HI 3220, PH_LOW 3230, PH_HI 3240, then T_CORRECT 3241 and CLEAR_CELL_CL 3242.
       */
      public static final int DISPATCH_CALIB_RX_HI            = 3220;
      public static final int DISPATCH_CALIB_PH_LOW           = 3230;
      public static final int DISPATCH_CALIB_PH_HI            = 3240;

      public static final int DISPATCH_CALIB_T_CORRECT        = 3241;

      public static final int DISPATCH_CALIB_PH_CORRECT       = 3205;

      public static final int DISPATCH_CALIB_CL_LOW           = 3200;
      public static final int DISPATCH_CALIB_CL_HI            = 3210;
      public static final int DISPATCH_CLEAR_CELL_CL          = 3242;

      /**
       * SET_DEFAULT 180 and SET_FIRST_START 181 are adjacent values, though declared apart.
       */
      public static final int DISPATCH_SET_DEFAULT            = 180;
      /**
       * Each STOP_CALIBR code is its START_CALIBR counterpart plus 5, in the order PH_LOW, PH_HI,
       * CL_LOW, CL_HI, RX_HI; for example PH_HI starts at 202 and stops at 207.
       */
      public static final int DISPATCH_START_CALIBR_PH_LOW    = 201;
      public static final int DISPATCH_START_CALIBR_PH_HI     = 202;
      public static final int DISPATCH_START_CALIBR_CL_LOW    = 203;
      public static final int DISPATCH_START_CALIBR_CL_HI     = 204;
      public static final int DISPATCH_START_CALIBR_RX_HI     = 205;
      public static final int DISPATCH_STOP_CALIBR_PH_LOW     = 206;
      public static final int DISPATCH_STOP_CALIBR_PH_HI      = 207;
      public static final int DISPATCH_STOP_CALIBR_CL_LOW     = 208;
      public static final int DISPATCH_STOP_CALIBR_CL_HI      = 209;
      public static final int DISPATCH_STOP_CALIBR_RX_HI      = 210;

      /**
       * Pump calibration codes pair START and STOP on consecutive values: 211/212 for the
       * unnumbered pump, 213/214 for PUMP1 and 215/216 for PUMP2.
       */
      public static final int DISPATCH_START_CALIBR_PUMP      = 211;
      public static final int DISPATCH_STOP_CALIBR_PUMP       = 212;
      public static final int DISPATCH_START_CALIBR_PUMP1     = 213;
      public static final int DISPATCH_STOP_CALIBR_PUMP1      = 214;
      public static final int DISPATCH_START_CALIBR_PUMP2     = 215;
      public static final int DISPATCH_STOP_CALIBR_PUMP2      = 216;

      /**
       * 220 and 221 sit just above the pump calibration codes, leaving 217 to 219 unused.
       */
      public static final int DISPATCH_RESET_SPEND_CU         = 220;
      public static final int DISPATCH_RESET_SPEND_AG         = 221;

      public static final int DISPATCH_SET_FIRST_START        = 181;
      public static final int DISPATCH_AG_UST                 = 150;

      /**
       * Attraction on-codes are one per index from 3800, so attraction n is 3799 + n; the settings
       * skip 3803 and 3804 to start at 3805, while the pool light codes below use the unbroken run
       * 3790 to 3794.
       */
      public static final int DISPATCH_ATTRACTION1_ON         = 3800;
      public static final int DISPATCH_ATTRACTION2_ON         = 3801;
      public static final int DISPATCH_ATTRACTION3_ON         = 3802;

      public static final int DISPATCH_ATTRACTION_AMOUNT      = 3805;
      public static final int DISPATCH_ATTRACTION_AUTOMATIC_OFF = 3806;
      public static final int DISPATCH_ATTRACTION_PROTECT     = 3807;

      public static final int DISPATCH_BASSLIGHT_ON           = 3790;
      public static final int DISPATCH_BASSLIGHT_COLOR        = 3791;
      public static final int DISPATCH_BASSLIGHT_BR           = 3792;
      public static final int DISPATCH_BASSLIGHT_AUTOMATIC_OFF = 3793;
      public static final int DISPATCH_BASSLIGHT_TYPE         = 3794;

      /**
       * The SILVER_PRO, DISINF and FILTERING_CYCLES codes are round values from 5000 to 7000, well
       * above the 3000 to 3807 range of most settings, with no fixed step between them.
       */
      public static final int DISPATCH_SILVER_PRO10           = 5200;
      public static final int DISPATCH_SILVER_PRO30           = 5400;
      public static final int DISPATCH_SILVER_PRO3            = 5600;
      public static final int DISPATCH_SILVER_PRO5            = 5700;

      public static final int DISPATCH_DISINF_ACONBOX         = 5000;
      public static final int DISPATCH_DISINF_AUTOKRAN        = 6000;

      /**
       * Each sensor-alarm block uses base + 0 for EN, + 1 for DUR and + 2 for DELTA, with bases PH
       * 3770, CL 3775 and RX 3780; CL is declared last although its base lies between the other
       * two.
       */
      public static final int DISPATCH_DET_AL_SENS_EN_PH      = 3770;
      public static final int DISPATCH_DET_AL_SENS_DUR_PH     = 3771;
      public static final int DISPATCH_DET_AL_SENS_DELTA_PH   = 3772;

      public static final int DISPATCH_DET_AL_SENS_EN_RX      = 3780;
      public static final int DISPATCH_DET_AL_SENS_DUR_RX     = 3781;
      public static final int DISPATCH_DET_AL_SENS_DELTA_RX   = 3782;

      public static final int DISPATCH_DET_AL_SENS_EN_CL      = 3775;
      public static final int DISPATCH_DET_AL_SENS_DUR_CL     = 3776;
      public static final int DISPATCH_DET_AL_SENS_DELTA_CL   = 3777;

      public static final int DISPATCH_DISINF_MODE            = 3260;

      /**
       * Weekly wash slots are two per day starting from Monday: code = 3630 + 2 * day + (slot - 1)
       * with day 0 for Monday, so WEDNESDAY2 = 3630 + 4 + 1 = 3635 and SUNDAY2 = 3643.
       */
      public static final int DISPATCH_WASH_MONDAY1           = 3630;
      public static final int DISPATCH_WASH_MONDAY2           = 3631;
      public static final int DISPATCH_WASH_TUESDAY1          = 3632;
      public static final int DISPATCH_WASH_TUESDAY2          = 3633;
      public static final int DISPATCH_WASH_WEDNESDAY1        = 3634;
      public static final int DISPATCH_WASH_WEDNESDAY2        = 3635;
      public static final int DISPATCH_WASH_THURDAY1          = 3636;
      public static final int DISPATCH_WASH_THURDAY2          = 3637;
      public static final int DISPATCH_WASH_FRIDAY1           = 3638;
      public static final int DISPATCH_WASH_FRIDAY2           = 3639;
      public static final int DISPATCH_WASH_SATURDAY1         = 3640;
      public static final int DISPATCH_WASH_SATURDAY2         = 3641;
      public static final int DISPATCH_WASH_SUNDAY1           = 3642;
      public static final int DISPATCH_WASH_SUNDAY2           = 3643;

      public static final int DISPATCH_FILTERING_CYCLES       = 7000;

      /**
       * The ULTRAF codes step by 10 from 3650 to 3700, with WASH_TIME 3691 just after
       * WASH_TIME_HOURS 3690 and WASH_START 3701 just after WASH_DUR 3700.
       */
      public static final int DISPATCH_ULTRAF_EN              = 3650;
      public static final int DISPATCH_ULTRAF_WASH_EN         = 3660;
      public static final int DISPATCH_ULTRAF_WASH_CYCLE      = 3670;
      public static final int DISPATCH_ULTRAF_WASH_TIME_MIN   = 3680;
      public static final int DISPATCH_ULTRAF_WASH_TIME_HOURS = 3690;
      public static final int DISPATCH_ULTRAF_WASH_TIME       = 3691;
      public static final int DISPATCH_ULTRAF_WASH_DUR        = 3700;
      public static final int DISPATCH_ULTRAF_WASH_START      = 3701;


      /**
       * Each contour block starts 119 above the previous one (12371, 12490, 12609, 12728). Inside
       * a block, PH, RX, CL and T take offsets 0 to 3 and LOAD_BASS offset 6, so contour n's T
       * code is 12371 + 119 * (n - 1) + 3; contour 3 gives 12612.
       */
      public static final int DISPATCH_CONTOUR1_PH_UST        = 12371;
      public static final int DISPATCH_CONTOUR1_RX_UST        = 12372;
      public static final int DISPATCH_CONTOUR1_CL_UST        = 12373;
      public static final int DISPATCH_CONTOUR1_T_UST         = 12374;
      public static final int DISPATCH_CONTOUR1_LOAD_BASS     = 12377;

      public static final int DISPATCH_CONTOUR2_PH_UST        = 12490;
      public static final int DISPATCH_CONTOUR2_RX_UST        = 12491;
      public static final int DISPATCH_CONTOUR2_CL_UST        = 12492;
      public static final int DISPATCH_CONTOUR2_T_UST         = 12493;
      public static final int DISPATCH_CONTOUR2_LOAD_BASS     = 12496;

      public static final int DISPATCH_CONTOUR3_PH_UST        = 12609;
      public static final int DISPATCH_CONTOUR3_RX_UST        = 12610;
      public static final int DISPATCH_CONTOUR3_CL_UST        = 12611;
      public static final int DISPATCH_CONTOUR3_T_UST         = 12612;
      public static final int DISPATCH_CONTOUR3_LOAD_BASS     = 12615;

      public static final int DISPATCH_CONTOUR4_PH_UST        = 12728;
      public static final int DISPATCH_CONTOUR4_RX_UST        = 12729;
      public static final int DISPATCH_CONTOUR4_CL_UST        = 12730;
      public static final int DISPATCH_CONTOUR4_T_UST         = 12731;
      public static final int DISPATCH_CONTOUR4_LOAD_BASS     = 12734;
}
