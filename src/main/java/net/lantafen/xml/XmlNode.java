/*
 * A mutable element tree in which each node holds a tag name, an attribute map, text and an
 * ordered list of children. addChild sets the child's parent link. toBytes writes the tree below
 * this node as UTF-8 after an XML declaration; writeNode recurses through the children and indents
 * two spaces per level. findByTagName checks this node first, then searches each subtree depth
 * first.
 */
package net.lantafen.xml;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XmlNode {
  
  private XmlNode parent = null;
  private List children = new ArrayList();
  private Map attributes = new HashMap();
  private String tagName = "";
  private String text = "";
  
  private void writeNode(
      BufferedWriter writer,
      String indent) throws IOException {
    writer.write(indent + "<" + tagName);
    for (String key : (Set<String>)attributes.keySet()) {
      // Attributes come out in HashMap iteration order, which is unspecified; the values are
      // escaped.
      writer.write(" " + key + "=\"" + XmlEscaper.escape((String)attributes.get(key)) + "\"");
    }
    // A node with children writes only its children and not its text. A childless node with empty
    // text becomes a self-closing tag.
    if (!children.isEmpty()) {
      writer.write(">" + System.getProperty("line.separator"));
      for (XmlNode child : (List<XmlNode>)children) {
        child.writeNode(writer, indent + "  ");
      }
      writer.write(indent + "</" + tagName + ">" + System.getProperty("line.separator"));
    } else {
      if (text.equals("")) {
        writer.write("/>");
      } else {
        writer.write(">" + XmlEscaper.escape(text));
        writer.write("</" + tagName + ">");
      }
      writer.write(System.getProperty("line.separator"));
    }
  }
  
  public XmlNode getParent() {
    return parent;
  }
  
  /**
   * Recursively finds a node with the given tag name. This node is checked first,
   * then its child nodes are searched depth-first.
   */
  public XmlNode findByTagName(
      String name) {
    XmlNode node;
      if (tagName.equals(name)) {
        node = this;
      } else {
        node = null;
        for (XmlNode child : (List<XmlNode>) children) {
          // The assignment inside the condition keeps the first match, so the earliest node in
          // document order wins.
          if ((node = child.findByTagName(name)) != null) {
            break;
          }
        }
      }
    return node;
  }
  
  /**
   * Replaces all attributes of this node.
   */
  public void setAttributes(
      Map attributes) {
    // The given map is stored as is, so later changes to it show up in this node.
    this.attributes = attributes;
  }
  
  public void setParent(
      XmlNode parent) {
    this.parent = parent;
  }
  
  /**
   * This is the live list; adding to it directly skips setting the child's parent.
   */
  public List getChildren() {
    return children;
  }
  
  public void setTagName(
      String name) {
    this.tagName = name;
  }
  
  public void addChild(
      XmlNode child) {
    child.setParent(this);
    children.add(child);
  }
  
  public Map getAttributes() {
    return attributes;
  }
  
  public void setText(
      String text) {
    this.text = text;
  }
  
  public String getTagName() {
    return tagName;
  }
  
  public String getText() {
    return this.text;
  }
  
  public byte[] toBytes() {
    ByteArrayOutputStream ret = new ByteArrayOutputStream();
    try {
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(ret, "UTF-8"));
      writer.write("<?xml version=\"1.0\"?>" + System.getProperty("line.separator"));
      writeNode(writer, "");
      writer.flush();
      // Closing flushes the encoder before the bytes are read from the stream below.
      writer.close();
    } catch (UnsupportedEncodingException e) {
      //should never happen
    } catch (IOException e) {
      //should also never happen
    }
    return ret.toByteArray();
  }
  
  @Override
  public String toString() {
    // This decodes with the platform default charset, while toBytes encodes UTF-8.
    return new String(toBytes());
  }
  
}
