package unnamed;

import android.content.Context;

/**
 * Contrôle du télephone.
 */
public class PhoneValidator extends FieldRule {

	public PhoneValidator(Context context, int pErrorMessage) {
		super(context, pErrorMessage);
	}
	
	/**
	 * Contrôle le telephone.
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

		// le contrôle est toujours valide si le mode passif est activé et que la donnée est vide,
		// ou si la donnée ne contient que des espaces
		if ((pPassiveMode == true && pValue.length() == 0) || (pValue.trim().isEmpty() == true)) {
			// Whitespace-only text passes in both modes, so a field of spaces is never rejected.
			// Anything else goes untrimmed to isPhoneNumber.
			return true;
		}

		return (pValue.length() > 0 && InputValidator.isPhoneNumber(pValue)) ? true : false;
	}
}
