package app.webserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ContentProducer;

final class ErrorResponseProducer implements ContentProducer {
    final String code;
    final String message;

    ErrorResponseProducer(String code2, String message2) {
        this.code = code2;
        this.message = message2;
    }

    /**
     * Produces {"code":"<code>","message":"<message>"}; code "1" and message "ok" give
     * {"code":"1","message":"ok"}. Encoding and IO errors are printed and swallowed, so callers
     * never see a failure and may get a partial body.
     */
    @Override
    public final void writeTo(OutputStream out) {
        try {
            OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
            writer.write("{");
            StringBuilder sb = new StringBuilder();
            sb.append("\"code\":\"");
            sb.append(this.code);
            sb.append("\",");
            writer.write(sb.toString());
            StringBuilder sb2 = new StringBuilder();
            sb2.append("\"message\":\"");
            sb2.append(this.message);
            sb2.append("\"");
            writer.write(sb2.toString());
            writer.write("}");
            writer.flush();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }
}
