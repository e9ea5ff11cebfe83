package app.calendar;

/**
 * A zodiac animal: the name of its picture in assets, its title and its years.
 */
public class YearEntry {
    public String asset;
    public String title;
    public String years;

    public YearEntry(String asset, String title, String years) {
        this.asset = asset;
        this.title = title;
        this.years = years;
    }
}
