/*
 * Shows a row of equipment status icons inflated from a layout and turns a controller's status
 * bytes into icon states. The constructor inflates the layout, binds thirteen ImageViews and hides
 * the ones that the given controller type number leaves out. Each SetState method takes a small
 * code: 0 hides its icon, 1 shows it, and 2, 3 or 4 swap in the stopped, running or alarm
 * drawable, so visibility and picture change independently. The static StatusString helpers each
 * read one controller family's flag bytes, test single bits with masks and call those setters,
 * checking alarm bits before running bits so that an alarm always wins. resetState puts every icon
 * back to its stopped drawable and leaves visibility alone.
 */
package ru.jaltavel.amc2023;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that holds its own inflated icon row, so a caller creates it with a type number
 * and then drives it through the setters or the static helpers, which take the instance as their
 * first argument.
 */
public class StatusString extends RelativeLayout {

    public final String TAG = "StatusString";

    private LinearLayout LL_Win_List;

    /**
     * Icon views bound once in initComponent from the inflated layout; findViewById returns null
     * for an id the layout lacks, and any later setter call on that icon would then throw a
     * NullPointerException.
     */
    ImageView IV_status_filtracia_pump, IV_status_filtracia_pump_1, IV_status_filtracia_pump_2;
    ImageView IV_status_heat;
    ImageView IV_status_dosing_pH, IV_status_dosing_Cl, IV_status_dosing_o2;
    ImageView IV_status_dosing_Floc, IV_status_dosing_Alg;
    ImageView IV_status_ion_Cu, IV_status_ion_Ag;
    ImageView IV_status_backwash;
    ImageView IV_status_doliv;

    /**
     * Kept from the constructor; the inflation itself uses getContext(), which returns the same
     * object handed to super.
     */
    private Context mContext;
    /**
     * Controller type number read by initComponent to pick which icons start hidden; changing it
     * afterwards would have no effect, because that hiding step runs once from the constructor.
     */
    private int mType;

// ------------------------------------------------------------------------
// Конструктор

    public StatusString(Context context, int Type) {
        // super must run first, and the view must exist before initComponent inflates children
        // into it.
        super(context);
        mContext = context;
        // mType has to be stored before initComponent is called, since every hiding branch there
        // compares against it; with the order swapped every instance would take the branch for 0.
        mType    = Type;
        initComponent();
    }

// ------------------------------------------------------------------------

    private void initComponent() {

        // The inflater comes from the system service of this view's context, so inflated resources
        // follow that context's theme and configuration.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's children directly under this
        // RelativeLayout, which is why the findViewById calls below can find the icons on this
        // view.
        inflater.inflate(R.layout.status_string, this);

        // * Iniciaalizations

        IV_status_filtracia_pump   = (ImageView) findViewById(R.id.IV_status_filtracia_pump);
        // The two extra filtration pump icons have separate drawables of their own, with suffixes
        // _1 and _2, for the stopped, running and alarm states.
        IV_status_filtracia_pump_1 = (ImageView) findViewById(R.id.IV_status_filtracia_pump_1);
        IV_status_filtracia_pump_2 = (ImageView) findViewById(R.id.IV_status_filtracia_pump_2);

        IV_status_heat             = (ImageView) findViewById(R.id.IV_status_heat);

        IV_status_dosing_pH        = (ImageView) findViewById(R.id.IV_status_dosing_pH);
        IV_status_dosing_Cl        = (ImageView) findViewById(R.id.IV_status_dosing_Cl);
        IV_status_dosing_o2        = (ImageView) findViewById(R.id.IV_status_dosing_o2);

        IV_status_dosing_Floc      = (ImageView) findViewById(R.id.IV_status_dosing_Floc);
        IV_status_dosing_Alg       = (ImageView) findViewById(R.id.IV_status_dosing_Alg);

        IV_status_ion_Cu           = (ImageView) findViewById(R.id.IV_status_ion_Cu);
        IV_status_ion_Ag           = (ImageView) findViewById(R.id.IV_status_ion_Ag);

        IV_status_backwash         = (ImageView) findViewById(R.id.IV_status_backwash);

        IV_status_doliv            = (ImageView) findViewById(R.id.IV_status_doliv);

        // Скрываем значки, которых нет у данного типа контроллера
        if (mType == 6) {
            // Types 6, 0 and 1 hide the same eight icons, namely the two extra pumps, Cl, o2,
            // Floc, Alg, Cu and Ag, leaving the main pump, heat, pH, backwash and top-up. The
            // hiding only sets the starting state: a later SetStateDosing_Cl(1) or similar call,
            // such as the Dezinf blocks in the static helpers, makes an icon visible again.
            IV_status_filtracia_pump_1.setVisibility(View.GONE);
            IV_status_filtracia_pump_2.setVisibility(View.GONE);
            IV_status_dosing_Cl.setVisibility(View.GONE);
            IV_status_dosing_o2.setVisibility(View.GONE);
            IV_status_dosing_Floc.setVisibility(View.GONE);
            IV_status_dosing_Alg .setVisibility(View.GONE);
            IV_status_ion_Cu.setVisibility(View.GONE);
            IV_status_ion_Ag.setVisibility(View.GONE);
        } else if (mType == 0) {
            // Same set as for type 6: main pump, heat, pH, backwash and top-up stay in their
            // layout visibility.
            IV_status_filtracia_pump_1.setVisibility(View.GONE);
            IV_status_filtracia_pump_2.setVisibility(View.GONE);
            IV_status_dosing_Cl.setVisibility(View.GONE);
            IV_status_dosing_o2.setVisibility(View.GONE);
            IV_status_dosing_Floc.setVisibility(View.GONE);
            IV_status_dosing_Alg .setVisibility(View.GONE);
            IV_status_ion_Cu.setVisibility(View.GONE);
            IV_status_ion_Ag.setVisibility(View.GONE);
        } else if (mType == 1) {
            // Same set as for types 6 and 0.
            IV_status_filtracia_pump_1.setVisibility(View.GONE);
            IV_status_filtracia_pump_2.setVisibility(View.GONE);
            IV_status_dosing_Cl.setVisibility(View.GONE);
            IV_status_dosing_o2.setVisibility(View.GONE);
            IV_status_dosing_Floc.setVisibility(View.GONE);
            IV_status_dosing_Alg .setVisibility(View.GONE);
            IV_status_ion_Cu.setVisibility(View.GONE);
            IV_status_ion_Ag.setVisibility(View.GONE);
        } else if (mType == 2) {
            // Types 2 and 4 hide the extra pumps, Cl, o2, Floc, Alg and backwash, so the copper
            // and silver ion icons stay next to main pump, heat, pH and top-up.
            IV_status_filtracia_pump_1.setVisibility(View.GONE);
            IV_status_filtracia_pump_2.setVisibility(View.GONE);
            IV_status_dosing_Cl.setVisibility(View.GONE);
            IV_status_dosing_o2.setVisibility(View.GONE);
            IV_status_dosing_Floc.setVisibility(View.GONE);
            IV_status_dosing_Alg .setVisibility(View.GONE);
            IV_status_backwash.setVisibility(View.GONE);
        } else if (mType == 3) {
            // Type 3 hides the same icons as type 2 except backwash, so backwash stays alongside
            // the ion icons.
            IV_status_filtracia_pump_1.setVisibility(View.GONE);
             IV_status_filtracia_pump_2.setVisibility(View.GONE);
            IV_status_dosing_Cl.setVisibility(View.GONE);
            IV_status_dosing_o2.setVisibility(View.GONE);
            IV_status_dosing_Floc.setVisibility(View.GONE);
            IV_status_dosing_Alg .setVisibility(View.GONE);
        } else if (mType == 4) {
            // Same set as for type 2.
            IV_status_filtracia_pump_1.setVisibility(View.GONE);
            IV_status_filtracia_pump_2.setVisibility(View.GONE);
            IV_status_dosing_Cl.setVisibility(View.GONE);
            IV_status_dosing_o2.setVisibility(View.GONE);
            IV_status_dosing_Floc.setVisibility(View.GONE);
            IV_status_dosing_Alg .setVisibility(View.GONE);
            IV_status_backwash.setVisibility(View.GONE);
        } else if (mType == 7) {
            // Types 7 and 8 hide twelve of the thirteen icons, so only the pH dosing icon is left.
            IV_status_filtracia_pump.setVisibility(View.GONE);
            IV_status_filtracia_pump_1.setVisibility(View.GONE);
            IV_status_filtracia_pump_2.setVisibility(View.GONE);
            IV_status_heat.setVisibility(View.GONE);
            IV_status_dosing_Cl.setVisibility(View.GONE);
            IV_status_dosing_o2.setVisibility(View.GONE);
            IV_status_dosing_Floc.setVisibility(View.GONE);
            IV_status_dosing_Alg .setVisibility(View.GONE);
            IV_status_ion_Cu.setVisibility(View.GONE);
            IV_status_ion_Ag.setVisibility(View.GONE);
            IV_status_backwash.setVisibility(View.GONE);
            IV_status_doliv.setVisibility(View.GONE);
        } else if (mType == 8) {
            // Same twelve icons as for type 7, leaving pH alone.
            IV_status_filtracia_pump.setVisibility(View.GONE);
            IV_status_filtracia_pump_1.setVisibility(View.GONE);
            IV_status_filtracia_pump_2.setVisibility(View.GONE);
            IV_status_heat.setVisibility(View.GONE);
            IV_status_dosing_Cl.setVisibility(View.GONE);
            IV_status_dosing_o2.setVisibility(View.GONE);
            IV_status_dosing_Floc.setVisibility(View.GONE);
            IV_status_dosing_Alg .setVisibility(View.GONE);
            IV_status_ion_Cu.setVisibility(View.GONE);
            IV_status_ion_Ag.setVisibility(View.GONE);
            IV_status_backwash.setVisibility(View.GONE);
            IV_status_doliv.setVisibility(View.GONE);
        } else if (mType == 9) {
            // Type 9 hides all the dosing and ion icons, pH included, plus the extra pumps,
            // leaving main pump, heat, backwash and top-up. Any type value not matched in this
            // chain, 5 for example, hides nothing, so every icon keeps the visibility the layout
            // gives it.
            IV_status_filtracia_pump_1.setVisibility(View.GONE);
            IV_status_filtracia_pump_2.setVisibility(View.GONE);
            IV_status_dosing_pH .setVisibility(View.GONE);
            IV_status_dosing_Cl .setVisibility(View.GONE);
            IV_status_dosing_o2 .setVisibility(View.GONE);
            IV_status_dosing_Floc .setVisibility(View.GONE);
            IV_status_dosing_Alg  .setVisibility(View.GONE);
            IV_status_ion_Cu.setVisibility(View.GONE);
            IV_status_ion_Ag.setVisibility(View.GONE);
        }

    }

// ----------------------------------------------------------------------------------------

