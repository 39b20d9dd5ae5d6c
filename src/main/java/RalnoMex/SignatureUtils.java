package RalnoMex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Utilities related to signature and encryption.
 */
class SignatureUtils
{
  
  /**
   * Generate digest for the input bytes using given algorithm.
   * 
   * @param input
   *          the input bytes.
   * @param digestAlgUri
   *          the URI for the digest algorithm
   * @return the digest value.
   */
  public static String digest(byte[] input,
    String digestAlgUri)
    throws ParseException
  {
    // The whole input is digested in one update, and the result is encoded with ByteUtil.encode.
    Digest digest = CryptoFactory.createDigest(digestAlgUri);
    digest.update(input);
    // digest value
    return ByteUtil.encode(digest.digest());
  }
  
  /**
   * Same as canonicalizeXmlFull without calculating ancestral namespaces.
   */
  public static String canonicalizeXml(
    String input, String algorithmUri, String p, String prexList,
    boolean iswithComment, boolean isExc)
  {
    return canonicalizeXmlFull(input, algorithmUri, p, prexList,
      iswithComment, isExc, false);
  }
  
  /**
   * Perform Canonicalization on the input xml.
   * 
   * @param input
   *          the input data to canonicaliation
   * @param algorithmUri
   *          the algorithm to perform canonicalization
   * @param p
   *          the reference used to select the subtree
   * @param prexList
   *          the prefix list of inclusive namespaces
   * @param iswithComment
   *          with comment or not
   * @param isExc
   *          exclusive canonicalization or not
   * @param isCalculateAncestralNamespaces
   *          calculate ancestral namespaces for a subtree document
   */
  public static String canonicalizeXmlFull(
    String input, String algorithmUri, String p, String prexList,
    boolean iswithComment, boolean isExc, 
    boolean isCalculateAncestralNamespaces)
  {
    // The reference is resolved to the subtree id first because configure needs it. Parsing must
    // follow configuration.
    Canonicalizer c14n = new Canonicalizer();
    ByteBuffer ele = new ByteBuffer();
    c14n.resolveReference(p, ele);
    String id = ele.toText();
    
    // Configure canonicalization of the referenced subtree
    c14n.configure(id, algorithmUri, iswithComment, 
      isExc, prexList, isCalculateAncestralNamespaces);
    
    // Parse the input data.
    c14n.parse(input, true);

    return c14n.getResult();
  }
  
  /**
   * Always includes comments and uses exclusive mode. Only the ancestral namespace calculation is
   * selectable.
   */
  public static String canonicalizeXmlOpt(
    String input, String algorithmUri, String p, String prexList,
    boolean isCalculateAncestralNamespaces)
  {
    return canonicalizeXmlFull(input, algorithmUri, p, prexList, true, true, isCalculateAncestralNamespaces);
  }
  
  /**
   * Includes comments, uses exclusive mode and skips ancestral namespaces.
   */
  public static String canonicalizeXmlDefault(
    String input, String algorithmUri, String p, String prexList)
  {
    return canonicalizeXmlFull(input, algorithmUri, p, prexList, true, true, false);
  }
  
