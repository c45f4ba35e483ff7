/*
 * Shows a loading screen that first copies the saved pool list from the shared preferences file
 * into the GlobalParam lists, then starts ActivityMainWin. A Timer task advances the progress bar
 * every 20 ms, and after 100 ticks, about two seconds, it cancels its own Timer and opens the main
 * window. An EXIT extra in the starting intent instead finishes the activity and ends the process
 * before the timer is created. onDestroy cancels the same Timer, so a screen closed early stops
 * ticking.
 */
package ru.jaltavel.amc2023;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, and LoadPoolSettings reads it, so that method must run only after onCreate has
     * assigned it.
     */
    private static SharedPreferences mNames;

    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Получить доступ к общим SharedPreferences - один общий файл
        mNames = getSharedPreferences("myNames", MODE_PRIVATE);

        // The pools are appended to the GlobalParam lists, so they are loaded only while those
        // are empty; a second start in the same process keeps the lists it already holds.
        if (GlobalParam.btnViewPool.isEmpty()) {
            LoadPoolSettings();
        }

        final ProgressBar progBarLoad = (ProgressBar)findViewById(R.id.progBarLoad);

        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            System.exit(0);
        }

        final Timer timer = new Timer();
        mTimer = timer;

        class UpdateTimeTask extends TimerTask {

            /**
             * Progress is set before the increment, so the bar shows 0 to 99, and the tick on
             * which cnt reaches 100 is the one that opens the next screen.
             */
            private  int cnt = 0;

            public void run() {
                progBarLoad.setProgress(cnt);
                cnt++;
                if(cnt >= 100){
                    timer.cancel();
                    try {
                        Intent intent = new Intent(MainActivity.this, ActivityMainWin.class);
                        startActivity(intent);
                    }
                    catch (Exception e) {        }
                }

            }

        }

        timer.schedule(new UpdateTimeTask(),0, 20);

    }

    @Override
    protected void onDestroy() {
        // Cancelling a Timer that the task has already cancelled has no further effect, so this
        // also runs without error after the normal hand-off.
        mTimer.cancel();
        super.onDestroy();
    }

    /**
     * The pool count is stored as a string under "pool", and without that key the loop does not
     * run. For "pool" = "2", entries 0 and 1 are read from keys such as "name0" and "name1". type
     * and mode go through Integer.parseInt, so a missing key, which yields "", throws
     * NumberFormatException.
     */
    public void LoadPoolSettings(){

        int mSize = 0;

        String tmp_str = "";

        if(mNames.contains("pool")){
            tmp_str = mNames.getString("pool", "0");
            mSize = Integer.parseInt(tmp_str);
        }

        for(int i = 0; i < mSize; i++){

            String index = Integer.toString(i);

            // Both lists are appended to and then read back with get(i); this finds entry i only
            // because the lists start empty, which onCreate checks before calling here.
            GlobalParam.pool_amount_curr ++;
            GlobalParam.btnViewPool.add(new BtnViewPool(getApplicationContext()));
            GlobalParam.poolSettings.add(new PoolSettings());

            tmp_str = mNames.getString("name" + index, "");
            GlobalParam.poolSettings.get(i).SetNamePool(tmp_str);
            GlobalParam.btnViewPool.get(i).SetNamePool(tmp_str);

            tmp_str = mNames.getString("phone_num" + index, "");
            GlobalParam.poolSettings.get(i).SetPhoneNum(tmp_str);

            tmp_str = mNames.getString("type" + index, "");
            GlobalParam.poolSettings.get(i).SetType(Integer.parseInt(tmp_str));
            tmp_str = GlobalParam.poolSettings.get(i).GetTypeStr();
            GlobalParam.btnViewPool.get(i).SetTypePool(tmp_str);

            tmp_str = mNames.getString("PW" + index, "");
            GlobalParam.poolSettings.get(i).SetPW(tmp_str);


            tmp_str = mNames.getString("mode" + index, "");
            GlobalParam.poolSettings.get(i).SetMode(Integer.parseInt(tmp_str));
            tmp_str = GlobalParam.poolSettings.get(i).GetModeStr();
            GlobalParam.btnViewPool.get(i).SetModePool(tmp_str);

            tmp_str = mNames.getString("serial_num" + index, "");
            GlobalParam.poolSettings.get(i).SetSN(tmp_str);

            tmp_str = mNames.getString("last_date" + index, "");

            GlobalParam.poolSettings.get(i).SetLastDate(tmp_str);

        }
    }
}
