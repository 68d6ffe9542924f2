/*
 * Builds an XmlNode tree from an XML stream, with this handler acting as the SAX content and error
 * handler. startElement creates the root or a new child of the current node, and endElement moves
 * back up to the parent. characters gathers text, which endElement stores on nodes that have no
 * children. parse resets all state first, so one instance can be reused, and getRoot returns the
 * last tree built.
 */
package net.lantafen.xml;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class XmlParser extends DefaultHandler {
  
  private StringBuffer textBuffer = null;
  private XmlNode root = null;
  private XmlNode current = null;
  
  public XmlNode getRoot() {
    return root;
  }
  
  public void parse(InputStream stream) throws IOException, SAXException {
    textBuffer = null;
    root = null;
    current = null;
    XMLReader reader = XMLReaderFactory.createXMLReader();
    try {
      // External entities are switched off where the reader allows it; if it refuses, parsing goes
      // on with its defaults.
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (SAXException e) {
      // the parser does not support switching these features
    }
    reader.setContentHandler(this);
    reader.setErrorHandler(this);
    reader.parse(new InputSource(stream));
  }
  
  @Override
  public void characters(
      char[] ch,
      int start,
      int length)
  {
    if (textBuffer == null) {
      textBuffer = new StringBuffer();
    }
    textBuffer.append(ch, start, length);
  }
  
  @Override
  public void endElement(
      String uri,
      String localName,
      String qName)
  {
    // Text is stored only on nodes without children; text around child elements is lost to the
    // reset in startElement.
    if (textBuffer != null && current.getChildren().size() == 0) {
      current.setText(textBuffer.toString());
      textBuffer = null;
    }
    // The root has no parent, so current stays on the root after the last end tag.
    if (current.getParent() != null) {
      current = current.getParent();
    }
  }
  
  @Override
  public void startElement(
      String uri,
      String localName,
      String qName,
      Attributes attributes)
  {
    if (root == null) {
      root = new XmlNode();
      current = root;
    } else {
      XmlNode oldCurrent = current;
      current = new XmlNode();
      oldCurrent.addChild(current);
    }
    current.setTagName(localName);
    for (int i = 0; i < attributes.getLength(); i++) {
      current.getAttributes().put(attributes.getLocalName(i), attributes.getValue(i));
    }
    // Clearing here drops text seen before this start tag, so a parent's leading text is not
    // attached to the new child.
    textBuffer = null;
  }
  
}
