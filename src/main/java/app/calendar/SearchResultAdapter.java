/*
 * Feeds a list view with search results. setItems swaps in CalendarDay items or, given null, shows
 * a dialog that closes the activity. getView shows each item's label and its text, with matches of
 * the current search query marked in red. The query is read from the static
 * NoteActivity.searchQuery each time a row is drawn, so it must be set before the list refreshes.
 */
package app.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.garriren.calendar.NoteActivity;
import org.garriren.calendar.R;

public class SearchResultAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<CalendarDay> items;

    public SearchResultAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<CalendarDay>();
    }

    public void setItems(List<CalendarDay> items) {
        // On null the existing items stay, and the dialog's one button finishes the host activity.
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
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CalendarDay item = items.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_search_result, null);
        }

        TextView tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
        TextView tvText = (TextView) convertView.findViewById(R.id.tv_text);
        // String.valueOf turns a null query into the text "null", which is then searched for
        // literally.
        String search_keyword = NoteActivity.searchQuery;

        String replacement = item.text;
        // Highlight every case-insensitive occurrence of the keyword in red, as it is written in the note
        String keywordPattern = "(?i)" + Pattern.quote(String.valueOf(search_keyword));
        String replaceString = "<font color='red'>$0</font>";
        replacement = replacement.replaceAll(keywordPattern, replaceString);
        tvLabel.setText(item.label);
        // fromHtml parses the whole string, so markup already in the note text is rendered too,
        // not only the inserted font tags.
        tvText.setText(Html.fromHtml(replacement));
        return convertView;
    }
}
