package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDeserializer extends pu {
    @Override

    public Object deserialize(final mv p,
                            final pq ctxt) {
        return parseDate(p, ctxt);
    }

    public Date parseDate(final mv p,
                            final pq ctxt) {

        Date dateRetour = null;

        if(p != null){
            // A null parser, or a token that is neither a string nor an integer, yields null.
            switch (p.k()) {
                case VALUE_STRING:
                    // Z expects an offset such as +0100. An unparseable string prints a stack
                    // trace and yields null. A new SimpleDateFormat per call avoids sharing one
                    // across threads, since it is not thread-safe.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

                    try {
                        dateRetour = dateFormat.parse(p.M());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    break;

                case VALUE_NUMBER_INT:
                    // Integer values are taken as milliseconds since the epoch.
                    dateRetour = new Date(p.D());
                    break;

                default:
                    break;
            }
        }
        return (Date)dateRetour;
    }
}
