package unnamed;

import android.content.Context;

public class FourDigitValidator extends FieldRule {

	public FourDigitValidator(Context context, int pErrorMessage) {
		super(context, pErrorMessage);
	}

	/**
	 * Contrôle une donnée de 4 caractères exactement.
	 * 
	 * @param pValue
	 *            la donnée à contrôler.
	 * 
	 * @return un booléen à <code>true</code> si la donnée fait 4 caractères, ou si elle est vide en mode passif.
	 */
	@Override
	public boolean validate(String pValue, boolean pPassiveMode) {
		// Only the length is checked, not the characters, so any four chars pass, spaces included.
		// pValue must not be null. Empty fails in active mode.
		if ((pPassiveMode == true && pValue.length() == 0) || pValue.length() == 4) {
			return true;
		}
		return false;
	}
}
