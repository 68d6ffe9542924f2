/*
 * Checks XmlParser and XmlNode: parsing a document into a tree of nodes with tag names,
 * attributes, children and leaf text, finding nodes by tag name, writing a tree out with toBytes
 * and parsing it back. One parser instance is reused after a malformed document. The tests fix
 * which text is kept, which is dropped, and how special characters survive writing.
 */
package net.lantafen.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.SAXException;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

    private static InputStream stream(String xml) {
        // Encoded as UTF-8 so the parser reads the same characters as XmlNode.toBytes writes.
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void parsesTreeWithAttributesAndLeafText() throws Exception {
        XmlParser parser = new XmlParser();
        parser.parse(stream("<?xml version=\"1.0\"?>\n<log version=\"2\">\n"
                + "  <entry id=\"1\" kind=\"run\"><title>Easy &amp; slow</title><km> 5.5 </km></entry>\n"
                + "  <entry id=\"2\"><title>Intervals</title><note/></entry>\n</log>\n"));
        XmlNode root = parser.getRoot();
        assertEquals("log", root.getTagName());
        assertEquals("2", root.getAttributes().get("version"));
        // Whitespace between elements is neither a child nor the parent's text.
        assertEquals(2, root.getChildren().size());
        // A parent's text is empty even though it contains whitespace between its children.
        assertEquals("", root.getText());

        XmlNode first = (XmlNode) root.getChildren().get(0);
        XmlNode second = (XmlNode) root.getChildren().get(1);
        assertEquals("1", first.getAttributes().get("id"));
        assertEquals("run", first.getAttributes().get("kind"));

        // Depth-first, the first match wins; a node matches itself.
        XmlNode title = root.findByTagName("title");
        assertSame(first, title.getParent());
        assertEquals("Easy & slow", title.getText());
        // Leaf text is kept as written, spaces included; it isn't trimmed the way the GPX reader
        // trims its values.
        assertEquals(" 5.5 ", root.findByTagName("km").getText());
        // A self-closed element has an empty string as its text, not null.
        assertEquals("", second.findByTagName("note").getText());
        assertSame(root, root.findByTagName("log"));
        assertNull(root.findByTagName("missing"));
    }

    @Test
    public void writtenTreeParsesBackWithEscapedCharacters() throws Exception {
        XmlNode root = new XmlNode();
        root.setTagName("tables");
        // Text set on a node that also has children isn't written, so it comes back empty.
        root.setText("dropped: a node with children writes no text");
        XmlNode row = new XmlNode();
        row.setTagName("row");
        Map<String, String> attributes = new LinkedHashMap<>();
        // Quotes, an ampersand and angle brackets in an attribute have to be escaped when written
        // and decoded when read.
        attributes.put("title", "say \"hi\" & <bye>");
        row.setAttributes(attributes);
        root.addChild(row);
        XmlNode comment = new XmlNode();
        comment.setTagName("comment");
        // Escaped characters in element text together with non-ASCII letters check both escaping
        // and the byte encoding of toBytes.
        comment.setText("a < b & c > \"d\" ääkköset");
        row.addChild(comment);
        XmlNode empty = new XmlNode();
        empty.setTagName("empty");
        row.addChild(empty);

        XmlParser parser = new XmlParser();
        parser.parse(new ByteArrayInputStream(root.toBytes()));
        XmlNode parsed = parser.getRoot();
        assertEquals("tables", parsed.getTagName());
        assertEquals("", parsed.getText());
        XmlNode parsedRow = parsed.findByTagName("row");
        assertEquals("say \"hi\" & <bye>", parsedRow.getAttributes().get("title"));
        assertEquals("a < b & c > \"d\" ääkköset", parsedRow.findByTagName("comment").getText());
        assertEquals("", parsedRow.findByTagName("empty").getText());
        // The empty node still counts as a child, so the row has two.
        assertEquals(2, parsedRow.getChildren().size());
    }

    @Test
    public void malformedDocumentThrowsAndParserCanBeReused() throws Exception {
        XmlParser parser = new XmlParser();
        // The mismatched end tag throws a SAXException; the next parse on the same parser still
        // works, and its root replaces whatever the failed parse left.
        assertThrows(SAXException.class, () -> parser.parse(stream("<log><entry></log>")));
        parser.parse(stream("<ok/>"));
        assertEquals("ok", parser.getRoot().getTagName());
        assertEquals(0, parser.getRoot().getChildren().size());
    }
}