    public void resetState() {

        // Restores the stopped drawable on each of the thirteen icons, the same images that state
        // code 2 of each setter uses, so icons shown as running or in alarm return to idle.
        // Visibility is not touched, so hidden icons stay hidden.
        IV_status_filtracia_pump.setImageResource(R.drawable.status_filtracia_pump);
        IV_status_filtracia_pump_1.setImageResource(R.drawable.status_filtracia_pump_1);
        IV_status_filtracia_pump_2.setImageResource(R.drawable.status_filtracia_pump_2);

        // The heat icon's idle picture is the _off drawable rather than a plain one, matching what
        // SetStateHeat(2) sets.
        IV_status_heat.setImageResource(R.drawable.status_heat_off);

        IV_status_dosing_pH.setImageResource(R.drawable.status_dosing_ph);
        IV_status_dosing_Cl.setImageResource(R.drawable.status_dosing_cl);
        IV_status_dosing_o2.setImageResource(R.drawable.status_dosing_o2);

        IV_status_dosing_Floc.setImageResource(R.drawable.status_dosing_floc);
        IV_status_dosing_Alg.setImageResource(R.drawable.status_dosing_alg);

        IV_status_ion_Cu.setImageResource(R.drawable.status_ion_cu);
        IV_status_ion_Ag.setImageResource(R.drawable.status_ion_ag);

        IV_status_backwash.setImageResource(R.drawable.status_backwash_filtracia);

        IV_status_doliv.setImageResource(R.drawable.status_doliv);
    }

    /**
     * Codes 0 and 1 only change visibility and codes 2 to 4 only change the picture, so an icon
     * hidden with 0 keeps its new drawable invisibly until a 1 arrives. Any other code, negative
     * or above 4, falls through every branch and changes nothing. All the setters below follow
     * this same five-code pattern for their own icon.
     */
    public void SetStateFiltraciaPump(int State) {
        if (State == 0) {  // Скрыть
            IV_status_filtracia_pump.setVisibility(View.GONE);
        } else if (State == 1) {  // Показать
            IV_status_filtracia_pump.setVisibility(View.VISIBLE);
        } else if (State == 2) {  // Стоит
            IV_status_filtracia_pump.setImageResource(R.drawable.status_filtracia_pump);
        } else if (State == 3) {  // Работает
            IV_status_filtracia_pump.setImageResource(R.drawable.status_filtracia_pump_rabota);
        } else if (State == 4) {  // Авария
            IV_status_filtracia_pump.setImageResource(R.drawable.status_filtracia_pump_avaria);
        }
    }

    /**
     * Same codes as SetStateFiltraciaPump, applied to the first extra pump icon with its _1
     * drawables. None of the static helpers below call it, so its state is set from elsewhere or
     * by resetState.
     */
    public void SetStateFiltraciaPump1(int State) {
        if (State == 0) {  // Скрыть
            IV_status_filtracia_pump_1.setVisibility(View.GONE);
        } else if (State == 1) {  // Показать
            IV_status_filtracia_pump_1.setVisibility(View.VISIBLE);
        } else if (State == 2) {  // Стоит
            IV_status_filtracia_pump_1.setImageResource(R.drawable.status_filtracia_pump_1);
        } else if (State == 3) {  // Работает
            IV_status_filtracia_pump_1.setImageResource(R.drawable.status_filtracia_pump_1_rabota);
        } else if (State == 4) {  // Авария
            IV_status_filtracia_pump_1.setImageResource(R.drawable.status_filtracia_pump_1_avaria);
        }
    }

    /**
     * Same codes for the second extra pump icon, using the _2 drawables.
     */
    public void SetStateFiltraciaPump2(int State) {
        if (State == 0) {  // Скрыть
            IV_status_filtracia_pump_2.setVisibility(View.GONE);
        } else if (State == 1) {  // Показать
            IV_status_filtracia_pump_2.setVisibility(View.VISIBLE);
        } else if (State == 2) {  // Стоит
            IV_status_filtracia_pump_2.setImageResource(R.drawable.status_filtracia_pump_2);
        } else if (State == 3) {  // Работает
            IV_status_filtracia_pump_2.setImageResource(R.drawable.status_filtracia_pump_2_rabota);
        } else if (State == 4) {  // Авария
            IV_status_filtracia_pump_2.setImageResource(R.drawable.status_filtracia_pump_2_avaria);
        }
    }

    /**
     * For the heat icon the stopped state is the _off drawable and the running state the _on
     * drawable. The static helpers send only 2 or 3 here, never the alarm code 4.
     */
    public void SetStateHeat(int State) {
        if (State == 0) {  // Скрыть
            IV_status_heat.setVisibility(View.GONE);
        } else if (State == 1) {  // Показать
            IV_status_heat.setVisibility(View.VISIBLE);
        } else if (State == 2) {  // Стоит
            IV_status_heat.setImageResource(R.drawable.status_heat_off);
        } else if (State == 3) {  // Работает
            IV_status_heat.setImageResource(R.drawable.status_heat_on);
        } else if (State == 4) {  // Авария
            IV_status_heat.setImageResource(R.drawable.status_heat_avaria);
        }
    }

    /**
     * The backwash icon's stopped picture is status_backwash_filtracia, while the running and
     * alarm pictures come from the status_wash_ drawable family.
     */
    public void SetStateBackWash(int State) {
        if (State == 0) {  // Скрыть
            IV_status_backwash.setVisibility(View.GONE);
        } else if (State == 1) {  // Показать
            IV_status_backwash.setVisibility(View.VISIBLE);
        } else if (State == 2) {  // Стоит
            IV_status_backwash.setImageResource(R.drawable.status_backwash_filtracia);
        } else if (State == 3) {  // Работает
            IV_status_backwash.setImageResource(R.drawable.status_wash_backwash);
        } else if (State == 4) {  // Авария
            IV_status_backwash.setImageResource(R.drawable.status_wash_avaria);
        }
    }

    /**
     * Top-up icon; the static helpers drive it between 2 and 3 from a single running bit whose
     * byte and mask depend on the controller family.
     */
    public void SetStateDoliv(int State) {
        if (State == 0) {  // Скрыть
            IV_status_doliv.setVisibility(View.GONE);
        } else if (State == 1) {  // Показать
            IV_status_doliv.setVisibility(View.VISIBLE);
        } else if (State == 2) {  // Стоит
            IV_status_doliv.setImageResource(R.drawable.status_doliv);
        } else if (State == 3) {  // Работает
            IV_status_doliv.setImageResource(R.drawable.status_doliv_on);
        } else if (State == 4) {  // Авария
            IV_status_doliv.setImageResource(R.drawable.status_doliv_avaria);
        }
    }

    // * Дозационные насосы

