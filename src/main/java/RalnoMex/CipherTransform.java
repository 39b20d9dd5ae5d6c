package RalnoMex;

/**
 * A cipher keyed and set to one direction: transform takes data as it comes and writes what it can turn
 * so far to out (returning the count); transformFinal takes the last data and gives the rest, padding
 * added or taken off, after which a block cipher's transform starts again from its IV (a keystream
 * goes on).
 */
public interface CipherTransform
{
	int transform(byte[] in, int offset, int length, byte[] out, int outOffset) throws ParseException;

	byte[] transformFinal(byte[] in, int offset, int length) throws ParseException;
}
