package RalnoMex;

import java.util.Vector;

/**
 * The certificates (CertificateHolder) a signature is checked with.
 */
class KeyRing extends Vector
{
}
