package RalnoMex;

/**
 * What an HttpConnection tells while it works. HttpConnection fires onStatus (the reply's status code and
 * text), onAttribute (each header's name and value), onStart/onEnd (1: the reply's body), writeBlock (each
 * piece of the body: direction 1, bytes so far, percent done or 0 when the length is not known, the
 * piece) and, with security flag 1, checkAccess for an https server's certificate.
 */
public interface HttpEvents {
    /**
     * @param accept holds the verdict of the default certificate validation; set it to accept or refuse
     */
    void checkAccess(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept);

    void onMessage(int messageType, String message);

    void onWarning(String protocol, int errorCode, String param);

    void onStatus(int statusCode, String description);

    void onStart(int direction);

    void onInfo(int token, String handle);

    void onAttribute(String field, String value);

    void onDetail(int token, String handle, String param);

    void onFlag(String token, boolean[] result);

    void onRecord(String mimeType, String fileName, String filePath, String referenceGUID,
                  String parentFolderId, boolean isDir);

    void onEnd(int direction);

    void onNotice(String protocol, int errorCode, String param);

    void writeBlock(int direction, long bytesTransferred, int percentDone, byte[] data);
}
