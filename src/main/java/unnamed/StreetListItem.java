package unnamed;

/**
 * A numbered label of a list: a street of the sketch or an option of the summary's panel.
 */
public class StreetListItem {

	private final int id;
	private final String label;

	public StreetListItem(int id, String label) {
		this.id = id;
		this.label = label;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The label, as list adapters show it.
	 */
	@Override
	public String toString() {
		return label;
	}
}
