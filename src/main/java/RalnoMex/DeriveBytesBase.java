package RalnoMex;

/**
 * The base of the key derivations (a .NET DeriveBytes): each derives key bytes from key material.
 */
public abstract class DeriveBytesBase
{
}
