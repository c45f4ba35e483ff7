package ru.jaltavel.amc2023;

/**
 * One entry of GlobalParam.param[]: raw device value, limits, step, state and the display
 * format (a GlobalParam.StrFormat code) fixed per index by GlobalParam.SetParamAllDefault.
 */
public class ParamItem {
    /**
     * State 0 is STATE_NO, so a new item shows its placeholder. step has no setter and stays 1.
     */
    private int val = 0, val_min = 0, val_max = 0, step = 1, state = 0;
    private String val_string = "";
    private final int format;

    public ParamItem(int format) { this.format = format; }

    public int GetState() { return state; }
    public void SetState(int s) { state = s; }
    public int GetVal() { return val; }
    public void SetVal(int v) { val = v; }
    public int GetValMin() { return val_min; }
    public void SetValMin(int v) { val_min = v; }
    public int GetValMax() { return val_max; }
    public void SetValMax(int v) { val_max = v; }
    public int GetStep() { return step; }
    public String GetValString() { return val_string; }
    public void SetValString(String s) { val_string = s; }

    /** The formatted value, or the format's dash placeholder while there is no data (state 0). */
    public String GetValStr() {
        // Only STATE_NO gets dashes; STATE_RCV already formats val.
        return state == CodeState.STATE_NO ? GlobalParam.StrPlaceholder(format) : GlobalParam.StrFormat(val, format);
    }
    /**
     * The limits are formatted whatever the state is.
     */
    public String GetValMinStr() { return GlobalParam.StrFormat(val_min, format); }
    public String GetValMaxStr() { return GlobalParam.StrFormat(val_max, format); }
}