  /**
   * Verify the signature using public key and algorithm.
   * 
   * @param data
   *          the data to verify
   * @param signerCert
   *          the certificate for signer
   * @param signatureUri
   *          the algorithm used to calculate signature
   * @param signatureValue
   *          the signature value
   * @param pwdCipherHashAlgorithm
   *          encoded hash algorithm that overrides the one in the signature uri
   */
  public static void verifySignature(
    String data,
    CertificateHolder signerCert,
    String signatureUri,
    String signatureValue,
    String pwdCipherHashAlgorithm)
  {

    byte[] encodeddata = ByteUtil.toBytes(data);
    byte[] signature = ByteUtil.decodeBase64(signatureValue);
    // Get the real singature algorithm within the signature uri.
    String algorithmName = signatureUri.substring(signatureUri.indexOf('#') + 1);
    // A URI ending "#rsa-sha256" gives signatureAlg "rsa" and hashAlg "sha256". Without '#' the
    // whole URI is split. The name must contain '-', or substring throws.
    String signatureAlg = algorithmName.substring(0, algorithmName.indexOf('-'));
    String hashAlg = algorithmName.substring(algorithmName.indexOf('-') + 1);
    // A non-empty override is decoded and replaces the hash name taken from the URI.
    if (!StringUtils.isNullOrEmpty(pwdCipherHashAlgorithm))
    {
      TextDecoder decoder = new TextDecoder();
      ByteBuffer pwd = new ByteBuffer();
      decoder.decode(pwdCipherHashAlgorithm, pwd);
      hashAlg = pwd.toText();
    }
    
    // Create specific signature object
    if (signatureAlg.equals("rsa"))
    {
      RsaEngine rsaSignature = createRsaSigner(hashAlg);
      rsaSignature.setVerificationCert(signerCert);
      rsaSignature.setSignature(signature);
      rsaSignature.setInput(encodeddata);
      boolean verifyResult = rsaSignature.verify();
      // Verification failure always throws, so a normal return means the signature verified.
      if (!verifyResult)
      {
        throw new ParseException(
          "Failed to verify signature using SignerCert.");
      }
    }
    else if (signatureAlg.equals("ecdsa"))
    {
      EcEngine ecdsaSignature = createEcdsaSigner(hashAlg);
      ecdsaSignature.setVerificationCert(signerCert);
      ecdsaSignature.setSignature(signature);
      ecdsaSignature.setInput(encodeddata);
      boolean verifyResult = ecdsaSignature.verify();
      if (!verifyResult)
      {
        throw new ParseException(
          "Failed to verify signature using SignerCert.");
      }
    }
    else if (signatureAlg.equals("eddsa"))
    {
      // EdDSA curve names use SHA256
      if (StringUtils.equalsIgnoreCase("ed25519", hashAlg) || StringUtils.equalsIgnoreCase("ed448", hashAlg))
      {
        hashAlg = "SHA256";
      }
      // EdDSA goes through the EC engine. Any hash name other than the two curve names is passed
      // on unchanged.
      EcEngine ecdsaSignature = createEcdsaSigner(hashAlg);
      // A rebuilt certificate with the same store type, store, password and subject, plus
      // UseInternalSecurityAPI=true, is used instead of signerCert itself.
      ecdsaSignature.setVerificationCert(new CertificateHolder(signerCert.getStoreType(), signerCert.getStore(), 
        signerCert.getPassword(), signerCert.getSubject(), "UseInternalSecurityAPI=true"));
      ecdsaSignature.setSignature(signature);
      ecdsaSignature.setInput(encodeddata);
      boolean verifyResult = ecdsaSignature.verify();
      if (!verifyResult)
      {
        throw new ParseException(
          "Failed to verify signature using SignerCert.");
      }
    }
    else
    {
      throw new ParseException("Not supported for:" + signatureUri);
    }
  }
  
  /**
   * Sign the data using signature method and private key.
   */
  public static String sign(String inxml,
    CertificateHolder signerCert,
    String signatureUri, String pwdCipherHashAlgorithm)
  {
    // Same URI parsing and hash override as verifySignature. The result is the Base64 text of the
    // raw signature.
    String algorithmName = signatureUri.substring(signatureUri.indexOf('#') + 1);
    String signatureAlg = algorithmName.substring(0, algorithmName.indexOf('-'));
    String hashAlg = algorithmName.substring(algorithmName.indexOf('-') + 1);
    if (!StringUtils.isNullOrEmpty(pwdCipherHashAlgorithm))
    {
      TextDecoder decoder = new TextDecoder();
      ByteBuffer pwd = new ByteBuffer();
      decoder.decode(pwdCipherHashAlgorithm, pwd);
      hashAlg = pwd.toText();
    }
    String signature = null;
    // Create specific signature object
    if (signatureAlg.equals("rsa"))
    {
      RsaEngine rsaSignature = createRsaSigner(hashAlg);
      
      byte[] msg = ByteUtil.toBytes(inxml);
      rsaSignature.setSigningCert(signerCert);
      rsaSignature.setInput(msg);
      rsaSignature.sign();
      
      signature = ByteUtil.toText(
        ByteUtil.encodeBase64(rsaSignature.getSignature(), false));
    }
    else if (signatureAlg.equals("ecdsa"))
    {
      EcEngine ecSignature = createEcdsaSigner(hashAlg);
      
      byte[] msg = ByteUtil.toBytes(inxml);
      ecSignature.setSigningCert(signerCert);
      ecSignature.setInput(msg);
      ecSignature.sign();
      
      signature = ByteUtil.toText(
        ByteUtil.encodeBase64(ecSignature.getSignature(), false));
    }
    else if (signatureAlg.equals("eddsa"))
    {
      // EdDSA curve names use SHA256
      if (StringUtils.equalsIgnoreCase("ed25519", hashAlg) || StringUtils.equalsIgnoreCase("ed448", hashAlg))
      {
        hashAlg = "SHA256";
      }
      EcEngine edSignature = createEcdsaSigner(hashAlg);
      
      byte[] msg = ByteUtil.toBytes(inxml);
      edSignature.setSigningCert(new CertificateHolder(signerCert.getStoreType(), signerCert.getStore(), 
        signerCert.getPassword(), signerCert.getSubject(), "UseInternalSecurityAPI=true"));
      edSignature.setInput(msg);
      edSignature.sign();
      
      signature = ByteUtil.toText(
        ByteUtil.encodeBase64(edSignature.getSignature(), false));
    }
    else
    {
      throw new ParseException("Not support signature method:" + signatureUri);
    }

    return signature;
  }
  
