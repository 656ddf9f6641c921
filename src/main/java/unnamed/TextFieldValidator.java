package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.landevia.econstat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Un contrôleur de valeurs utilisant un TextView en mode texte libre.
 */
public class TextFieldValidator extends Validatable {

	/** Les contrôleurs de données associés. */
	private List<FieldRule> rules = new ArrayList<FieldRule>();

	private TextView textView;
	private TextView labelView;

	private int paddingBottom;

	private int paddingTop;

	private int paddingRight;

	private int paddingLeft;

	/**
	 * Construction d'un contrôleur de texte en mode texte libre.
	 * 
	 * @param pTextView
	 *            le champs à contrôler.
	 * @param pAddAtChangedListener
	 *            <code>true</code> active le contrôle automatique pour la saisie courante.
	 */
	public TextFieldValidator(TextView pTextView, boolean pAddAtChangedListener) {
		this(null, pTextView, pAddAtChangedListener);
	}

	/**
	 * The label is optional; when given, its colour follows the result. With
	 * pAddAtChangedListener, every text change runs a passive check, so a failing field is
	 * coloured but no error popup appears while typing.
	 */
	public TextFieldValidator(TextView pTextLabel, TextView pTextView, boolean pAddAtChangedListener) {
		bind(pTextView);
		this.labelView = pTextLabel;

		if (pAddAtChangedListener) {
			pTextView.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence pS, int pStart, int pBefore, int pCount) {
					validate(true);
				}

				/**
				 * Non implémenté.
				 */
				@Override
				public void afterTextChanged(Editable pS) {
				}

				/**
				 * Non implémenté.
				 */
				@Override
				public void beforeTextChanged(CharSequence pS, int pStart, int pCount, int pAfter) {
				}

			});
		}
	}

	/**
	 * Permet la réinitialisation du champs contrôlé pour sa réutilisation.
	 */
	void bind(TextView pTextView) {
		// Padding is captured here because setBackgroundResource replaces it with the drawable's
		// padding. applyBackground restores these values after every background change.
		paddingBottom = pTextView.getPaddingBottom();
		paddingTop = pTextView.getPaddingTop();
		paddingRight = pTextView.getPaddingRight();
		paddingLeft = pTextView.getPaddingLeft();
		this.textView = pTextView;

	}

	/**
	 * Ajoute un nouveau critère de validation.
	 * 
	 * @param pRule
	 *            la règle complémentaire.
	 */
	public void addRule(FieldRule pRule) {
		rules.add(pRule);
	}

	/**
	 * Contrôle la validité du champs par le module de rendu graphique.
	 * 
	 * @param pPassiveMode
	 *            le mode passif optionnel.
	 * 
	 * @return un booléen à <code>true</code> si la valeur de champs est valide, <code>false</code> sinon.
	 */
	@Override
	public boolean validate(boolean pPassiveMode) {

		// Rules run in insertion order, and the first failing rule stops the loop, so only its
		// message is shown.
		for (FieldRule lRule : rules) {
			try {
				if(!lRule.validate(textView.getText().toString(), pPassiveMode)) {
					applyBackground(textView,R.drawable.edit_text_error_background);
					if (!pPassiveMode) {
						// Only active mode sets the error text. A rule with no message passes
						// null, which clears the popup.
						textView.setError(lRule.getMessage());
					}
					if (labelView!=null) {
						int color = labelView.getResources().getColor(android.R.color.holo_red_light);
						labelView.setTextColor(color);
					}
					return false;
				}
			} catch (ValidationException e) {
				e.printStackTrace();
				
				applyBackground(textView,R.drawable.edit_text_error_background);
				if (labelView!=null) {
					int color = labelView.getResources().getColor(android.R.color.holo_red_light);
					labelView.setTextColor(color);
				}				
				return false;
			}
		}
		// Reached only when every rule passed or none were added. Restores the normal background
		// and label colour.
		applyBackground(textView,R.drawable.edit_text_background);
		if (labelView!=null) {
			int color = labelView.getResources().getColor(R.color.font_black_3e3e4c);
			labelView.setTextColor(color);
		}
		return true;
	}

	void applyBackground(View pView, int pResId) {
		pView.setBackgroundResource(pResId);
		pView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

}
