/*
 * Lists vehicles as two-line rows: a numbered title from a string resource and a subtitle chosen
 * from the vehicle's data. Views are reused through a holder kept as the tag, and both lines are
 * made visible on every bind because a recycled row may have hidden its subtitle. Insurer names
 * come from the shared ReportSession lookup by insurance number.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landevia.auto.econstat.api.beans.Assureur;
import com.landevia.econstat.R;
import com.landevia.econstat.beans.realm.VehicleRealm;

import java.util.List;

public class VehicleListAdapter extends BaseAdapter {
	
    private final LayoutInflater inflater;
    private Context context;
    
    private List<VehicleRealm> vehicles;

    public VehicleListAdapter(Context context, List<VehicleRealm> vehicles) {
        this.context  = context;
        inflater 	  = LayoutInflater.from(context);
        this.vehicles = vehicles;  
    }

	@Override
	public int getCount() {
		return vehicles.size();
	}

	public VehicleRealm getVehicle(int position) {
		return vehicles.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return getVehicle(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		VehicleRealm current = vehicles.get(position);
		VehicleViewHolder holder;
		
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_listview_data_template, null);
			
			holder = new VehicleViewHolder();
    		holder.titleView = (TextView)convertView.findViewById(R.id.tv_item_listview_data_template_text_1);
    		holder.subtitleView = (TextView)convertView.findViewById(R.id.tv_item_listview_data_template_text_2);
    		
    		convertView.setTag(holder);

    	} else {
    		holder = (VehicleViewHolder)convertView.getTag();
    	}
		
    	
		holder.titleView.setVisibility(View.VISIBLE);
		// Position is zero-based, so the first vehicle gets number 1 in the formatted title.
		holder.titleView.setText(context.getString(R.string.personal_data_list_vehicle_item_title, position+1));
    	
    	holder.subtitleView.setVisibility(View.VISIBLE);
    	// Bold is reapplied on every bind so recycled rows look the same.
    	holder.subtitleView.setTypeface(null, Typeface.BOLD);
    	
    	Assureur currentInsurer = null;
    	// Looked up only for a non-empty insurance number; the getters used in this method must
    	// not return null, since isEmpty is called on them.
    	if (!current.getInsuranceNumber().isEmpty()) {
        	currentInsurer = ReportSession.getInstance().findInsurerById(current.getInsuranceNumber());
    	}


        // Subtitle order: number plate, then the insurer's getLibelle text, then the contract
        // number, and with none of them the subtitle is hidden. An empty plate with a found
        // insurer shows the insurer's text.
        if(!current.getNumberPlate().isEmpty()) {
            holder.subtitleView.setText(current.getNumberPlate());
        } else {

            if (currentInsurer != null) {
                holder.subtitleView.setText(currentInsurer.getLibelle());
            } else {
				if (!current.getNoContract().isEmpty()) {
					holder.subtitleView.setText(current.getNoContract());
				} else {
					holder.subtitleView.setVisibility(View.GONE);
				}
            }
        }
				
		return convertView;
	}

	static class VehicleViewHolder {
		TextView titleView;
		TextView subtitleView;
		
		private VehicleViewHolder() {}
	}
}
