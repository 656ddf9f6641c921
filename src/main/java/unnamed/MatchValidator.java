package unnamed;

import android.content.Context;
import android.widget.EditText;

public class MatchValidator extends FieldRule {

	private String expected;
	
	public MatchValidator(Context context, String pExpectedValue, EditText pMatchedField, int pErrorMessage) {
		super(context, pErrorMessage);
		this.expected = pExpectedValue;
	}
	
	@Override
	public boolean validate(String pValue, boolean pPassiveMode) {
		// pValue must not be null. Empty input passes only in passive mode; otherwise it is
		// compared like any other value.
		if (pPassiveMode == true && pValue.length() == 0) {
			return true;
		}
		
		// la donnée est valide si elle diffère de la valeur de référence
		return !pValue.equals(expected);
	}

}
