package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Une collection de contrôleur de données.
 */
public class ValidationGroup {

	/** Les contrôleurs de données associés au groupe. */
	private List<Validatable> validators = new ArrayList<Validatable>();

	/**
	 * Ajoute un contrôleur au groupe.
	 * 
	 * @param pValidator
	 *            le contrôleur à ajouter.
	 */
	public void addValidator(Validatable pValidator) {
		validators.add(pValidator);
	}

	/**
	 * Contrôle la validité des données de tous les contrôleurs du groupe.
	 * 
	 * @return un booléen à <code>true</code> si tous les contrôleurs valident la donnée, <code>false</code> sinon.
	 */
	public boolean validate() {
		// An empty group is valid.
		boolean valid = true;

		for (Validatable validator : validators) {
			// &= rather than && so every validator still runs after one fails, letting each field
			// show its own error state.
			valid &= validator.validate(false);
		}

		return valid;
	}

}
