package RalnoMex;

import java.util.Vector;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * An XML element of a DOM tree (a namespace-aware one), with its attributes (XmlAttribute) and its child
 * elements.
 */
class XmlNode
{
	public Vector attributes = new Vector();

	private Element element;
	private Vector children = new Vector();

	public XmlNode(Element element)
	{
		this.element = element;
		NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); i++)
		{
			Attr attr = (Attr) map.item(i);
			attributes.add(new XmlAttribute(attr.getName(), attr.getValue(), attr.getNamespaceURI()));
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element)
				children.add(new XmlNode((Element) child));
		}
	}

	/**
	 * The element's namespace; "" when it has none.
	 */
	public String getNamespaceUri()
	{
		return (element.getNamespaceURI() == null) ? "" : element.getNamespaceURI();
	}

	public String getLocalName()
	{
		return (element.getLocalName() == null) ? element.getTagName() : element.getLocalName();
	}

	public int getChildCount()
	{
		return children.size();
	}

	public XmlNode getChild(int index)
	{
		return (XmlNode) children.get(index);
	}

	/**
	 * The text in the element (its descendants' too).
	 */
	public String getText()
	{
		return element.getTextContent();
	}
}
