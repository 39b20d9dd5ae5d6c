package RalnoMex;

/**
 * An attribute of an XML element: its name as written (with a prefix, if any), its value and its namespace.
 */
class XmlAttribute
{
	private String name;
	private String value;
	private String namespaceUri;

	public XmlAttribute(String name, String value, String namespaceUri)
	{
		this.name = name;
		this.value = value;
		this.namespaceUri = (namespaceUri == null) ? "" : namespaceUri;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public String getNamespaceUri()
	{
		return namespaceUri;
	}

	/**
	 * The name without its prefix.
	 */
	public String getLocalName()
	{
		return name.substring(name.indexOf(':') + 1);
	}

	public boolean hasLocalName(String localName)
	{
		return getLocalName().equals(localName);
	}
}
