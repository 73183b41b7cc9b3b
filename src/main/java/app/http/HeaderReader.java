/*
 * Reads an HTTP header block line by line until the blank line that ends it, building okhttp
 * Headers. All header lines share one character budget.
 */
package app.http;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.internal.Internal;

import okio.BufferedSource;

public final class HeaderReader {
    public long headerLimit;
    public final BufferedSource source;

    public HeaderReader(BufferedSource source) {
        this.source = source;
        // Upper bound on the total characters read for all header lines
        this.headerLimit = 262144L;
    }

    public final Headers readHeaders() throws IOException {
        int colon;
        Headers.Builder builder = new Headers.Builder();
        while (true) {
            // readUtf8LineStrict throws if no line break comes within the remaining limit, so
            // subtracting each line's length caps the whole block at 262144.
            String readLine = this.source.readUtf8LineStrict(this.headerLimit);
            this.headerLimit -= readLine.length();
            if (readLine.length() == 0) {
                return builder.build();
            }
            // The search starts at index 1, so a leading colon is not a separator. "Host: x"
            // splits at 4, while ":status" has no later colon, drops its leading colon and gets an
            // empty name.
            colon = readLine.indexOf(':', 1);
            if (colon != -1) {
                String substring = readLine.substring(0, colon);
                String substring2 = readLine.substring(colon + 1);
                Internal.addHeaderLenient(builder, substring, substring2);
            } else {
                if (readLine.charAt(0) == ':') {
                    readLine = readLine.substring(1);
                }
                Internal.addHeaderLenient(builder, "", readLine);
            }
        }
    }
}