  /**
   * The name is lowercased and matched by suffix, so "SHA256" and "rsa-sha256" both select the
   * same code. An empty name falls back to the SHA-1 code, and an unknown name throws.
   */
  private static RsaEngine createRsaSigner(String hashAlg)
  {
    RsaEngine rsaSignature = new RsaEngine(null, new Object());
    hashAlg = hashAlg.toLowerCase();
    if (hashAlg.endsWith("sha256"))
    {
      rsaSignature.setHashAlgorithm(2);
    }
    else if (hashAlg.endsWith("sha384"))
    {
      rsaSignature.setHashAlgorithm(3);
    }
    else if (hashAlg.endsWith("sha512"))
    {
      rsaSignature.setHashAlgorithm(4);
    }
    else if (hashAlg.endsWith("sha1"))
    {
      rsaSignature.setHashAlgorithm(0);
    }
    else if (hashAlg.endsWith("sha224"))
    {
      rsaSignature.setHashAlgorithm(1);
    }
    else if (hashAlg.endsWith("md5"))
    {
      rsaSignature.setHashAlgorithm(7);
    }
    else if (StringUtils.isNullOrEmpty(hashAlg))
    {
      rsaSignature.setHashAlgorithm(0); // Default unspecified ones to SHA-1
    }
    else
    {
      throw new ParseException("Unsupported RSA hash algorithm: " + hashAlg);
    }

    return rsaSignature;
  }
  
  /**
   * Same suffix mapping and empty-name default as createRsaSigner. Only the error message differs.
   */
  private static EcEngine createEcdsaSigner(
    String hashAlg)
  {
    
    EcEngine ecdsaSignature = new EcEngine(null, new Object());
    hashAlg = hashAlg.toLowerCase();
    if (hashAlg.endsWith("sha256"))
    {
      ecdsaSignature.setHashAlgorithm(2);
    }
    else if (hashAlg.endsWith("sha384"))
    {
      ecdsaSignature.setHashAlgorithm(3);
    }
    else if (hashAlg.endsWith("sha512"))
    {
      ecdsaSignature.setHashAlgorithm(4);
    }
    else if (hashAlg.endsWith("sha1"))
    {
      ecdsaSignature.setHashAlgorithm(0);
    }
    else if (hashAlg.endsWith("sha224"))
    {
      ecdsaSignature.setHashAlgorithm(1);
    }
    else if (hashAlg.endsWith("md5"))
    {
      ecdsaSignature.setHashAlgorithm(7);
    }
    else if (StringUtils.isNullOrEmpty(hashAlg))
    {
      ecdsaSignature.setHashAlgorithm(0); // Default unspecified ones to SHA-1
    }
    else
    {
      throw new ParseException("Unsupported algorithm: " + hashAlg);
    }

    return ecdsaSignature;
  }
  
  
  /**
   * Encrypt the input using an algorithm uri.
   * 
   * @param algUri the algorithm to encrypt data
   */
  public static byte[] encryptBytes(
    String input, String algUri, BinaryData symmetricKey)
  {
    // The cipher comes from the algorithm URI and is keyed with symmetricKey. The encrypted bytes
    // are returned.
    SymmetricCipher cipher = new SymmetricCipher();
    cipher.init(null, symmetricKey, 
      cipher.algorithmFor(algUri));
    cipher.setInput(input);
    cipher.encrypt();
    return cipher.getOutput();
  }
  
