/*
 * Numbers and names the seven steps of the report form, from pairing to signature.
 */
package unnamed;

public enum FormStep {
	JUMELAGE(1, "Jumelage"), ASSURANCE(2, "Assurance et immatriculation"), VEHICULE(3, "Information véhicule"),
	SELECTION_MOBILE(4, "Sélection mobile"), ACCIDENT(5, "Description accident"), 
	OBSERVATIONS(6, "Observations"), SIGNATURE(7, "Signature");

	private Integer numero;
	private String name;

	FormStep(Integer numero, String name) {
		this.numero = numero;
		this.name = name;
	}

	public Integer getNumero() {
		return numero;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "Etape [numero=" + numero + ", name=" + name + "]";
	}

	/**
	 * Overloads rather than overrides Object.equals and compares step numbers, so collections
	 * still use identity; a null argument throws NullPointerException.
	 */
	public Boolean equals(FormStep other) {
		return this.getNumero().equals(other.getNumero());
	}

}
