/*
 * Turns a byte payload into signed or encrypted CMS messages and back, keeping each operation's
 * input and output in the single payload field so calls chain, for example sign then encrypt, or
 * decrypt then verify. Certificates come from addSignerCert, addRecipientCert, addExtraCert and
 * setCertificate. Named options are read and written through config, and reset restores
 * per-message defaults. writeMessage wraps each produced message in the chosen format and
 * readMessage unwraps any of the three on input. Logging goes both to an optional LogSink and to
 * an appending file under LogDirectory.
 */
package RalnoMex;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaAlgorithmParametersConverter;

/**
 * Implementation for S/MIME method.
 * The message is the payload: sign and encrypt turn it into a CMS signed-data or enveloped-data message
 * (BouncyCastle makes them) in the format setFormat names (SMIME: a MIME entity, base64; PEM; DER), verify
 * and decrypt turn such a message back into its content. Their failures are ParseExceptions with the code
 * 10221, also logged and reported to the sink.
 */
public class SmimeCryptoProcessor extends BaseCryptoProcessor
        implements LogListener, ConfigurableProcessor {

    private boolean useDefaults = true;
    private boolean verifyOnly = false;
    private boolean strictMode = false;
    private boolean detached = false;
    private boolean generateSignatureTimestamp = true;
    private boolean keepOriginal = false;
    private boolean preserveHeaders = false;
    private boolean requireOaep = false;
    private boolean requirePss = false;
    private boolean nonRepudiation = false;

    private boolean compressBeforeSign = false;
    private boolean wrapDigestInfo = true;
    private boolean includeHeaders = true;
    private boolean resetFlag = true;
    private boolean useRandomFilling = true;
    private boolean pendingFlag = false;
    private boolean includeInternalHeaders = true;
    private boolean useAlgorithmOids = false;

    /**
     * sign needs each signer certificate's private key; verify accepts only these when any are
     * set. reset clears them, unlike extraCerts.
     */
    private Vector signerCerts = new Vector();
    private Vector recipients = new Vector();
    private Vector extraCerts = new Vector();
    /**
     * Certificate and private key for decrypt; reset leaves it in place.
     */
    private CertificateHolder certificate = null;

    private String hashAlgorithm = "sha256";
    private String mgf1HashAlgorithm = "";
    private String oaepParams = "";
    /**
     * Content type OID given to signed content, settable through ContentTypeOID.
     */
    private String contentTypeOid = "1.2.840.113549.1.7.1";
    private String signatureTimestamp = "";
    private String cipherAlgorithm = "";
    /**
     * Digest name stored as ByteUtil.encode of its upper-cased bytes; sign reverses it with
     * ByteUtil.decodeBase64, so the two encodings must stay matched.
     */
    private String digestValue = "";
    private String outputFile = "";
    private String recipientCert = "";
    private String recipientCertFile = "";
    private String inputMessageHeaders = "";
    private String tempValue = "";
    private String outputMessageHeaders = "";
    private String inputContentType = "";
    private String inputContentTransferEncoding = "";
    private String logFileName = "";
    private String logDirectory = "";
    private String logPath = "";

    /**
     * 0 SMIME, 1 PEM, 2 DER as setFormat maps them; the constructor's reset sets 0, replacing this
     * initial 1.
     */
    private int format = 1;
    private int version = 1;
    private int state = 0;
    private int signerInfoType = 0;
    private int recipientInfoType = 0;
    private int logLevel = 1;

    /**
     * Holds the input of each operation and is replaced by its output.
     */
    private byte[] payload = EMPTY_BYTES;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private LogSink logSink = null;
    private String dataName;
    /**
     * Original content for a detached signature; verify checks against it and returns it as the
     * payload.
     */
    private byte[] dataBytes;
    private String headerText;
    private byte[] digestBytes;
    private InputStream cachedStream = null;
    private boolean closeInputAfterProcess;
    private boolean closeOutputAfterProcess;
    /**
     * Set by verify for each signer in turn, so it keeps the last signer checked.
     */
    private SignerInfo signerInfo = null;

    /**
     * The sink is kept only if it implements LogSink; any other object leaves reporting off. reset
     * then sets the per-message defaults.
     */
    public SmimeCryptoProcessor(Object sink, Object settings) {
        super(settings);
        if (sink instanceof LogSink) {
            logSink = (LogSink) sink;
        }
        reset();
    }

    /**
     * Each recognized name either returns the option as text or sets it from the invocation; a set
     * returns an empty string, and unrecognized names go to the base class.
     */
    @Override
    protected String config(PropertyAccessor invocation)
            throws ParseException {
        if (invocation.hasName("GenerateSignatureTimestamp")) {
            if (invocation.isGet()) {
                return "" + generateSignatureTimestamp;
            } else {
                generateSignatureTimestamp = invocation.getBoolean();
            }
        } else if (invocation.hasName("CloseInputStreamAfterProcess")) {
            if (invocation.isGet()) {
                return "" + closeInputAfterProcess;
            } else {
                closeInputAfterProcess = invocation.getBoolean();
            }
        } else if (invocation.hasName("CloseOutputStreamAfterProcess")) {
            if (invocation.isGet()) {
                return "" + closeOutputAfterProcess;
            } else {
                closeOutputAfterProcess = invocation.getBoolean();
            }
        } else if (invocation.hasName("CompressBeforeSign")) {
            if (invocation.isGet()) {
                return "" + compressBeforeSign;
            } else {
                compressBeforeSign = invocation.getBoolean();
            }
        } else if (invocation.hasName("ContentTypeOID")) {
            if (invocation.isGet()) {
                return contentTypeOid;
            } else {
                contentTypeOid = invocation.getString();
            }
        } else if (invocation.hasName("IncludeHeaders")) {
            if (invocation.isGet()) {
                return includeHeaders + "";
            } else {
                includeHeaders = invocation.getBoolean();
            }
        } else if (invocation.hasName("IncludeInternalHeaders")) {
            if (invocation.isGet()) {
                return "" + includeInternalHeaders;
            } else {
                includeInternalHeaders = invocation.getBoolean();
            }
        } else if (invocation.hasName("InputContentType")) {
            if (invocation.isGet()) {
                return "" + inputContentType;
            } else {
                inputContentType = invocation.getString();
            }
        } else if (invocation.hasName("InputContentTransferEncoding")) {
            if (invocation.isGet()) {
                return "" + inputContentTransferEncoding;
            } else {
                inputContentTransferEncoding = invocation.getString();
            }
        } else if (invocation.hasName("InputMessageHeaders")) {
            if (invocation.isGet()) {
                return inputMessageHeaders;
            } else {
                inputMessageHeaders = invocation.getString();
            }
        } else if (invocation.hasName("LogDirectory")) {
            if (invocation.isGet()) {
                return logDirectory;
            } else {
                logDirectory = invocation.getString();
            }
        } else if (invocation.hasName("LogFileName")) {
            if (invocation.isGet()) {
                return logFileName;
            } else {
                logFileName = invocation.getString();
            }
        } else if (invocation.hasName("LogLevel")) {
            if (invocation.isGet()) {
                return "" + logLevel;
            } else {
                logLevel = invocation.getInt();
            }
        } else if (invocation.hasName("OutputMessageHeaders")) {
            if (invocation.isGet()) {
                return outputMessageHeaders;
            } else {
                outputMessageHeaders = invocation.getString();
            }
        } else if (invocation.hasName("OAEPRSAHashAlgorithm")) {
            if (invocation.isGet()) {
                return "" + getHashAlgorithm();
            } else {
                setHashAlgorithm(invocation.getString());
            }
        } else if (invocation.hasName("OAEPMGF1HashAlgorithm")) {
            if (invocation.isGet()) {
                return "" + getMgf1HashAlgorithm();
            } else {
                setMgf1HashAlgorithm(invocation.getString());
            }
        } else if (invocation.hasName("OAEPParams")) {
            if (invocation.isGet()) {
                return "" + getOaepParams();
            } else {
                setOaepParams(invocation.getString());
            }
        } else if (invocation.hasName("RecipientCert")) {
            if (invocation.isGet()) {
                return recipientCert;
            } else {
                recipientCert = invocation.getString();
            }
        } else if (invocation.hasName("RecipientCertFile")) {
            if (invocation.isGet()) {
                return recipientCertFile;
            } else {
                recipientCertFile = invocation.getString();
            }
        } else if (invocation.hasName("RecipientInfoType")) {
            if (invocation.isGet()) {
                return "" + recipientInfoType;
            } else {
                recipientInfoType = invocation.getInt();
            }
        } else if (invocation.hasName("RequireOAEP")) {
            if (invocation.isGet()) {
                return "" + requireOaep;
            } else {
                requireOaep = invocation.getBoolean();
            }
        } else if (invocation.hasName("RequirePSS")) {
            if (invocation.isGet()) {
                return "" + requirePss;
            } else {
                requirePss = invocation.getBoolean();
            }
        } else if (invocation.hasName("SignatureTimeStamp")) {
            if (invocation.isGet()) {
                return signatureTimestamp;
            } else {
                signatureTimestamp = invocation.getString();
            }
        } else if (invocation.hasName("SignerInfoType")) {
            if (invocation.isGet()) {
                return "" + signerInfoType;
            } else {
                signerInfoType = invocation.getInt();
            }
        } else if (invocation.hasName("UseAlgorithmOIDs")) {
            if (invocation.isGet()) {
                return "" + useAlgorithmOids;
            } else {
                useAlgorithmOids = invocation.getBoolean();
            }
        } else if (invocation.hasName("UseRandomFilling")) {
            if (invocation.isGet()) {
                return "" + useRandomFilling;
            } else {
                useRandomFilling = invocation.getBoolean();
            }
        } else if (invocation.hasName("WrapDigestInfo")) {
            if (invocation.isGet()) {
                return "" + wrapDigestInfo;
            } else {
                wrapDigestInfo = invocation.getBoolean();
            }
        } else if (invocation.hasName("UseFIPSCompliantAPI")) {
            if (invocation.isGet()) {
                return super.config(invocation);
            } else {
                // A change of FIPS mode is passed to the base class; if FIPS is now on and 3DES is
                // not allowed, the cipher switches to AESCBC256 so encrypt keeps a permitted
                // algorithm.
                if (fipsMode != invocation.getBoolean()) {
                    super.config(invocation);
                    if (fipsMode && cipherAlgorithm.equals("3DES") &&
                            !FipsUtil.isTripleDesAllowed()) {
                        cipherAlgorithm = "AESCBC256";
                    }
                }
            }
        } else {
            return super.config(invocation);
        }
        return "";
    }

    public void setDetached(boolean value) {
        // Chooses detached signing in sign and detached checking in verify; reset turns it off.
        detached = value;
    }

    public void setPayload(byte[] binaryData) {
        payload = binaryData;
    }

    public void setCipherAlgorithm(String algo) {
        cipherAlgorithm = algo;
    }

    public void setDigestValue(String digestText) {
        // The name is upper-cased before encoding, so sha256 becomes SHA256, which sign builds
        // into names such as SHA256WITHRSA.
        digestValue = ByteUtil.encode(
                ByteUtil.toBytes(digestText.toUpperCase()));
    }

    public void setPreserveHeaders(boolean flag) {
        preserveHeaders = flag;
    }

    public void setKeepOriginal(boolean flag) {
        keepOriginal = flag;
    }

    public void setHashAlgorithm(String algo) {
        hashAlgorithm = algo;
    }

    public String getHashAlgorithm() {
        return hashAlgorithm;
    }

    public void setMgf1HashAlgorithm(String algo) {
        mgf1HashAlgorithm = algo;
    }

    public String getMgf1HashAlgorithm() {
        return mgf1HashAlgorithm;
    }

    public void setOaepParams(String paramValue) {
        oaepParams = paramValue;
    }

    public String getOaepParams() {
        return oaepParams;
    }

    public void setNonRepudiation(boolean flag) {
        nonRepudiation = flag;
    }

    public void setVersion(int ver) {
        version = ver;
    }

    public void setFormat(String fmt) {
        // Matching ignores case and surrounding spaces; anything else raises code 10220, unlike
        // the 10221 of the operations.
        fmt = fmt.trim();
        if (StringUtils.equalsIgnoreCase(fmt, "SMIME")) {
            format = 0;
        } else if (StringUtils.equalsIgnoreCase(fmt, "PEM")) {
            format = 1;
        } else if (StringUtils.equalsIgnoreCase(fmt, "DER")) {
            format = 2;
        } else {
            throw new ParseException(
                    10220,
                    "invalid format,  it should be in the format of 'SMIME', " + "'PEM' or 'DER' ");
        }
    }

    @Override
    public void reportError(int level, String msg) {
        // Reports go to the sink only when one was given; otherwise they are dropped.
        if (logSink != null) {
            logSink.reportError(level, msg);
        }
    }

    @Override
    public void reportText(String s, String t, String a, String b) {
        if (logSink != null) {
            logSink.reportText(s, t, a, b);
        }
    }

    @Override
    public void reportData(String s, String t, String c, byte[] b) {
        if (logSink != null) {
            logSink.reportData(s, t, c, b);
        }
    }

    /**
     * Current log level.
     */
    @Override
    public int getLogLevel() {
        return logLevel;
    }

    @Override
    public void log(int level, String msg, String procName) {
        // The sink and the log file are separate outputs under the same level filter: a message
        // passes when LogLevel is at least its level, so at LogLevel 1 level-1 messages pass and
        // level-2 ones do not. File lines have the form [time] [level] [procName] message ending
        // in CRLF.
        if (logLevel >= level) {
            if (logSink != null) {
                logSink.log(level, msg, procName);
            }
        }
        if (logLevel >= level && !StringUtils.isEmpty(logDirectory)) {
            String tmp = String.format(
                    "[%s] [%d] [%s] %s\r\n", java.time.LocalDateTime.now(),
                    level, procName,
                    msg);
            byte[] logBuff = ByteUtil.toBytes(tmp);
            writeLog(".log", logBuff, 0, logBuff.length);
        }
    }

    /**
     * Writes into the log file.
     */
    @Override
    public void writeLogData(String fileExt, byte[] tmp,
                                 int offset,
                                 int length) {
        // Appends, like every write, because writeLog opens the file in append mode.
        writeLog(fileExt, tmp, offset, length);
    }

    /**
     * Writes into the log file.
     */
    @Override
    public void appendLogData(String fileExt,
                                 byte[] tmp,
                                 int offset,
                                 int length) {
        // Behaves exactly like writeLogData.
        writeLogData(fileExt, tmp, offset, length);
    }

    @Override
    public boolean isVerbose() {
        return true;
    }

    private void writeLog(String fileExt, byte[] tmp, int offset,
                          int length) {
        FileOutputStream logOut = null;
        // Does nothing without a LogDirectory. The path is directory, separator, LogFileName and
        // extension, so logs, smime and .log give logs/smime.log where the separator is a slash.
        // The file is opened and closed on each call, and a failure is reported with code 304
        // rather than thrown.
        if (StringUtils.isEmpty(logDirectory)) {
            return;
        }
        logPath = logDirectory + java.io.File.separator + logFileName;
        try {
            logOut = new FileOutputStream(logPath + fileExt, true);
            logOut.write(tmp, offset, length);
            logOut.flush();

        } catch (Exception e) {
            reportError(304, "Unable to write log file " + logPath + ": " +
                    ParseException.describe(e));
        } finally {
            if (logOut != null) {
                try {
                    logOut.close();
                } catch (Exception e2) {
                }
            }
        }
    }

    public void setDataName(String value) {
        dataName = value;
    }

    public void setDataBytes(byte[] rawValue) {
        dataBytes = rawValue;
    }

    public void setHeaderText(String headerData) {
        headerText = headerData;
    }

    public void reset()
            throws ParseException {
        // Restores per-message state: empty payload, data and digest bytes, no signers or
        // recipients, AESCBC256, SHA256, SMIME format, not detached. Extra certificates, the
        // decrypt certificate, the OAEP and PSS settings and the logging options keep their
        // values.
        state = 0;
        detached = false;
        payload = EMPTY_BYTES;
        dataBytes = EMPTY_BYTES;
        digestBytes = EMPTY_BYTES;
        recipients.clear();
        signerCerts.clear();
        resetState(true);
        setCipherAlgorithm("AESCBC256");
        setDigestValue("SHA256");
        dataName = "";
        headerText = "";
        tempValue = "";
        closeOutputAfterProcess = false;
        closeInputAfterProcess = false;
        useRandomFilling = true;
        resetFlag = true;
        format = 0;
        cachedStream = null;
    }

    /**
     * Adds a certificate (with its private key) to sign with; to verify, the certificates the signers
     * must have (with none, those the message carries).
     */
    public void addSignerCert(CertificateHolder cert) {
        signerCerts.add(cert);
    }

    /**
     * Adds a certificate to encrypt for.
     */
    public void addRecipientCert(CertificateHolder cert) {
        recipients.add(cert);
    }

    /**
     * Adds a certificate that a signed message carries besides the signers'.
     */
    public void addExtraCert(CertificateHolder cert) {
        extraCerts.add(cert);
    }

    /**
     * The certificate (with its private key) to decrypt with.
     */
    public void setCertificate(CertificateHolder cert) {
        certificate = cert;
    }

    public byte[] getPayload() {
        // Returns the result of the last operation, or its input if none has run since setPayload.
        return payload;
    }

    /**
     * The signer of the message that verify checked last.
     */
    public SignerInfo getSignerInfo() {
        return signerInfo;
    }

    /**
     * Signs the payload with each signer certificate (the digest setDigestValue names; RSASSA-PSS when
     * RequirePSS); detached leaves the content out of the message.
     */
    public void sign() throws ParseException {
        // Turns the stored digest back into its name, for example SHA256.
        String digest = ByteUtil.toText(ByteUtil.decodeBase64(digestValue));
        try {
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            Vector certs = new Vector();
            for (int i = 0; i < signerCerts.size(); i++) {
                CertificateHolder cert = (CertificateHolder) signerCerts.get(i);
                String keyType = cert.getCertificate().getPublicKey().getAlgorithm();
                // RSA keys sign with names like SHA256WITHRSA, or SHA256WITHRSAANDMGF1 under
                // RequirePSS; EC keys with SHA256WITHECDSA; any other key type passes its
                // algorithm name unchanged.
                String algorithm = keyType.equals("RSA") ? digest + (requirePss ? "WITHRSAANDMGF1" : "WITHRSA")
                        : keyType.equals("EC") ? digest + "WITHECDSA" : keyType;
                generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder()
                        .build(algorithm, cert.getPrivateKey(), cert.getCertificate()));
                certs.add(cert.getCertificate());
            }
            // The message carries each signer's certificate followed by the extra ones.
            for (int i = 0; i < extraCerts.size(); i++) {
                certs.add(((CertificateHolder) extraCerts.get(i)).getCertificate());
            }
            generator.addCertificates(new JcaCertStore(certs));
            // The second argument says whether to encapsulate the content, so detached produces a
            // signature without it.
            byte[] message = generator.generate(new CMSProcessableByteArray(
                    new ASN1ObjectIdentifier(contentTypeOid), payload), !detached).getEncoded();
            log(1, "Signed " + payload.length + " bytes with " + digest + " for " + signerCerts.size() + " signer(s).", "Sign");
            // In SMIME format a detached result gets the signature MIME type and an attached one
            // the signed-data type.
            payload = writeMessage(message, detached ? "signature" : "signed-data");
        } catch (Exception e) {
            throw fail(e, "Sign");
        }
    }

    /**
     * Checks each signature of the message in the payload (a detached one over the data of setDataBytes)
     * and leaves the content in the payload.
     */
    public void verify() throws ParseException {
        try {
            byte[] message = readMessage(payload);
            // Detached verification needs the original content from setDataBytes, given separately
            // from the message.
            CMSSignedData signed = detached ? new CMSSignedData(new CMSProcessableByteArray(dataBytes), message)
                    : new CMSSignedData(message);
            // Without this check a message with no signer would pass the loop with nothing
            // verified.
            if (signed.getSignerInfos().size() == 0) {
                throw new ParseException(10221, "The message has no signer.");
            }
            Iterator signers = signed.getSignerInfos().getSigners().iterator();
            while (signers.hasNext()) {
                SignerInformation signer = (SignerInformation) signers.next();
                // Picks the certificate by signerCertificate's rules before the signature is
                // checked.
                X509Certificate cert = signerCertificate(signed, signer);
                // With RequirePSS, a signature not made with RSASSA-PSS fails before its
                // verification.
                if (requirePss && !signer.getEncryptionAlgOID().equals(PKCSObjectIdentifiers.id_RSASSA_PSS.getId())) {
                    throw new ParseException(10221, "The signature is not RSASSA-PSS.");
                }
                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))) {
                    throw new ParseException(10221, "The signature of " + cert.getSubjectX500Principal().getName() + " is not valid.");
                }
                signerInfo = new SignerInfo(cert, signer.getDigestAlgOID());
                log(1, "Verified the signature of " + cert.getSubjectX500Principal().getName() + ".", "Verify");
            }
            // Detached verification leaves setDataBytes' content in the payload, an attached one
            // the signed content.
            payload = detached ? dataBytes : (byte[]) signed.getSignedContent().getContent();
        } catch (Exception e) {
            throw fail(e, "Verify");
        }
    }

    /**
     * Encrypts the payload for each recipient certificate with the cipher setCipherAlgorithm names
     * (AESCBC128, AESCBC192, AESCBC256, 3DES); the key goes to each with RSA, OAEP when RequireOAEP.
     */
    public void encrypt() throws ParseException {
        try {
            CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
            for (int i = 0; i < recipients.size(); i++) {
                X509Certificate cert = ((CertificateHolder) recipients.get(i)).getCertificate();
                if (requireOaep) {
                    // Names of the form SHAnnn gain a hyphen: sha256 becomes SHA256 and then
                    // SHA-256; SHA-512 already has one and is left as it is.
                    String hash = hashAlgorithm.toUpperCase().replaceFirst("^SHA(\\d+)$", "SHA-$1");
                    // The MGF1 hash defaults to the OAEP hash when none is set.
                    String mgf = StringUtils.isEmpty(mgf1HashAlgorithm) ? hash
                            : mgf1HashAlgorithm.toUpperCase().replaceFirst("^SHA(\\d+)$", "SHA-$1");
                    OAEPParameterSpec spec = new OAEPParameterSpec(hash, "MGF1", new MGF1ParameterSpec(mgf),
                            StringUtils.isEmpty(oaepParams) ? PSource.PSpecified.DEFAULT : new PSource.PSpecified(ByteUtil.toBytes(oaepParams)));
                    generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert,
                            new JcaAlgorithmParametersConverter().getAlgorithmIdentifier(PKCSObjectIdentifiers.id_RSAES_OAEP, spec)));
                } else {
                    // Without RequireOAEP the key is wrapped with the certificate's default key
                    // transport.
                    generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert));
                }
            }
            // Names match ignoring case; any other value fails with 10221 after the recipients are
            // added and before anything is encrypted.
            ASN1ObjectIdentifier cipher = cipherAlgorithm.equalsIgnoreCase("3DES") ? CMSAlgorithm.DES_EDE3_CBC
                    : cipherAlgorithm.equalsIgnoreCase("AESCBC128") ? CMSAlgorithm.AES128_CBC
                    : cipherAlgorithm.equalsIgnoreCase("AESCBC192") ? CMSAlgorithm.AES192_CBC
                    : cipherAlgorithm.equalsIgnoreCase("AESCBC256") ? CMSAlgorithm.AES256_CBC : null;
            if (cipher == null) {
                throw new ParseException(10221, "Unsupported cipher algorithm: " + cipherAlgorithm);
            }
            // The content encryptor creates the content key for the chosen cipher, and each
            // recipient generator wraps that key for its certificate.
            byte[] message = generator.generate(new CMSProcessableByteArray(payload),
                    new JceCMSContentEncryptorBuilder(cipher).build()).getEncoded();
            log(1, "Encrypted " + payload.length + " bytes with " + cipherAlgorithm + " for " + recipients.size() + " recipient(s).", "Encrypt");
            payload = writeMessage(message, "enveloped-data");
        } catch (Exception e) {
            throw fail(e, "Encrypt");
        }
    }

    /**
     * Decrypts the message in the payload with the certificate of setCertificate.
     */
    public void decrypt() throws ParseException {
        try {
            // decrypt needs setCertificate first.
            if (certificate == null) {
                throw new ParseException(10221, "No certificate to decrypt with.");
            }
            CMSEnvelopedData enveloped = new CMSEnvelopedData(readMessage(payload));
            // Finds the entry for this certificate by its issuer and serial number; a message for
            // other recipients gives null.
            RecipientInformation recipient = enveloped.getRecipientInfos().get(
                    new JceKeyTransRecipientId(certificate.getCertificate()));
            if (recipient == null) {
                throw new ParseException(10221, "The message is not encrypted for "
                        + certificate.getCertificate().getSubjectX500Principal().getName() + ".");
            }
            // With RequireOAEP, a key wrapped any other way is refused before decryption.
            if (requireOaep && !recipient.getKeyEncryptionAlgOID().equals(PKCSObjectIdentifiers.id_RSAES_OAEP.getId())) {
                throw new ParseException(10221, "The key is not encrypted with RSA-OAEP.");
            }
            // The private key unwraps the content key, and the decrypted content replaces the
            // payload.
            payload = recipient.getContent(new JceKeyTransEnvelopedRecipient(certificate.getPrivateKey()));
            log(1, "Decrypted " + payload.length + " bytes.", "Decrypt");
        } catch (Exception e) {
            throw fail(e, "Decrypt");
        }
    }

    private X509Certificate signerCertificate(CMSSignedData signed, SignerInformation signer) throws Exception {
        // Configured signer certificates take priority and are matched against the signer
        // identifier. If any are configured and none matches, verification fails even when the
        // message carries the certificate; only with none configured is the first matching carried
        // certificate used.
        for (int i = 0; i < signerCerts.size(); i++) {
            X509Certificate cert = ((CertificateHolder) signerCerts.get(i)).getCertificate();
            if (signer.getSID().match(new X509CertificateHolder(cert.getEncoded()))) {
                return cert;
            }
        }
        Collection carried = signed.getCertificates().getMatches(signer.getSID());
        if (signerCerts.size() > 0 || carried.isEmpty()) {
            throw new ParseException(10221, "No certificate of the signer.");
        }
        return new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) carried.iterator().next());
    }

    private byte[] writeMessage(byte[] message, String smimeType) {
        String base64 = ByteUtil.toText(ByteUtil.encodeBase64(message, true));
        // DER returns the raw message; PEM wraps the base64 in PKCS7 armor; SMIME adds MIME
        // headers naming smime.p7s for a detached signature or smime.p7m with the smime-type
        // otherwise, and IncludeHeaders off leaves only the base64 body.
        if (format == 2) {
            return message;
        } else if (format == 1) {
            return ByteUtil.toBytes("-----BEGIN PKCS7-----\r\n" + base64 + "\r\n-----END PKCS7-----\r\n");
        }
        String name = smimeType.equals("signature") ? "smime.p7s" : "smime.p7m";
        String headers = (smimeType.equals("signature") ? "Content-Type: application/pkcs7-signature; name=\"" + name + "\"\r\n"
                : "Content-Type: application/pkcs7-mime; smime-type=" + smimeType + "; name=\"" + name + "\"\r\n")
                + "Content-Transfer-Encoding: base64\r\n"
                + "Content-Disposition: attachment; filename=\"" + name + "\"\r\n\r\n";
        return ByteUtil.toBytes((includeHeaders ? headers : "") + base64 + "\r\n");
    }

    /**
     * The DER bytes of a message: as they are, or from PEM, or from the base64 body of a MIME entity (the
     * header lines before its first blank line are skipped).
     */
    private byte[] readMessage(byte[] message) {
        // A leading 0x30, the DER tag of a SEQUENCE, marks binary input, which is returned
        // unchanged.
        if (message.length > 0 && message[0] == 0x30) {
            return message;
        }
        // PEM armor lines are removed; if the remaining text starts with a header such as
        // Content-Type: and has a blank line, everything up to that line is dropped before the
        // base64 is decoded.
        String text = ByteUtil.toText(message).replaceAll("-----[A-Z0-9 ]+-----", "");
        java.util.regex.Matcher body = java.util.regex.Pattern.compile("\r?\n\r?\n").matcher(text);
        if (text.trim().matches("(?s)[\\w-]+:.*") && body.find()) {
            text = text.substring(body.end());
        }
        return ByteUtil.decodeBase64(text.trim());
    }

    private ParseException fail(Exception e, String procName) {
        // ParseExceptions pass through unchanged, keeping their own code and text; other failures
        // become code 10221 with text such as Sign failed: followed by the cause. The error is
        // returned for the caller to throw.
        ParseException error = (e instanceof ParseException) ? (ParseException) e
                : new ParseException(10221, procName + " failed: " + ParseException.describe(e));
        log(1, error.getMessage(), procName);
        reportError(error.getCode(), error.getMessage());
        return error;
    }
}
