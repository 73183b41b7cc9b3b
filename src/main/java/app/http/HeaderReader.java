package app.http;

import j3.p_2;

import java.io.EOFException;

import m3.o_2;

import y3.f_2;

public final class HeaderReader {
    public long headerLimit;
    public final f_2 source;

    public HeaderReader(f_2 source) {
        this.source = source;
        // Upper bound on the total characters read for all header lines
        this.headerLimit = 262144L;
    }

    /**
     * Reads header lines until the first empty line, which ends the block.
     */
    public final o_2 readHeaders() throws EOFException {
        int colon;
        o_2.a_2 builder = new o_2.a_2();
        while (true) {
            String readLine = this.source.i(this.headerLimit);
            // The limit shrinks per line so the whole header block, not each line, is capped.
            this.headerLimit -= readLine.length();
            if (readLine.length() == 0) {
                return builder.b();
            }
            // The search starts at index 1, so a leading colon is not taken as the name separator.
            colon = p_2.S(readLine, ':', 1, false, 4);
            if (colon != -1) {
                String substring = readLine.substring(0, colon);
                String substring2 = readLine.substring(colon + 1);
                builder.a(substring, substring2);
            } else {
                // Lines with no separator keep their content under an empty name, dropping one
                // leading colon.
                if (readLine.charAt(0) == ':') {
                    readLine = readLine.substring(1);
                }
                builder.a("", readLine);
            }
        }
    }
}
