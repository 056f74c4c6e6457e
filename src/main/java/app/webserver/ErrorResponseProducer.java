/*
 * Writes an error as an object with quoted code and message keys in a UTF-8 body, for example
 * {"code":"1","message":"ok"}.
 */
package app.webserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ContentProducer;

final class ErrorResponseProducer implements ContentProducer {
    final String code;
    final String message;

    ErrorResponseProducer(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public final void writeTo(OutputStream out) {
        // IO and encoding failures are caught and printed rather than thrown. writeTo therefore
        // declares no exception, and the caller cannot tell that the body may be incomplete.
        try {
            OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
            writer.write("{");
            // Values are concatenated as they are, so a null field appears as the text null inside
            // the quotes.
            writer.write("\"code\":\"" + this.code + "\",");
            writer.write("\"message\":\"" + this.message + "\"");
            writer.write("}");
            writer.flush();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
