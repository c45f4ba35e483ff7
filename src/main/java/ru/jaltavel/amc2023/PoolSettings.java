package ru.jaltavel.amc2023;

/**
 * Settings of one saved pool, kept in GlobalParam.poolSettings at the same index as its tile.
 */
public class PoolSettings {
    private String name_pool = "";
    private String phone_num = "";
    /**
     * The type code 0..9 is also the spinner position in ActivityPoolAdd.
     */
    private int type = 0;
    private String pw = "";
    /**
     * GetModeStr shows any value other than 0 as the server mode.
     */
    private int mode = 0;       // 0 - SMS, 1 - server
    private String sn = "";
    private String last_date = "";

    public String GetNamePool() { return name_pool; }
    public void SetNamePool(String s) { name_pool = s; }
    public String GetPhoneNum() { return phone_num; }
    public void SetPhoneNum(String s) { phone_num = s; }
    public int GetType() { return type; }
    public void SetType(int t) { type = t; }
    public String GetPW() { return pw; }
    public void SetPW(String s) { pw = s; }
    public int GetMode() { return mode; }
    public void SetMode(int m) { mode = m; }
    public String GetSN() { return sn; }
    public void SetSN(String s) { sn = s; }
    public String GetLastDate() { return last_date; }
    public void SetLastDate(String s) { last_date = s; }

    /** Device label: TypeOfSys for 0..6, then the three newer devices; an unknown code gives "". */
    public String GetTypeStr() {
        // Codes below the TypeOfSys count follow the enum's order, so reordering TypeOfSys changes
        // what stored codes mean. Codes 7..9 are reached only while the enum has no more than 7
        // values.
        if (type >= 0 && type < TypeOfSys.values().length) return TypeOfSys.values()[type].getValueStr();
        if (type == 7) return "JuniorPro";
        if (type == 8) return "Junior";
        if (type == 9) return "SPBL";
        return "";
    }

    public String GetModeStr() {
        return mode == 0 ? "SMS" : "СЕРВЕР";
    }
}
