/*
 * Extends the platform AlertDialog.Builder with a custom header, an optional EditText body and
 * buttons whose clicks are rewired once the dialog shows. The setters only record button listeners
 * and enabled flags. create attaches an OnShowListener that replaces each stock click handler,
 * applies the stored enabled states and, when the positive button has a stored state, ties it to
 * the entry's text.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builder whose title is drawn in its own view with a coloured divider under it, with an optional
 * entry field. Its buttons do not close the dialog: their listeners do.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

	public static final int POSITIVE_BUTTON = DialogInterface.BUTTON_POSITIVE;

	private TextView titleView;
	private View dividerView;
	private EditText editText;
	/**
	 * Read only when addEditText runs, so setEditable must be called first to take effect.
	 */
	private boolean editable = true;
	/**
	 * Keyed by DialogInterface button constant; a later set*Button call for the same button
	 * replaces the entry.
	 */
	private final SparseArray<DialogInterface.OnClickListener> listeners = new SparseArray<DialogInterface.OnClickListener>();
	/**
	 * Only buttons given a state through setButtonEnabled appear here; the others keep their
	 * default.
	 */
	private final SparseBooleanArray enabled = new SparseBooleanArray();

	public AlertDialogBuilder(Context context) {
		super(context);
		// Sizes below are in dp: density converts them to pixels, so 16 dp becomes 32 px on a
		// density-2 screen.
		float dp = context.getResources().getDisplayMetrics().density;
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(context);
		titleView.setTextSize(20);
		titleView.setPadding((int) (16 * dp), (int) (16 * dp), (int) (16 * dp), (int) (12 * dp));
		dividerView = new View(context);
		header.addView(titleView);
		header.addView(dividerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (2 * dp)));
		// The header replaces the standard title, which is why setTitle writes into titleView and
		// does not call super.
		setCustomTitle(header);
	}

	@Override
	public AlertDialogBuilder setTitle(CharSequence title) {
		titleView.setText(title);
		return this;
	}

	@Override
	public AlertDialogBuilder setTitle(int titleId) {
		return setTitle(getContext().getText(titleId));
	}

	public AlertDialogBuilder setTitleColor(int color) {
		titleView.setTextColor(color);
		return this;
	}

	public AlertDialogBuilder setDividerColor(int color) {
		dividerView.setBackgroundColor(color);
		return this;
	}

	@Override
	public AlertDialogBuilder setMessage(CharSequence message) {
		super.setMessage(message);
		return this;
	}

	@Override
	public AlertDialogBuilder setMessage(int messageId) {
		super.setMessage(messageId);
		return this;
	}

	/**
	 * Whether the entry added by addEditText can be typed in.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public AlertDialogBuilder addEditText() {
		// Each call creates a new EditText and replaces the builder's view, so only the last one
		// is kept and earlier references go stale.
		editText = new EditText(getContext());
		editText.setEnabled(editable);
		setView(editText);
		return this;
	}

	public AlertDialogBuilder setEditTextValue(String value) {
		editText.setText(value);
		return this;
	}

	public EditText getEditText() {
		return editText;
	}

	/**
	 * Applied when the dialog is shown. A disabled button is enabled again once the entry is
	 * changed to a non-empty text.
	 */
	public void setButtonEnabled(int which, boolean enable) {
		enabled.put(which, enable);
	}

	@Override
	public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		// The listener also goes to super so the button gets created; the copy kept in listeners
		// is what runs after show.
		listeners.put(DialogInterface.BUTTON_POSITIVE, listener);
		return super.setPositiveButton(text, listener);
	}

	@Override
	public AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		return setPositiveButton(getContext().getText(textId), listener);
	}

	@Override
	public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		listeners.put(DialogInterface.BUTTON_NEGATIVE, listener);
		return super.setNegativeButton(text, listener);
	}

	@Override
	public AlertDialog.Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		return setNegativeButton(getContext().getText(textId), listener);
	}

	@Override
	public AlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
		listeners.put(DialogInterface.BUTTON_NEUTRAL, listener);
		return super.setNeutralButton(text, listener);
	}

	@Override
	public AlertDialog.Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
		return setNeutralButton(getContext().getText(textId), listener);
	}

	@Override
	public AlertDialog create() {
		// The buttons exist only once the dialog is shown, so all rewiring waits for onShow.
		final AlertDialog dialog = super.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				for (int i = 0; i < listeners.size(); i++) {
					final int which = listeners.keyAt(i);
					final DialogInterface.OnClickListener listener = listeners.valueAt(i);
					if (listener != null)
						dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onClick(dialog, which);
						}
					});
				}
				for (int i = 0; i < enabled.size(); i++)
					dialog.getButton(enabled.keyAt(i)).setEnabled(enabled.valueAt(i));
				// Set up only when a positive state was stored, true or false alike; after that
				// every edit re-judges it, so typing " a " enables the button and clearing back to
				// spaces disables it again.
				if (editText != null && enabled.indexOfKey(POSITIVE_BUTTON) >= 0)
					editText.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							dialog.getButton(POSITIVE_BUTTON).setEnabled(s.toString().trim().length() > 0);
						}
					});
			}
		});
		return dialog;
	}
}
