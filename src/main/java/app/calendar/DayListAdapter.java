/*
 * Feeds a list view with event rows. setItems swaps in a list of EventItem and triggers a redraw,
 * or, given null, shows a dialog that closes the activity. getView inflates or reuses a row and
 * passes each item's "yyyy-MM-dd" date to splitDate. splitDate writes month, day-of-month and
 * weekday text into three fields, which getView reads right after. The title is shown with
 * backslashes removed, beside the description.
 */
package app.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.garriren.calendar.R;

public class DayListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<EventItem> items;

    private int year;
    private String month, day, weekday;

    public DayListAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<EventItem>();
        year = Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Parses the date and formats it three ways in the default locale: "2024-03-05" gives month
     * "Mar", day "5" (no zero padding) and weekday "Tue" in an English locale. Results go to
     * fields rather than a return value, so it must run just before those fields are read.
     */
    private void splitDate(String date) throws ParseException {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat sdfMonth = new SimpleDateFormat("MMM");
        DateFormat sdfDate = new SimpleDateFormat("d");
        DateFormat sdfDay = new SimpleDateFormat("EEE");

        Date parsedDate = sdf.parse(date);
        this.month = sdfMonth.format(parsedDate);
        this.day = sdfDate.format(parsedDate);
        this.weekday = sdfDay.format(parsedDate);
    }

    /**
     * Removes every backslash, so a title stored as "Don\'t" shows as "Don't"; only the title goes
     * through this, the description is shown as stored.
     */
    private String stripBackslashes(String input) {
        return input.replace("\\", "");
    }

    public void setItems(List<EventItem> items) {
        // On null the current items stay in place (an empty list right after construction), and
        // the only way out of the dialog is its button, which finishes the host activity.
        if (items == null) {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle("Sorry!")
                    .setMessage("Your phone doesn't support pre-built database")
                    .setNeutralButton("Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            activity.finish();
                        }
                    })
                    .create();
            dialog.show();
        } else {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names the same event only while the list is
        // unchanged.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventItem item = items.get(position);
        // The list view hands back rows for reuse; a new one is inflated only when none is
        // offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_day_list, null);
        }

        TextView tvMonth = (TextView) convertView.findViewById(R.id.tv_month);
        TextView tvDay = (TextView) convertView.findViewById(R.id.tv_day);
        TextView tvWeekday = (TextView) convertView.findViewById(R.id.tv_weekday);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
        try {
            splitDate(item.date);
            tvMonth.setText(this.month);
            tvDay.setText(this.day);
            tvWeekday.setText(this.weekday);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tvTitle.setText(stripBackslashes(item.title));
        tvDesc.setText(item.description);

        return convertView;
    }
}
