/*
 * Extends AlertDialog.Builder to show an inflated custom layout with its own title, divider,
 * icon-and-message row and two buttons. The constructor hides the icon row and both buttons; each
 * setter fills and reveals its part and returns the builder for chaining. The dialog field is
 * filled only by create or show, and the button click handlers read it, so clicks are handled
 * correctly only after one of those calls.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevia.econstat.R;

public class CustomDialogBuilder extends AlertDialog.Builder {
	
	/**
	 * Set by create or show. The button handlers pass it to listeners or dismiss it, so it is null
	 * before either call.
	 */
	private AlertDialog dialog;
	
	private TextView titleView;
	private View dividerView;
	private View contentView;
	private Button positiveButton;
	private Button negativeButton;
	
	private LinearLayout iconLayout;
	private TextView messageView;
	private ImageView iconView;

	
	public CustomDialogBuilder(Context context) {
		super(context);
		
		// On récupère la vue du CustomDialog 
		contentView = (View)View.inflate(context, R.layout.dialog_custom_vehicule_layout, null); 
		
		// et on l'affiche dans la boite de dialogue
		setView(contentView);

		
		// Titre. 
		titleView = (TextView)contentView.findViewById(R.id.alertTitle);
		
		// Both buttons come from the custom layout; the overridden button setters below never call
		// the superclass, so the platform's own buttons stay unset.
		negativeButton = (Button)contentView.findViewById(R.id.bt_cancel);
		positiveButton = (Button)contentView.findViewById(R.id.bt_validate);
		
		// On cache l'affichage de l'icone
		iconLayout = (LinearLayout)contentView.findViewById(R.id.ll_tv_iv_horizontal);
	    messageView = (TextView)contentView.findViewById(R.id.message_ll_horizontal);
 		iconView = (ImageView)contentView.findViewById(R.id.iv_ll_horizontal);
		
		// The icon row and both buttons start hidden; showIconMessage and the button setters make
		// them visible again.
		iconLayout.setVisibility(View.GONE);
		
		negativeButton.setVisibility(Button.GONE);
		positiveButton.setVisibility(Button.GONE);

		// Barre virtuelle du titre
		dividerView = contentView.findViewById(R.id.titleDivider);
	   
		
	}	
	
	
	public CustomDialogBuilder setDividerColor(int pColor) {
		dividerView.setBackgroundColor(pColor);
		return this;
	}
	
	public CustomDialogBuilder setTitleText(CharSequence pTitleText) {
		titleView.setText(pTitleText);
		return this;
	}
	
	
	public CustomDialogBuilder setTitleColor(int pTitleTextColor) {
		titleView.setTextColor(pTitleTextColor);
		return this;
	}
	
	/**
	 * The int is a string resource id handed to TextView.setText(int); the Bitmap parameter
	 * shadows the iconView field, hence the this. prefix below.
	 */
	public CustomDialogBuilder showIconMessage(Bitmap iconView, int iconMessage) {
		
		iconLayout.setVisibility(View.VISIBLE);
		messageView.setText(iconMessage);
		this.iconView.setImageBitmap(iconView);
		return this;
	}
	
	/**
	 * Routed to the custom title view, so show can decide from that view alone whether to display
	 * the title panel.
	 */
	@Override
	public AlertDialog.Builder setTitle(CharSequence pTitle) {
		return setTitleText(pTitle);
	} 	
	
	
	/**
	 * The button lives in the custom layout, so a click only calls the listener. The dialog stays
	 * open unless the listener dismisses it. Without a listener, a click dismisses the dialog.
	 */
	@Override
	public AlertDialog.Builder setPositiveButton(CharSequence pPositiveButtonText, final DialogInterface.OnClickListener pPositiveButtonClickListener) {
		positiveButton.setText(pPositiveButtonText);
		positiveButton.setVisibility(Button.VISIBLE);
		positiveButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {	       	
		    	if (pPositiveButtonClickListener != null)
		    		pPositiveButtonClickListener.onClick(dialog, positiveButton.getId());
		    	else
		    		dialog.dismiss();
		    }
		});
		
	    return this;
	}

	
	/**
	 * Resolves the resource id to text through the builder's context and delegates to the
	 * CharSequence version.
	 */
	@Override
	public AlertDialog.Builder setPositiveButton(int pPositiveButtonTextId, final DialogInterface.OnClickListener pPositiveButtonClickListener) {
		return setPositiveButton(getContext().getString(pPositiveButtonTextId), pPositiveButtonClickListener);
	}
	
	
	/**
	 * Works like setPositiveButton: the listener receives the dialog and the button's view id, and
	 * a null listener makes a click dismiss the dialog.
	 */
	@Override
	public AlertDialog.Builder setNegativeButton(CharSequence pNegativeButtonText, final DialogInterface.OnClickListener pNegativeButtonClickListener) {
		negativeButton.setText(pNegativeButtonText);
		negativeButton.setVisibility(Button.VISIBLE);
		negativeButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	if (pNegativeButtonClickListener != null)
		    		pNegativeButtonClickListener.onClick(dialog, negativeButton.getId());
		    	else
		    		dialog.dismiss();
		    }
		});
		
		return this;
	}

	
	@Override
	public AlertDialog.Builder setNegativeButton(int pNegativeButtonTextId, final DialogInterface.OnClickListener pNegativeButtonClickListener) {
		return setNegativeButton(getContext().getString(pNegativeButtonTextId), pNegativeButtonClickListener);
	}	
	
	
	@Override
	public AlertDialog show() {
		
		
	    // Hides the whole title panel when the title view holds no text and shows it otherwise,
	    // before the dialog is built.
	    if (titleView.getText().equals("")) {
	    	contentView.findViewById(R.id.topPanel).setVisibility(View.GONE);
	    } else {
	    	contentView.findViewById(R.id.topPanel).setVisibility(View.VISIBLE);
	    }	    
	    
		// Storing the shown dialog gives the button handlers a dialog to pass on or dismiss.
		dialog = super.show();
		return dialog;
		
	}

	@Override
	public AlertDialog create() {
		// Kept for the same reason as in show, for callers that build the dialog without showing
		// it through this builder.
		dialog = super.create();
		return dialog;
		
		
	}

	
}
