/*
 * Feeds a ListView with three kinds of rows taken from the list given to setItems: vehicle
 * bubbles, plain text rows and bullet rows. Vehicle rows use their own layout under view type 1.
 * Text and bullet rows share a second layout under view type 0, so recycled views pass between
 * those two kinds, and getView resets their text appearance and paddings on every bind. A vehicle
 * row's level picks the bubble colour and top margin.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevia.econstat.R;

import java.util.List;

public class CircumstanceListAdapter extends BaseAdapter{
	
	/**
	 * Marker base type with no members; getView tells the kinds apart with instanceof.
	 */
	public static abstract class ListItem {}
	
	public static final class VehicleItem extends ListItem {
		public final String title;
		public final String letter;
		public final String message;
		/**
		 * Read by getView: 1000 and 2000 select styling, and other values leave the styling as the
		 * reused view had it.
		 */
		public final int level;
		
		public VehicleItem (String title, String letter, int level, String message) {
			this.title   = title;
			this.letter  = letter;
			this.message = message;
			this.level = level;
		}
	}
	
	public static final class TextItem  extends ListItem {
		public final String text;
		public TextItem (String text) {
			this.text = text;
		}
	}
	
	public static final class BulletItem  extends ListItem {
		/**
		 * Select extra vertical padding above and below the bullet row in getView.
		 */
		public boolean topSpacing = false;
		public boolean bottomSpacing = false;
		public final String text;
		public BulletItem (String text, boolean topSpacing, boolean bottomSpacing) {
			this.text = text;
			this.topSpacing = topSpacing;
			this.bottomSpacing = bottomSpacing;
		}
	}
	
    private final Context context;
    /**
     * Null until setItems is called, so getCount and getEntry need it set first.
     */
    private List<ListItem> items;
    
    /**
     * Keeps the caller's list itself and does not call notifyDataSetChanged, so the caller must do
     * that.
     */
    public void setItems (List<ListItem> i) {
    	items = i;
    }
    
    public CircumstanceListAdapter(Context context) {
    	this.context = context;
    	LayoutInflater.from(context);
    }

	@Override
	public int getCount() {
		return items.size();
	}

	public ListItem getEntry(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two layouts, so the framework keeps separate recycling pools and never hands a vehicle
		// view to a text or bullet row.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// TextItem and BulletItem both map to type 0 and share one layout.
		if(getEntry(position) instanceof VehicleItem) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
                if(getEntry(position) instanceof VehicleItem) {

                    // A non-null convertView comes from this view type's pool, so it already has
                    // the vehicle layout.
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(R.layout.layout_bulle_vehicle, parent, false);
                    }
                    
                    VehicleItem entry = (VehicleItem)getEntry(position);
                    
                    // A fresh WRAP_CONTENT params object; only the two known levels install it on
                    // the row.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    
                    RelativeLayout rl = (RelativeLayout)convertView.findViewById(R.id.rl_vehicle);
                    
                    TextView title = (TextView)convertView.findViewById(R.id.tv_bulle_title_vehicle);
                    TextView letter = (TextView)convertView.findViewById(R.id.tv_bulle_letter_vehicle);
                    TextView message_vehicle = (TextView)convertView.findViewById(R.id.tv_vehicle_message);
                    
                    title.setText(entry.title);
                    letter.setText(entry.letter);
                    message_vehicle.setText(entry.message);
                    
                    // Background and message colour are set on every bind because the view may be
                    // recycled.
                    rl.setBackgroundColor(context.getResources().getColor(R.color.bg_grey_circumstance_section_background));
                    message_vehicle.setTextColor(context.getResources().getColor(R.color.font_grey_value_label));
                    
                    // Any other level runs neither branch, so bubble background, title and letter
                    // colours and margins stay as the inflated or previously bound view had them.
                    if(entry.level == 1000) { // blue bubble
                            convertView.findViewById(R.id.ll_vehicle_bulle).setBackgroundResource(R.drawable.bulle_bleu);
                            title.setTextColor(context.getResources().getColor(R.color.font_white));
                            letter.setTextColor(context.getResources().getColor(R.color.font_white));
                            lp.setMargins(0, 0, 0, 0);
                            rl.setLayoutParams(lp);
                    } else if(entry.level == 2000) { // yellow bubble
                            convertView.findViewById(R.id.ll_vehicle_bulle).setBackgroundResource(R.drawable.bulle_jaune);
                            title.setTextColor(context.getResources().getColor(R.color.font_black));
                            letter.setTextColor(context.getResources().getColor(R.color.font_black));
                            float dimension = context.getResources().getDimension(R.dimen.margin_vertical_prerequisite_margin_top_second_section_elem);
                            // Converts the pixel dimension to whole dp and back to pixels,
                            // dropping any fractional dp: 33 px at density 2 gives 16 dp, then 32
                            // px.
                            int margin_top = (int)(dimension/context.getResources().getDisplayMetrics().density);
                            margin_top = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin_top, context.getResources().getDisplayMetrics());
                            lp.setMargins(0, margin_top, 0, 0);
                            rl.setLayoutParams(lp);
                    }	
                   
		} else {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.layout_activity_accident_circumstance_validate_item, parent, false);
			}
			
			ImageView image = (ImageView)convertView.findViewById(R.id.iv_circumstance_driver_item);
			
			TextView  text = (TextView)convertView.findViewById(R.id.tv_circumstance_driver_item);
			// Applied on every bind, so a recycled row starts from the medium text style.
			text.setTextAppearance(context, android.R.style.TextAppearance_Medium);
			
			// getDimension returns pixels as a float; each int cast truncates the fraction.
			int margin_top2 = (int)(context.getResources().getDimension(R.dimen.circumstance_padding_top_bullet_item));
                        
			int padding_top = (int)(context.getResources().getDimension(R.dimen.circumstance_padding_top_item));
			
			// Bottom padding reads the same dimension as top padding.
			int padding_bottom = (int)(context.getResources().getDimension(R.dimen.circumstance_padding_top_item));
			
			int bullet_padding_top = (int)(context.getResources().getDimension(R.dimen.bullet_padding_top_circumstance));
			
			int bullet_padding_left = (int)(context.getResources().getDimension(R.dimen.bullet_padding_left_circumstance));
			
			int bullet_text_padding_left = (int)(context.getResources().getDimension(R.dimen.bullet_textview_padding_left_circumstance));
			
			int bullet_text_padding_right = (int)(context.getResources().getDimension(R.dimen.bullet_textview_padding_right_circumstance));
			
			// A text row gets the same paddings as a bullet row with neither spacing flag.
			if(getEntry(position) instanceof TextItem) {
				TextItem entry = (TextItem)getEntry(position);
				text.setText(entry.text);
				
				image.setPadding(bullet_padding_left, bullet_padding_top, 0, 0);
				text.setPadding(bullet_text_padding_left, 0, bullet_text_padding_right, 0); 
			} else if(getEntry(position) instanceof BulletItem) {
				
				BulletItem entry = (BulletItem)getEntry(position);
				text.setText(entry.text);
				// A bullet with neither spacing flag gets the bullet paddings with no vertical spacing,
				// as a text row does.
				if (entry.topSpacing && entry.bottomSpacing ) {
					// Top spacing moves the bullet image down by margin_top2 and adds padding_top
					// above the text; bottom spacing only adds padding_bottom below the text.
					image.setPadding(bullet_padding_left, margin_top2, 0, 0);
					text.setPadding(bullet_text_padding_left, padding_top, bullet_text_padding_right, padding_bottom); 
				} else if (entry.topSpacing) {
					image.setPadding(bullet_padding_left, margin_top2, 0, 0);
					text.setPadding(bullet_text_padding_left, padding_top, bullet_text_padding_right, 0); 
				} else if (entry.bottomSpacing) {
					image.setPadding(bullet_padding_left, bullet_padding_top, 0, 0);
					text.setPadding(bullet_text_padding_left, 0, bullet_text_padding_right, padding_bottom); 
				} else {
					image.setPadding(bullet_padding_left, bullet_padding_top, 0, 0);
					text.setPadding(bullet_text_padding_left, 0, bullet_text_padding_right, 0);
				}
			}
		}
		
		
        return convertView;   
    }
}
