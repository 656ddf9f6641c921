/*
 * Field rule for number plates that repeats FreeTextValidator's null, passive-mode and allowEmpty
 * checks but tests the trimmed text with InputValidator.isLicensePlate.
 */
package unnamed;

import android.content.Context;

public class LicensePlateValidator extends FieldRule {
	
	/**
	 * Default true. Set to false, an empty string passes. Left true, an empty string in active
	 * mode fails the final test.
	 */
	private boolean allowEmpty = true;
	
	public LicensePlateValidator(Context context, int pErrorMessage) {
		super(context, pErrorMessage);
	}
	
	public LicensePlateValidator(Context context, boolean pAllowEmpty, int pErrorMessage) {
		super(context, pErrorMessage);
		this.allowEmpty = pAllowEmpty;
	}

	/**
	 * Contrôle une donnée textuelle, sans tenir compte des espaces de début et de fin.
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
			// Null passes whatever the mode or allowEmpty.
			return true;
		}

		// le contrôle est effectué sur les données non vides si l'option pAllowEmpty est désactivé
		// le contrôle est également toujours valide si le mode passif est activé et que la donnée est vide
		if ((pPassiveMode == true && pValue.trim().length() == 0) || (!allowEmpty && pValue.isEmpty())) {
			// Passive mode tests the trimmed length, so "  " passes; the allowEmpty clause matches
			// only the exact empty string.
			return true;
		}

		// Trimmed before the plate check, so " AB " is tested as "AB". Whitespace-only text in
		// active mode fails here.
		return (pValue.trim().length() > 0 && InputValidator.isLicensePlate(pValue.trim())) ? true : false;
	}

}
