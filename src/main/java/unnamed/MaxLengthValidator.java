package unnamed;

import android.content.Context;

/**
 * Contrôle le nombre maximum de caractères d'une chaine de caractères.
 */
public class MaxLengthValidator extends FieldRule {

	public MaxLengthValidator(Context context, int pErrorMessage) {
		super(context, pErrorMessage);
	}
	
	/**
	 * Contrôle que la donnée ne dépasse pas 240 caractères.
	 * 
	 * @param pValue
	 *            la donnée à contrôler.
	 * 
	 * @return un booléen à <code>true</code> si la donnée est vide ou ne dépasse pas 240 caractères, <code>false</code> sinon.
	 */
	@Override
	public boolean validate(String pValue, boolean pPassiveMode) {
		
		// le contrôle est toujours valide
		if (pValue == null || pValue.trim().isEmpty()) {
			return true;
		}

		// Counts untrimmed UTF-16 chars, spaces included: 240 passes, 241 fails. Blank text of any
		// length has already passed above.
		return pValue.length() <= 240 ? true : false;
	}
}
