/*
 * Checked exception that carries the string error code given to its constructor, read back through
 * getErrorCode.
 */
package unnamed;

public class ErrorCodeException extends Exception {

	private String _errorCode = "";	
	
	public ErrorCodeException(String errorCode) {
		_errorCode = errorCode;
	}
	
	
	public String getErrorCode() {
		return _errorCode;
	}

}
