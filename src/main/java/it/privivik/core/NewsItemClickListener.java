/*
 * Handles a tap on a news row by filling a detail panel in the Notizie activity and making it
 * visible. Each row is a String array in which index 0 is the title, 2 the date and 3 the text;
 * index 1 is not read here. The views are looked up by resource name at run time, and each gets
 * the shared typeface and AppConfig.scaleX as its text size.
 */
package it.privivik.core;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.privivik.az4kids.Notizie;

public class NewsItemClickListener implements AdapterView.OnItemClickListener {

	private String[][] items;
	private Notizie activity;
	private float[] textSizes;
	
	public NewsItemClickListener(String[][] items, Notizie activity, float[] textSizes) {
		this.items=items;
		this.activity=activity;
		this.textSizes=textSizes;
	}

	/**
	 * Al click espande la notizia scelta mostrando titolo, data e testo
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String[] item;
		// Null rows are ignored; position must be within the array's length.
		if((item=items[position])!=null) {
			AppConfig.newsListKey="singolaNews";
			// getIdentifier returns 0 for an unknown name, so the view would be null and the next
			// call on it would throw.
			TextView tv_notizia_title= (TextView) activity.findViewById(activity.getResources().getIdentifier("tv_notizia_title", "id",activity.getPackageName()));
			RelativeLayout rl_notizia=(RelativeLayout) activity.findViewById(activity.getResources().getIdentifier("rl_notizia", "id",activity.getPackageName()));
			rl_notizia.setVisibility(View.VISIBLE);
			rl_notizia.setTag("SfondoNotizia");
			// Clicks on the panel go to the activity, which can read the tag set just before.
			rl_notizia.setOnClickListener(activity);
			tv_notizia_title.setTypeface(AppUtils.loadTypeface(activity));
			tv_notizia_title.setText(item[0]);
			tv_notizia_title.setTextSize(AppConfig.scaleX);
			
			TextView tv_notizia_pubdata= (TextView) activity.findViewById(activity.getResources().getIdentifier("tv_notizia_pubdata", "id",activity.getPackageName()));
			tv_notizia_pubdata.setTypeface(AppUtils.loadTypeface(activity));
			tv_notizia_pubdata.setText(item[2]);
			tv_notizia_pubdata.setTextSize(AppConfig.scaleX);
			
			TextView tv_notizia_description= (TextView) activity.findViewById(activity.getResources().getIdentifier("tv_notizia_description", "id",activity.getPackageName()));
			tv_notizia_description.setTypeface(AppUtils.loadTypeface(activity));
			tv_notizia_description.setText(item[3]);
			tv_notizia_description.setTextSize(AppConfig.scaleX);
		}
    }
}
