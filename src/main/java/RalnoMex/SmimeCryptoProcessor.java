package RalnoMex;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Implementation for S/MIME method.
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

    private Vector signerCerts = new Vector();
    private Vector recipients = new Vector();
    private Vector extraCerts = new Vector();
    private CertificateHolder certificate = null;

    private String hashAlgorithm = "sha256";
    private String mgf1HashAlgorithm = "";
    private String oaepParams = "";
    private String contentTypeOid = "1.2.840.113549.1.7.1";
    private String signatureTimestamp = "";
    private String cipherAlgorithm = "";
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

    private int format = 1;
    private int version = 1;
    private int state = 0;
    private int signerInfoType = 0;
    private int recipientInfoType = 0;
    private int logLevel = 1;

    private byte[] payload = EMPTY_BYTES;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private LogSink logSink = null;
    private String dataName;
    private byte[] dataBytes;
    private String headerText;
    private byte[] digestBytes;
    private InputStream cachedStream = null;
    private boolean closeInputAfterProcess;
    private boolean closeOutputAfterProcess;
    private SignerInfo signerInfo = null;

    public SmimeCryptoProcessor(Object sink, Object settings) {
        super(settings);
        if (sink instanceof LogSink) {
            logSink = (LogSink) sink;
        }
        reset();
    }

    @Override
    protected String config(PropertyAccessor invocation)
            throws ProcessingException {
        if (invocation.matches("GenerateSignatureTimestamp")) {
            if (invocation.isRead()) {
                return "" + generateSignatureTimestamp;
            } else {
                generateSignatureTimestamp = invocation.getBoolean();
            }
        } else if (invocation.matches("CloseInputStreamAfterProcess")) {
            if (invocation.isRead()) {
                return "" + closeInputAfterProcess;
            } else {
                closeInputAfterProcess = invocation.getBoolean();
            }
        } else if (invocation.matches("CloseOutputStreamAfterProcess")) {
            if (invocation.isRead()) {
                return "" + closeOutputAfterProcess;
            } else {
                closeOutputAfterProcess = invocation.getBoolean();
            }
        } else if (invocation.matches("CompressBeforeSign")) {
            if (invocation.isRead()) {
                return "" + compressBeforeSign;
            } else {
                compressBeforeSign = invocation.getBoolean();
            }
        } else if (invocation.matches("ContentTypeOID")) {
            if (invocation.isRead()) {
                return contentTypeOid;
            } else {
                contentTypeOid = invocation.getString();
            }
        } else if (invocation.matches("IncludeHeaders")) {
            if (invocation.isRead()) {
                return includeHeaders + "";
            } else {
                includeHeaders = invocation.getBoolean();
            }
        } else if (invocation.matches("IncludeInternalHeaders")) {
            if (invocation.isRead()) {
                return "" + includeInternalHeaders;
            } else {
                includeInternalHeaders = invocation.getBoolean();
            }
        } else if (invocation.matches("InputContentType")) {
            if (invocation.isRead()) {
                return "" + inputContentType;
            } else {
                inputContentType = invocation.getString();
            }
        } else if (invocation.matches("InputContentTransferEncoding")) {
            if (invocation.isRead()) {
                return "" + inputContentTransferEncoding;
            } else {
                inputContentTransferEncoding = invocation.getString();
            }
        } else if (invocation.matches("InputMessageHeaders")) {
            if (invocation.isRead()) {
                return inputMessageHeaders;
            } else {
                inputMessageHeaders = invocation.getString();
            }
        } else if (invocation.matches("LogDirectory")) {
            if (invocation.isRead()) {
                return logDirectory;
            } else {
                logDirectory = invocation.getString();
            }
        } else if (invocation.matches("LogFileName")) {
            if (invocation.isRead()) {
                return logFileName;
            } else {
                logFileName = invocation.getString();
            }
        } else if (invocation.matches("LogLevel")) {
            if (invocation.isRead()) {
                return "" + logLevel;
            } else {
                logLevel = invocation.getInt();
            }
        } else if (invocation.matches("OutputMessageHeaders")) {
            if (invocation.isRead()) {
                return outputMessageHeaders;
            } else {
                outputMessageHeaders = invocation.getString();
            }
        } else if (invocation.matches("OAEPRSAHashAlgorithm")) {
            if (invocation.isRead()) {
                return "" + getHashAlgorithm();
            } else {
                setHashAlgorithm(invocation.getString());
            }
        } else if (invocation.matches("OAEPMGF1HashAlgorithm")) {
            if (invocation.isRead()) {
                return "" + getMgf1HashAlgorithm();
            } else {
                setMgf1HashAlgorithm(invocation.getString());
            }
        } else if (invocation.matches("OAEPParams")) {
            if (invocation.isRead()) {
                return "" + getOaepParams();
            } else {
                setOaepParams(invocation.getString());
            }
        } else if (invocation.matches("RecipientCert")) {
            if (invocation.isRead()) {
                return recipientCert;
            } else {
                recipientCert = invocation.getString();
            }
        } else if (invocation.matches("RecipientCertFile")) {
            if (invocation.isRead()) {
                return recipientCertFile;
            } else {
                recipientCertFile = invocation.getString();
            }
        } else if (invocation.matches("RecipientInfoType")) {
            if (invocation.isRead()) {
                return "" + recipientInfoType;
            } else {
                recipientInfoType = invocation.getInt();
            }
        } else if (invocation.matches("RequireOAEP")) {
            if (invocation.isRead()) {
                return "" + requireOaep;
            } else {
                requireOaep = invocation.getBoolean();
            }
        } else if (invocation.matches("RequirePSS")) {
            if (invocation.isRead()) {
                return "" + requirePss;
            } else {
                requirePss = invocation.getBoolean();
            }
        } else if (invocation.matches("SignatureTimeStamp")) {
            if (invocation.isRead()) {
                return signatureTimestamp;
            } else {
                signatureTimestamp = invocation.getString();
            }
        } else if (invocation.matches("SignerInfoType")) {
            if (invocation.isRead()) {
                return "" + signerInfoType;
            } else {
                signerInfoType = invocation.getInt();
            }
        } else if (invocation.matches("UseAlgorithmOIDs")) {
            if (invocation.isRead()) {
                return "" + useAlgorithmOids;
            } else {
                useAlgorithmOids = invocation.getBoolean();
            }
        } else if (invocation.matches("UseRandomFilling")) {
            if (invocation.isRead()) {
                return "" + useRandomFilling;
            } else {
                useRandomFilling = invocation.getBoolean();
            }
        } else if (invocation.matches("WrapDigestInfo")) {
            if (invocation.isRead()) {
                return "" + wrapDigestInfo;
            } else {
                wrapDigestInfo = invocation.getBoolean();
            }
        } else if (invocation.matches("UseFIPSCompliantAPI")) {
            if (invocation.isRead()) {
                return super.config(invocation);
            } else {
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
        detached = value;
    }

    public void setPayload(byte[] binaryData) {
        payload = binaryData;
    }

    public void setCipherAlgorithm(String algo) {
        cipherAlgorithm = algo;
    }

    public void setDigestValue(String digestText) {
        digestValue = Base64Util.encode(
                ByteUtils.toBytes(digestText.toUpperCase()));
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
        fmt = fmt.trim();
        if (ByteUtils.equalsIgnoreCase(fmt, "SMIME")) {
            format = 0;
        } else if (ByteUtils.equalsIgnoreCase(fmt, "PEM")) {
            format = 1;
        } else if (ByteUtils.equalsIgnoreCase(fmt, "DER")) {
            format = 2;
        } else {
            throw new ProcessingException(
                    10220,
                    "invalid format,  it should be in the format of 'SMIME', " + "'PEM' or 'DER' ");
        }
    }

    @Override
    public void reportError(int level, String msg) {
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
        if (logLevel >= level) {
            if (logSink != null) {
                logSink.log(level, msg, procName);
            }
        }
        if (logLevel >= level && !ByteUtils.isEmpty(logDirectory)) {
            String tmp = FormatUtil.format(
                    "[%s] [%d] [%s] %s\r\n", DateTimeUtil.now(),
                    level, procName,
                    msg);
            byte[] logBuff = ByteUtils.toUtf8Bytes(tmp);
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
        writeLogData(fileExt, tmp, offset, length);
    }

    @Override
    public boolean isVerbose() {
        return true;
    }

    private void writeLog(String fileExt, byte[] tmp, int offset,
                          int length) {
        FileOutputStream logOut = null;
        if (ByteUtils.isEmpty(logDirectory)) {
            return;
        }
        try {
            logOut = new FileOutputStream(logPath + fileExt, true);
            logOut.write(tmp, offset, length);
            logOut.flush();

        } catch (Exception e) {
            reportError(304, "Unable to write log file " + logPath + ": " +
                    ProcessingException.messageOf(e));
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
            throws ProcessingException {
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
}
