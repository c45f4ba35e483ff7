/*
 * Shows the stored pool devices as a list of buttons and sends the user on to a device screen or
 * to the add and edit screen. onCreate resets the shared values in GlobalParam, copies each entry
 * of GlobalParam.poolSettings into the button at the same index of GlobalParam.btnViewPool, adds
 * the buttons to layoutPools and then registers MainWinCallback for button events. When
 * callingBack fires for a pool in mode 0, the SEND_SMS permission must be granted before
 * GoToSelDevice picks a screen by pool type. If the permission is missing, it is requested and the
 * answer is handled in onRequestPermissionsResult. Pool settings are written to the "myNames"
 * preferences when the activity pauses, stops or is destroyed.
 */
package ru.jaltavel.amc2023;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class ActivityMainWin extends AppCompatActivity
{


    /**
     * Static so that the static SavePoolSettings can reach it. It stays null until onCreate
     * assigns it, so SavePoolSettings must not run before that.
     */
    private static SharedPreferences mNames;

    public LinearLayout layoutPools;

    /**
     * Sent with the SEND_SMS request and matched in onRequestPermissionsResult to pick out the
     * answer to that request.
     */
    private static final int REQUEST_CODE_PERMISSION_SEND_SMS = 100;
    /**
     * Time of the last Back press that showed the exit hint. It is zero until then, so the first
     * press can never exit.
     */
    private long backPressedTime;
    private Toast backToast;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_win);


        GlobalParam.SetParamAllDefault();

        // SavePoolSettings writes into this same preferences file.
        mNames = getSharedPreferences("myNames", MODE_PRIVATE);

        final ImageButton button_add_pool_bot = findViewById(R.id.button_add_pool_bot);
        layoutPools = findViewById(R.id.layoutPools);

        // With 199 pools the block stays visible. At 200 it is set to GONE, so it takes no space
        // in the layout.
        final LinearLayout layoutEnd = findViewById(R.id.layoutEnd);
        // Если текущее число опросных устройств меньше 200
        if(GlobalParam.pool_amount_curr < 200)  layoutEnd.setVisibility(View.VISIBLE);
            else layoutEnd.setVisibility(View.GONE);

        // Переходим к окну добавления нового опросного устройства
        button_add_pool_bot.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Очищаем список опросных устройств и скрываем кнопку добавления
                try {
                    layoutPools.removeAllViews();
                    button_add_pool_bot.setVisibility(View.GONE);
                    // The two ways into ActivityPoolAdd differ only in this value: 1 here, and 0
                    // from callingBackEdit.
                    GlobalParam.act_pool_mode = 1;
                    Intent intent = new Intent(ActivityMainWin.this, ActivityPoolAdd.class);
                    startActivity(intent);
                }
                catch(Exception e){
                }
            }
        });

        // The buttons live in GlobalParam and can outlive this layout. Emptying the layout here
        // and before every exit keeps a button from getting two parents, which addView rejects
        // with an IllegalStateException.
        layoutPools.removeAllViews();
        String tmp_str;

        // The loop bound is the button count, so poolSettings must hold at least as many entries.
        // For example, button 2 takes its name, phone, serial number, last date, type text and
        // mode text from settings entry 2.
        for(int i=0; i<GlobalParam.btnViewPool.size(); i++){
            tmp_str = GlobalParam.poolSettings.get(i).GetNamePool();
            GlobalParam.btnViewPool.get(i).SetNamePool(tmp_str);

            tmp_str = GlobalParam.poolSettings.get(i).GetPhoneNum();
            GlobalParam.btnViewPool.get(i).SetPhonePool(tmp_str);

            tmp_str = GlobalParam.poolSettings.get(i).GetSN();
            GlobalParam.btnViewPool.get(i).SetSN(tmp_str);

            tmp_str = GlobalParam.poolSettings.get(i).GetLastDate();
            GlobalParam.btnViewPool.get(i).SetLastDate(tmp_str);

            tmp_str = GlobalParam.poolSettings.get(i).GetTypeStr();
            GlobalParam.btnViewPool.get(i).SetTypePool(tmp_str);

            tmp_str = GlobalParam.poolSettings.get(i).GetModeStr();
            GlobalParam.btnViewPool.get(i).SetModePool(tmp_str);

            layoutPools.addView(GlobalParam.btnViewPool.get(i));
        }


        // Registered after the buttons are shown. The callback is an inner-class instance, so it
        // holds a reference to this activity.
        BtnViewPool.BtnViewPoolCBInit(new MainWinCallback());
    }

    /**
     * Handles the two button events: callingBack opens the current pool's device screen, and
     * callingBackEdit opens the edit screen.
     */
    public class MainWinCallback implements BtnViewPool.InterfaceBtnViewPool{
        @Override
        public void callingBack() {
            // Detaches the shared buttons before leaving, so a later onCreate can add them again.
            layoutPools.removeAllViews();

            // В режиме 0 требуется разрешение на отправку SMS
            if(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetMode() == 0){
                int permissionStatus = ContextCompat
                        .checkSelfPermission(getApplicationContext(),
                                Manifest.permission.SEND_SMS);

                if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                    GoToSelDevice();
                }
                else {
                    // The answer comes back later in onRequestPermissionsResult, which moves on to
                    // the device screen only if the permission is granted.
                    ActivityCompat.requestPermissions(ActivityMainWin.this,
                            new String[]{
                                    android.Manifest.permission.SEND_SMS
                            },
                            REQUEST_CODE_PERMISSION_SEND_SMS);
                }
            }
            else{
                GoToSelDevice();
            }
        }
    
        /**
         * Opens ActivityPoolAdd in edit mode. The list is emptied first for the same reason as in
         * callingBack.
         */
        @Override
        public void callingBackEdit() {
            layoutPools.removeAllViews();
            GlobalParam.act_pool_mode = 0;
            Intent intent = new Intent(ActivityMainWin.this, ActivityPoolAdd.class);
            startActivity(intent);
        }
    }


    @Override
    public void onBackPressed() {
        // Exits only if this press comes within 2000 ms of the last hint. After a hint at 8500, a
        // press at 10000 passes (8500 + 2000 > 10000), while a press at 11000 shows the hint
        // again.
        if (backPressedTime + 2000 > System.currentTimeMillis()) {
            backToast.cancel();
            super.onBackPressed();
            // After the normal Back handling, MainActivity is started with CLEAR_TOP, which
            // removes the activities above it if it is already in the task. It also gets the EXIT
            // extra.
            Intent intent = new Intent(ActivityMainWin.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);
            return;
        }
        else{
            backToast = Toast.makeText(getBaseContext(), "Нажмите еще раз, чтобы выйти из приложения", Toast.LENGTH_SHORT);
            backToast.show();
        }

        // Reached only on the hint path, because the exit path returns early. Each hint restarts
        // the 2000 ms window.
        backPressedTime = System.currentTimeMillis();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_SEND_SMS:
                // An empty result array means the request was interrupted, so it is treated as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GoToSelDevice();
                }
                else{
                    // On denial the activity is rebuilt, so onCreate refills the list that
                    // callingBack emptied.
                    recreate();
                }
                return;
        }
    }



    @Override
    public void onDestroy(){
        super.onDestroy();
        SavePoolSettings();
    }


    @Override
    public void onPause(){
        super.onPause();
        // onPause is the earliest of the three callbacks that save, so data is written even if
        // onStop or onDestroy never runs.
        SavePoolSettings();
    }


    @Override
    public void onStop(){
        super.onStop();
        SavePoolSettings();
    }





    /**
     * Writes the pool count under "pool" and, for each pool i, seven keys with i appended. For
     * example, two pools give name0 and name1, phone_num0 and phone_num1, and so on. Type and mode
     * are stored as decimal text, like the count.
     */
    public static void SavePoolSettings(){
        SharedPreferences.Editor mEditor = mNames.edit();
        mEditor.putString("pool", Integer.toString(GlobalParam.btnViewPool.size()));

        String index;
        for(int i=0; i<GlobalParam.btnViewPool.size(); i++){
            index = Integer.toString(i);

            mEditor.putString("name" + index, GlobalParam.poolSettings.get(i).GetNamePool());
            mEditor.putString("phone_num" + index, GlobalParam.poolSettings.get(i).GetPhoneNum());
            mEditor.putString("type" + index, Integer.toString(GlobalParam.poolSettings.get(i).GetType()));
            mEditor.putString("PW" + index, GlobalParam.poolSettings.get(i).GetPW());
            mEditor.putString("mode" + index, Integer.toString(GlobalParam.poolSettings.get(i).GetMode()));
            mEditor.putString("serial_num" + index, GlobalParam.poolSettings.get(i).GetSN());
            mEditor.putString("last_date" + index, GlobalParam.poolSettings.get(i).GetLastDate());

            // apply commits the editor's pending changes in the background. The count put before
            // the loop is committed along with pool 0's keys.
            mEditor.apply();
        }
    }


    /**
     * Reads the type of the entry at GlobalParam.pool_index_curr, the same entry whose mode
     * callingBack checked. Codes 0 to 9 each open a different device activity.
     */
    private void GoToSelDevice(){
        // Type codes map to device screens; an unlisted code starts nothing, so the tap only
        // empties the list.
        if(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetType() == 0){
            Intent intent = new Intent(ActivityMainWin.this, ActivityDozBoxMain.class);
            intent.setType("ACT_INTENT");
            startActivity(intent);
        }
        else if(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetType() == 1){
            Intent intent = new Intent(ActivityMainWin.this, ActivityDominatorMain.class);
            intent.setType("ACT_INTENT");
            startActivity(intent);
        }
        else if(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetType() == 2){
            Intent intent = new Intent(ActivityMainWin.this, ActivitySP3Main.class);
            intent.setType("ACT_INTENT");
            startActivity(intent);
        }
        else if(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetType() == 3) {
            Intent intent = new Intent(ActivityMainWin.this, ActivitySP5Main.class);
            intent.setType("ACT_INTENT");
            startActivity(intent);
        }
        else if(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetType() == 4) {
            Intent intent = new Intent(ActivityMainWin.this, ActivitySP10Main.class);
            intent.setType("ACT_INTENT");
            startActivity(intent);
        }
        else if(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetType() == 5) {
            Intent intent = new Intent(ActivityMainWin.this, ActivitySilverPro30Main.class);
            intent.setType("ACT_INTENT");
            startActivity(intent);
        }
        else if(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetType() == 6) {
            Intent intent = new Intent(ActivityMainWin.this, ActivityACCMain.class);
            intent.setType("ACT_INTENT");
            startActivity(intent);
        }
        else if(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetType() == 7){
            Intent intent = new Intent(ActivityMainWin.this, ActivityJuniorProMain.class);
            intent.setType("ACT_INTENT");
            startActivity(intent);
        }
        else if(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetType() == 8){
            Intent intent = new Intent(ActivityMainWin.this, ActivityJuniorMain.class);
            intent.setType("ACT_INTENT");
            startActivity(intent);
        }
        else if(GlobalParam.poolSettings.get(GlobalParam.pool_index_curr).GetType() == 9) {
            Intent intent = new Intent(ActivityMainWin.this, ActivitySPBLMain.class);
            intent.setType("ACT_INTENT");
            startActivity(intent);
        }
    }
}
