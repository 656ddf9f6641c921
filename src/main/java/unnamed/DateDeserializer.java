/*
 * Converts a JSON date into a java.util.Date for the Jackson mapper built in ApiClientProvider.
 * parseDate accepts either a string in yyyy-MM-dd'T'HH:mm:ssZ form or an integer. It returns null
 * for any other token.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDeserializer extends JsonDeserializer {
    @Override

    public Object deserialize(final JsonParser p,
                            final DeserializationContext ctxt) throws IOException {
        return parseDate(p, ctxt);
    }

    public Date parseDate(final JsonParser p,
                            final DeserializationContext ctxt) throws IOException {

        Date dateRetour = null;

        if(p != null){
            switch (p.getCurrentToken()) {
                case VALUE_STRING:
                    // Z matches a numeric zone offset such as +0100 after the seconds. A new
                    // format is created on each call because SimpleDateFormat is not thread-safe.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

                    try {
                        dateRetour = dateFormat.parse(p.getValueAsString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    break;

                case VALUE_NUMBER_INT:
                    // The integer is read as milliseconds since the epoch, so 0 gives the epoch
                    // itself.
                    dateRetour = new Date(p.getLongValue());
                    break;

                default:
                    break;
            }
        }
        return dateRetour;
    }
}
