/*
 * Jackson serializer that writes Date fields as ISO-like text with a numeric zone offset.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes dates in the form DateDeserializer reads back, with the offset (Z).
 */
public class DateSerializer extends JsonSerializer<Date> {
    @Override
    public void serialize(Date value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // A new SimpleDateFormat is made on every call, so no formatter instance is shared; the
        // device's default zone applies, and the Z pattern writes offsets such as +0100 with no
        // colon.
        gen.writeString(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(value));
    }
}