  /**
   * Encrypt the input using an algorithm uri.
   * 
   * @param input the input data 
   * @param algUri the algorithm to encrypt data
   */
  public static void encryptStream(
    InputStream input, 
    OutputStream output, 
    String algUri, 
    BinaryData symmetricKey)
    throws IOException
  {
    // Same setup as encryptBytes, but the output is written to the stream instead of returned.
    SymmetricCipher cipher = new SymmetricCipher();
    cipher.init(null, symmetricKey, cipher.algorithmFor(algUri));
    cipher.encryptStream(input, output);
  }
  
  /**
   * Get the key size of an algorithm.
   * 
   * @param algUri the algorithm uri
   * @return the key size of an algorithm(in byte)
   */
  public static int keySizeBytes(String algUri)
  {
    // The URI is compared ignoring case, and unknown URIs throw. Bits are divided by 8, so aes256
    // gives 32 bytes, tripledes 24 and des 8.
    int keyLen = 0;
    if (algUri.equalsIgnoreCase("http://www.w3.org/2001/04/xmlenc#tripledes-cbc"))
    {
      keyLen = 192;
    }
    else if (algUri.equalsIgnoreCase("http://www.w3.org/2001/04/xmlenc#aes128-cbc") || 
      algUri.equalsIgnoreCase("http://www.w3.org/2009/xmlenc11#aes128-gcm"))
    {
      keyLen = 128;
    }
    else if (algUri.equalsIgnoreCase("http://www.w3.org/2001/04/xmlenc#aes192-cbc") || 
      algUri.equalsIgnoreCase("http://www.w3.org/2009/xmlenc11#aes192-gcm"))
    {
      keyLen = 192;
    }
    else if (algUri.equalsIgnoreCase("http://www.w3.org/2001/04/xmlenc#aes256-cbc") || 
      algUri.equalsIgnoreCase("http://www.w3.org/2009/xmlenc11#aes256-gcm"))
    {
      keyLen = 256;
    }
    else if (algUri.equalsIgnoreCase("http://www.w3.org/2001/04/xmlenc#des-cbc"))
    {
      keyLen = 64;
    }
    else
    {
      throw new ParseException("Not implemented for:" + algUri);
    }
    return keyLen / 8;
  }
  
  /**
   * Encrypt the key data with the signer's RSA certificate.
   * 
   * @param keyData
   *          the key data
   * @param productAlgorithm
   *          the hash algorithm for the RSA engine
   * @param signerCert
   *          signer's certificate
   * @param digestAlgUri
   *          the OAEP digest algorithm; OAEP is used only when set
   * @param oaepParams
   *          the OAEP parameter
   * @param xdata
   *          the data to store the binary result
   */
  public static void wrapEncryptionKey(
    String keyData, String productAlgorithm,
    CertificateHolder signerCert, String digestAlgUri,
    String oaepParams, BinaryData xdata)
  {
    BinaryData keyInfo = new BinaryData();
    RsaEngine eSignature = createRsaSigner(productAlgorithm);
    // OAEP is enabled only for a non-empty digest URI, which is resolved to the OAEP algorithm
    // name.
    if (!StringUtils.isNullOrEmpty(digestAlgUri))
    {
      eSignature.setUseOaep(true);
      ByteBuffer mgfAlgbuf = new ByteBuffer();
      new Canonicalizer().resolveAlgorithm(digestAlgUri, mgfAlgbuf);
      eSignature.setOaepAlgorithm(mgfAlgbuf.toText());
      eSignature.setOaepParameter(oaepParams);
    }
    
    keyInfo.setText(keyData);
    // keyData is text that decode() turns into the raw key bytes that get encrypted.
    keyInfo.decode();
    
    eSignature.setInput(keyInfo.getBytes());
    eSignature.setSigningCert(signerCert);
    eSignature.encrypt();
    
    // The result goes into the caller's xdata rather than being returned.
    xdata.setBytes(eSignature.getOutput());
  }
  /**
   * Search nodes of same name under a node.
   *
   */
  public static Vector findNodes(XmlNode node, String namespaceURI,
    String localName)
  {
    // Depth-first pre-order search. Children are pushed in reverse, so the leftmost is popped
    // first and matches come out in document order. The start node counts if it matches. A
    // matching node's descendants are not searched, so nested matches are never returned.
    Vector rv = new Vector();
    // Use stack to implement depth-first-search
    Vector stack = new Vector();
    stack.add(node);

    while (stack.size() > 0)
    {
      node = (XmlNode)stack.get(stack.size() - 1);
      stack.removeElementAt(stack.size() - 1);

      // if we get a match
      if (node.getNamespaceUri().equals(namespaceURI)
        && node.getLocalName().equals(localName))
      {
        rv.add(node);
      }

      else
      {
        for (int i = node.getChildCount() - 1; i >= 0; i--)
        {
          stack.add(node.getChild(i));
        }
      }
    }

    return rv;
  }

