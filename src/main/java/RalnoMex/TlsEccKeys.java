/*
 * Holds the elliptic-curve keys for a TLS key exchange: publicKey carries the curve and the peer's
 * value, and privateKey holds the locally generated key. The curve must be set through
 * setCurveIndex, setNamedCurve or setPublicKey before generateKeys, which makes a key on that
 * curve. computeSecret then combines both keys through FipsUtil.
 */
package RalnoMex;

import java.math.BigInteger;

class TlsEccKeys extends EccKeyBase
{
    private EccValue privateKey = null;
    private EccValue publicKey = null;

    @Override
    public byte[] getPublicValue()
    {
        // The value sent out is taken from privateKey, as its raw bytes when raw or else its
        // encode(false) form.
        if (privateKey.isRaw())
            return privateKey.raw;
        return privateKey.encode(false);
    }

    @Override
    public byte[] getEncodedPublicValue()
    {
        return getPublicValue();
    }

    /**
     * These three overrides do nothing; the curve id set on publicKey is the only parameter used.
     */
    @Override
    public void setPrime(BigInteger prime)
    {
    }

    @Override
    public void setGenerator(BigInteger generator)
    {
    }

    @Override
    public void checkParameters()
    {
    }

    @Override
    public void generateKeys(int keySize) throws ParseException
    {
        decodePrivateKey();
    }

    @Override
    public byte[] computeSecret()
    {
        return FipsUtil.agree(privateKey, publicKey);
    }

    @Override
    public byte[] computePremasterSecret()
    {
        return computeSecret();
    }

    public void decodePrivateKey() throws ParseException
    {
        privateKey = FipsUtil.generateKey(publicKey.curveId);
    }

    public void setPrivateKey(EccValue other)
    {
        privateKey = other;
    }

    @Override
    public void setPeerPublicValue(byte[] peerKey)
    {
        // keyBits is the peer value's length in bits, so a 65-byte value gives 520.
        if (publicKey.isRaw())
        {
            publicKey.raw = peerKey;
            keyBits = peerKey.length * 8;
        }
        else
        {
            publicKey.setBytes(peerKey);
            keyBits = publicKey.bytes == null ? 0 : publicKey.bytes.length * 8;
        }
    }

    public void setPublicKey(EccValue other)
    {
        if (publicKey == null)
            publicKey = new EccValue();
        publicKey.copyFrom(other, false);
        keyBits = publicKey.bitLength();
    }

    public void setCurveIndex(int curveId)
    {
        if (publicKey == null)
            publicKey = new EccValue();
        publicKey.curveId = curveId;
    }

    public void setNamedCurve(int curveIdTls, boolean external)
    {
        setCurveIndex(fromTlsCurveId(curveIdTls));
        // namedCurve records the TLS id only for external curves.
        if (external)
            namedCurve = curveIdTls;
    }

    public int getCurveId()
    {
        return toTlsCurveId(publicKey.curveId);
    }

    /**
     * Internal ids 3 and 5 both map to 29, and 4 and 6 both map to 30. fromTlsCurveId maps back to
     * 5 and 6, so 3 round-trips to 5, and unknown ids throw ParseException.
     */
    public static  int toTlsCurveId(int curveId)
    {
        switch (curveId)
        {
            case 0:
                return 23;
            case 1:
                return 24;
            case 2:
                return 25;
            case 3:
            case 5:
                return 29;
            case 4:
            case 6:
                return 30;
            default:
                throw new ParseException("Unknown ECC curve algorithm.");
        }
    }

    public static  int fromTlsCurveId(int tlsId)
    {
        switch (tlsId)
        {
            case 23:
                return 0;
            case 24:
                return 1;
            case 25:
                return 2;
            case 29:
                return 5;
            case 30:
                return 6;
            default:
                throw new ParseException("Unknown TLS ECC curve id.");
        }
    }
}
