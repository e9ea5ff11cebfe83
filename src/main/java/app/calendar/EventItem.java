package app.calendar;

/**
 * A row of holiday.db: its id, date (yyyy-MM-dd), title and description.
 */
public class EventItem {
    public int id;
    public String date;
    public String title;
    public String description;

    public EventItem(int id, String date, String title, String description) {
        this.id = id;
        this.date = date;
        this.title = title;
        this.description = description;
    }
}