    public void SetStateDosing_pH(int State) {
        // pH dosing icon. Every static helper except StatusStringSPBL sets its picture, choosing
        // 4, 3 or 2 from an alarm test, a running bit and the fallback, in that order.
        if (State == 0) {  // Скрыть
            IV_status_dosing_pH.setVisibility(View.GONE);
        } else if (State == 1) {  // Показать
            IV_status_dosing_pH.setVisibility(View.VISIBLE);
        } else if (State == 2) {  // Стоит
            IV_status_dosing_pH.setImageResource(R.drawable.status_dosing_ph);
        } else if (State == 3) {  // Работает
            IV_status_dosing_pH.setImageResource(R.drawable.status_dosing_ph_on);
        } else if (State == 4) {  // Авария
            IV_status_dosing_pH.setImageResource(R.drawable.status_dosing_ph_avaria);
        }
    }

    /**
     * Chlorine dosing icon. The Dezinf blocks in the static helpers use codes 0 and 1 here to pick
     * whether it appears at all, and later lines in the same helper set its picture.
     */
    public void SetStateDosing_Cl(int State) {
        if (State == 0) {  // Скрыть
            IV_status_dosing_Cl.setVisibility(View.GONE);
        } else if (State == 1) {  // Показать
            IV_status_dosing_Cl.setVisibility(View.VISIBLE);
        } else if (State == 2) {  // Стоит
            IV_status_dosing_Cl.setImageResource(R.drawable.status_dosing_cl);
        } else if (State == 3) {  // Работает
            IV_status_dosing_Cl.setImageResource(R.drawable.status_dosing_cl_on);
        } else if (State == 4) {  // Авария
            IV_status_dosing_Cl.setImageResource(R.drawable.status_dosing_cl_avaria);
        }
    }

    /**
     * o2 dosing icon, shown or hidden by the Dezinf blocks opposite or together with the chlorine
     * icon.
     */
    public void SetStateDosing_o2(int State) {
        if (State == 0) {  // Скрыть
            IV_status_dosing_o2.setVisibility(View.GONE);
        } else if (State == 1) {  // Показать
            IV_status_dosing_o2.setVisibility(View.VISIBLE);
        } else if (State == 2) {  // Стоит
            IV_status_dosing_o2.setImageResource(R.drawable.status_dosing_o2);
        } else if (State == 3) {  // Работает
            IV_status_dosing_o2.setImageResource(R.drawable.status_dosing_o2_on);
        } else if (State == 4) {  // Авария
            IV_status_dosing_o2.setImageResource(R.drawable.status_dosing_o2_avaria);
        }
    }

    /**
     * Flocculant dosing icon; its visibility comes from bit 0x40 of the fourth flag byte in the
     * helpers, separately from its picture.
     */
    public void SetStateDosing_Floc(int State) {
        if (State == 0) {  // Скрыть
            IV_status_dosing_Floc.setVisibility(View.GONE);
        } else if (State == 1) {  // Показать
            IV_status_dosing_Floc.setVisibility(View.VISIBLE);
        } else if (State == 2) {  // Стоит
            IV_status_dosing_Floc.setImageResource(R.drawable.status_dosing_floc);
        } else if (State == 3) {  // Работает
            IV_status_dosing_Floc.setImageResource(R.drawable.status_dosing_floc_on);
        } else if (State == 4) {  // Авария
            IV_status_dosing_Floc.setImageResource(R.drawable.status_dosing_floc_avaria);
        }
    }

    /**
     * Algicide dosing icon; its visibility comes from bit 0x80 of the fourth flag byte.
     */
    public void SetStateDosing_Alg(int State) {
        if (State == 0) {  // Скрыть
            IV_status_dosing_Alg.setVisibility(View.GONE);
        } else if (State == 1) {  // Показать
            IV_status_dosing_Alg.setVisibility(View.VISIBLE);
        } else if (State == 2) {  // Стоит
            IV_status_dosing_Alg.setImageResource(R.drawable.status_dosing_alg);
        } else if (State == 3) {  // Работает
            IV_status_dosing_Alg.setImageResource(R.drawable.status_dosing_alg_on);
        } else if (State == 4) {  // Авария
            IV_status_dosing_Alg.setImageResource(R.drawable.status_dosing_alg_avaria);
        }
    }

    // * Ионаторы

    public void SetStateIon_Cu(int State) {
        // Copper ion icon, driven only by the SP3, SP5 and SP10 helpers among the static methods,
        // each reading alarm bit 0x02 of the fourth byte and running bit 0x02 of the second.
        if (State == 0) {  // Скрыть
            IV_status_ion_Cu.setVisibility(View.GONE);
        } else if (State == 1) {  // Показать
            IV_status_ion_Cu.setVisibility(View.VISIBLE);
        } else if (State == 2) {  // Стоит
            IV_status_ion_Cu.setImageResource(R.drawable.status_ion_cu);
        } else if (State == 3) {  // Работает
            IV_status_ion_Cu.setImageResource(R.drawable.status_ion_cu_on);
        } else if (State == 4) {  // Авария
            IV_status_ion_Cu.setImageResource(R.drawable.status_ion_cu_avaria);
        }
    }

    /**
     * Silver ion icon, driven by the same three helpers from bit 0x04 of the fourth byte for alarm
     * and of the second byte for running.
     */
    public void SetStateIon_Ag(int State) {
        if (State == 0) {  // Скрыть
            IV_status_ion_Ag.setVisibility(View.GONE);
        } else if (State == 1) {  // Показать
            IV_status_ion_Ag.setVisibility(View.VISIBLE);
        } else if (State == 2) {  // Стоит
            IV_status_ion_Ag.setImageResource(R.drawable.status_ion_ag);
        } else if (State == 3) {  // Работает
            IV_status_ion_Ag.setImageResource(R.drawable.status_ion_ag_on);
        } else if (State == 4) {  // Авария
            IV_status_ion_Ag.setImageResource(R.drawable.status_ion_ag_avaria);
        }
    }

