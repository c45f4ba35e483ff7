package ru.jaltavel.amc2023;

import java.util.ArrayDeque;

/**
 * Send queue with resends, driven by Tick() every 100 ms. One frame is in flight at a time: it is
 * sent up to amount_res times, dur_ta ticks apart, until setConfirmRX; then, or after cb_NotAnswer,
 * ta_d ticks of pause. When idle with an empty queue it asks for the next read (cb_SendMainFrame).
 * Callbacks run outside the lock, since they may queue frames again.
 */
public class MyResendControl {

    /**
     * All three are called from the thread that runs Tick, after the lock is released.
     */
    public interface InterfaceMyResendControl {
        void cb_SendFrame(String frame);

        void cb_SendMainFrame();

        void cb_NotAnswer();
    }

    private static class Frame {
        String data;
        int amount_res, dur_ta, ta_d, len_wait;
    }

    private final InterfaceMyResendControl callBack;
    private final ArrayDeque<Frame> queue = new ArrayDeque<>();
    private Frame cur;          // frame awaiting its answer
    private int sendsLeft;      // sends of cur still allowed
    private int ticks;          // ticks left of the answer wait (cur set) or of the pause after it
    private boolean pause = false;

    public MyResendControl(InterfaceMyResendControl cb) {
        callBack = cb;
    }

    // type is reserved (always 0): the frame goes to the end of the queue
    public synchronized void setDataToQueue(String data, int type, int amount_res, int dur_ta, int ta_d, int len_wait) {
        Frame f = new Frame();
        f.data = data;
        f.amount_res = amount_res;
        f.dur_ta = dur_ta;
        f.ta_d = ta_d;
        f.len_wait = len_wait;
        queue.add(f);
    }

    public void Tick() {
        String send = null;
        boolean notAnswer = false;
        synchronized (this) {
            // The action happens on the tick that brings ticks to 0. dur_ta 20 means about 2 s
            // between sends. A pause returns before the count, so a running wait is frozen, not
            // lost.
            if (pause || (ticks > 0 && --ticks > 0)) return;
            if (cur != null) {
                if (sendsLeft > 0) {
                    sendsLeft--;
                    ticks = cur.dur_ta;
                    send = cur.data;
                } else {
                    // The last send went unanswered. The ta_d pause runs before the next frame.
                    ticks = cur.ta_d;
                    cur = null;
                    notAnswer = true;
                }
            } else if (!queue.isEmpty()) {
                cur = queue.poll();
                // amount_res 3 means one send now and two resends; 1 or less means no resend.
                sendsLeft = cur.amount_res - 1;
                ticks = cur.dur_ta;
                send = cur.data;
            }
        }
        if (send != null) callBack.cb_SendFrame(send);
        else if (notAnswer) callBack.cb_NotAnswer();
        else callBack.cb_SendMainFrame();
    }

    public synchronized void setReset() {
        // The pause flag is kept.
        queue.clear();
        cur = null;
        ticks = 0;
    }

    public synchronized void setReqPause() {
        pause = true;
    }

    public synchronized void setReqResume() {
        pause = false;
    }

    public synchronized void setConfirmRX() {
        if (cur != null) {
            // The remaining resends are dropped and the ta_d pause starts. A confirm with nothing
            // in flight changes nothing.
            ticks = cur.ta_d;
            cur = null;
        }
    }

    public synchronized int getLenWait() {
        // 0 while nothing is in flight.
        return cur != null ? cur.len_wait : 0;
    }
}
