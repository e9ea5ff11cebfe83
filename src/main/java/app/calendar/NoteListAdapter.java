/*
 * Shows zodiac year entries in a list. Each row gets an image loaded from the app assets, a title,
 * and eight years in bold, each followed by the age someone born that year reaches in the current
 * year. updateItems replaces the items, and a null list instead shows a dialog whose button
 * finishes the activity. The current year is read once, at construction.
 */
package app.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.garriren.calendar.R;

public class NoteListAdapter extends BaseAdapter{
    private  Activity activity;
    private LayoutInflater inflater;
    private List<YearEntry> items;
    /**
     * Captured once, so ages stay relative to the year in which the adapter was created.
     */
    private int currentYear;

    public NoteListAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<YearEntry>();
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
    }

	/**
	 * Opens and decodes the named asset, then closes the stream. If opening fails, the error is
	 * printed and the stream stays null.
	 */
	public Bitmap loadAsset(String s){
		AssetManager am = activity.getAssets();
		InputStream is = null;
		try {
			is = am.open(s);
		} catch (IOException e) {
			e.printStackTrace();
		}


		Bitmap b =  BitmapFactory.decodeStream(is);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}



	/**
	 * A null list is taken to mean the database is unsupported. The items stay unchanged, and the
	 * dialog's Exit button finishes the activity.
	 */
	public void updateItems(List<YearEntry> list){
		if(list==null){

			AlertDialog ad = new AlertDialog.Builder(activity)
					.setTitle("Sorry!")
					.setMessage("Your phone doesn't support pre-built database")
					.setNeutralButton("Exit", new DialogInterface.OnClickListener() {


						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					}).create();
			ad.show();
		}
		else {
			// The list is kept by reference, not copied.
			items = list;
			notifyDataSetChanged();
		}
	}

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever the items change.
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		YearEntry yearEntry = items.get(position);

		if (convertView == null) {
			// A recycled row is reused, and a new view is inflated only when none is given.
			convertView = inflater.inflate(R.layout.list_item, null);
		}

		ImageView zodiacSign = (ImageView) convertView.findViewById(R.id.zodiac_symbol);

		TextView title = (TextView) convertView.findViewById(R.id.zodiac_title);
		TextView years = (TextView) convertView.findViewById(R.id.text_years);
		String assetName = yearEntry.asset;



		// The file name is the entry's asset value plus .png. The image is decoded from assets
		// again on every getView call.
		zodiacSign.setImageBitmap(loadAsset(assetName+".png"));

		String s1 = "", s2 = "", s3 = "", s4 = "",
				s5 = "", s6 = "", s7 = "", s8 = "";
		String year1 = "";
		// years must hold at least eight integers separated by a comma and a space. Fewer entries
		// throw an index error, and a non-number throws NumberFormatException.
		String[] arr = yearEntry.years.split(", ");
		// Age suffix shown after each year, empty for years still to come.
		String[] ages = new String[8];
		int zodiacAge = 0;
		for(int i=0; i<8; i++){
			// The birth year counts as age 1. A year equal to currentYear gives 1, a year ten
			// earlier gives 11, and any later year gives 0 or less, so no age is shown for it.
			zodiacAge = currentYear - Integer.valueOf(arr[i]) + 1;
			if(zodiacAge<1){
				ages[i] = "";
			}
			else{
				ages[i] = " (" + zodiacAge + ") ";
			}

		}





		s1 = "<b>"+arr[0]+"</b>"+ages[0];
		s2 = "<b>"+arr[1]+"</b>"+ages[1];
		s3 = "<b>"+arr[2]+"</b>"+ages[2];
		s4 = "<b>"+arr[3]+"</b>"+ages[3];
		s5 = "<b>"+arr[4]+"</b>"+ages[4];
		s6 = "<b>"+arr[5]+"</b>"+ages[5];
		s7 = "<b>"+arr[6]+"</b>"+ages[6];
		s8 = "<b>"+arr[7]+"</b>"+ages[7];

		year1 = s1+s2+s3+s4+s5+s6+s7+s8;


		title.setText(yearEntry.title);
		// Html.fromHtml renders the b tags as bold text.
		years.setText(Html.fromHtml(year1));


		return convertView;
	}








}
