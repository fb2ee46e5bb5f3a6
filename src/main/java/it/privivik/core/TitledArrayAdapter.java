/*
 * Restyles each row of a string list: the superclass builds or reuses the row view, then its title
 * text gets the app typeface, a color from the resources and a size taken from AppConfig.scaleX.
 */
package it.privivik.core;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.privivik.R;

public class TitledArrayAdapter extends ArrayAdapter {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = TitledArrayAdapter.class.getSimpleName();

	Context context;
	float textScales[]; 

	@SuppressWarnings("unchecked")
	public TitledArrayAdapter(Context context, int resource,
			int textViewResourceId, String[] objects, float[] scales ) {
		super(context, resource, textViewResourceId, objects);
		this.context=context;
		this.textScales=scales;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = super.getView(position, convertView, parent);

		// The row layout must contain tv_title_item, or tv is null and the calls below throw.
		TextView tv = (TextView) view.findViewById(R.id.tv_title_item);
		Typeface tp = AppUtils.loadTypeface(context);
		tv.setTypeface(tp);

		tv.setTextColor(context.getResources().getColor(R.color.bronzo));

		tv.setTextSize(AppConfig.scaleX);

		return(view);
	}

}
