package ru.jaltavel.amc2023;

/**
 * States of a parameter: 0 no data (dashes shown), 1 requested (spinner), 2 value valid.
 */
public class CodeState {
    /**
     * A new ParamItem starts at 0, so every parameter begins as STATE_NO.
     */
    public final static int STATE_NO = 0;
    public final static int STATE_RCV = 1;
    public final static int STATE_YES = 2;
}
