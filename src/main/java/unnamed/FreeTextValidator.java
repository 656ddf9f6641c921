/*
 * Field rule for free text. Null passes, blank input passes in passive mode, and the empty string
 * passes when allowEmpty is false. Everything else must be non-empty and satisfy
 * InputValidator.isValidFreeText.
 */
package unnamed;

import android.content.Context;

/**
 * Contrôle le format de données texte.
 */
public class FreeTextValidator extends FieldRule {
	
	/**
	 * Default true. Set to false, an empty string passes below. Left true, an empty string in
	 * active mode fails the final length test.
	 */
	private boolean allowEmpty = true;
	
	public FreeTextValidator(Context context, int pErrorMessage) {
		super(context, pErrorMessage);
	}
	
	public FreeTextValidator(Context context, boolean pAllowEmpty, int pErrorMessage) {
		super(context, pErrorMessage);
		this.allowEmpty = pAllowEmpty;
	}

	/**
	 * Contrôle une donnée textuelle.
	 * 
	 * @param pValue
	 *            la donnée à contrôler.
	 * 
	 * @return un booléen à <code>true</code> si la donnée correspond au motif, <code>false</code> sinon.
	 */
	@Override
	public boolean validate(String pValue, boolean pPassiveMode) {
		// au besoin, l'espace vide est considéré comme valide, l'erreur doit être contrôlé par une autre règle
		if (pValue == null) {
			// Null always passes, in either mode.
			return true;
		}

		// le contrôle est effectué sur les données non vides si l'option pAllowEmpty est désactivé
		// le contrôle est également toujours valide si le mode passif est activé et que la donnée est vide
		if ((pPassiveMode == true && pValue.trim().length() == 0) || (!allowEmpty && pValue.isEmpty())) {
			// Worked cases: "" in active mode with allowEmpty true skips this and fails the length
			// test below; "" in active mode with allowEmpty false returns true here; "  " in
			// passive mode returns true whatever allowEmpty is.
			return true;
		}

		// Whitespace-only text in active mode is not rejected outright; isValidFreeText judges it.
		return (pValue.length() > 0 && InputValidator.isValidFreeText(pValue)) ? true : false;
	}
}
