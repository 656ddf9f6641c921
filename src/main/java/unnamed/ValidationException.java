/*
 * Checked exception that FieldRule.validate may throw; TextFieldValidator catches it and marks the
 * field as invalid. Each constructor forwards its message and cause to Exception.
 */
package unnamed;

public class ValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ValidationException() {
		super();
	}

	public ValidationException(String pDetailMessage, Throwable pThrowable) {
		super(pDetailMessage, pThrowable);
	}

	public ValidationException(String pDetailMessage) {
		super(pDetailMessage);
	}

	public ValidationException(Throwable pThrowable) {
		super(pThrowable);
	}

}
