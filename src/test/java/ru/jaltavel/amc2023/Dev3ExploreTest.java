package ru.jaltavel.amc2023;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Dev3ExploreTest {
    private DeviceTestSupport t;

    @After
    public void tearDown() { t.close(); }

    private void dump(String title) throws Exception {
        Thread.sleep(1200); DeviceTestSupport.idle();
        StringBuilder sb = new StringBuilder();
        View root = DeviceTestSupport.dialog() != null ? DeviceTestSupport.dialog().getWindow().getDecorView() : t.activity.getWindow().getDecorView();
        walk(root, sb);
        System.out.println("=== " + title + ": " + sb);
    }

    private void walk(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), sb);
    }

    private void unlock(String row, String pin) throws Exception {
        t.tap(row);
        t.enter("ET_dlg_input_password", pin);
        t.tap("button_confirm_input_password");
    }

    private void visit(String... rows) throws Exception {
        for (String w : rows) { t.tap(w); dump(w); t.back(); }
    }

    @Test
    public void spbl() throws Exception {
        t = new DeviceTestSupport();
        DeviceTestSupport.pool("Бассейн", 9);
        t.station.set(38, 1, 21, 1, 2, 3, 4, 5, 6, 7, 8);
        t.launch(ActivitySPBLMain.class);
        DeviceTestSupport.await("the link", 10000, () -> t.shows("РАБОТА"));
        dump("ESC");
        visit("РАБОТА", "ПОДСВЕТКА", "АТТРАКЦИОНЫ");
        unlock("НАСТРОЙКИ", "1234");
        dump("ADJ");
        visit("ФИЛЬТРАЦИЯ", "ПОДОГРЕВ", "ДОЛИВ", "ПОДСВЕТКА", "АТТРАКЦИОНЫ", "СТАТИСТИКА ДОЗАЦИИ");
        t.tap("ФИЛЬТРАЦИЯ"); t.tap("ЦИКЛЫ ФИЛЬТРАЦИИ"); dump("CYCLES"); t.back(); t.back();
        t.back();
        unlock("СЕРВИС", "5678");
        dump("SERVICE");
        visit("КАЛИБРОВКА ЗОНДОВ", "ДИАПАЗОНЫ УСТАВОК", "ПРИНУДИТЕЛЬНЫЕ ВКЛ.", "РУЧНАЯ ПРОМЫВКА", "АВТОМАТИЧ. ПРОМЫВКА", "УЛЬТРАФИОЛЕТ", "СПИСОК СОБЫТИЙ", "УДАЛЕННОЕ УПРАВЛЕНИЕ");
        t.tap("АВТОМАТИЧ. ПРОМЫВКА"); t.tap("ЦИКЛЫ ПРОМЫВКИ"); dump("WASHCYCLE");
    }

    @Test
    public void junior() throws Exception {
        t = new DeviceTestSupport();
        DeviceTestSupport.pool("Бассейн", 8);
        t.station.set(37, 1, 16, 1, 2, 3, 4, 5, 6, 7, 8);
        t.launch(ActivityJuniorMain.class);
        DeviceTestSupport.await("the link", 10000, () -> t.shows("РАБОТА"));
        dump("ESC");
        visit("РАБОТА");
        unlock("НАСТРОЙКИ", "1234");
        dump("ADJ");
        visit("ФИЛЬТРАЦИЯ", "СТАТИСТИКА ДОЗАЦИИ");
        t.back();
        unlock("СЕРВИС", "5678");
        dump("SERVICE");
        visit("КАЛИБРОВКА ЗОНДОВ", "ДИАПАЗОНЫ УСТАВОК", "ОБЪЕМЫ ДОЗИРОВОК", "РЕЖИМЫ ДОЗИРОВАНИЯ", "ПРИНУДИТЕЛЬНЫЕ ВКЛ.", "СПИСОК СОБЫТИЙ", "УДАЛЕННОЕ УПРАВЛЕНИЕ");
    }
}
