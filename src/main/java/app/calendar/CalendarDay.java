package app.calendar;

/**
 * A note as the lists show it: the day it belongs to and its text.
 */
public class CalendarDay {
    public String label;
    public String text;

    public CalendarDay(String label, String text) {
        this.label = label;
        this.text = text;
    }
}
