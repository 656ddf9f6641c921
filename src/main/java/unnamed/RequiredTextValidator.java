package unnamed;

import android.content.Context;

/**
 * Contrôle du texte de champs "obligatoire".
 */
public class RequiredTextValidator extends FieldRule {
	
	/**
	 * Default true. Set to false, an empty string passes the check below. Left true, an empty
	 * string in active mode fails the final length test.
	 */
	private boolean allowEmpty = true;
	
	public RequiredTextValidator(Context context, int pErrorMessage) {
		super(context, pErrorMessage);
	}
	
	public RequiredTextValidator(Context context, boolean pAllowEmpty, int pErrorMessage) {
		super(context, pErrorMessage);
		this.allowEmpty = pAllowEmpty;
	}

	/**
	 * Contrôle une donnée textuelle obligatoire.
	 * 
	 * @param pValue
	 *            la donnée à contrôler.
	 * 
	 * @return un booléen à <code>true</code> si la donnée correspond au motif, <code>false</code> sinon.
	 */
	@Override
	public boolean validate(String pValue, boolean pPassiveMode) {
		// le contrôle est toujours valide
		if (pValue == null) {
			return true;
		}

		// le contrôle est effectué sur les données non vides si l'option pAllowEmpty est désactivé
		// le contrôle est également toujours valide si le mode passif est activé et que la donnée est vide
		if ((pPassiveMode == true && pValue.trim().length() == 0) || (!allowEmpty && pValue.isEmpty())) {
			return true;
		}

		// Whitespace-only text in active mode reaches here untrimmed and is judged by isValidText.
		return (pValue.length() > 0 && InputValidator.isValidText(pValue)) ? true : false;
	}
}