    /**
     * Maps seven status bytes and a Dezinf selector onto the icons in a fixed order: dosing
     * visibility first, then dosing pictures, then filtration, heat, top-up and backwash. Each bit
     * test promotes the byte to int with sign extension; for a byte of 0x80, which is -128, the
     * int is 0xFFFFFF80 and masking with 0x80 still gives 0x80, so high-bit tests work on negative
     * bytes. It never touches the extra pump or ion icons.
     */
    public static void StatusStringACC(StatusString mStatusString, byte pArvariJobFlags1, byte pArvariJobFlags2,
                                             byte pArvariJobFlags3, byte pArvariJobFlags4, byte pArvariJobFlags5,
                                             byte pArvariJobFlags6, byte pArvariJobFlags7, int Dezinf) {


        // * Dezinf
        if (Dezinf == 0) {
            // Dezinf 0 and 1 show chlorine and hide o2, 2 shows o2 and hides chlorine, and 3 shows
            // both. Any other value changes neither icon's visibility, so both keep whatever the
            // constructor or an earlier call left.
            mStatusString.SetStateDosing_Cl(1);
            mStatusString.SetStateDosing_o2(0);
        }
        else if (Dezinf == 1) {
            mStatusString.SetStateDosing_Cl(1);
            mStatusString.SetStateDosing_o2(0);
        }
        else if (Dezinf == 2) {
            mStatusString.SetStateDosing_o2(1);
            mStatusString.SetStateDosing_Cl(0);
        }
        else if (Dezinf == 3) {
            mStatusString.SetStateDosing_o2(1);
            mStatusString.SetStateDosing_Cl(1);
        }

        // * Коагулянт
        if ((pArvariJobFlags4 & 0x40) != 0) {
            // Visibility only; the Floc picture is chosen further down from the alarm and running
            // bits, so a Floc icon that is hidden here still gets its drawable updated.
            mStatusString.SetStateDosing_Floc(1);
        } else {
            mStatusString.SetStateDosing_Floc(0);
        }

        // * альгицид
        if ((pArvariJobFlags4 & 0x80) != 0) {
            mStatusString.SetStateDosing_Alg(1);
        } else {
            mStatusString.SetStateDosing_Alg(0);
        }

        // * Дозирующие насосы
        if (
                ((pArvariJobFlags4 & 0x01) != 0) ||    // * Авария pH
                        ((pArvariJobFlags7 & 0x20) != 0)       // * Поиск дозации Ph
        ) {
            // Either the pH alarm bit 0x01 of the fourth byte or bit 0x20 of the seventh byte
            // gives the alarm picture. Because it is tested first, flags4 = 0x01 together with
            // flags2 = 0x01 still shows alarm rather than running.
            mStatusString.SetStateDosing_pH(4);  // * Авария
        } else if ((pArvariJobFlags2 & 0x01) != 0) {  // * pH Работает
            mStatusString.SetStateDosing_pH(3);  // *  Работает
        } else {  // pH Не работает
            mStatusString.SetStateDosing_pH(2);  // *  насосы стоят
        }

        // Three bits can raise the chlorine alarm: 0x02 of the fourth byte and 0x40 or 0x80 of the
        // seventh. Only when all three are clear does bit 0x02 of the second byte pick running.
        if (((pArvariJobFlags4 & 0x02) != 0) ||    // * Авария Cl
                ((pArvariJobFlags7 & 0x40) != 0) ||    // * Авария отсечной клапан
                ((pArvariJobFlags7 & 0x80) != 0)       // * Авария не соответсвие дозации Cl
        ) {
            mStatusString.SetStateDosing_Cl(4);  // *  Авария

        } else if ((pArvariJobFlags2 & 0x02) != 0) {  // * Cl работает
            mStatusString.SetStateDosing_Cl(3);  // *  Работает
        } else {  // * насосы Cl стоят
            mStatusString.SetStateDosing_Cl(2);  // *  стоят
        }
        // * o2
        if ((pArvariJobFlags4 & 0x08) != 0) {  // * Авария o2
            // o2 reads its alarm from bit 0x08 of the fourth byte and running from bit 0x04 of the
            // second; bit 0x04 of the fourth byte is not read in this helper.
            mStatusString.SetStateDosing_o2(4);  // *  Авария
        } else if ((pArvariJobFlags2 & 0x04) != 0) {  // * o2 работает
            mStatusString.SetStateDosing_o2(3);  // *  Работает
        } else {  // * o2 не работает
            mStatusString.SetStateDosing_o2(2);  // * стоят
        }
// Коагулянт
        if ((pArvariJobFlags4 & 0x10) != 0) {  // * Авария Коагулянт
            // Flocculant alarm is bit 0x10 of the fourth byte and running is bit 0x08 of the
            // second; the 0x40 bit tested earlier in the same byte only decided visibility.
            mStatusString.SetStateDosing_Floc(4);  // *  Авария
        } else if ((pArvariJobFlags2 & 0x08) != 0) {  // * Floc работает
            mStatusString.SetStateDosing_Floc(3);  // *  Работает
        } else {  // * Floc не работает
            mStatusString.SetStateDosing_Floc(2);  // * стоят
        }
// *  Альгицид
        if ((pArvariJobFlags4 & 0x20) != 0) {  // * Авария Альгицид
            // Algicide alarm is bit 0x20 of the fourth byte and running bit 0x10 of the second, so
            // the second byte holds the running bits in order pH 0x01, Cl 0x02, o2 0x04, Floc
            // 0x08, Alg 0x10, filtration 0x20 and heat 0x40.
            mStatusString.SetStateDosing_Alg(4);  // *  Авария
        } else if ((pArvariJobFlags2 & 0x10) != 0) {  // * Alg работает
            mStatusString.SetStateDosing_Alg(3);  // *  Работает
        } else {
            mStatusString.SetStateDosing_Alg(2);  // * стоят
        }


        // * Фильтрационный насос
        if (
                ((pArvariJobFlags1 & 0x40) != 0) ||    // * Авария сигнального кнпока
                ((pArvariJobFlags1 & 0x80) != 0) ||    // *  нет катушки фильтрацоонного клапана
                ((pArvariJobFlags5 & 0x80) != 0) ||    // *  Выбор конкретного фильтра – таймаут
                ((pArvariJobFlags6 & 0x80) != 0) ||    // *  Образалась фильтрация
                ((pArvariJobFlags3 & 0x10) != 0)       // *  Таймаут фильтрации сработал
        ) {
            // Any one of five alarm bits spread over bytes 1, 3, 5 and 6 gives the filtration
            // alarm picture, for example flags5 = 0x80 alone; running bit 0x20 of the second byte
            // is consulted only when all five are clear.
            mStatusString.SetStateFiltraciaPump(4);  // Авария
        } else if ((pArvariJobFlags2 & 0x20) != 0) {  // фильтрация
            mStatusString.SetStateFiltraciaPump(3);  // фильтрация
        } else {
            mStatusString.SetStateFiltraciaPump(2);  // * стоят
        }

        // * Нагрев
        if ((pArvariJobFlags2 & 0x40) != 0) {
            // Heat has no alarm branch here, so the alarm drawable is never chosen by this helper.
            mStatusString.SetStateHeat(3);  // *  Работает
        } else {
            mStatusString.SetStateHeat(2);  // * стоят
        }


        // * Доливка
        if ((pArvariJobFlags7 & 0x04) != 0) {
            // Top-up running is bit 0x04 of the seventh byte.
            mStatusString.SetStateDoliv(3);  // *  Работает
        } else {
            mStatusString.SetStateDoliv(2);  // * стоят
        }

        // * Обратная промывка
        if ((pArvariJobFlags3 & 0x40) != 0) {
            // Backwash shows alarm if either bit 0x40 of the third byte or bit 0x08 of the seventh
            // is set; both branches give code 4, and running bit 0x08 of the third byte is checked
            // only after both.
            mStatusString.SetStateBackWash(4);  // *  Авария
        } else if ((pArvariJobFlags7 & 0x08) != 0) {
            // Second alarm source for backwash, kept as its own branch but with the same result as
            // the one above.
            mStatusString.SetStateBackWash(4);  // *  Авария
        } else if ((pArvariJobFlags3 & 0x08) != 0) {             // * Обратная промывка
            mStatusString.SetStateBackWash(3);  // *  Работает
        } else {
            mStatusString.SetStateBackWash(2);  // * стоят
        }

    }

    /**
     * Same overall shape as StatusStringACC, but Dezinf has six handled values, filtration alarms
     * come from the third byte and backwash uses different bits. The dosing bit layout in bytes 2,
     * 4 and 7 matches ACC.
     */
    public static void StatusStringDominator(StatusString mStatusString, byte pArvariJobFlags1, byte pArvariJobFlags2,
                                             byte pArvariJobFlags3, byte pArvariJobFlags4, byte pArvariJobFlags5,
                                             byte pArvariJobFlags6, byte pArvariJobFlags7, int Dezinf) {

        // * Dezinf
        if (Dezinf == 0) {
            // Dezinf 0 to 3 all show chlorine and hide o2, 4 shows only o2, and 5 shows both;
            // values outside 0 to 5 leave both icons' visibility unchanged.
            mStatusString.SetStateDosing_Cl(1);
            mStatusString.SetStateDosing_o2(0);
        }
        else if (Dezinf == 1) {
            mStatusString.SetStateDosing_Cl(1);
            mStatusString.SetStateDosing_o2(0);
        }
        else if (Dezinf == 2) {
            mStatusString.SetStateDosing_Cl(1);
            mStatusString.SetStateDosing_o2(0);
        }
        else if (Dezinf == 3) {
            mStatusString.SetStateDosing_Cl(1);
            mStatusString.SetStateDosing_o2(0);
        } else if (Dezinf == 4) {
            // Order inside the branch does not matter, since each call touches a different icon.
            mStatusString.SetStateDosing_o2(1);
            mStatusString.SetStateDosing_Cl(0);
        } else if (Dezinf == 5) {
            mStatusString.SetStateDosing_o2(1);
            mStatusString.SetStateDosing_Cl(1);
        }

        // * Коагулянт
        if ((pArvariJobFlags4 & 0x40) != 0) {
            // Visibility only, exactly as in StatusStringACC; the picture follows from the alarm
            // and running bits below.
            mStatusString.SetStateDosing_Floc(1);
        } else {
            mStatusString.SetStateDosing_Floc(0);
        }

        // * альгицид
        if ((pArvariJobFlags4 & 0x80) != 0) {
            mStatusString.SetStateDosing_Alg(1);
        } else {
            mStatusString.SetStateDosing_Alg(0);
        }

        // * Дозирующие насосы
        if (((pArvariJobFlags4 & 0x01) != 0) ||    // * Авария pH
                ((pArvariJobFlags7 & 0x20) != 0)       // * Поиск дозации Ph
        ) {
            // pH alarm from bit 0x01 of the fourth byte or bit 0x20 of the seventh, tested before
            // the running bit.
            mStatusString.SetStateDosing_pH(4);  // * Авария
        } else if ((pArvariJobFlags2 & 0x01) != 0) {  // * pH Работает
            mStatusString.SetStateDosing_pH(3);  // *  Работает
        } else {  // pH Не работает
            mStatusString.SetStateDosing_pH(2);  // *  насосы стоят
        }

        // Same three chlorine alarm bits as in StatusStringACC, taken from bytes 4 and 7.
        if (((pArvariJobFlags4 & 0x02) != 0) ||    // * Авария Cl
                ((pArvariJobFlags7 & 0x40) != 0) ||    // * Авария отсечной клапан
                ((pArvariJobFlags7 & 0x80) != 0)       // * Авария не соответсвие дозации Cl
        ) {
            mStatusString.SetStateDosing_Cl(4);  // *  Авария

        } else if ((pArvariJobFlags2 & 0x02) != 0) {  // * Cl работает
            mStatusString.SetStateDosing_Cl(3);  // *  Работает
        } else {  // * насосы Cl стоят
            mStatusString.SetStateDosing_Cl(2);  // *  стоят
        }
        // * o2
        if ((pArvariJobFlags4 & 0x08) != 0) {  // * Авария o2
            // o2 uses alarm bit 0x08 of the fourth byte and running bit 0x04 of the second, as in
            // the other families.
            mStatusString.SetStateDosing_o2(4);  // *  Авария
        } else if ((pArvariJobFlags2 & 0x04) != 0) {  // * o2 работает
            mStatusString.SetStateDosing_o2(3);  // *  Работает
        } else {  // * o2 не работает
            mStatusString.SetStateDosing_o2(2);  // * стоят
        }
// Коагулянт
        if ((pArvariJobFlags4 & 0x10) != 0) {  // * Авария Коагулянт
            mStatusString.SetStateDosing_Floc(4);  // *  Авария
        } else if ((pArvariJobFlags2 & 0x08) != 0) {  // * Floc работает
            mStatusString.SetStateDosing_Floc(3);  // *  Работает
        } else {  // * Floc не работает
            mStatusString.SetStateDosing_Floc(2);  // * стоят
        }
// *  Альгицид
        if ((pArvariJobFlags4 & 0x20) != 0) {  // * Авария Альгицид
            mStatusString.SetStateDosing_Alg(4);  // *  Авария
        } else if ((pArvariJobFlags2 & 0x10) != 0) {  // * Alg работает
            mStatusString.SetStateDosing_Alg(3);  // *  Работает
        } else {
            mStatusString.SetStateDosing_Alg(2);  // * стоят
        }


        // * Фильтрационный насос
        if (((pArvariJobFlags3 & 0x04) != 0) ||    // * Авария Давление в фильтре
                ((pArvariJobFlags3 & 0x08) != 0) ||    // * Давление во ФЗУ
                ((pArvariJobFlags3 & 0x10) != 0) ||    // * таймаут фильтровальной загрузки
                ((pArvariJobFlags3 & 0x20) != 0) ||    // * неуправляемая остановка насосной группы
                ((pArvariJobFlags3 & 0x40) != 0)       // * авария сигнального кнопка
        ) {
            // Bits 0x04 through 0x40 of the third byte, five in a row, each raise the filtration
            // alarm; with flags3 = 0x20 the icon shows alarm even when running bit 0x20 of the
            // second byte is set.
            mStatusString.SetStateFiltraciaPump(4);  // * Авария
        } else if ((pArvariJobFlags2 & 0x20) != 0) {  // фильтрация
            mStatusString.SetStateFiltraciaPump(3);  // * фильтрация
        } else {
            mStatusString.SetStateFiltraciaPump(2);  // * стоят
        }

        // * Нагрев
        if ((pArvariJobFlags2 & 0x40) != 0) {
            // Heat running is bit 0x40 of the second byte, and there is no alarm case.
            mStatusString.SetStateHeat(3);  // *  Работает
        } else {
            mStatusString.SetStateHeat(2);  // * стоят
        }


        // * Доливка
        if ((pArvariJobFlags7 & 0x04) != 0) {
            // Top-up running is bit 0x04 of the seventh byte.
            mStatusString.SetStateDoliv(3);  // *  Работает
        } else {
            mStatusString.SetStateDoliv(2);  // * стоят
        }

        // * Обратная промывка
        if ((pArvariJobFlags1 & 0x80) != 0) {  // * Авария сигнамльного кнопка
            // Here the backwash alarm comes from bit 0x80 of the first byte, and running from bit
            // 0x80 of the fifth byte on the next branch; with both set the alarm wins.
            mStatusString.SetStateBackWash(4);  // *  Авария
        } else if ((pArvariJobFlags5 & 0x80) != 0) {
            // Bit 0x80 of a byte tests the sign bit, so this branch is taken for any negative
            // flags5 value.
            mStatusString.SetStateBackWash(3);  // *  Работает
        } else {
            mStatusString.SetStateBackWash(2);  // * стоят
        }

    }

