/*
 * Adds to AlertDialogBuilder a way to make a ListView the dialog's body, inheriting the header and
 * the button handling.
 */
package unnamed;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * AlertDialogBuilder showing a list under its title.
 */
public class ListDialogBuilder extends AlertDialogBuilder {

	public ListDialogBuilder(Context context) {
		super(context);
	}

	public ListDialogBuilder setListAdapter(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
		ListView listView = new ListView(getContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
		// setView replaces any view set before, including one from addEditText.
		setView(listView);
		return this;
	}
}
