package RalnoMex;

/**
 * The transform base of the library's own ciphers. A block cipher turns block in place with its key in
 * processBlock (forward, or backward in a decrypting transform); this class chains the blocks by mode (1 CBC,
 * 2 ECB, 3 OFB, 4 CFB with feedbackBits bits a step), pads the last one (padding 2: PKCS7; 1: none) and keeps
 * the bytes that do not fill a block yet. A keystream (stream) fills block with its next bytes in
 * processBlock, and the data is XORed with them, any length, no padding.
 */
abstract class BaseCipher implements CipherTransform
{
	protected byte[] block;
	protected int mode;
	/** Set by the subclass once its key schedule is made. */
	protected boolean keySet;
	/** Set by the subclass once the IV is in place. */
	protected boolean ivSet;
	/** Set by the subclass that turns blocks backward (the decrypting twin). */
	protected boolean decrypting;
	/** Set by a keystream generator. */
	protected boolean stream;

	private int blockSize;
	private int padding;
	private int step;
	private byte[] iv;
	private byte[] register;
	private byte[] pending;
	private int pendingLength = 0;
	private int keystreamUsed;

	protected BaseCipher(byte[] iv, int blockSize, int ivLength, int mode, int padding, int feedbackBits)
	{
		this.blockSize = blockSize;
		this.mode = mode;
		this.padding = padding;
		this.block = new byte[blockSize];
		this.iv = new byte[blockSize];
		System.arraycopy(iv, 0, this.iv, 0, Math.min(Math.min(iv.length, ivLength), blockSize));
		this.register = this.iv.clone();
		this.step = (mode == 4 && feedbackBits > 0 && feedbackBits / 8 < blockSize) ? feedbackBits / 8 : blockSize;
		this.pending = new byte[step];
		this.keystreamUsed = blockSize;
	}

	protected abstract void processBlock() throws Exception;

	public int transform(byte[] in, int offset, int length, byte[] out, int outOffset) throws ParseException
	{
		if (!keySet || !ivSet)
			throw new ParseException("The cipher has no key or IV.");
		if (stream)
		{
			for (int i = 0; i < length; i++)
			{
				if (keystreamUsed == blockSize)
				{
					run();
					keystreamUsed = 0;
				}
				out[outOffset + i] = (byte) (in[offset + i] ^ block[keystreamUsed++]);
			}
			return length;
		}
		// A decrypting transform with padding keeps the last whole step back for transformFinal.
		boolean holdLast = decrypting && padding == 2;
		int written = 0;
		for (int i = 0; i < length; i++)
		{
			if (pendingLength == step)
			{
				processStep(pending, out, outOffset + written);
				written += step;
				pendingLength = 0;
			}
			pending[pendingLength++] = in[offset + i];
		}
		if (pendingLength == step && !holdLast)
		{
			processStep(pending, out, outOffset + written);
			written += step;
			pendingLength = 0;
		}
		return written;
	}

	public byte[] transformFinal(byte[] in, int offset, int length) throws ParseException
	{
		byte[] out = new byte[pendingLength + length + step];
		int written = transform(in, offset, length, out, 0);
		if (!stream)
		{
			if (decrypting && padding == 2)
			{
				if (pendingLength != step)
					throw new ParseException("The data is not a whole number of blocks.");
				processStep(pending, out, written);
				int pad = out[written + step - 1] & 0xFF;
				if (pad < 1 || pad > step)
					throw new ParseException("The padding is not valid.");
				for (int i = 1; i <= pad; i++)
					if ((out[written + step - i] & 0xFF) != pad)
						throw new ParseException("The padding is not valid.");
				written += step - pad;
			}
			else if (!decrypting && padding == 2)
			{
				int pad = step - pendingLength;
				while (pendingLength < step)
					pending[pendingLength++] = (byte) pad;
				processStep(pending, out, written);
				written += step;
			}
			else if (pendingLength != 0)
			{
				throw new ParseException("The data is not a whole number of blocks.");
			}
			pendingLength = 0;
			register = iv.clone();
		}
		return ByteUtil.subArray(out, 0, written);
	}

	private void processStep(byte[] data, byte[] out, int outOffset) throws ParseException
	{
		byte[] input = data.clone();
		switch (mode)
		{
		case 1:
			if (decrypting)
			{
				System.arraycopy(input, 0, block, 0, blockSize);
				run();
				for (int i = 0; i < blockSize; i++)
					out[outOffset + i] = (byte) (block[i] ^ register[i]);
				register = input;
			}
			else
			{
				for (int i = 0; i < blockSize; i++)
					block[i] = (byte) (input[i] ^ register[i]);
				run();
				System.arraycopy(block, 0, out, outOffset, blockSize);
				register = block.clone();
			}
			break;
		case 2:
			System.arraycopy(input, 0, block, 0, blockSize);
			run();
			System.arraycopy(block, 0, out, outOffset, blockSize);
			break;
		case 3:
			System.arraycopy(register, 0, block, 0, blockSize);
			run();
			register = block.clone();
			for (int i = 0; i < blockSize; i++)
				out[outOffset + i] = (byte) (input[i] ^ block[i]);
			break;
		case 4:
			System.arraycopy(register, 0, block, 0, blockSize);
			run();
			for (int i = 0; i < step; i++)
				out[outOffset + i] = (byte) (input[i] ^ block[i]);
			System.arraycopy(register, step, register, 0, blockSize - step);
			System.arraycopy(decrypting ? input : out, decrypting ? 0 : outOffset, register, blockSize - step, step);
			break;
		default:
			throw new ParseException("Unsupported cipher mode " + mode + ".");
		}
	}

	private void run() throws ParseException
	{
		try
		{
			processBlock();
		}
		catch (ParseException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ParseException(e);
		}
	}
}
