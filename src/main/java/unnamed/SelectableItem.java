/*
 * Immutable label with a selected flag; toString returns the label, which is the text an
 * ArrayAdapter shows for it.
 */
package unnamed;

public class SelectableItem{
	
	private final String label;
	private final boolean selected;
	

	public SelectableItem(String label, boolean selected) {
		this.selected = selected;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}	
	
	@Override
	public String toString() {
		return getLabel();
	}
}