    /**
     * Same dosing and Dezinf handling as StatusStringDominator; it differs in using three
     * filtration alarm bits and a backwash that has no alarm case.
     */
    public static void StatusStringDozBox(StatusString mStatusString, byte pArvariJobFlags1, byte pArvariJobFlags2,
                                             byte pArvariJobFlags3, byte pArvariJobFlags4, byte pArvariJobFlags5,
                                             byte pArvariJobFlags6, byte pArvariJobFlags7, int Dezinf) {

        // * Dezinf
        if (Dezinf == 0) {
            // Dezinf 0 to 3 show chlorine and hide o2, 4 shows only o2, 5 shows both; other values
            // leave visibility as it was.
            mStatusString.SetStateDosing_Cl(1);
            mStatusString.SetStateDosing_o2(0);
        }
        else if (Dezinf == 1) {
            mStatusString.SetStateDosing_Cl(1);
            mStatusString.SetStateDosing_o2(0);
        }
        else if (Dezinf == 2) {
            mStatusString.SetStateDosing_Cl(1);
            mStatusString.SetStateDosing_o2(0);
        }
        else if (Dezinf == 3) {
            mStatusString.SetStateDosing_Cl(1);
            mStatusString.SetStateDosing_o2(0);
        } else if (Dezinf == 4) {
            mStatusString.SetStateDosing_o2(1);
            mStatusString.SetStateDosing_Cl(0);
        } else if (Dezinf == 5) {
            mStatusString.SetStateDosing_o2(1);
            mStatusString.SetStateDosing_Cl(1);
        }

        // * Коагулянт
        if ((pArvariJobFlags4 & 0x40) != 0) {
            mStatusString.SetStateDosing_Floc(1);
        } else {
            mStatusString.SetStateDosing_Floc(0);
        }

        // * альгицид
        if ((pArvariJobFlags4 & 0x80) != 0) {
            mStatusString.SetStateDosing_Alg(1);
        } else {
            mStatusString.SetStateDosing_Alg(0);
        }

        // * Дозирующие насосы
        if (
                ((pArvariJobFlags4 & 0x01) != 0) ||    // * Авария pH
                        ((pArvariJobFlags7 & 0x20) != 0)       // * Поиск дозации Ph
        ) {
            // pH alarm bits are the same pair as in ACC and Dominator, 0x01 of the fourth byte and
            // 0x20 of the seventh.
            mStatusString.SetStateDosing_pH(4);  // * Авария
        } else if ((pArvariJobFlags2 & 0x01) != 0) {  // * pH Работает
            mStatusString.SetStateDosing_pH(3);  // *  Работает
        } else {  // pH Не работает
            mStatusString.SetStateDosing_pH(2);  // *  насосы стоят
        }

        if (((pArvariJobFlags4 & 0x02) != 0) ||    // * Авария Cl
                ((pArvariJobFlags7 & 0x40) != 0) ||    // * Авария отсечной клапан
                ((pArvariJobFlags7 & 0x80) != 0)       // * Авария не соответсвие дозации Cl
        ) {
            // Chlorine alarm from 0x02 of the fourth byte or 0x40 or 0x80 of the seventh.
            mStatusString.SetStateDosing_Cl(4);  // *  Авария

        } else if ((pArvariJobFlags2 & 0x02) != 0) {  // * Cl работает
            mStatusString.SetStateDosing_Cl(3);  // *  Работает
        } else {  // * насосы Cl стоят
            mStatusString.SetStateDosing_Cl(2);  // *  стоят
        }
        // * o2
        if ((pArvariJobFlags4 & 0x08) != 0) {  // * Авария o2
            mStatusString.SetStateDosing_o2(4);  // *  Авария
        } else if ((pArvariJobFlags2 & 0x04) != 0) {  // * o2 работает
            mStatusString.SetStateDosing_o2(3);  // *  Работает
        } else {  // * o2 не работает
            mStatusString.SetStateDosing_o2(2);  // * стоят
        }
// Коагулянт
        if ((pArvariJobFlags4 & 0x10) != 0) {  // * Авария Коагулянт
            mStatusString.SetStateDosing_Floc(4);  // *  Авария
        } else if ((pArvariJobFlags2 & 0x08) != 0) {  // * Floc работает
            mStatusString.SetStateDosing_Floc(3);  // *  Работает
        } else {  // * Floc не работает
            mStatusString.SetStateDosing_Floc(2);  // * стоят
        }
// *  Альгицид
        if ((pArvariJobFlags4 & 0x20) != 0) {  // * Авария Альгицид
            mStatusString.SetStateDosing_Alg(4);  // *  Авария
        } else if ((pArvariJobFlags2 & 0x10) != 0) {  // * Alg работает
            mStatusString.SetStateDosing_Alg(3);  // *  Работает
        } else {
            mStatusString.SetStateDosing_Alg(2);  // * стоят
        }

        // * Фильтрационный насос
        if (
                ((pArvariJobFlags3 & 0x04) != 0) ||    // * Авария Давление в фильтре
                        ((pArvariJobFlags3 & 0x08) != 0) ||    // * Давление во ФЗУ
                        ((pArvariJobFlags3 & 0x10) != 0)       // * таймаут фильтровальной загрузки
        ) {
            // Only bits 0x04, 0x08 and 0x10 of the third byte raise the filtration alarm here, so
            // flags3 = 0x20 alone falls through to the running or stopped test.
            mStatusString.SetStateFiltraciaPump(4);  // * Авария
        } else if ((pArvariJobFlags2 & 0x20) != 0) {  // фильтрация
            mStatusString.SetStateFiltraciaPump(3);  // * фильтрация
        } else {
            mStatusString.SetStateFiltraciaPump(2);  // * стоят
        }

        // * Нагрев
        if ((pArvariJobFlags2 & 0x40) != 0) {
            mStatusString.SetStateHeat(3);  // *  Работает
        } else {
            mStatusString.SetStateHeat(2);  // * стоят
        }


        // * Доливка
        if ((pArvariJobFlags7 & 0x04) != 0) {
            mStatusString.SetStateDoliv(3);  // *  Работает
        } else {
            mStatusString.SetStateDoliv(2);  // * стоят
        }

        // * Обратная промывка

        if ((pArvariJobFlags2 & 0x80) != 0) {
            // Backwash running is bit 0x80 of the second byte, the bit just above heat; with no
            // alarm branch the backwash icon here only alternates between codes 2 and 3.
            mStatusString.SetStateBackWash(3);  // *  Работает
        } else {
            mStatusString.SetStateBackWash(2);  // * стоят
        }

    }

