package unnamed;

import android.content.Context;

/**
 * Contrôle du code postal.
 */
public class PostalCodeValidator extends FieldRule {
	
	private boolean allowEmpty = true;
	
	public PostalCodeValidator(Context context, int pErrorMessage) {
		super(context, pErrorMessage);
	}

	public PostalCodeValidator(Context context, boolean pAllowEmpty, int pErrorMessage) {
		super(context, pErrorMessage);
		this.allowEmpty = pAllowEmpty;
	}

	/**
	 * Contrôle le code postal.
	 * 
	 * @param pValue
	 *            la donnée à contrôler.
	 * 
	 * @return un booléen à <code>true</code> si la donnée correspond au motif, <code>false</code> sinon.
	 */
	@Override
	public boolean validate(String pValue, boolean pPassiveMode) {
		// le contrôle est toujours valide
		if (pValue == null || (!allowEmpty && pValue.isEmpty())) {
			// An empty string passes on both paths, whatever allowEmpty or the mode, so the flag
			// has no visible effect.
			return true;
		}

		// une donnée vide est toujours valide, quel que soit le mode passif
		return pValue.length() == 0 ? true : InputValidator.isPostalCode(pValue) ? true : false;
	}
}
