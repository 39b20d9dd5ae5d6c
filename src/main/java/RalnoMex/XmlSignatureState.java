/*
 * Holds the working buffers and settings for one XML signature: canonicalization and signature
 * method names, digest and signature values, key info, transforms, references and a key ring.
 * reset restores the defaults C14N and RSA-SHA1 and clears the data. resetState(true) does the
 * same but keeps the key ring.
 */
package RalnoMex;

import java.util.Vector;

class XmlSignatureState extends SignatureStateBase
{
  /**
   * No reset touches scratch, so its contents survive between signatures.
   */
  private ByteBuffer scratch;

  public ByteBuffer canonicalBuffer;
  public ByteBuffer canonicalizationMethod;
  public ByteBuffer signatureMethod;
  public ByteBuffer digestValue;
  public ByteBuffer signatureValue;
  public ByteBuffer keyInfo;
  public ByteBuffer transformBuffer;
  public boolean valid;
  public Vector references;
  public KeyRing keyStore;
  
  public XmlSignatureState()
  {
    scratch = new ByteBuffer();
    canonicalBuffer = new ByteBuffer();
    canonicalizationMethod = new ByteBuffer();
    signatureMethod = new ByteBuffer();
    digestValue = new ByteBuffer();
    signatureValue = new ByteBuffer();
    keyInfo = new ByteBuffer();
    transformBuffer = new ByteBuffer();
      
    references = new Vector();
    keyStore = new KeyRing();
    // reset runs last because it uses the buffers, vector and key ring created above.
    reset();
  }

  @Override
  public void reset()
  {
    resetState(false);
  }

  public void resetState(boolean flag)
  {
    canonicalBuffer.clear();
    canonicalizationMethod.assign("C14N");
    signatureMethod.assign("RSA-SHA1");
    digestValue.clear();
    signatureValue.clear();
    references.clear();
    transformBuffer.clear();
    if(!flag)
      keyStore.clear();
    valid = false;
  }
}
