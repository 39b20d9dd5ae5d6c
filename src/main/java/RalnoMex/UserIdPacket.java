/*
 * Represents a user id entry tied to a key, with one primary certificate signature plus further
 * certifications. Each certification has a flag byte and a notation kept at the same index.
 * setPrimaryUserId replaces the certificate unless the current one is newer, in which case the
 * incoming signature is added as a certification. verifyCertification checks the certificate
 * against a public key and records the outcome in state. The getters and write methods fall back
 * to defaults when Validation.isNull reports no certificate.
 */
package RalnoMex;

import java.util.Vector;

class UserIdPacket extends BasePacket implements Cloneable
{  
  private KeyPacket key;
  /**
   * The constructor and setKey set 1. verifyCertification sets 2 after a valid check or 4 when
   * there is no certificate, and returns early on either. setPrimaryUserId may store any value its
   * caller passes.
   */
  private int state;
  private SignaturePacket certificate;
  private Vector certifications;
  private ByteBuffer keyFlags;
  private NotationList notations;
  private ByteBuffer rawSubpackets;

  public UserIdPacket()
  {
    key = new KeyPacket();
    certificate = new SignaturePacket();
    certifications = new Vector();
    keyFlags = new ByteBuffer();
    notations = new NotationList();
    rawSubpackets = new ByteBuffer();
    
    state = 1;
    certificate.initialize();
  }

  public void setKey(KeyPacket keypacket)
  {
    // Resetting state to 1 means a verification result for the previous key is not reused; the
    // next verifyCertification checks again.
    key.load(keypacket.getBytes(), keypacket.getLength());
    state = 1;
  }

  public KeyPacket getKey()
  {
    return key;
  }

  public String getKeyId()
  {
    return key.getKeyId();
  }

  public int getTrustLevel()
  {
    return !Validation.isNull(certificate) ? 
    certificate.getTrustLevel() : 0;
  }

  public void writeCreation(ByteBuffer bytebuffer)
  {
    if(!Validation.isNull(certificate))
      certificate.writeCreation(bytebuffer);
    else
      bytebuffer.append(SubpacketTypes.creationTime());
  }

  public void writeExpiration(ByteBuffer bytebuffer)
  {
    if(!Validation.isNull(certificate))
      certificate.writeExpiration(bytebuffer);
    else
      bytebuffer.append(SubpacketTypes.expirationTime());
  }

  public void writeKeyFlags(ByteBuffer bytebuffer)
  {
    if(!Validation.isNull(certificate))
      certificate.writeKeyFlags(bytebuffer);
    else
      bytebuffer.append(PacketDefaults.keyFlags, 4);
  }

  public void writeSignatureType(ByteBuffer bytebuffer)
  {
    if(!Validation.isNull(certificate))
      certificate.writeSignatureType(bytebuffer);
    else
      bytebuffer.append(SubpacketTypes.signatureType());
  }

  public int getValidity()
  {
    return !Validation.isNull(certificate) ? 
    certificate.getValidity() : 0;
  }

  public int getSignatureType()
  {
    return !Validation.isNull(certificate) ? 
    certificate.getSignatureType() : 0;
  }

  public boolean isSelfSigned()
  {
    return !Validation.isNull(certificate) && certificate.isSelfSigned();
  }

  public void setPrimaryUserId(SignaturePacket signaturepacket, int i)
  {
    // For example, if the current certificate was created at 200 and the incoming one at 100, the
    // incoming one becomes a certification with flag i. At 300, or at an equal time, it replaces
    // the certificate and state becomes i.
    if(!Validation.isNull(certificate) && isNewerThan(signaturepacket))
    {
      addCertification(signaturepacket, i);
      return;
    } else
    {
      state = i;
      certificate.load(signaturepacket.getBytes(), signaturepacket.getLength());
      return;
    }
  }

  public void addCertification(SignaturePacket signaturepacket, int i)
  {
    // Stores a fresh packet loaded from the signature's bytes instead of the caller's object.
    SignaturePacket signaturepacket1 = new SignaturePacket();
    signaturepacket1.load(signaturepacket.getBytes(), signaturepacket.getLength());
    certifications.add(signaturepacket1);
    // One flag byte (the low 8 bits of i) and one empty notation are added per certification, so
    // all three collections grow together.
    keyFlags.append((byte)(i & 0xff));
    notations.append("");
  }

  public boolean isNewerThanUser(UserIdPacket useridpacket)
  {
    return isNewerThan(useridpacket.certificate);
  }

  public boolean isNewerThan(SignaturePacket signaturepacket)
  {
    // No certificate is never newer. A null other signature makes this one newer.
    if(Validation.isNull(certificate))
      return false;
    if(Validation.isNull(signaturepacket))
      return true;
    else
      return certificate.getCreationTime() > signaturepacket.getCreationTime();
  }
  
  public void collectPackets(Vector vector)
  {
    if(!Validation.isNull(certificate))
      vector.add(certificate);
    for(int i = 0; i < certifications.size(); i++)
      vector.add(certifications.get(i));

  }

  public void verifyCertification(KeyPacket publickeyinfo)
  {
    // An outcome already recorded is not checked again.
    if(state == 2 || state == 4)
      return;
    if(Validation.isNull(certificate))
    {
      state = 4;
      return;
    }
    // An invalid signature throws ParseException 119 and leaves state unchanged, so a later call
    // checks again.
    if(!certificate.verify(publickeyinfo, key, this))
    {
      throw new ParseException(119, "UserId signature is not valid.");
    } else
    {
      state = 2;
      return;
    }
  }

  @Override
  public Object clone()
      throws CloneNotSupportedException
  {
    // setKey must run before setPrimaryUserId, because setKey resets state to 1 and would
    // overwrite a state set there.
    UserIdPacket useridpacket = new UserIdPacket();
    useridpacket.setKey(key);
    useridpacket.setPrimaryUserId(certificate, state);
    for(int i = 0; i < certifications.size(); i++)
    {
      // Certifications go into new packet objects loaded from the same bytes, not into the
      // source's objects.
      SignaturePacket signaturepacket = new SignaturePacket();
      SignaturePacket signaturepacket1 = (SignaturePacket)certifications.get(i);
      signaturepacket.load(signaturepacket1.getBytes(), signaturepacket1.getLength());
      useridpacket.certifications.add(signaturepacket);
    }

    // Flag bytes, notations and raw subpackets are carried over too, so indexes still line up with
    // the certifications.
    useridpacket.keyFlags.setBytes(keyFlags.toByteArray(), keyFlags.length());
    for(int j = 0; j < notations.size(); j++)
      useridpacket.notations.add(notations.nameAt(j), notations.valueAt(j));

    useridpacket.rawSubpackets.setBytes(rawSubpackets.toByteArray(), rawSubpackets.length());
    return useridpacket;
  }
}
