/*
 * Shows each WitnessInfo as a two-line row, first name on top and last name below, hiding a line
 * whose name is empty. Rows reuse views through a holder stored as the view's tag, so the id
 * lookups happen only when a view is first inflated.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landevia.econstat.R;

import java.util.List;

public class DataListAdapter extends BaseAdapter {
	
    private final LayoutInflater inflater;
    
    private List<WitnessInfo> items;

    public DataListAdapter(Context context, List<WitnessInfo> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

	@Override
	public int getCount() {
		return items.size();
	}

	public WitnessInfo getDataItemAt(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return getDataItemAt(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		WitnessInfo current = items.get(position);
		DataViewHolder holder;
		
		if (convertView == null) {

			// Inflated with a null parent, so the layout parameters on the XML root are not
			// applied.
			convertView = inflater.inflate(R.layout.item_listview_data_template, null);
			
			holder = new DataViewHolder();
    		holder.titleView = (TextView)convertView.findViewById(R.id.tv_item_listview_data_template_text_1);
    		holder.valueView = (TextView)convertView.findViewById(R.id.tv_item_listview_data_template_text_2);
    		
    		convertView.setTag(holder);

    	} else {
    		holder = (DataViewHolder)convertView.getTag();
    	}
		
    	// getFirstName must not return null, since isEmpty is called on it. Visibility is set in
    	// both branches because a recycled row may have been hidden.
    	if (current.getFirstName().isEmpty()) {
    		holder.titleView.setVisibility(View.GONE);
    	} else {
		
    		holder.titleView.setVisibility(View.VISIBLE);
        	holder.titleView.setText(current.getFirstName());
    	}
    	
    	// Same rule for the last name: non-null required, and visibility restored when it is
    	// non-empty.
    	if (current.getLastName().isEmpty()) {
    		holder.valueView.setVisibility(View.GONE);
    	} else {
		
        	holder.valueView.setVisibility(View.VISIBLE);
        	holder.valueView.setText(current.getLastName());
    	}
				
		return convertView;
	}

	/**
	 * Caches the two text views so getView skips findViewById on reused rows.
	 */
	static class DataViewHolder {
		TextView titleView;
		TextView valueView;
		
		private DataViewHolder() {}
	}
}
