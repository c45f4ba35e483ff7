package ru.jaltavel.amc2023;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class WinACCSetPeriferyIn extends RelativeLayout {

	public final String TAG = "WinACCSetPeriferyIn";
	
	private Context mContext;
	private BtnParamString btnParStrAggignIn1;
	private BtnParamString btnParStrAggignIn2;
	private BtnParamString btnParStrAggignIn3;
	private BtnParamString btnParStrAggignIn4;
	private BtnParamString btnParStrAggignIn5;
	private BtnParamString btnParStrAggignIn6;
	private BtnParamString btnParStrAggignIn7;
	private BtnParamString btnParStrAggignIn8;
	private LinearLayout LL_Win_List;
	
	private TCPClientService mTCPClientService;
	public boolean flIsEnabled;
	private static final int OFFSET_MINUS_EIGHT = -8;
	private static final int OFFSET_MINUS_FIVE = -5;
	private static final int LEN_WAIT_READ = 24;
	
	public static final String[] AssignInStr = {"НЕ ИСП.", "УР.В КАН.Н1", "УР.В КАН.Н2", "УР.В КАН.Н3", "УР.В КАН.Н4",  "ВНЕШН. БЛ.", "ВНЕШН.ПРОМЫВ"};
	
	// для таймера обновления данных
	private Timer timer;
	// Создаём обращение к хендлеру для сообщения главному (UI) потоку о том, что нужно обновить время.
	private Handler handler_tim;
	
	// объект для связи CallBack 
	BtnParamStringCallback ParamStringCB;
	
	// переменные для организации callBack метода в активити PageWin
	InterfaceWin callBackInterf; 
	
	// контруктор для элементов
    public WinACCSetPeriferyIn(Context context) {
		super(context);
		mContext = context;
		initComponent();
	}
	
	// метод установки активити для работы с интерфейсом в главном активити 
	public void setCB_from_Activity() {
		BtnParamString.BtnParamStringCBInit(ParamStringCB);
	}
	
    private void initComponent() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.win_list, this);
		
		flIsEnabled = false;

		//*************************************************************************************************************************************************
		btnParStrAggignIn1 = new BtnParamString(mContext, 127, "Вход 1:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
		btnParStrAggignIn2 = new BtnParamString(mContext, 128, "Вход 2:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
		btnParStrAggignIn3 = new BtnParamString(mContext, 129, "Вход 3:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
		btnParStrAggignIn4 = new BtnParamString(mContext, 130, "Вход 4:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
		btnParStrAggignIn5 = new BtnParamString(mContext, 131, "Вход 5:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
		btnParStrAggignIn6 = new BtnParamString(mContext, 132, "Вход 6:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
		btnParStrAggignIn7 = new BtnParamString(mContext, 133, "Вход 7:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
		btnParStrAggignIn8 = new BtnParamString(mContext, 134, "Вход 8:", BtnParamString.BTN_PARAM_EDIT_CHBOX_ALL_IN, AssignInStr);
		
		LL_Win_List = (LinearLayout)findViewById(R.id.LL_Win_List);
		
		LL_Win_List.addView(btnParStrAggignIn1);
		LL_Win_List.addView(btnParStrAggignIn2);
		LL_Win_List.addView(btnParStrAggignIn3);
		
		LL_Win_List.setVisibility(View.GONE);
		//*************************************************************************************************************************************************		
		
		GlobalParam.param[127].SetValMin(0);
		// The upper limit is the number of assignment names, 7. The plain indexes run from 0 to 6.
		GlobalParam.param[127].SetValMax(AssignInStr.length);
		GlobalParam.param[128].SetValMin(0);
		GlobalParam.param[128].SetValMax(AssignInStr.length);
		GlobalParam.param[129].SetValMin(0);
		GlobalParam.param[129].SetValMax(AssignInStr.length);
		GlobalParam.param[130].SetValMin(0);
		GlobalParam.param[130].SetValMax(AssignInStr.length);
		GlobalParam.param[131].SetValMin(0);
		GlobalParam.param[131].SetValMax(AssignInStr.length);
		GlobalParam.param[132].SetValMin(0);
		GlobalParam.param[132].SetValMax(AssignInStr.length);
		GlobalParam.param[133].SetValMin(0);
		GlobalParam.param[133].SetValMax(AssignInStr.length);
		GlobalParam.param[134].SetValMin(0);
		GlobalParam.param[134].SetValMax(AssignInStr.length);
		
		//инициируем таймер. Задаём обращение к хендлеру, который обновляет главный поток.
        handler_tim = new Handler() {
            public void handleMessage(Message msg) {
        		// обновление элементов главного окна программы
	            TimerTick();
            }
        };

        //Создаём таймер.
        timer = new Timer();
        //Настраиваем задачу, которую будет выполнять таймер: UpdateTimeTask, через 0 миллисекунд, периодичность обновления 100 миллисекунд
        timer.schedule(new UpdateTimeTask(), 0, 100);

        // This is called before the callback object exists. The buttons are already built, so
        // every display method has its target.
        RefreshStateParam();

        // ParamStringCB is assigned only here. setCB_from_Activity must be called after
        // construction to register it with the buttons.
        ParamStringCB = new BtnParamStringCallback();
	}
    
	// Класс обратного вызова от кнопок параметров
	public class BtnParamStringCallback implements BtnParamString.InterfaceBtnParamString {

		// коллбэк для установки значения параметра
		@Override
		public void callingBack(int id, int val) {
			if (id == 127) {
				// Each input's save address is its parameter index plus 173, so 127 maps to 300
				// and 134 maps to 307. The state is set to 1 before the redraw so that the wait
				// animation appears at once.
				SendReqSaveParam(300, val); // посылаем ТОЛЬКО сохранение ОДНОГО параметра
				// State 1 marks the parameter as waiting for confirmation. The display keeps
				// showing the animation until a read reply sets the states back to received.
				GlobalParam.param[127].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignIn1_disp();
			} else if (id == 128) {
				SendReqSaveParam(301, val); // посылаем ТОЛЬКО сохранение ОДНОГО параметра
				GlobalParam.param[128].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignIn2_disp();
			} else if (id == 129) {
				SendReqSaveParam(302, val); // посылаем ТОЛЬКО сохранение ОДНОГО параметра
				GlobalParam.param[129].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignIn3_disp();
			} else if (id == 130) {
				SendReqSaveParam(303, val); // посылаем ТОЛЬКО сохранение ОДНОГО параметра
				GlobalParam.param[130].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignIn4_disp();
			} else if (id == 131) {
				SendReqSaveParam(304, val); // посылаем ТОЛЬКО сохранение ОДНОГО параметра
				GlobalParam.param[131].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignIn5_disp();
			} else if (id == 132) {
				SendReqSaveParam(305, val); // посылаем ТОЛЬКО сохранение ОДНОГО параметра
				GlobalParam.param[132].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignIn6_disp();
			} else if (id == 133) {
				SendReqSaveParam(306, val); // посылаем ТОЛЬКО сохранение ОДНОГО параметра
				GlobalParam.param[133].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignIn7_disp();
			} else if (id == 134) {
				SendReqSaveParam(307, val); // посылаем ТОЛЬКО сохранение ОДНОГО параметра
				GlobalParam.param[134].SetState(CodeState.STATE_RCV);
				RefreshStateParam();
				AssignIn8_disp();
			}
		}

		// коллбэк для перехода на другую страницу
		@Override
		public void callingBackGoto(int id) {
			// передаём код в родительское Активити
			callBackInterf.cb_SetWin(id);
		}

		@Override
		public void callingBackCommand(int id, int cmd) {
			
		}

		@Override
		public void callingBackString(int id, String str) {
			
		}
	}

    /**
     * This stops the timers inside the eight buttons. It does not stop this view's own update
     * timer.
     */
    private void btnFinish() {
		// останавливаем таймеры кнопок
        btnParStrAggignIn1.TimerCancel();
        btnParStrAggignIn2.TimerCancel();
        btnParStrAggignIn3.TimerCancel();
        btnParStrAggignIn4.TimerCancel();
        btnParStrAggignIn5.TimerCancel();
        btnParStrAggignIn6.TimerCancel();
        btnParStrAggignIn7.TimerCancel();
        btnParStrAggignIn8.TimerCancel();
    }
	
	//********** обновить все элементы на экране в соответствии с полученными данными  
	private void RefreshStateParam() {

		// The null checks let this run safely before the buttons are created.
		if (btnParStrAggignIn1 != null) {
			AssignIn1_disp();
		}
		if (btnParStrAggignIn2 != null) {
			AssignIn2_disp();
		}
		if (btnParStrAggignIn3 != null) {
			AssignIn3_disp();
		}
		if (btnParStrAggignIn4 != null) {
			AssignIn4_disp();
		}
		if (btnParStrAggignIn5 != null) {
			AssignIn5_disp();
		}
		if (btnParStrAggignIn6 != null) {
			AssignIn6_disp();
		}
		if (btnParStrAggignIn7 != null) {
			AssignIn7_disp();
		}
		if (btnParStrAggignIn8 != null) {
			AssignIn8_disp();
		}
	}
	
	//********** вывод значения параметра на экран 
	private void AssignIn1_disp() {
		// State 2 means the value was received and is shown. State 1 means a save is pending, so
		// the text is hidden and the wait animation spins. Any other state shows "---".
		if (GlobalParam.param[127].GetState() == CodeState.STATE_YES && (GlobalParam.param[127].GetVal() < AssignInStr.length || (GlobalParam.param[127].GetVal() >= 100 && GlobalParam.param[127].GetVal() < 100 + AssignInStr.length))) {
			// A stored value of 100 or more means the same assignment with the inverted flag. For
			// example, 105 shows AssignInStr[5] followed by "(INV)", and 3 shows AssignInStr[3].
			// The value is used directly as an array index; a value outside 0..6 and 100..106
			// shows "---" instead.
			if (GlobalParam.param[127].GetVal() >= 100) {
				btnParStrAggignIn1.getTVParamVal().setText(AssignInStr[GlobalParam.param[127].GetVal()-100] + "(INV)");
			} else {
				btnParStrAggignIn1.getTVParamVal().setText(AssignInStr[GlobalParam.param[127].GetVal()]);
			}
			btnParStrAggignIn1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn1.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[127].GetState() == CodeState.STATE_RCV) {
	    	// The animation repeats without end until a received or unknown state clears it.
	    	btnParStrAggignIn1.anim.setRepeatCount(Animation.INFINITE);
	    	btnParStrAggignIn1.getIVParamVal_wait().startAnimation(btnParStrAggignIn1.anim);
			btnParStrAggignIn1.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn1.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrAggignIn1.getTVParamVal().setText("---");
			btnParStrAggignIn1.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn1.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn1.getIVParamVal_wait().clearAnimation();
		}
	}
	
	//********** вывод значения параметра на экран 
	private void AssignIn2_disp() {
		if (GlobalParam.param[128].GetState() == CodeState.STATE_YES && (GlobalParam.param[128].GetVal() < AssignInStr.length || (GlobalParam.param[128].GetVal() >= 100 && GlobalParam.param[128].GetVal() < 100 + AssignInStr.length))) {
			if (GlobalParam.param[128].GetVal() >= 100) {
				btnParStrAggignIn2.getTVParamVal().setText(AssignInStr[GlobalParam.param[128].GetVal()-100] + "(INV)");
			} else {
				btnParStrAggignIn2.getTVParamVal().setText(AssignInStr[GlobalParam.param[128].GetVal()]);
			}
			btnParStrAggignIn2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn2.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[128].GetState() == CodeState.STATE_RCV) {
	    	btnParStrAggignIn2.anim.setRepeatCount(Animation.INFINITE);
	    	btnParStrAggignIn2.getIVParamVal_wait().startAnimation(btnParStrAggignIn2.anim);
			btnParStrAggignIn2.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn2.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrAggignIn2.getTVParamVal().setText("---");
			btnParStrAggignIn2.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn2.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn2.getIVParamVal_wait().clearAnimation();
		}
	}
	
	//********** вывод значения параметра на экран 
	private void AssignIn3_disp() {
		if (GlobalParam.param[129].GetState() == CodeState.STATE_YES && (GlobalParam.param[129].GetVal() < AssignInStr.length || (GlobalParam.param[129].GetVal() >= 100 && GlobalParam.param[129].GetVal() < 100 + AssignInStr.length))) {
			if (GlobalParam.param[129].GetVal() >= 100) {
				btnParStrAggignIn3.getTVParamVal().setText(AssignInStr[GlobalParam.param[129].GetVal()-100] + "(INV)");
			} else {
				btnParStrAggignIn3.getTVParamVal().setText(AssignInStr[GlobalParam.param[129].GetVal()]);
			}
			btnParStrAggignIn3.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn3.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn3.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[129].GetState() == CodeState.STATE_RCV) {
	    	btnParStrAggignIn3.anim.setRepeatCount(Animation.INFINITE);
	    	btnParStrAggignIn3.getIVParamVal_wait().startAnimation(btnParStrAggignIn3.anim);
			btnParStrAggignIn3.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn3.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrAggignIn3.getTVParamVal().setText("---");
			btnParStrAggignIn3.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn3.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn3.getIVParamVal_wait().clearAnimation();
		}
	}

	//********** вывод значения параметра на экран 
	private void AssignIn4_disp() {
		if (GlobalParam.param[130].GetState() == CodeState.STATE_YES && (GlobalParam.param[130].GetVal() < AssignInStr.length || (GlobalParam.param[130].GetVal() >= 100 && GlobalParam.param[130].GetVal() < 100 + AssignInStr.length))) {
			if (GlobalParam.param[130].GetVal() >= 100) {
				btnParStrAggignIn4.getTVParamVal().setText(AssignInStr[GlobalParam.param[130].GetVal()-100] + "(INV)");
			} else {
				btnParStrAggignIn4.getTVParamVal().setText(AssignInStr[GlobalParam.param[130].GetVal()]);
			}
			btnParStrAggignIn4.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn4.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn4.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[130].GetState() == CodeState.STATE_RCV) {
	    	btnParStrAggignIn4.anim.setRepeatCount(Animation.INFINITE);
	    	btnParStrAggignIn4.getIVParamVal_wait().startAnimation(btnParStrAggignIn4.anim);
			btnParStrAggignIn4.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn4.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrAggignIn4.getTVParamVal().setText("---");
			btnParStrAggignIn4.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn4.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn4.getIVParamVal_wait().clearAnimation();
		}
	}
	
	//********** вывод значения параметра на экран 
	private void AssignIn5_disp() {
		if (GlobalParam.param[131].GetState() == CodeState.STATE_YES && (GlobalParam.param[131].GetVal() < AssignInStr.length || (GlobalParam.param[131].GetVal() >= 100 && GlobalParam.param[131].GetVal() < 100 + AssignInStr.length))) {
			if (GlobalParam.param[131].GetVal() >= 100) {
				btnParStrAggignIn5.getTVParamVal().setText(AssignInStr[GlobalParam.param[131].GetVal()-100] + "(INV)");
			} else {
				btnParStrAggignIn5.getTVParamVal().setText(AssignInStr[GlobalParam.param[131].GetVal()]);
			}
			btnParStrAggignIn5.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn5.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn5.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[131].GetState() == CodeState.STATE_RCV) {
	    	btnParStrAggignIn5.anim.setRepeatCount(Animation.INFINITE);
	    	btnParStrAggignIn5.getIVParamVal_wait().startAnimation(btnParStrAggignIn5.anim);
			btnParStrAggignIn5.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn5.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrAggignIn5.getTVParamVal().setText("---");
			btnParStrAggignIn5.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn5.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn5.getIVParamVal_wait().clearAnimation();
		}
	}
	
	//********** вывод значения параметра на экран 
	private void AssignIn6_disp() {
		if (GlobalParam.param[132].GetState() == CodeState.STATE_YES && (GlobalParam.param[132].GetVal() < AssignInStr.length || (GlobalParam.param[132].GetVal() >= 100 && GlobalParam.param[132].GetVal() < 100 + AssignInStr.length))) {
			if (GlobalParam.param[132].GetVal() >= 100) {
				btnParStrAggignIn6.getTVParamVal().setText(AssignInStr[GlobalParam.param[132].GetVal()-100] + "(INV)");
			} else {
				btnParStrAggignIn6.getTVParamVal().setText(AssignInStr[GlobalParam.param[132].GetVal()]);
			}
			btnParStrAggignIn6.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn6.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn6.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[132].GetState() == CodeState.STATE_RCV) {
	    	btnParStrAggignIn6.anim.setRepeatCount(Animation.INFINITE);
	    	btnParStrAggignIn6.getIVParamVal_wait().startAnimation(btnParStrAggignIn6.anim);
			btnParStrAggignIn6.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn6.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrAggignIn6.getTVParamVal().setText("---");
			btnParStrAggignIn6.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn6.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn6.getIVParamVal_wait().clearAnimation();
		}
	}
	
	//********** вывод значения параметра на экран 
	private void AssignIn7_disp() {
		if (GlobalParam.param[133].GetState() == CodeState.STATE_YES && (GlobalParam.param[133].GetVal() < AssignInStr.length || (GlobalParam.param[133].GetVal() >= 100 && GlobalParam.param[133].GetVal() < 100 + AssignInStr.length))) {
			if (GlobalParam.param[133].GetVal() >= 100) {
				btnParStrAggignIn7.getTVParamVal().setText(AssignInStr[GlobalParam.param[133].GetVal()-100] + "(INV)");
			} else {
				btnParStrAggignIn7.getTVParamVal().setText(AssignInStr[GlobalParam.param[133].GetVal()]);
			}
			btnParStrAggignIn7.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn7.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn7.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[133].GetState() == CodeState.STATE_RCV) {
	    	btnParStrAggignIn7.anim.setRepeatCount(Animation.INFINITE);
	    	btnParStrAggignIn7.getIVParamVal_wait().startAnimation(btnParStrAggignIn7.anim);
			btnParStrAggignIn7.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn7.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrAggignIn7.getTVParamVal().setText("---");
			btnParStrAggignIn7.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn7.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn7.getIVParamVal_wait().clearAnimation();
		}
	}
	
	//********** вывод значения параметра на экран 
	private void AssignIn8_disp() {
		if (GlobalParam.param[134].GetState() == CodeState.STATE_YES && (GlobalParam.param[134].GetVal() < AssignInStr.length || (GlobalParam.param[134].GetVal() >= 100 && GlobalParam.param[134].GetVal() < 100 + AssignInStr.length))) {
			if (GlobalParam.param[134].GetVal() >= 100) {
				btnParStrAggignIn8.getTVParamVal().setText(AssignInStr[GlobalParam.param[134].GetVal()-100] + "(INV)");
			} else {
				btnParStrAggignIn8.getTVParamVal().setText(AssignInStr[GlobalParam.param[134].GetVal()]);
			}
			btnParStrAggignIn8.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn8.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn8.getIVParamVal_wait().clearAnimation();
		} else if (GlobalParam.param[134].GetState() == CodeState.STATE_RCV) {
	    	btnParStrAggignIn8.anim.setRepeatCount(Animation.INFINITE);
	    	btnParStrAggignIn8.getIVParamVal_wait().startAnimation(btnParStrAggignIn8.anim);
			btnParStrAggignIn8.getTVParamVal().setVisibility(View.GONE);
			btnParStrAggignIn8.getIVParamVal_wait().setVisibility(View.VISIBLE);
		} else {
			btnParStrAggignIn8.getTVParamVal().setText("---");
			btnParStrAggignIn8.getTVParamVal().setVisibility(View.VISIBLE);
			btnParStrAggignIn8.getIVParamVal_wait().setVisibility(View.GONE);
			btnParStrAggignIn8.getIVParamVal_wait().clearAnimation();
		}
	}
	
	//************** парсинг ответов от сервера **************************************
	private void ParsingAnswerServer(String mess, int len_wait) {

		
		// Frames shorter than 8 characters are ignored before conversion. This keeps the CRC
		// indexes at mess_len-1 and mess_len-2 inside the buffer.
		if (mess.length() < 8) return; // ошибочная посылка
		
		// проверка целостности кадра
		byte[] rx_mess = MyConvert.AsciiToByte(mess); // преобразуем в буфер байтов
		int mess_len = rx_mess.length;
		int crc = MyCRC.Crc16(rx_mess, mess_len-2); // вычисляем исключая crc на посылке
		// The CRC16 covers every byte except the last two. The frame stores it low byte first: the
		// low byte sits at mess_len-2 and the high byte at mess_len-1. Any mismatch drops the
		// frame silently.
		if (((byte) ((crc>>8)&0xFF)) != rx_mess[mess_len-1]) return; //  если crc старшая часть не совпала, то игнорируем ошибочное сообщение 
		if (((byte) (crc&0xFF)) != rx_mess[mess_len-2]) return; // если crc младшая часть не совпала, то игнорируем ошибочное сообщение

		// проверка длины полученных данных
		if (len_wait != rx_mess.length) return;// если ожидаемая длина принятого сообщения не верна - отбой
		// ответ от сервера получен, отмечаем наличие связи со станцией
		if (mTCPClientService != null) mTCPClientService.SetClientIsConnectedToStation();
		
		// парсим данные и обновляем параметры
		byte x;

		switch (rx_mess.length) {
		
		// A full read reply is 24 bytes long, which matches the last argument of the read request
		// in SendReqAllParam.
		case (LEN_WAIT_READ): // все параметры
			x = rx_mess [10];
			x = rx_mess [11];
			x = rx_mess [12];
			x = rx_mess [13];
			x = rx_mess [14];
			x = rx_mess [15];
			
			//(в msg[3]) - секунды, (в msg[4]) - минуты, (в msg[5]) - часы
			TextView TV_Time = (TextView)findViewById(R.id.TV_Time);
			// The time is shown as hours:minutes:seconds, taken from bytes 5, 4 and 3.
			TV_Time.setText(MyConvert.ConvByteToStr(rx_mess [5]) + ":" + MyConvert.ConvByteToStr(rx_mess [4])+ ":" + MyConvert.ConvByteToStr(rx_mess [3]));

			// Each input value is a single byte at offsets 17 to 19, widened to an int with a zero
			// high byte.
			GlobalParam.param[127].SetVal(MyConvert.ConvByteToInt((byte)0x00, rx_mess [17]));
			GlobalParam.param[128].SetVal(MyConvert.ConvByteToInt((byte)0x00, rx_mess [18]));
			GlobalParam.param[129].SetVal(MyConvert.ConvByteToInt((byte)0x00, rx_mess [19]));
			break;

		}
		

		// подтверждаем получение ответа для посылки очередного запроса
		mTCPClientService.setConfirm();

		// проверим признак для задержки обновления данных с TCPClientService и если он установлен то не обновляем значения параметров
		if (!mTCPClientService.isFlDelayRefreshStatus()) {
			// меняем статус всех параметров на принято и обновляем на экране все параметры 
			GlobalParam.SetParamStateAllYes();
			RefreshStateParam();
		} else mTCPClientService.setFlDelayRefreshStatus(false);
	}
	

	//************** посылка нового запроса  ***************************************************
	private void SendReqAllParam() {
		String mess;
		// формируем посылку на запрос всех параметров
		mess = GlobalParam.GetParam(CodeDevice.DEV_CURRENT, 0x1E);
		// The read request is queued only while the service is connected. With no service or no
		// connection, the call does nothing.
		if ((mTCPClientService != null) && (mTCPClientService.isConnected())) {
			// ставим запрос в очередь на отправку
			mTCPClientService.ResendsetDataToQueue(mess, 3, 20, 5, LEN_WAIT_READ);
		}
	}

	//************** формируем и отправляем запрос на сохраниение значения параметра **********************************
	private void SendReqSaveParam(int addr_elem, int data) {
		String mess;
		// формируем посылку на сохранение конкретного параметра
		mess = GlobalParam.SetParam(CodeDevice.DEV_CURRENT, 0, addr_elem, data);
		if (mTCPClientService != null) {
			if (mTCPClientService.isConnected()) mTCPClientService.ResendsetDataToQueue(mess, 5, 20, 5, 8);
			// Устанавливаем признак для задержки обновления данных с TCPClientService
			mTCPClientService.setFlDelayRefreshStatus(true);
		}
	}
	
	// ===================================== Callback методы для родительского класса Activity ДЛЯ РАБОТЫ С RESEND СЕРВИСОМ ОЧЕРЕДИ =====================================================
    // возобновляем работу очереди повторной отправки
	public void m_onResume() {
		if (mTCPClientService!=null) mTCPClientService.ResendResume();
		// меняем статус всех параметров на принято и обновляем на экране все параметры 
		GlobalParam.SetParamStateAllRCV();
		RefreshStateParam();
    }

    // приостанавливаем работу очереди повторной отправки
	public void m_onPause() {
		if (mTCPClientService!=null) mTCPClientService.ResendPause();
    }

    public void m_onStop() {
        // останавливаем таймеры кнопок
    	btnFinish();
    }

    public void m_onDestroy() {
    	// останавливаем собственный таймер обновления
    	timer.cancel();
    	handler_tim.removeCallbacksAndMessages(null);
    	
    }
    
	// Класс для запуска обновления главных элементов Активити по таймеру
    class UpdateTimeTask extends TimerTask {
      public void run() {
    	  //посылаем сообщение хендлеру на обновление данных в потоке UI 
          handler_tim.sendEmptyMessage(0);
      }
    }

    // Действия после запуска функции обновления UI по таймеру
    private void TimerTick() {
    	// для работы с сервером 
		if (mTCPClientService != null) {
			// The list is shown only when the station has answered and this page is enabled.
			// Otherwise it stays hidden, as set at construction.
			if ((mTCPClientService.GetClientIsConnectedToStation()) && (flIsEnabled)) {
				LL_Win_List.setVisibility(View.VISIBLE);
			} else {
				LL_Win_List.setVisibility(View.GONE);
			}
		} 			  
    }
    
	//**************************** парсинг принятой посылки от сервера ****************************
	public void m_SendToParse(String data, int len_wait) {
		// передача пришедших данных в парсинг 
		ParsingAnswerServer(data, len_wait);
	}
	
	public void m_Finish() {
		// This marks every parameter as not received, so the next redraw shows "---".
		GlobalParam.SetParamStateAllNo(); // нет связи между сервером и станцией
	}
	
	public void m_IsConn() {
	}
	
	//********** метод для ответа CallBack методу в главном окне
	public void m_SendMainFrame() {
		SendReqAllParam();
	}

	// метод установки признака активности страницы
	public void setEnable(boolean fl) {
		flIsEnabled = fl;
	}

	// метод для установки сервиса передачи данных
	public void setTCPClientService(TCPClientService tTCPClientService) {
		mTCPClientService = tTCPClientService;
	}
	
	// методы для работы с CallBack интерфейсом
	public interface InterfaceWin {
		public void cb_SetWin (int num);
	}
   
	// метод установки интерфейса с главным активити
	public void SetInterfaceCB(InterfaceWin iCB) {
		callBackInterf = iCB;
	}
}
