/*
 * Stand-in for the HeiaHeia web service, used for local runs and tests (not the real service).
 * Small helpers for writing its XML answers by plain string building.
 */
package net.lantafen.heiaheia.stub;

final class Xml {

    static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    private Xml() {}

    /** Appends {@code <tag>text</tag>}; an empty text gives an empty element that still exists. */
    static void el(StringBuilder b, String tag, String text) {
        b.append('<').append(tag).append('>').append(escape(text)).append("</").append(tag).append('>');
    }

    static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default:
                    // Control characters other than tab and line ends are not allowed in XML 1.0.
                    if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
                        b.append(c);
                    }
            }
        }
        return b.toString();
    }
}
