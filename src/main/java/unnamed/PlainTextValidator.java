package unnamed;

import android.content.Context;

/**
 * Contrôle le texte libre.
 */
public class PlainTextValidator extends FieldRule {
	
	private boolean allowEmpty = true;
	
	public PlainTextValidator(Context context, int pErrorMessage) {
		super(context, pErrorMessage);
	}
	
	public PlainTextValidator(Context context, boolean pAllowEmpty, int pErrorMessage) {
		super(context, pErrorMessage);
		this.allowEmpty = pAllowEmpty;
	}

	/**
	 * Contrôle une donnée textuelle libre.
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
		if ((pPassiveMode == true && pValue.trim().length() == 0) || (!allowEmpty && pValue.isEmpty()) || (pValue.trim().isEmpty() == true)) {
			// The last test alone lets any empty or whitespace-only text pass in both modes, so
			// allowEmpty and the passive flag change nothing here.
			return true;
		}

		// Only text with at least one non-blank character reaches isValidDescription.
		return (pValue.length() > 0 && InputValidator.isValidDescription(pValue)) ? true : false;
	}

}
