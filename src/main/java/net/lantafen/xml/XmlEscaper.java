/*
 * Escapes text for XML content and attribute values by replacing <, >, " and & with entity
 * references; null gives an empty string.
 */
package net.lantafen.xml;

public class XmlEscaper {
  
  public static String escape(
      String in) {
    if (in == null) return "";
    StringBuilder out = new StringBuilder(in.length());
    for (int i = 0; i < in.length(); i++) {
      char ch = in.charAt(i);
      if (ch == '<') out.append("&lt;");
      else if (ch == '>') out.append("&gt;");
      else if (ch == '"') out.append("&quot;");
      else if (ch == '&') out.append("&amp;");
      else out.append(ch);
    }
    return out.toString();
  }
  
}
