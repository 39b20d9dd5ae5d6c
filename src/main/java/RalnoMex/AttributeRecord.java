package RalnoMex;

import java.util.Vector;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the attributes of an XML document as a SAX parser reads it: visitAttribute is called for each
 * attribute of each element, in document order, and the record keeps every one it visits (namespace
 * declarations too, with isAttr false) in getAttributes.
 */
class AttributeRecord extends DefaultHandler
{
	private Vector attributes = new Vector();

	/**
	 * The arguments are the owner and the listener of the original's records; nothing here uses them.
	 */
	public AttributeRecord(Object owner, Object listener)
	{
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts)
	{
		for (int i = 0; i < atts.getLength(); i++)
		{
			String name = atts.getQName(i);
			int colon = name.indexOf(':');
			visitAttribute(name, atts.getValue(i), (colon < 0) ? "" : name.substring(0, colon),
				!name.equals("xmlns") && !name.startsWith("xmlns:"));
		}
	}

	public void visitAttribute(String key, String val, String prefix, boolean isAttr)
	{
		attributes.add(new XmlAttribute(key, val, ""));
	}

	public Vector getAttributes()
	{
		return attributes;
	}
}
