/*
 * Keeps one mutable Calendar, selectedCalendar, as the single source for all five wheels. The
 * constructor parses the range and attaches one listener per wheel, but the wheels are first
 * filled by show, which replaces the selection and calls refreshWheels before the dialog appears.
 * Each wheel change edits one field and calls refreshWheels again, which clamps the selection into
 * the range and rebuilds every wheel, so each wheel's limits depend on the fields before it.
 * Confirm hands the formatted selection to the listener; both buttons dismiss.
 */
package com.obtavel.zresale.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obtavel.zresale.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 日期时间选择弹窗：年、月、日、时、分五个滚轮，范围为构造时给出的起止时间（"yyyy-MM-dd HH:mm"）。
 * 每次滚动后重新生成各滚轮的数据，保证日数与年月相符且不越出起止范围。确定时回传 "yyyy-MM-dd HH:mm"。
 */
public class CustomDatePicker extends Dialog implements View.OnClickListener {

    private DateSelectListener listener;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private Calendar selectedCalendar;
    /**
     * Read only by refreshWheels, so a change after show takes effect at the next wheel change.
     */
    private boolean scrollLoop = true;

    private DatePickerView yearView;
    private DatePickerView monthView;
    private DatePickerView dayView;
    private DatePickerView hourView;
    private DatePickerView minuteView;

    public CustomDatePicker(Context context, DateSelectListener listener, String startDate, String endDate) {
        super(context, R.style.myDialogTheme);
        this.listener = listener;
        startCalendar = parse(startDate, "yyyy-MM-dd HH:mm");
        endCalendar = parse(endDate, "yyyy-MM-dd HH:mm");
        selectedCalendar = (Calendar) endCalendar.clone();

        setContentView(R.layout.dialog_custom_date_picker);
        yearView = findViewById(R.id.year_pv);
        monthView = findViewById(R.id.month_pv);
        dayView = findViewById(R.id.day_pv);
        hourView = findViewById(R.id.hour_pv);
        minuteView = findViewById(R.id.minute_pv);
        findViewById(R.id.tv_picker_cancel).setOnClickListener(this);
        findViewById(R.id.tv_picker_confirm).setOnClickListener(this);
        listen(yearView, Calendar.YEAR);
        listen(monthView, Calendar.MONTH);
        listen(dayView, Calendar.DAY_OF_MONTH);
        listen(hourView, Calendar.HOUR_OF_DAY);
        listen(minuteView, Calendar.MINUTE);
    }

    /**
     * 打开弹窗并定位到给定日期（"yyyy-MM-dd"），超出范围时定位到最近的端点。
     */
    public void show(String date) {
        // Parsed without a time, so the selection starts at 00:00 of that day; if the range begins
        // at 08:00 on the same day, clamping moves it to the start.
        selectedCalendar = parse(date, "yyyy-MM-dd");
        refreshWheels();
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * false 时隐藏时、分滚轮。
     */
    public void setShowTime(boolean showTime) {
        // Only hides the views; the selection keeps its hour and minute, and confirm still outputs
        // them.
        hourView.setVisibility(showTime ? View.VISIBLE : View.GONE);
        minuteView.setVisibility(showTime ? View.VISIBLE : View.GONE);
    }

    public void setScrollLoop(boolean loop) {
        scrollLoop = loop;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_picker_confirm && listener != null) {
            listener.onDateSelected(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(selectedCalendar.getTime()));
        }
        dismiss();
    }

    private void listen(DatePickerView view, final int field) {
        view.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                // 先把日设为 1 再改年/月，避免 1 月 31 日改到 2 月时滚到 3 月；之后日取不超过当月天数的值。
                int value = Integer.parseInt(text) - (field == Calendar.MONTH ? 1 : 0);
                int day = field == Calendar.DAY_OF_MONTH ? value : selectedCalendar.get(Calendar.DAY_OF_MONTH);
                selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
                if (field != Calendar.DAY_OF_MONTH) {
                    selectedCalendar.set(field, value);
                }
                // With the kept day 31 and February of a non-leap year chosen, getActualMaximum
                // gives 28, so the day becomes 28.
                selectedCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                refreshWheels();
            }
        });
    }

    /**
     * 把选中时间限制在起止范围内，再按它重建五个滚轮：到达起（止）年时月份从起（到止）月开始（结束），依此类推。
     */
    private void refreshWheels() {
        if (selectedCalendar.before(startCalendar)) {
            // The endpoint is cloned whole, so hour and minute snap to the endpoint's too.
            selectedCalendar = (Calendar) startCalendar.clone();
        } else if (selectedCalendar.after(endCalendar)) {
            selectedCalendar = (Calendar) endCalendar.clone();
        }
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
        DatePickerView[] views = {yearView, monthView, dayView, hourView, minuteView};
        // atStart stays true only while every earlier field equals the start's; then the next
        // wheel begins at the start's value, otherwise at the field's natural minimum. With a
        // start on the 15th, the day wheel begins at 15 only in the start's year and month.
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < fields.length; i++) {
            int field = fields[i];
            // 月份在 Calendar 里从 0 开始，显示时加 1。
            int offset = field == Calendar.MONTH ? 1 : 0;
            int min = atStart ? startCalendar.get(field) : selectedCalendar.getActualMinimum(field);
            int max = atEnd ? endCalendar.get(field) : selectedCalendar.getActualMaximum(field);
            int value = selectedCalendar.get(field);
            // Updated after min and max are taken, so a field's match only narrows the wheels
            // after it.
            atStart = atStart && value == startCalendar.get(field);
            atEnd = atEnd && value == endCalendar.get(field);

            List<String> items = new ArrayList<>();
            for (int v = min; v <= max; v++) {
                items.add(format(field, v + offset));
            }
            views[i].setIsLoop(scrollLoop);
            views[i].setData(items);
            views[i].setSelected(format(field, value + offset));
            // A wheel with one item is locked, such as the year wheel when start and end share a
            // year.
            views[i].setCanScroll(items.size() > 1);
        }
    }

    private static String format(int field, int value) {
        // For example, minute 5 shows as "05", while a year stays unpadded.
        return String.format(Locale.CHINA, field == Calendar.YEAR ? "%d" : "%02d", value);
    }

    private static Calendar parse(String text, String pattern) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(pattern, Locale.CHINA).parse(text));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    public interface DateSelectListener {
        void onDateSelected(String time);
    }
}
