package RalnoMex;

/**
 * One round key slot of a CipherState, filled by the code that runs the cipher.
 */
class KeyBlock
{
}