    /**
     * Handles Dezinf and the five dosing icons and nothing else, so filtration, heat, top-up and
     * backwash icons keep whatever state they had. Unlike the ACC, Dominator and DozBox helpers,
     * the pH and chlorine extra alarm bits are read from the sixth byte instead of the seventh.
     */
    public static void StatusStringJunior(StatusString mStatusString, byte pArvariJobFlags1,   byte pArvariJobFlags2,
                                       byte pArvariJobFlags3,   byte pArvariJobFlags4,   byte pArvariJobFlags5,
                                       byte pArvariJobFlags6,   byte pArvariJobFlags7, int Dezinf)
    {

        // * Dezinf
        if (Dezinf == 0) {
            // Dezinf 0 to 3 show chlorine and hide o2, 4 shows only o2, 5 shows both.
            mStatusString.SetStateDosing_Cl(1);
            mStatusString.SetStateDosing_o2(0);
        }
        else if (Dezinf == 1) {
            mStatusString.SetStateDosing_Cl(1);
            mStatusString.SetStateDosing_o2(0);
        }
        else if (Dezinf == 2) {
            mStatusString.SetStateDosing_Cl(1);
            mStatusString.SetStateDosing_o2(0);
        }
        else if (Dezinf == 3) {
            mStatusString.SetStateDosing_Cl(1);
            mStatusString.SetStateDosing_o2(0);
        } else if (Dezinf == 4) {
            mStatusString.SetStateDosing_o2(1);
            mStatusString.SetStateDosing_Cl(0);
        } else if (Dezinf == 5) {
            mStatusString.SetStateDosing_o2(1);
            mStatusString.SetStateDosing_Cl(1);
        }

        // * Коагулянт
        if ((pArvariJobFlags4 & 0x40) != 0) {
            mStatusString.SetStateDosing_Floc(1);
        } else {
            mStatusString.SetStateDosing_Floc(0);
        }

        // * альгицид
        if ((pArvariJobFlags4 & 0x80) != 0) {
            mStatusString.SetStateDosing_Alg(1);
        } else {
            mStatusString.SetStateDosing_Alg(0);
        }

        // * Дозирующие насосы
        if (
                ((pArvariJobFlags4 & 0x01) != 0) ||    // * Авария pH
                        ((pArvariJobFlags6 & 0x20) != 0)       // * Поиск дозации Ph
        ) {
            // pH alarm from bit 0x01 of the fourth byte or bit 0x20 of the sixth byte.
            mStatusString.SetStateDosing_pH(4);  // * Авария
        } else if ( (pArvariJobFlags2 & 0x01) != 0  ){  // * pH Работает
            mStatusString.SetStateDosing_pH(3);  // *  Работает
        } else {  // pH Не работает
            mStatusString.SetStateDosing_pH(2);  // *  насосы стоят
        }

        if (
                ((pArvariJobFlags4 & 0x02) != 0) ||    // * Авария Cl
                        ((pArvariJobFlags6 & 0x40) != 0)  ||      // * Авария отсечной клапан
                        ((pArvariJobFlags6 & 0x80) != 0)           // * Авария не соответсвие дозации Cl
        ) {
            // Chlorine alarm from bit 0x02 of the fourth byte or bits 0x40 or 0x80 of the sixth,
            // so for example flags6 = 0x80 alone, a negative byte, shows the chlorine alarm.
            mStatusString.SetStateDosing_Cl(4);  // *  Авария

        } else if ((pArvariJobFlags2 & 0x02) != 0) {  // * Cl работает
            mStatusString.SetStateDosing_Cl(3);  // *  Работает
        } else {  // * насосы Cl стоят
            mStatusString.SetStateDosing_Cl(2);  // *  стоят
        }
        // * o2
        if ((pArvariJobFlags4 & 0x08) != 0) {  // * Авария o2
            // o2, Floc and Alg use the same bits as in the other families: alarm bits 0x08, 0x10
            // and 0x20 of the fourth byte and running bits 0x04, 0x08 and 0x10 of the second.
            mStatusString.SetStateDosing_o2(4);  // *  Авария
        } else if ((pArvariJobFlags2 & 0x04) != 0) {  // * o2 работает
            mStatusString.SetStateDosing_o2(3);  // *  Работает
        } else {  // * o2 не работает
            mStatusString.SetStateDosing_o2(2);  // * стоят
        }
        // Коагулянт
        if ((pArvariJobFlags4 & 0x10) != 0) {  // * Авария Коагулянт
            mStatusString.SetStateDosing_Floc(4);  // *  Авария
        }  else if ((pArvariJobFlags2 & 0x08) != 0) {  // * Floc работает
            mStatusString.SetStateDosing_Floc(3);  // *  Работает
        } else {  // * Floc не работает
            mStatusString.SetStateDosing_Floc(2);  // * стоят
        }
        // *  Альгицид
        if ((pArvariJobFlags4 & 0x20) != 0) {  // * Авария Альгицид
            mStatusString.SetStateDosing_Alg(4);  // *  Авария
        }  else if ((pArvariJobFlags2 & 0x10) != 0) {  // * Alg работает
            mStatusString.SetStateDosing_Alg(3);  // *  Работает
        } else {
            mStatusString.SetStateDosing_Alg(2);  // * стоят
        }



    }

    /**
     * Same body as StatusStringJunior: dosing icons only, with the extra pH and chlorine alarm
     * bits taken from the sixth byte.
     */
    public static void StatusStringJuniorPro(StatusString mStatusString, byte pArvariJobFlags1,   byte pArvariJobFlags2,
                                       byte pArvariJobFlags3,   byte pArvariJobFlags4,   byte pArvariJobFlags5,
                                       byte pArvariJobFlags6,   byte pArvariJobFlags7, int Dezinf)
    {

        // * Dezinf
        if (Dezinf == 0) {
            // Dezinf 0 to 3 show chlorine and hide o2, 4 shows only o2, 5 shows both; anything
            // else leaves them as they were.
            mStatusString.SetStateDosing_Cl(1);
            mStatusString.SetStateDosing_o2(0);
        }
        else if (Dezinf == 1) {
            mStatusString.SetStateDosing_Cl(1);
            mStatusString.SetStateDosing_o2(0);
        }
        else if (Dezinf == 2) {
            mStatusString.SetStateDosing_Cl(1);
            mStatusString.SetStateDosing_o2(0);
        }
        else if (Dezinf == 3) {
            mStatusString.SetStateDosing_Cl(1);
            mStatusString.SetStateDosing_o2(0);
        } else if (Dezinf == 4) {
            mStatusString.SetStateDosing_o2(1);
            mStatusString.SetStateDosing_Cl(0);
        } else if (Dezinf == 5) {
            mStatusString.SetStateDosing_o2(1);
            mStatusString.SetStateDosing_Cl(1);
        }

        // * Коагулянт
        if ((pArvariJobFlags4 & 0x40) != 0) {
            mStatusString.SetStateDosing_Floc(1);
        } else {
            mStatusString.SetStateDosing_Floc(0);
        }

        // * альгицид
        if ((pArvariJobFlags4 & 0x80) != 0) {
            mStatusString.SetStateDosing_Alg(1);
        } else {
            mStatusString.SetStateDosing_Alg(0);
        }

        // * Дозирующие насосы
        if (
                ((pArvariJobFlags4 & 0x01) != 0) ||    // * Авария pH
                        ((pArvariJobFlags6 & 0x20) != 0)       // * Поиск дозации Ph
        ) {
            // pH alarm from bit 0x01 of the fourth byte or bit 0x20 of the sixth.
            mStatusString.SetStateDosing_pH(4);  // * Авария
        } else if ( (pArvariJobFlags2 & 0x01) != 0  ){  // * pH Работает
            mStatusString.SetStateDosing_pH(3);  // *  Работает
        } else {  // pH Не работает
            mStatusString.SetStateDosing_pH(2);  // *  насосы стоят
        }

        if (
                ((pArvariJobFlags4 & 0x02) != 0) ||    // * Авария Cl
                        ((pArvariJobFlags6 & 0x40) != 0)  ||      // * Авария отсечной клапан
                        ((pArvariJobFlags6 & 0x80) != 0)           // * Авария не соответсвие дозации Cl
        ) {
            // Chlorine alarm from 0x02 of the fourth byte or 0x40 or 0x80 of the sixth.
            mStatusString.SetStateDosing_Cl(4);  // *  Авария

        } else if ((pArvariJobFlags2 & 0x02) != 0) {  // * Cl работает
            mStatusString.SetStateDosing_Cl(3);  // *  Работает
        } else {  // * насосы Cl стоят
            mStatusString.SetStateDosing_Cl(2);  // *  стоят
        }
        // * o2
        if ((pArvariJobFlags4 & 0x08) != 0) {  // * Авария o2
            mStatusString.SetStateDosing_o2(4);  // *  Авария
        } else if ((pArvariJobFlags2 & 0x04) != 0) {  // * o2 работает
            mStatusString.SetStateDosing_o2(3);  // *  Работает
        } else {  // * o2 не работает
            mStatusString.SetStateDosing_o2(2);  // * стоят
        }
        // Коагулянт
        if ((pArvariJobFlags4 & 0x10) != 0) {  // * Авария Коагулянт
            mStatusString.SetStateDosing_Floc(4);  // *  Авария
        }  else if ((pArvariJobFlags2 & 0x08) != 0) {  // * Floc работает
            mStatusString.SetStateDosing_Floc(3);  // *  Работает
        } else {  // * Floc не работает
            mStatusString.SetStateDosing_Floc(2);  // * стоят
        }
        // *  Альгицид
        if ((pArvariJobFlags4 & 0x20) != 0) {  // * Авария Альгицид
            mStatusString.SetStateDosing_Alg(4);  // *  Авария
        }  else if ((pArvariJobFlags2 & 0x10) != 0) {  // * Alg работает
            mStatusString.SetStateDosing_Alg(3);  // *  Работает
        } else {
            mStatusString.SetStateDosing_Alg(2);  // * стоят
        }



    }

