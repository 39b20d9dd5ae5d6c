package RalnoMex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.spec.ExcC14NParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * XML canonicalization (the JDK's javax.xml.crypto C14N transforms): of a whole document, or of the element
 * whose Id (an attribute named Id, ID or id, any prefix) is given. configure names the method by its URI
 * (C14N 1.0 or 1.1, exclusive C14N, each with or without comments); with no URI, exclusive and comments
 * choose it. For a subtree, ancestral takes the namespace declarations of its ancestors (and, for
 * inclusive C14N, their xml: attributes) onto it first, as a subset of the whole document has them;
 * without it the subtree is canonicalized as a document of its own.
 */
class Canonicalizer
{
	private String id = "";
	private String method = CanonicalizationMethod.INCLUSIVE;
	private String prefixList = "";
	private boolean ancestral = false;
	private String result = "";

	/**
	 * The Id a same-document reference names: "#x" and "#xpointer(id('x'))" name x; "" and "#xpointer(/)"
	 * the whole document ("").
	 */
	public void resolveReference(String uri, ByteBuffer id) throws ParseException
	{
		id.clear();
		if (StringUtils.isEmpty(uri) || uri.equals("#xpointer(/)"))
			return;
		if (!uri.startsWith("#"))
			throw new ParseException("Not a same-document reference: " + uri);
		String name = uri.substring(1);
		if (name.startsWith("xpointer(id(") && name.endsWith("))"))
			name = name.substring(13, name.length() - 3);
		id.append(name);
	}

	public void configure(String id, String algorithmUri, boolean comments, boolean exclusive, String prefixList,
		boolean ancestral)
	{
		this.id = (id == null) ? "" : id;
		if (StringUtils.isEmpty(algorithmUri))
			method = (exclusive ? CanonicalizationMethod.EXCLUSIVE : CanonicalizationMethod.INCLUSIVE)
				+ (comments ? (exclusive ? "WithComments" : "#WithComments") : "");
		else
			method = algorithmUri;
		this.prefixList = (prefixList == null) ? "" : prefixList;
		this.ancestral = ancestral;
	}

	/**
	 * Canonicalizes the document (complete is true: the text is the whole document); getResult gives it.
	 */
	public void parse(String xml, boolean complete) throws ParseException
	{
		try
		{
			String text = xml;
			if (this.id.length() > 0)
				text = subtree(xml);
			TransformService c14n = TransformService.getInstance(method, "DOM");
			if (method.startsWith(CanonicalizationMethod.EXCLUSIVE))
				c14n.init(new ExcC14NParameterSpec(Arrays.asList(prefixList.trim().length() == 0 ? new String[0] : prefixList.trim().split("\\s+"))));
			else
				c14n.init(null);
			OctetStreamData data = (OctetStreamData) c14n.transform(new OctetStreamData(new ByteArrayInputStream(ByteUtil.toBytes(text))), null);
			InputStream in = data.getOctetStream();
			result = ByteUtil.toText(in.readAllBytes());
		}
		catch (IOException | java.security.GeneralSecurityException | TransformException e)
		{
			throw new ParseException("Cannot canonicalize the XML: " + ParseException.describe(e));
		}
	}

	public String getResult()
	{
		return result;
	}

	/**
	 * The hash a digest URI names (http://www.w3.org/2001/04/xmlenc#sha256 is SHA256).
	 */
	public void resolveAlgorithm(String uri, ByteBuffer name) throws ParseException
	{
		String hash = uri.substring(uri.lastIndexOf('#') + 1).toUpperCase();
		if (!Arrays.asList("SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "MD5").contains(hash))
			throw new ParseException("Unsupported digest algorithm: " + uri);
		name.assign(hash);
	}

	private String subtree(String xml) throws ParseException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			Element element = find(document.getDocumentElement());
			if (element == null)
				throw new ParseException("No element has the Id " + id + ".");
			Document part = factory.newDocumentBuilder().newDocument();
			Element root = (Element) part.importNode(element, true);
			part.appendChild(root);
			for (Node parent = element.getParentNode(); ancestral && parent instanceof Element; parent = parent.getParentNode())
			{
				NamedNodeMap attributes = parent.getAttributes();
				for (int i = 0; i < attributes.getLength(); i++)
				{
					Attr attr = (Attr) attributes.item(i);
					boolean namespace = attr.getName().equals("xmlns") || attr.getName().startsWith("xmlns:");
					boolean inherited = attr.getName().startsWith("xml:") && !method.startsWith(CanonicalizationMethod.EXCLUSIVE);
					if ((namespace || inherited) && !root.hasAttribute(attr.getName()))
						root.setAttributeNS(attr.getNamespaceURI(), attr.getName(), attr.getValue());
				}
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(part), new StreamResult(out));
			return out.toString();
		}
		catch (ParseException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ParseException("Cannot read the XML: " + ParseException.describe(e));
		}
	}

	private Element find(Element element)
	{
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Attr attr = (Attr) attributes.item(i);
			String name = (attr.getLocalName() == null) ? attr.getName() : attr.getLocalName();
			if (name.equalsIgnoreCase("id") && attr.getValue().equals(id))
				return element;
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element)
			{
				Element found = find((Element) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
