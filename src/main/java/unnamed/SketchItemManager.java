/*
 * Holds the sketch items in drawing order and draws them onto a canvas, earlier items under later
 * ones. Both lists are synchronized wrappers, and drawAll holds the items lock while iterating.
 * addItem empties pendingItems each time. The query methods scan items for NAME and PANEL types.
 */
package unnamed;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SketchItemManager {
	
	private List<SketchItem> items = Collections.synchronizedList(new ArrayList<SketchItem>());
	
	private List<SketchItem> pendingItems = Collections.synchronizedList(new ArrayList<SketchItem>());
	
	public void addItem(SketchItem item) {
		this.pendingItems.clear();
		this.items.add(item);
	}
	
	public void drawAll(Canvas canvas) {
		if(items!=null){
			synchronized (items) {
				for(SketchItem i : items){
					if(canvas != null)
						i.draw(canvas);	
				}
			}
		}
	}
	
	/**
	 * Returns the live synchronized list, not a copy; callers that iterate it must lock on it.
	 */
	public List<SketchItem> getItems() {
		return items;
	}
	
	public boolean hasNameItem(){
		for(SketchItem item : items){
			if(item.getType() == SketchItem.ItemType.NAME) return true;
		}
		
		return false;
	}
	
	public int countPanels(){
		int nb = 0;
		for(SketchItem item : items){
			if(item.getType() == SketchItem.ItemType.PANEL) nb++;
		}
		
		return nb;
	}
	
}
