package RalnoMex;

/**
 * A range of sizes in bits an algorithm takes: from min to max in steps of skip (0: min only).
 */
class KeySpec
{
	private int min;
	private int max;
	private int skip;

	KeySpec(int min, int max, int skip)
	{
		this.min = min;
		this.max = max;
		this.skip = skip;
	}

	boolean allows(int bits)
	{
		if (bits < min || bits > max)
			return false;
		return (skip == 0) ? bits == min : (bits - min) % skip == 0;
	}
}
