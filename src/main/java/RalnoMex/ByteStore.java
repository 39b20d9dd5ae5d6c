package RalnoMex;

/**
 * A growable byte buffer: bytes are appended at the end and read back by position.
 */
public class ByteStore
{
	private byte[] data = new byte[64];
	private int count = 0;
	private boolean active = true;

	public int length()
	{
		return count;
	}

	public byte byteAt(int index)
	{
		return data[index];
	}

	public void appendByte(byte b)
	{
		if (!active)
			return;
		ensure(count + 1);
		data[count++] = b;
	}

	public void append(byte[] bytes)
	{
		appendRange(bytes, 0, bytes.length);
	}

	/**
	 * Appends bytes[from..to).
	 */
	public void appendRange(byte[] bytes, int from, int to)
	{
		if (!active)
			return;
		ensure(count + to - from);
		System.arraycopy(bytes, from, data, count, to - from);
		count += to - from;
	}

	/**
	 * A copy of the bytes at [from..to).
	 */
	public byte[] copyRange(int from, int to)
	{
		byte[] result = new byte[to - from];
		System.arraycopy(data, from, result, 0, to - from);
		return result;
	}

	public byte[] toByteArray()
	{
		return copyRange(0, count);
	}

	/**
	 * The array the bytes are kept in (not a copy; it may be longer than length()).
	 */
	public byte[] getArray()
	{
		return data;
	}

	public void clear()
	{
		count = 0;
	}

	/**
	 * Takes the bytes at [from..to) out; those after them move down. Gives this store.
	 */
	public ByteStore removeRange(int from, int to)
	{
		System.arraycopy(data, to, data, from, count - to);
		count -= to - from;
		return this;
	}

	/**
	 * The position of the first occurrence of the bytes of part, or -1.
	 */
	public int indexOf(byte[] part)
	{
		for (int i = 0; i + part.length <= count; i++)
		{
			int j = 0;
			while (j < part.length && data[i + j] == part[j])
				j++;
			if (j == part.length)
				return i;
		}
		return -1;
	}

	/**
	 * An inactive store keeps nothing: what is appended to it is dropped (a store is active when made).
	 */
	public void setActive(boolean active)
	{
		this.active = active;
	}

	private void ensure(int size)
	{
		if (size > data.length)
		{
			byte[] larger = new byte[Math.max(size, data.length * 2)];
			System.arraycopy(data, 0, larger, 0, count);
			data = larger;
		}
	}
}
