package me.lorsavia.silkcal;

/**
 * DayPickerView 的回调；月份从 0 开始，与 Calendar.MONTH 相同。
 */
public interface DatePickerController {

    /** 点选了某一天 */
    void onDayOfMonthSelected(int year, int month, int day);

    /** 显示的月份变了 */
    void onMonthChanged(int year, int month);
}
