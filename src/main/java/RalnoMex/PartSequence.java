package RalnoMex;

import java.util.Vector;

/**
 * The parts of a document in order, for a ReferenceProcessor; find gives a part by its Content-ID (as a
 * "cid:" reference names it, with or without "cid:" and the angle brackets).
 */
class PartSequence
{
	private Vector parts = new Vector();

	/**
	 * Takes the parts: replace drops those taken before; textOnly keeps only their text (not their bytes).
	 */
	public void load(Vector source, boolean replace, boolean textOnly)
	{
		if (replace)
			parts.clear();
		for (int i = 0; i < source.size(); i++)
		{
			XmlPart part = (XmlPart) source.get(i);
			if (textOnly)
				part.setData(BaseCryptoProcessor.EMPTY_BYTES);
			parts.add(part);
		}
	}

	public int size()
	{
		return parts.size();
	}

	public XmlPart partAt(int index)
	{
		return (XmlPart) parts.get(index);
	}

	public XmlPart find(String contentId)
	{
		String id = contentId.replaceFirst("^cid:", "").replaceAll("^<|>$", "");
		for (int i = 0; i < parts.size(); i++)
		{
			if (partAt(i).getHeader("Content-ID").replaceAll("^<|>$", "").equals(id))
				return partAt(i);
		}
		return null;
	}
}
