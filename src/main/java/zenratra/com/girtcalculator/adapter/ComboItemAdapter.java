/*
 * Wraps two parallel string arrays for a Spinner: labels are displayed and returned as items,
 * while values are fetched separately by the same index.
 */
package zenratra.com.girtcalculator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import zenratra.com.girtcalculator.R;

public class ComboItemAdapter extends BaseAdapter {
	Context ctx=null;
	String[] label=null;
	/**
	 * values must be at least as long as label, because the item count comes only from label.
	 */
	String[] values=null;
	
	public ComboItemAdapter(Context ctx, String[] label, String[] values)
	{
		this.ctx = ctx;
		this.label = label;
		this.values = values;
	}

	@Override
	public int getCount() {
		return this.label.length;
	}

	@Override
	public Object getItem(int index) {
		return this.label[index];
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	public String getItemValue(int index){
		return this.values[index];
	}

	@Override
	public View getView(int pos, View cv, ViewGroup prnt) {
		// Recycled views are reused; the cella layout must inflate to a TextView, since the view
		// is cast directly.
		if (cv == null)
			cv = LayoutInflater
					.from(ctx)
			  		.inflate(R.layout.cella, null);
		((TextView)cv).setText(getItem(pos).toString());		
		return cv;
	}

}