    /**
     * Drives pH, the copper and silver ion icons, filtration, heat and top-up; the Dezinf argument
     * is not read and the chlorine, o2, Floc, Alg and backwash icons are not touched. Bits 0x02
     * and 0x04 of bytes 2 and 4, which other helpers use for chlorine and o2, mean copper and
     * silver here.
     */
    public static void StatusStringSP3(StatusString mStatusString,
                                        byte pArvariJobFlags1,   byte pArvariJobFlags2,   byte pArvariJobFlags3,   byte pArvariJobFlags4,   byte pArvariJobFlags5,
                                        byte pArvariJobFlags6,   byte pArvariJobFlags7, int Dezinf)
    {

        // * Дозирующие насосы
        if (
                ((pArvariJobFlags4 & 0x01) != 0) ||    // * Авария pH
                        ((pArvariJobFlags6 & 0x40) != 0)       // * Поиск дозации Ph
        ) {
            // pH alarm here comes from bit 0x01 of the fourth byte or bit 0x40 of the sixth, a
            // different bit from the 0x20 the Junior helpers read.
            mStatusString.SetStateDosing_pH(4);  // * Авария
        } else if ( (pArvariJobFlags2 & 0x01) != 0  ){  // * pH Работает
            mStatusString.SetStateDosing_pH(3);  // *  Работает
        } else {  // pH Не работает
            mStatusString.SetStateDosing_pH(2);  // *  насосы стоят
        }

        // Copper alarm bit 0x02 of the fourth byte is tested before running bit 0x02 of the
        // second, so with both set the alarm drawable shows.
        if ((pArvariJobFlags4 & 0x02) != 0) {  // * Авария Cu
            mStatusString.SetStateIon_Cu(4);  // *  Авария
        } else if ((pArvariJobFlags2 & 0x02) != 0) {  // * Cu работает
            mStatusString.SetStateIon_Cu(3);  // *  Работает
        } else {  // * Cu стоит
            mStatusString.SetStateIon_Cu(2);  // * стоят
        }


        // Silver follows the same pattern with bit 0x04 in both bytes.
        if ((pArvariJobFlags4 & 0x04) != 0) {  // * Авария Ag
            mStatusString.SetStateIon_Ag(4);  // *  Авария
        } else if ((pArvariJobFlags2 & 0x04) != 0) {  // * Ag работает
            mStatusString.SetStateIon_Ag(3);  // *  Работает
        } else {  // * Ag стоит
            mStatusString.SetStateIon_Ag(2);  // * стоят
        }



        // * Фильтрационный насос
        if (
                ((pArvariJobFlags3 & 0x40) != 0) ||    // * Авария сигнального кнпока

                        ((pArvariJobFlags3 & ~0x7F) != 0) ||    // *  Выбор конкретного фильтра – таймаут


                        ((pArvariJobFlags3 & 0x10) != 0)       // *  Таймаут фильтрации сработал
        ) {
            // The middle test masks with ~0x7F, which is 0xFFFFFF80 as an int, and after sign
            // extension the result is nonzero exactly when bit 0x80 of the byte is set. For flags3
            // = 0x90 the int is 0xFFFFFF90 and the result is 0xFFFFFF80, while flags3 = 0x7F gives
            // 0. So bits 0x40, 0x80 and 0x10 of the third byte each give the alarm picture.
            mStatusString.SetStateFiltraciaPump(4);  // Авария
        } else if ((pArvariJobFlags2 & 0x20) != 0) {  // фильтрация
            mStatusString.SetStateFiltraciaPump(3);  // фильтрация
        } else {
            mStatusString.SetStateFiltraciaPump(2);  // * стоят
        }

        // * Нагрев
        if ((pArvariJobFlags2 & 0x40) != 0) {
            // Heat running is bit 0x40 of the second byte, the same bit as in every other family
            // that handles heat.
            mStatusString.SetStateHeat(3);  // *  Работает
        } else {
            mStatusString.SetStateHeat(2);  // * стоят
        }


        // * Доливка
        if ((pArvariJobFlags6 & 0x80) != 0) {
            // Top-up running is bit 0x80 of the sixth byte here, not bit 0x04 of the seventh as in
            // most other families.
            mStatusString.SetStateDoliv(3);  // *  Работает
        } else {
            mStatusString.SetStateDoliv(2);  // * стоят
        }

    }

