package RalnoMex;

import java.util.Vector;

/**
 * A TLS extension list: a 16-bit length, then each extension as a 16-bit type, a 16-bit length and its
 * data.
 */
class AttributeBlock
{
	private Vector attributes = new Vector();

	/**
	 * The extension of this type; when there is none, a new one added at the end (create) or null.
	 */
	public Attribute getOrCreate(int type, boolean create)
	{
		for (int i = 0; i < attributes.size(); i++)
		{
			Attribute attribute = (Attribute) attributes.get(i);
			if (attribute.type == type)
				return attribute;
		}
		if (!create)
			return null;
		Attribute attribute = new Attribute(type);
		attributes.add(attribute);
		return attribute;
	}

	public void readFrom(ByteWriter reader)
	{
		attributes.clear();
		byte[] list = reader.readBytes(reader.readUInt16());
		ByteWriter items = new ByteWriter(list);
		while (items.position() < list.length)
		{
			Attribute attribute = new Attribute(items.readUInt16());
			attribute.data = items.readBytes(items.readUInt16());
			attributes.add(attribute);
		}
	}

	public byte[] toBytes()
	{
		ByteWriter items = new ByteWriter();
		for (int i = 0; i < attributes.size(); i++)
		{
			Attribute attribute = (Attribute) attributes.get(i);
			items.writeUInt16(attribute.type);
			items.writeUInt16(attribute.data.length);
			items.writeBytes(attribute.data);
		}
		ByteWriter writer = new ByteWriter();
		writer.writeUInt16(items.size());
		writer.writeBytes(items.toByteArray());
		return writer.toByteArray();
	}
}
