package RalnoMex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

/**
 * Read-only HTTP access. The whole response body is buffered in memory before a stream is
 * returned.
 */
class HttpFileAccess implements FileAccess, HttpEvents {
    /**
     * handle to http connection
     */
    private HttpConnection conn;
    /**
     * data from http connection
     */
    private ByteArrayOutputStream baos;

    @Override
    public String getFullPath(String file) throws IOException {
        URI url = URI.create(file);
        return url.getPath();
    }

    /**
     * Listing, writing, existence, type, parent and modification-time queries all throw
     * IOException here.
     */
    @Override
    public long lastModified(String file) throws IOException {
        throw new IOException("getLastModified() not supported for HTTP access");
    }

    @Override
    public InputStream openInputStream(String file, String mode, boolean binary)
            throws IOException {
        try {
            conn = new HttpConnection(this);
            // Security flags are set only when the managed security API option is not "TRUE".
            conn.config("useragent=Example Fetcher");
            conn.setMode(1);
            if(!"TRUE".equalsIgnoreCase(conn.config("UseManagedSecurityAPI"))) {
                conn.setSecurityFlags(1);
            }
            // baos must exist before get(), since writeBlock collects body data only while it is
            // non-null.
            baos = new ByteArrayOutputStream();
            conn.get(file);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            baos.close();
            // Cleared so that blocks arriving after this request are dropped.
            baos = null;
            return bais;
        } catch (HttpConnectionException spe) {
            throw new IOException(spe.getMessage());
        }
    }

    @Override
    public OutputStream openOutputStream(String file, String mode, boolean binary)
            throws IOException {
        throw new IOException("openWrite() not supported for HTTP access");
    }

    @Override
    public void close(String file) {
    }

    /**
     * leaves the accept flag as set by the default certificate validation
     */
    @Override
    public void checkAccess(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept) {
    }

    /**
     * nop
     *
     * @param messageType not used
     * @param message     not used
     */
    @Override
    public void onMessage(int messageType, String message) {
    }

    /**
     * nop
     *
     * @param protocol not used
     * @param errorCode not used
     * @param param not used
     */
    @Override
    public void onWarning(String protocol, int errorCode, String param) {
    }

    /**
     * nop
     *
     * @param statusCode not used
     * @param description not used
     */
    @Override
    public void onStatus(int statusCode, String description)
    {
    }

    /**
     * nop
     * @param token not used
     */

    @Override
    public void onStart(int token)
    {
    }

    /**
     * nop
     *
     * @param token not used
     * @param handle not used
     */
    @Override
    public void onInfo(int token, String handle) {
    }

    /**
     * nop
     *
     * @param field not used
     * @param value not used
     */
    @Override
    public void onAttribute(String field, String value)
    {
    }

    /** not used
     *
     * @param token not used
     * @param handle not used
     * @param param not used
     */
    @Override
    public void onDetail(int token, String handle, String param)
    {
    }

    @Override
    public void onFlag(String token, boolean[] result)
    {
    }


    @Override
    public void onRecord(String mimeType,
                         String fileName,
                         String filePath,
                         String referenceGUID,
                         String parentFolderId,
                         boolean isDir) {
    }

    /**
     * nop
     *
     * @param token not used
     */

    @Override
    public void onEnd(int token)
    {
    }

    /**
     * nop
     *  @param protocol not used
     * @param errorCode not used
     * @param param not used
     */

    @Override
    public void onNotice(String protocol, int errorCode, String param)
    {
    }

    /**
     * add block to data stream
     *
     * @param direction not used
     * @param bytesTransferred not used
     * @param percentDone not used
     * @param data the data
     */
    @Override
    public void writeBlock(int direction, long bytesTransferred, int percentDone, byte[] data) {
        // Write failures are ignored, so a failed block is missing from the returned stream
        // without any error being raised.
        if (baos != null) {
            try {
                baos.write(data);
            } catch (IOException e) {
                // ignore
            }
        }
    }

    @Override
    public FileEntry[] listFiles(String file, String filter, String entryType)
            throws IOException, ApiException {
        throw new IOException("listDir() not supported for HTTP access");
    }

    @Override
    public boolean exists(String file, String entryType)
            throws IOException, ApiException {
        throw new IOException("exists() not supported for HTTP access");
    }

    @Override
    public String getType(String file, String entryType)
            throws IOException, ApiException {
        throw new IOException("fileordir() not supported for HTTP access");
    }

    @Override
    public String getParent(String file)
            throws IOException, ApiException {
        throw new IOException("getParentDirName() not supported for HTTP access");
    }

}
