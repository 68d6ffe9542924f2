/*
 * Stand-in for the HeiaHeia web service, used for local runs and tests (not the real service).
 * The sports it serves, read from a small data file (stubs/server/sports.xml), and their
 * placeholder icons: a solid square PNG built here.
 */
package net.lantafen.heiaheia.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class SportCatalog {

    /** One sport parameter: its name and its unit code (content/Units). */
    record Param(String name, String unit) {}

    record Sport(String id, String name, int rgb, List<Param> params) {}

    final Map<String, Sport> sports = new LinkedHashMap<>();
    final int perPage;
    final int logPerPage;

    SportCatalog(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = f.newDocumentBuilder().parse(in);
            Element root = doc.getDocumentElement();
            perPage = Integer.parseInt(attr(root, "per-page", "2"));
            logPerPage = Integer.parseInt(attr(root, "log-per-page", "10"));
            NodeList list = root.getElementsByTagName("sport");
            for (int i = 0; i < list.getLength(); i++) {
                Element s = (Element) list.item(i);
                List<Param> params = new ArrayList<>();
                NodeList ps = s.getElementsByTagName("param");
                for (int j = 0; j < ps.getLength(); j++) {
                    Element p = (Element) ps.item(j);
                    params.add(new Param(p.getAttribute("name"), p.getAttribute("unit")));
                }
                int rgb = Integer.parseInt(attr(s, "color", "#808080").substring(1), 16);
                Sport sport = new Sport(s.getAttribute("id"), s.getAttribute("name"), rgb,
                        Collections.unmodifiableList(params));
                sports.put(sport.id(), sport);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot read the sports data file: " + e, e);
        }
        if (perPage < 1 || logPerPage < 1) {
            throw new IOException("per-page and log-per-page must be at least 1");
        }
    }

    private static String attr(Element e, String name, String fallback) {
        return e.hasAttribute(name) ? e.getAttribute(name) : fallback;
    }

    /** The unit of a sport's parameter by name, or "" when the sport has no such parameter. */
    String unitOf(String sportId, String paramName) {
        Sport sport = sports.get(sportId);
        if (sport != null) {
            for (Param p : sport.params()) {
                if (p.name().equals(paramName)) {
                    return p.unit();
                }
            }
        }
        return "";
    }

    /** One page of the list: {@code <sports type="array"><sport><id/><name/></sport>…}. */
    String listXml(int page) {
        List<Sport> all = new ArrayList<>(sports.values());
        StringBuilder b = new StringBuilder(Xml.HEAD).append("<sports type=\"array\">\n");
        int from = (page - 1) * perPage;
        for (int i = Math.max(from, 0); i < Math.min(from + perPage, all.size()); i++) {
            b.append("  <sport>");
            Xml.el(b, "id", all.get(i).id());
            Xml.el(b, "name", all.get(i).name());
            b.append("</sport>\n");
        }
        return b.append("</sports>\n").toString();
    }

    /** One sport: id, name, icon address and sport-params with name and unit. */
    String sportXml(Sport s, String baseUrl) {
        StringBuilder b = new StringBuilder(Xml.HEAD).append("<sport>\n  ");
        Xml.el(b, "id", s.id());
        Xml.el(b, "name", s.name());
        Xml.el(b, "icon", baseUrl + "/icons/" + s.id() + ".png");
        b.append("\n  <sport-params type=\"array\">\n");
        for (Param p : s.params()) {
            b.append("    <sport-param>");
            Xml.el(b, "name", p.name());
            Xml.el(b, "unit", p.unit());
            b.append("</sport-param>\n");
        }
        return b.append("  </sport-params>\n</sport>\n").toString();
    }

    /** A 32×32 PNG of one colour (8-bit RGB, no filtering). */
    static byte[] png(int rgb) {
        int size = 32;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < size; y++) {
                    z.write(0); // filter type: none
                    for (int x = 0; x < size; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[] {8, 2, 0, 0, 0}); // depth 8, RGB, deflate, no filter, no interlace
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
