/*
 * Array adapter over SelectableItem objects whose last element serves as a hint and is kept out of
 * the shown rows.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class HintArrayAdapter extends ArrayAdapter{
	
    public HintArrayAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
	}

	@Override
    public int getCount() {
       // don't display last item. It is used as hint.
        int count = super.getCount();
        // With three items two rows show; with an empty list the result is -1, so the list needs
        // at least the hint entry.
        return count - 1;
    }

    public SelectableItem getItemAt(int position) {
        // Every element must be a SelectableItem, or this cast throws ClassCastException.
        return (SelectableItem)super.getItem(position);
    } 
    
    @Override
    public Object getItem(int position) {
    	
            return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
            return super.getItemId(position);
    }
}
