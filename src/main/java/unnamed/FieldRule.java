package unnamed;

import android.content.Context;

/**
 * Classe de base des validateurs de données.
 */
public abstract class FieldRule {

	/** Le message d'erreur associé à la règle. */
	private final String message;

	private Context context;

	/**
	 * A resource id of 0 means no message, and getMessage then returns null. Any other id must
	 * exist in the context's resources, or getString throws.
	 */
	public FieldRule(Context context, int pErrorMessage) {
		this.context = context;
		if (pErrorMessage == 0) {
			message = null;
		} else {
			message = context.getString(pErrorMessage);
		}
	}

	/**
	 * Contrôle la validité d'une donnée en fonction de la règle implémentée en fils.
	 * 
	 * @param pValue
	 *            la donnée à contrôler.
	 * @param pPassiveMode
	 *            <code>true</code> active le mode de validation passif (ne lance pas d'erreur si le champs est simplement vide).
	 * 
	 * @return un booléen à <code>true</code> si la donnée est valide, <code>false</code> sinon.
	 */
	public abstract boolean validate(String pValue, boolean pPassiveMode) throws ValidationException;

	/**
	 * Retourne le message d'erreur à afficher à l'utilisateur.
	 * 
	 * @return un chaine à <code>null</code> si aucun message d'erreur n'a été défini, sinon un chaine non vide.
	 */
	public String getMessage() {
		return message;
	}
}
