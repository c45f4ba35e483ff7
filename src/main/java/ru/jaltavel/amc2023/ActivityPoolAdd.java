/*
 * Adds a pool or edits the one at GlobalParam.pool_index_curr, as chosen by
 * GlobalParam.act_pool_mode (1 add, 0 edit). onCreate fills the type and mode spinners with labels
 * from PoolSettings and, when editing, preloads every field from the stored pool. The confirm
 * button writes the fields into the pool, saves the whole list through
 * ActivityMainWin.SavePoolSettings and returns to the pool list. In add mode a PoolSettings and a
 * BtnViewPool are appended together, so both lists keep one index per pool.
 */
package ru.jaltavel.amc2023;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Add (act_pool_mode 1) or edit (act_pool_mode 0, pool at pool_index_curr) one pool, then return
 * to a newly built pool list.
 */
public class ActivityPoolAdd extends AppCompatActivity {

    /**
     * The spinner position is stored as the type code, so this count must cover every code
     * PoolSettings.GetTypeStr labels; a code it does not know would show as an empty entry.
     */
    private static final int TYPE_AMOUNT = 10;
    private static final int MODE_AMOUNT = 2;   // 0 - SMS, 1 - server

    private EditText ET_PoolAdd_Name, ET_PoolAdd_Phone, ET_PoolAdd_PW, ET_PoolAdd_SN;
    private Spinner SP_PoolAdd_Type, SP_PoolAdd_Mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pool_add);

        ET_PoolAdd_Name = findViewById(R.id.ET_PoolAdd_Name);
        ET_PoolAdd_Phone = findViewById(R.id.ET_PoolAdd_Phone);
        ET_PoolAdd_PW = findViewById(R.id.ET_PoolAdd_PW);
        ET_PoolAdd_SN = findViewById(R.id.ET_PoolAdd_SN);
        SP_PoolAdd_Type = findViewById(R.id.SP_PoolAdd_Type);
        SP_PoolAdd_Mode = findViewById(R.id.SP_PoolAdd_Mode);

        // Labels come from PoolSettings, so the choices read as the tiles and headers do.
        PoolSettings tmp = new PoolSettings();
        String[] types = new String[TYPE_AMOUNT];
        // One scratch PoolSettings is reused: SetType or SetMode followed by the matching getter
        // yields the label for each position.
        for (int i = 0; i < TYPE_AMOUNT; i++) { tmp.SetType(i); types[i] = tmp.GetTypeStr(); }
        String[] modes = new String[MODE_AMOUNT];
        for (int i = 0; i < MODE_AMOUNT; i++) { tmp.SetMode(i); modes[i] = tmp.GetModeStr(); }
        SP_PoolAdd_Type.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, types));
        SP_PoolAdd_Mode.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, modes));

        // Edit mode relies on the stored type and mode being valid spinner positions, 0..9 and
        // 0..1.
        if (GlobalParam.act_pool_mode == 0) {
            ((TextView) findViewById(R.id.TV_PoolAdd_Top)).setText(R.string.pool_add_title_edit);
            PoolSettings pool = GlobalParam.poolSettings.get(GlobalParam.pool_index_curr);
            ET_PoolAdd_Name.setText(pool.GetNamePool());
            ET_PoolAdd_Phone.setText(pool.GetPhoneNum());
            ET_PoolAdd_PW.setText(pool.GetPW());
            ET_PoolAdd_SN.setText(pool.GetSN());
            SP_PoolAdd_Type.setSelection(pool.GetType());
            SP_PoolAdd_Mode.setSelection(pool.GetMode());
        }

        Button BTN_PoolAdd_Confirm = findViewById(R.id.BTN_PoolAdd_Confirm);
        BTN_PoolAdd_Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the pool already sits at pool_index_curr; in add mode index becomes
                // the new last slot, so with 3 pools the new one gets index 3.
                int index = GlobalParam.pool_index_curr;
                if (GlobalParam.act_pool_mode == 1) {
                    GlobalParam.poolSettings.add(new PoolSettings());
                    // The tile list grows with the settings list, keeping them aligned by index,
                    // and pool_amount_curr counts the new pool.
                    GlobalParam.btnViewPool.add(new BtnViewPool(getApplicationContext()));
                    GlobalParam.pool_amount_curr++;
                    index = GlobalParam.poolSettings.size() - 1;
                }
                PoolSettings pool = GlobalParam.poolSettings.get(index);
                pool.SetNamePool(ET_PoolAdd_Name.getText().toString());
                pool.SetPhoneNum(ET_PoolAdd_Phone.getText().toString());
                pool.SetType(SP_PoolAdd_Type.getSelectedItemPosition());
                pool.SetPW(ET_PoolAdd_PW.getText().toString());
                pool.SetMode(SP_PoolAdd_Mode.getSelectedItemPosition());
                pool.SetSN(ET_PoolAdd_SN.getText().toString());
                // Every field is set before the save, so the stored list holds the complete edit.
                ActivityMainWin.SavePoolSettings();
                GoToMainWin();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back writes none of the fields but still rebuilds the list screen.
        GoToMainWin();
    }

    // The list screen emptied its tiles before opening this one and only onCreate fills them, so
    // a new ActivityMainWin is started; CLEAR_TOP closes the old one and this screen.
    private void GoToMainWin() {
        Intent intent = new Intent(ActivityPoolAdd.this, ActivityMainWin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