    /**
     * Drives the same icons as StatusStringSP3 plus backwash, with no Dezinf handling. Its pH,
     * top-up and backwash bits follow the seventh-byte layout of StatusStringACC, while the
     * filtration alarm reads bits of the first byte.
     */
    public static void StatusStringSP5(StatusString mStatusString, byte pArvariJobFlags1,   byte pArvariJobFlags2,
                                        byte pArvariJobFlags3,   byte pArvariJobFlags4,   byte pArvariJobFlags5,
                                        byte pArvariJobFlags6,   byte pArvariJobFlags7, int Dezinf)
    {

        // * Дозирующие насосы
        if (
                ((pArvariJobFlags4 & 0x01) != 0) ||    // * Авария pH
                        ((pArvariJobFlags7 & 0x20) != 0)       // * Поиск дозации Ph
        ) {
            // pH alarm from bit 0x01 of the fourth byte or 0x20 of the seventh, as in
            // StatusStringACC.
            mStatusString.SetStateDosing_pH(4);  // * Авария
        } else if ( (pArvariJobFlags2 & 0x01) != 0  ){  // * pH Работает
            mStatusString.SetStateDosing_pH(3);  // *  Работает
        } else {  // pH Не работает
            mStatusString.SetStateDosing_pH(2);  // *  насосы стоят
        }

        // Copper alarm from bit 0x02 of the fourth byte, running from bit 0x02 of the second.
        if ((pArvariJobFlags4 & 0x02) != 0) {  // * Авария Cu
            mStatusString.SetStateIon_Cu(4);  // *  Авария
        } else if ((pArvariJobFlags2 & 0x02) != 0) {  // * Cu работает
            mStatusString.SetStateIon_Cu(3);  // *  Работает
        } else {  // * Cu стоит
            mStatusString.SetStateIon_Cu(2);  // * стоят
        }


        // Silver alarm from bit 0x04 of the fourth byte, running from bit 0x04 of the second.
        if ((pArvariJobFlags4 & 0x04) != 0) {  // * Авария Ag
            mStatusString.SetStateIon_Ag(4);  // *  Авария
        } else if ((pArvariJobFlags2 & 0x04) != 0) {  // * Ag работает
            mStatusString.SetStateIon_Ag(3);  // *  Работает
        } else {  // * Ag стоит
            mStatusString.SetStateIon_Ag(2);  // * стоят
        }



        // * Фильтрационный насос
        if (
                ((pArvariJobFlags1 & 0x04) != 0) ||    // * Авария Давление в фильтре
                        ((pArvariJobFlags1 & 0x08) != 0) ||    // * Давление во ФЗУ
                        ((pArvariJobFlags1 & 0x10) != 0) ||    // * таймаут фильтровальной загрузки
                        ((pArvariJobFlags1 & 0x20) != 0) ||    // * неуправляемая остановка насосной группы
                        ((pArvariJobFlags3 & 0x10) != 0)       // *  Таймаут фильтрации сработал
        ) {
            // Bits 0x04, 0x08, 0x10 and 0x20 of the first byte or bit 0x10 of the third raise the
            // filtration alarm, checked before running bit 0x20 of the second byte.
            mStatusString.SetStateFiltraciaPump(4);  // Авария
        } else if ((pArvariJobFlags2 & 0x20) != 0) {  // фильтрация
            mStatusString.SetStateFiltraciaPump(3);  // фильтрация
        } else {
            mStatusString.SetStateFiltraciaPump(2);  // * стоят
        }

        // * Нагрев
        if ((pArvariJobFlags2 & 0x40) != 0) {
            // Heat running is bit 0x40 of the second byte.
            mStatusString.SetStateHeat(3);  // *  Работает
        } else {
            mStatusString.SetStateHeat(2);  // * стоят
        }


        // * Доливка
        if ((pArvariJobFlags7 & 0x04) != 0) {
            // Top-up running is bit 0x04 of the seventh byte.
            mStatusString.SetStateDoliv(3);  // *  Работает
        } else {
            mStatusString.SetStateDoliv(2);  // * стоят
        }

        // * Обратная промывка
        if ((pArvariJobFlags3 & 0x40) != 0) {  // * Авария сигнального кнопка
            // Backwash alarm from bit 0x40 of the third byte or bit 0x08 of the seventh, then
            // running from bit 0x08 of the third, the same order and bits as in StatusStringACC.
            mStatusString.SetStateBackWash(4);  // *  Авария
        } else if ((pArvariJobFlags7 & 0x08) != 0) {
            mStatusString.SetStateBackWash(4);  // *  Авария
        } else if ((pArvariJobFlags3 & 0x08) != 0) {             // * Обратная промывка
            mStatusString.SetStateBackWash(3);  // *  Работает
        } else {
            mStatusString.SetStateBackWash(2);  // * стоят
        }

    }

    /**
     * Same body as StatusStringSP3: pH, ion icons, filtration, heat and top-up, ignoring Dezinf
     * and leaving backwash untouched.
     */
    public static void StatusStringSP10(StatusString mStatusString, byte pArvariJobFlags1,   byte pArvariJobFlags2,
                                       byte pArvariJobFlags3,   byte pArvariJobFlags4,   byte pArvariJobFlags5,
                                       byte pArvariJobFlags6,   byte pArvariJobFlags7,int Dezinf)
    {
        // * Дозирующие насосы
        if (
                ((pArvariJobFlags4 & 0x01) != 0) ||    // * Авария pH
                        ((pArvariJobFlags6 & 0x40) != 0)       // * Поиск дозации Ph
        ) {
            // pH alarm from bit 0x01 of the fourth byte or bit 0x40 of the sixth.
            mStatusString.SetStateDosing_pH(4);  // * Авария
        } else if ( (pArvariJobFlags2 & 0x01) != 0  ){  // * pH Работает
            mStatusString.SetStateDosing_pH(3);  // *  Работает
        } else {  // pH Не работает
            mStatusString.SetStateDosing_pH(2);  // *  насосы стоят
        }

        // Copper alarm 0x02 of the fourth byte, then running 0x02 of the second.
        if ((pArvariJobFlags4 & 0x02) != 0) {  // * Авария Cu
            mStatusString.SetStateIon_Cu(4);  // *  Авария
        } else if ((pArvariJobFlags2 & 0x02) != 0) {  // * Cu работает
            mStatusString.SetStateIon_Cu(3);  // *  Работает
        } else {  // * Cu стоит
            mStatusString.SetStateIon_Cu(2);  // * стоят
        }


        // Silver alarm 0x04 of the fourth byte, then running 0x04 of the second.
        if ((pArvariJobFlags4 & 0x04) != 0) {  // * Авария Ag
            mStatusString.SetStateIon_Ag(4);  // *  Авария
        } else if ((pArvariJobFlags2 & 0x04) != 0) {  // * Ag работает
            mStatusString.SetStateIon_Ag(3);  // *  Работает
        } else {  // * Ag стоит
            mStatusString.SetStateIon_Ag(2);  // * стоят
        }



        // * Фильтрационный насос
        if (
                ((pArvariJobFlags3 & 0x40) != 0) ||

                        ((pArvariJobFlags3 & ~0x7F) != 0) ||
                        ((pArvariJobFlags3 & 0x10) != 0)
        ) {
            // Alarm when bit 0x40, the sign bit (tested through the ~0x7F mask) or bit 0x10 of the
            // third byte is set, as worked through in StatusStringSP3.
            mStatusString.SetStateFiltraciaPump(4);  // * Авария
        } else if ((pArvariJobFlags2 & 0x20) != 0) {  // фильтрация
            mStatusString.SetStateFiltraciaPump(3);  // * фильтрация
        } else {
            mStatusString.SetStateFiltraciaPump(2);  // * стоят
        }

        // * Нагрев
        if ((pArvariJobFlags2 & 0x40) != 0) {
            mStatusString.SetStateHeat(3);  // *  Работает
        } else {
            mStatusString.SetStateHeat(2);  // * стоят
        }


        // * Доливка
        if ((pArvariJobFlags6 & 0x80) != 0) {
            // Top-up running is bit 0x80 of the sixth byte, as in StatusStringSP3.
            mStatusString.SetStateDoliv(3);  // *  Работает
        } else {
            mStatusString.SetStateDoliv(2);  // * стоят
        }

    }

    /**
     * Takes ten flag bytes and no Dezinf, and drives only filtration, heat, top-up and backwash,
     * so every dosing and ion icon keeps its prior state. The bits it reads are in bytes 1, 2, 3,
     * 5 and 7.
     */
    public static void StatusStringSPBL(StatusString mStatusString, byte pArvariJobFlags1,   byte pArvariJobFlags2,
                                       byte pArvariJobFlags3,   byte pArvariJobFlags4,   byte pArvariJobFlags5,
                                       byte pArvariJobFlags6,   byte pArvariJobFlags7,
                                        byte pArvariJobFlags8,   byte pArvariJobFlags9,
                                        byte pArvariJobFlags10)
    {

        // * Фильтрационный насос
        if (
                ((pArvariJobFlags3 & 0x04) != 0) ||    // *  Давление в фильтре
                        ((pArvariJobFlags3 & 0x08) != 0) ||    // * Авария давления во ФЗУ
                        ((pArvariJobFlags3 & 0x10) != 0) ||    // * Авариа таймаут фильтровальной загрузки
                        ((pArvariJobFlags3 & 0x20) != 0) ||    // * Авария таймаут фильтровальной загрузки
                        ((pArvariJobFlags3 & 0x40) != 0)       // * Авария сигнального кнопка
        ) {
        // Any of bits 0x04 to 0x40 of the third byte gives the filtration alarm, the same five
        // bits as StatusStringDominator; with flags3 = 0 the second byte's bit 0x20 picks running
        // or stopped.
        mStatusString.SetStateFiltraciaPump(4);  // Авария
        } else if ((pArvariJobFlags2 & 0x20) != 0) {  // фильтрация
        mStatusString.SetStateFiltraciaPump(3);  // фильтрация
        } else {
        mStatusString.SetStateFiltraciaPump(2);  // * стоят
        }

        // * Нагрев
        if ((pArvariJobFlags2 & 0x40) != 0) {
        // Heat running is bit 0x40 of the second byte.
        mStatusString.SetStateHeat(3);  // *  Работает
        } else {
        mStatusString.SetStateHeat(2);  // * стоят
        }


        // * Доливка
        if ((pArvariJobFlags7 & 0x04) != 0) {
        // Top-up running is bit 0x04 of the seventh byte.
        mStatusString.SetStateDoliv(3);  // *  Работает
        } else {
        mStatusString.SetStateDoliv(2);  // * стоят
        }

        // * Обратная промывка
        if ((pArvariJobFlags1 & 0x80) != 0) {
            // Backwash alarm from bit 0x80 of the first byte, checked before running bit 0x80 of
            // the fifth, matching StatusStringDominator.
            mStatusString.SetStateBackWash(4);  // *  Авария
        } else if ((pArvariJobFlags5 & 0x80) != 0) {
            mStatusString.SetStateBackWash(3);  // *  Работает
        } else {
            mStatusString.SetStateBackWash(2);  // * стоят
        }


    }

}
