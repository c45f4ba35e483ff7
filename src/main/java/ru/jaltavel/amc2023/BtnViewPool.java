/*
 * Custom row view that inflates the btn_view_pool layout into itself, shows text passed through
 * its setters, and reports clicks through one static callback. A click on the whole row or on its
 * edit button looks up this view's position in GlobalParam.btnViewPool, stores it in
 * GlobalParam.pool_index_curr, then calls callingBack or callingBackEdit on the callback
 * registered through BtnViewPoolCBInit. A third click target toggles four detail fields between
 * shown and hidden, tracked by fl_is_maximise.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BtnViewPool extends RelativeLayout {
    private final View.OnClickListener btnViewPoolListener;

    private final View.OnClickListener imageBtnPoolEditListener;

    private final View.OnClickListener textViewBtnPoolMaximiseListener;

    private LinearLayout Loc_LL_All;
    private ImageButton imageButton_BtnPoolEdit;
    private TextView textViewBtnPoolMaximise;
    /**
     * Static, so every row shares one callback and a later registration replaces it for all rows.
     */
    private static InterfaceBtnViewPool loc_callback;

    /**
     * Defaults to false, so each new row starts collapsed; only the toggle listener changes it.
     */
    private boolean fl_is_maximise;
    /**
     * This row itself, which the click listeners look up in the shared list to find its position.
     */
    private View tmp_obj;

    public  final String TAG = "BtnViewPool";

    public BtnViewPool(Context context) {
        super(context);
        // Sets pool_index_curr before the callback runs, so the callback can read which row was
        // clicked; if no callback is registered, the exception is swallowed after the index has
        // already been stored.
        btnViewPoolListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GlobalParam.pool_index_curr = GlobalParam.btnViewPool.indexOf(tmp_obj);
                    loc_callback.callingBack();
                } catch (Exception e) {
                }
            }
        };

        // Same lookup as the row listener, but for the edit button, ending in callingBackEdit.
        imageBtnPoolEditListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GlobalParam.pool_index_curr = GlobalParam.btnViewPool.indexOf(tmp_obj);
                    loc_callback.callingBackEdit();
                } catch (Exception e) {
                }
            }
        };

        // Flips fl_is_maximise and shows or hides the same four detail fields that initComponent
        // sets up, switching the label text to match the new state.
        textViewBtnPoolMaximiseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            try {
                Log.v(TAG,"textViewBtnPoolMaximiseListener !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                TextView textView9 = findViewById(R.id.textView9);
                TextView textViewBtnPoolType = findViewById(R.id.textViewBtnPoolType);
                TextView textView10 = findViewById(R.id.textView10);
                TextView textViewBtnPoolSN = findViewById(R.id.textViewBtnPoolSN);
                if (fl_is_maximise == false) {
                    Log.v(TAG,"fl_is_maximise = true; !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    fl_is_maximise = true;
                    textView9.setVisibility(View.VISIBLE);
                    textViewBtnPoolType.setVisibility(View.VISIBLE);
                    textView10.setVisibility(View.VISIBLE);
                    textViewBtnPoolSN.setVisibility(View.VISIBLE);
                    textViewBtnPoolMaximise.setText("СВЕРНУТЬ");
                } else
                {
                    Log.v(TAG,"fl_is_maximise = false; !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    fl_is_maximise = false;
                    textView9.setVisibility(View.GONE);
                    textViewBtnPoolType.setVisibility(View.GONE);
                    textView10.setVisibility(View.GONE);
                    textViewBtnPoolSN.setVisibility(View.GONE);
                    textViewBtnPoolMaximise.setText("ПОДРОБНЕЕ");
                }
            }
            catch (Exception e)
            {
            }
            }
        };

        // The listeners are final fields, so they are created above before initComponent attaches
        // them to the inflated views.
        initComponent();
        tmp_obj = this;
    }

    /**
     * Inflating with this as the root places the layout's views inside this row, so the
     * findViewById calls below and in the setters search only this row's own children.
     */
    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.btn_view_pool, this);

        Loc_LL_All = findViewById(R.id.LLBtnViewPool);
        Loc_LL_All.setOnClickListener(btnViewPoolListener);

        imageButton_BtnPoolEdit = findViewById(R.id.imageButton_BtnPoolEdit);
        imageButton_BtnPoolEdit.setOnClickListener(imageBtnPoolEditListener);

        // элементы, скрываемые в свёрнутом виде
        TextView textView9 = findViewById(R.id.textView9);
        TextView textViewBtnPoolType = findViewById(R.id.textViewBtnPoolType);
        TextView textView10 = findViewById(R.id.textView10);
        TextView textViewBtnPoolSN = findViewById(R.id.textViewBtnPoolSN);

        textViewBtnPoolMaximise = findViewById(R.id.textViewBtnPoolMaximise);
        textViewBtnPoolMaximise.setOnClickListener(textViewBtnPoolMaximiseListener);

        // When called from the constructor the flag is still false, so this always takes the
        // collapsed branch.
        if (fl_is_maximise == false) {
            textView9.setVisibility(View.GONE);
            textViewBtnPoolType.setVisibility(View.GONE);
            textView10.setVisibility(View.GONE);
            textViewBtnPoolSN.setVisibility(View.GONE);
            textViewBtnPoolMaximise.setText("ПОДРОБНЕЕ");
        } else {
            textView9.setVisibility(View.VISIBLE);
            textViewBtnPoolType.setVisibility(View.VISIBLE);
            textView10.setVisibility(View.VISIBLE);
            textViewBtnPoolSN.setVisibility(View.VISIBLE);
            textViewBtnPoolMaximise.setText("СВЕРНУТЬ");
        }
    }

    /**
     * Each setter looks its view up again on every call instead of keeping a reference.
     */
    public void SetNamePool(String tmp_str) {
        TextView textViewBtnPool = findViewById(R.id.textViewBtnPool);
        textViewBtnPool.setText(tmp_str);
    }
    public void SetSN(String tmp_str) {
        TextView textViewBtnPoolSN = findViewById(R.id.textViewBtnPoolSN);
        textViewBtnPoolSN.setText(tmp_str);
    }
    public void SetPhonePool(String tmp_str) {
    }
    public void SetModePool(String tmp_str) {
    }
    public void SetTypePool(String tmp_str) {
        TextView textViewBtnPoolType = findViewById(R.id.textViewBtnPoolType);
        textViewBtnPoolType.setText(tmp_str);
    }
    public void SetLastDate(String tmp_str) {
        TextView textViewLastDate = findViewById(R.id.textViewLastDate);
        textViewLastDate.setText(tmp_str);
    }

    /**
     * Sets the static callback used by all rows; the most recent call wins.
     */
    public static void BtnViewPoolCBInit(InterfaceBtnViewPool object) {
        loc_callback = object;
    }

    /**
     * callingBack answers a click on the row and callingBackEdit a click on its edit button; both
     * run after pool_index_curr is updated.
     */
    interface InterfaceBtnViewPool {
        void callingBack();
        void callingBackEdit();
    }
}
