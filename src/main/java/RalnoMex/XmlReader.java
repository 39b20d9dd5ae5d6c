package RalnoMex;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Reads an XML document (JDK DOM) and moves to an element by a path: "/Root/Child/" names elements from
 * the document's root, "[i]" is the i-th child element (from 1). A lenient reader does not fetch the
 * document's external DTD.
 */
public class XmlReader {
  /**
   * The element the path chose.
   */
  public Element element;

  private org.w3c.dom.Document document;
  private boolean lenient;

  /**
   * The owner and the listener of the reading are the original's; this reader keeps neither.
   */
  public XmlReader(Object owner, Object listener) {
  }

  public void setLenient(boolean lenient) {
    this.lenient = lenient;
  }

  public void load(String text) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", !lenient);
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    DocumentBuilder builder = factory.newDocumentBuilder();
    builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
    document = builder.parse(new InputSource(new StringReader(text)));
    element = new Element(document.getDocumentElement());
  }

  public void setXPath(String path) {
    org.w3c.dom.Element node = null;
    for (String step : path.split("/")) {
      if (step.length() == 0) {
        continue;
      }
      if (node == null) {
        node = step.equals(document.getDocumentElement().getTagName()) ? document.getDocumentElement() : null;
      } else if (step.startsWith("[") && step.endsWith("]")) {
        node = new Element(node).child(Integer.parseInt(step.substring(1, step.length() - 1)), null);
      } else {
        node = new Element(node).child(1, step);
      }
      if (node == null) {
        throw new ParseException("No element at the path " + path + ".");
      }
    }
    element = new Element(node != null ? node : document.getDocumentElement());
  }

  public String getElementName() {
    return element.node.getTagName();
  }

  public String getElementText() {
    return element.node.getTextContent();
  }

  /**
   * An element of the document.
   */
  public static class Element {
    org.w3c.dom.Element node;

    Element(org.w3c.dom.Element node) {
      this.node = node;
    }

    /**
     * The number of child elements.
     */
    public int childCount() {
      int count = 0;
      for (org.w3c.dom.Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n instanceof org.w3c.dom.Element) {
          count++;
        }
      }
      return count;
    }

    /**
     * The i-th child element (from 1) of the name (any name when null), or null.
     */
    org.w3c.dom.Element child(int index, String name) {
      for (org.w3c.dom.Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n instanceof org.w3c.dom.Element && (name == null || name.equals(n.getNodeName())) && --index == 0) {
          return (org.w3c.dom.Element) n;
        }
      }
      return null;
    }
  }
}