  /**
   * Get the first node that matches the name.
   *
   */
  public static XmlNode findFirstNode(XmlNode node,
    String namespaceURI, String localName)
  {
    // The first match in document order, or null when there is none.
    Vector vnodes = findNodes(node, namespaceURI, localName);
    XmlNode rnode = null;
    if (vnodes.size() == 0)
    {
      return null;
    }
    else
    {
      rnode = (XmlNode)vnodes.get(0);
    }
    return rnode;
  }

  /**
   * Get a single node and it value from the parent node.
   *
   */
  public static String findSingleNodeValue(XmlNode parent,
    String namespaceURI, String localName)
  {
    Vector vnodes = findNodes(parent, namespaceURI, localName);
    // Exactly one match is required. Zero or several matches both give "".
    if (vnodes.size() == 1)
    {
      return ((XmlNode)vnodes.get(0)).getText();
    }

    return "";
  }
  
  /**
   * Get attribute value of a node.
   */
  public static String getAttribute(XmlNode node, String attrLName)
  {
    Vector attribute = node.attributes;
    for (int i = 0; i < attribute.size(); i++)
    {
      XmlAttribute attr = (XmlAttribute)attribute.get(i);
      // Matches by local name in any namespace, and the first attribute wins. A missing attribute
      // gives "", the same as an empty value.
      if (attr.hasLocalName(attrLName))
      {
        return attr.getValue();
      }
    }
    return "";
  }
  
  public static String findNodeValue(XmlNode parent,
    String namespaceURI, String localName, String attrName)
  {
    // The value is read only when exactly one node matches. Otherwise the result is "".
    Vector vnodes = findNodes(parent, namespaceURI, localName);
    if (vnodes.size() == 1)
    {
      return getAttribute(
        (XmlNode)vnodes.get(0), attrName);
    }

    return "";
  }
  
  /**
   * Get the value of an attribute by namespace and local name.
   */
  public static String getNamedAttribute(
    XmlNode node, String namespaceUri, String attrLName)
  {
    Vector attribute = node.attributes;
    for (int i = 0; i < attribute.size(); i++)
    {
      XmlAttribute attr = (XmlAttribute)attribute.get(i);
      // Both the local name and the namespace must match exactly.
      if (attr.getLocalName().equals(attrLName) 
        && attr.getNamespaceUri().equals(namespaceUri))
      {
        return attr.getValue();
      }
    }
    return "";
  }
  
  /**
   * Generate a prefix string with "_" prepended to a generated id.
   */
  public static String generateUniquePrefix()
  {
    // The result always starts with "_".
    return "_" + ByteUtil.newId();
  }
  
  /**
   * Copy an input stream to a byte store.
   * 
   * @param input the input stream
   * @param os the destination store.
   */
  public static void copyStream(InputStream input, ByteStore os)
    throws ParseException
  {
    byte[] buf = new byte[4096];
    // Copy istream to ostream.
    int readLen = 0;
    try
    {
      // Copies in 4096-byte chunks until read returns 0 or less. The stream is not closed here.
      while ((readLen = input.read(buf)) > 0)
      {
        os.appendRange(buf, 0, readLen);
      }
    }
    catch (IOException e)
    {
      // Any I/O failure is rethrown as a ParseException with code 1224.
      throw new ParseException(1224,
        "An I/O exception has occurred: " + ParseException.describe(e));
    }
  }
  
  /**
   * Decodes the whole binary and splits it into parts, then replaces each part's data with its
   * decoded text before loading and processing. It always returns true, so failures surface only
   * as exceptions.
   */
  public static boolean processDocument(
    ReferenceProcessor refProcessor,
    byte[] xmlbinary, XmlDecoder decoder)
  {
    String text = decoder.decode(xmlbinary);
    Vector xmlParts = new Vector();
    PartSplitter.split(xmlParts, text);

    // decode the text of all parts
    for (int i = 0; i < xmlParts.size(); i++)
    {
      XmlPart part = (XmlPart)xmlParts.elementAt(i);
      String xml = decoder.decode(part.getData());
      part.setText(xml);

    }

    PartSequence inStream = new PartSequence();
    inStream.load(xmlParts, true, false);
    
    refProcessor.process(inStream);
    
    return true;
  }
}
