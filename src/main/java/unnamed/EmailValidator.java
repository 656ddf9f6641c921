/*
 * Field rule that accepts absent or blank input and otherwise defers to
 * InputValidator.isEmailAddress.
 */
package unnamed;

import android.content.Context;

/**
 * Contrôle du format du texte.
 */
public class EmailValidator extends FieldRule {

	/**
	 * Both arguments go straight to FieldRule.
	 */
	public EmailValidator(Context context, int pErrorMessage) {
		super(context, pErrorMessage);
	}
	
	/**
	 * Contrôle du format du texte.
	 * 
	 * @param pValue
	 *            la donnée à contrôler.
	 * 
	 * @return un booléen à <code>true</code> si la donnée est correcte, <code>false</code> sinon.
	 */
	@Override
	public boolean validate(String pValue, boolean pPassiveMode) {
		// le contrôle est toujours valide
		if (pValue == null) {
			// Null passes in both modes.
			return true;
		}

		// le contrôle est toujours valide si le mode passif est activé et que la donnée est vide,
		// ou si la donnée ne contient que des espaces
		if ((pPassiveMode == true && pValue.length() == 0) || (pValue.trim().isEmpty() == true)) {
			// Whitespace-only text passes in both modes, so "   " is accepted. Anything else goes
			// untrimmed to isEmailAddress.
			return true;
		}

		// The length test cannot fail here, since empty and blank text has already returned.
		return (pValue.length() > 0 && InputValidator.isEmailAddress(pValue)) ? true : false;
	}
}
