// Stand-in for android-vcard (a_vcard) a_vcard.android.syncml.pim.vcard.VCardParser: reads
// vCard 2.1/3.0 text (folded lines, QUOTED-PRINTABLE values with their CHARSET, backslash
// escapes) into one VNode per BEGIN:VCARD ... END:VCARD.
package a_vcard.android.syncml.pim.vcard;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;

public class VCardParser {

    /**
     * Adds every card in text to builder. Returns false when the text holds no card; charset
     * decodes QUOTED-PRINTABLE values that name none.
     */
    public boolean parse(String text, String charset, VDataBuilder builder) throws VCardException, IOException {
        VNode node = null;
        boolean parsed = false;
        for (String line : unfold(text)) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                throw new VCardException("Línea de vCard sin ':': " + line);
            }
            String[] params = line.substring(0, colon).split(";");
            String name = params[0].trim().toUpperCase(Locale.US);
            // A group prefix such as "item1.TEL" is dropped.
            name = name.substring(name.lastIndexOf('.') + 1);
            String value = line.substring(colon + 1);

            if (name.equals("BEGIN") && value.trim().equalsIgnoreCase("VCARD")) {
                if (node != null) {
                    throw new VCardException("BEGIN:VCARD dentro de otra vCard");
                }
                node = new VNode();
            } else if (name.equals("END") && value.trim().equalsIgnoreCase("VCARD")) {
                if (node == null) {
                    throw new VCardException("END:VCARD sin BEGIN:VCARD");
                }
                builder.vNodeList.add(node);
                node = null;
                parsed = true;
            } else {
                if (node == null) {
                    throw new VCardException("Propiedad fuera de una vCard: " + name);
                }
                PropertyNode property = new PropertyNode();
                property.propName = name;
                property.propValue = decode(params, value, charset);
                node.propList.add(property);
            }
        }
        if (node != null) {
            throw new VCardException("vCard sin END:VCARD");
        }
        return parsed;
    }

    /**
     * Joins folded lines (next line starts with a space or tab) and QUOTED-PRINTABLE soft line
     * breaks (line ends in '='); empty lines are skipped.
     */
    private static List<String> unfold(String text) throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new StringReader(text));
        String line;
        while ((line = reader.readLine()) != null) {
            int last = lines.size() - 1;
            String previous = last >= 0 ? lines.get(last) : null;
            if (previous != null && previous.endsWith("=")
                    && previous.toUpperCase(Locale.US).contains("QUOTED-PRINTABLE")) {
                lines.set(last, previous.substring(0, previous.length() - 1) + line.trim());
            } else if (previous != null && (line.startsWith(" ") || line.startsWith("\t"))) {
                lines.set(last, previous + line.substring(1));
            } else if (line.trim().length() > 0) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static String decode(String[] params, String value, String charset) throws VCardException, IOException {
        String encoding = "";
        for (int i = 1; i < params.length; i++) {
            String param = params[i].trim().toUpperCase(Locale.US);
            if (param.startsWith("ENCODING=")) {
                encoding = param.substring("ENCODING=".length());
            } else if (param.startsWith("CHARSET=")) {
                charset = params[i].trim().substring("CHARSET=".length());
            } else if (param.equals("QUOTED-PRINTABLE") || param.equals("BASE64")) {
                encoding = param;
            }
        }
        if (encoding.equals("QUOTED-PRINTABLE")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '=' && i + 2 < value.length()) {
                    try {
                        bytes.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                    } catch (NumberFormatException e) {
                        throw new VCardException("QUOTED-PRINTABLE no válido: " + value);
                    }
                    i += 2;
                } else {
                    bytes.write(c);
                }
            }
            return new String(bytes.toByteArray(), charset);
        }
        if (encoding.equals("BASE64") || encoding.equals("B")) {
            // Binary data such as a photo is kept as the encoded text.
            return value;
        }
        // vCard 3.0 escapes: "\n" is a line break, "\," "\;" "\\" the character itself.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                text.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                text.append(c);
            }
        }
        return text.toString();
    }
}
