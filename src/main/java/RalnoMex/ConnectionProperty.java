package RalnoMex;

/**
 * Connection properties the code reads by constant rather than by name.
 */
public enum ConnectionProperty
{
	ResetSchemaCacheOnDDL,
	SupportsNegativePrecisionScale
}
