package unnamed;

/**
 * TextFieldValidator passes true while the user types. ValidationGroup always passes false.
 */
public abstract class Validatable {

	/**
	 * Contrôle la validité du champs.
	 * 
	 * @param pPassiveMode
	 *            le mode passif optionnel.
	 * 
	 * @return un booléen à <code>true</code> si la donnée est valide, <code>false</code> sinon.
	 */
	public abstract boolean validate(boolean pPassiveMode);

}
