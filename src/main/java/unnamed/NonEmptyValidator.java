package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class NonEmptyValidator extends FieldRule {

	public NonEmptyValidator(Context context , int pErrorMessage) {
		super(context,pErrorMessage);
	}

	/**
	 * Contrôle qu'une donnée n'est pas vide, sauf en mode passif où le contrôle est toujours valide.
	 * 
	 * @param pValue
	 *            la donnée à contrôler.
	 * 
	 * @return un booléen à <code>true</code> si la donnée est renseignée ou si le mode passif est activé, <code>false</code> sinon.
	 */
	@Override
	public boolean validate(String pValue, boolean pPassiveMode) {
		
		// Passive mode always passes, so typing never flags this rule. In active mode null or
		// empty fails, but " " counts as filled.
		if ( pPassiveMode == true
				||( pPassiveMode == false && !TextUtils.isEmpty(pValue))) {
			return true;
		}
		return false;
	}
	
}
