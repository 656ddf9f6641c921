/*
 * Lists the labels of StreetListItem objects, one text view per row, from the ArrayList given at
 * construction. Item ids come from each item's getId, and getView caches the label view in a
 * holder kept as the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landevia.econstat.R;

import java.util.ArrayList;

public class ModificationPanelAdapter extends BaseAdapter{

	
    private final LayoutInflater inflater;
    private ArrayList<StreetListItem> items = null;
    
    public ModificationPanelAdapter(Context context, ArrayList<StreetListItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

	@Override
	public int getCount() {
		return items.size();
	}

	public StreetListItem getItemAt(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Uses the item's own id rather than its position.
		return items.get(position).getId();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LabelViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_summary_modification_panel, null);
			holder = new LabelViewHolder();
			holder.labelView = (TextView)convertView.findViewById(R.id.tv_item_label_custom);
			
		    convertView.setTag(holder);
		} else  {
			// A recycled view without a tag gets a new holder attached, so the cast here only runs
			// on a non-null tag.
			if (convertView.getTag() != null) {
	    		holder = (LabelViewHolder)convertView.getTag();
			} else {
				holder = new LabelViewHolder();
				holder.labelView = (TextView)convertView.findViewById(R.id.tv_item_label_custom);
				
			    convertView.setTag(holder);
			}
    	}
		
		// Only the label changes per bind; the row keeps everything else from its previous use.
		StreetListItem item = getItemAt(position);
		holder.labelView.setText(item.getLabel());

        return convertView;
    }
	
	static class LabelViewHolder {
		TextView labelView;

		private LabelViewHolder() {}
	}
}
