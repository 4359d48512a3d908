// Stand-in for the BabyAlbum app's server (test/dev use only): the parsed request (multipart/form-data).
package standin;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The parts of one request: text parts by name and file parts (bytes) by name. */
final class Multipart {

    final Map<String, String> text = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    /** Text part, or null when the part was not sent. */
    String get(String name) {
        return text.get(name);
    }

    /** Text part trimmed, "" when absent. */
    String s(String name) {
        String v = text.get(name);
        return v == null ? "" : v.trim();
    }

    /** Integer text part; def when absent or not a number. */
    int i(String name, int def) {
        try {
            return Integer.parseInt(s(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** File part bytes, or null when absent or empty. */
    byte[] file(String name) {
        byte[] b = files.get(name);
        return b == null || b.length == 0 ? null : b;
    }

    static Multipart parse(String contentType, byte[] body) {
        Multipart m = new Multipart();
        String ct = contentType == null ? "" : contentType;
        if (ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                m.text.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
            return m;
        }
        String boundary = param(ct, "boundary");
        if (boundary == null || boundary.isEmpty()) return m;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        if (pos < 0) return m;
        pos += delim.length;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart - 2);
            if (headStart < 2 || headEnd < 0) break;
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) break;
            String headers = new String(body, headStart, Math.max(0, headEnd - headStart), StandardCharsets.UTF_8);
            String name = null, filename = null, partType = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = param(line, "name");
                    filename = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            byte[] content = new byte[end - (headEnd + 4)];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            if (name != null) {
                if (filename != null) {
                    m.files.put(name, content);
                } else {
                    String cs = partType == null ? null : param(partType, "charset");
                    Charset charset = StandardCharsets.UTF_8;
                    try {
                        if (cs != null) charset = Charset.forName(cs);
                    } catch (RuntimeException ignored) {
                        // unknown charset: keep UTF-8
                    }
                    m.text.put(name, new String(content, charset));
                }
            }
            pos = end + next.length;
        }
        return m;
    }

    /** Value of a header parameter such as boundary=..., name="..."; null if absent. */
    private static String param(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
