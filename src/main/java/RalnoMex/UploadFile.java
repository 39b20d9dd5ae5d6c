/*
 * Creates or updates a Drive file from request inputs by opening a resumable upload session and
 * then sending the content in one request or in chunks. readInputs must run before buildRequest,
 * buildBody and execute, because it sets updateExisting, content, metadataOnly and chunkSize,
 * which those methods read. execute opens the session with the JSON body and upload headers, stops
 * there when there is no content, and otherwise lets UploadPlan pick SingleUploader or
 * ChunkedUploader. Each upload request goes through runSession, which stores it in the shared
 * session field so cancel can close whichever request is current.
 */
package RalnoMex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.List;

/*
 * Uploads file content to Drive through a resumable session.
 * Can update an existing file when an Id is given.
 * Sends the content in chunks when a chunk size smaller than the content is set.
 */
public class UploadFile extends BaseCommand implements ResultProvider, Handler, ResponseListener {

    /**
     * Compared case-insensitively with "UploadFile" in readInputs; only that action name rejects
     * empty content.
     */
    private final String actionName;

    /**
     * When false, giving MIMEType together with an Id throws; when true, the MIME type is accepted
     * on update but still left out of the body.
     */
    private boolean allowMimeUpdate = false;
    /**
     * Size in bytes, converted from the MB input; 0 means the content is never split.
     */
    private long chunkSize = 0L;
    private byte[] content;
    /**
     * Replaced on each runSession call, so during a chunked upload it holds the latest chunk
     * request rather than the opening request.
     */
    ResumableSession session;
    /**
     * True when no content was found; this selects the non-upload base URL, drops
     * uploadType=resumable and makes execute stop after the opening request.
     */
    private boolean metadataOnly;
    private boolean updateExisting;

    public UploadFile(String actionName, boolean allowMimeUpdate) {
        this.actionName = actionName;
        this.allowMimeUpdate = allowMimeUpdate;
    }

    @Override
    public void execute(RequestContext context) throws ApiException {
        super.initialize(context);
        ResultRequest resultRequest = SheetsUtils.buildResultRequest(context, this);
        startSession(resultRequest);
        // With no content, the opening request carries only the metadata body, so there is nothing
        // left to send.
        if (metadataOnly) {
            return;
        }
        uploadContent(resultRequest);
    }

    @Override
    public void readInputs(RequestContext context) throws ApiException {
        super.readInputs(context);
        // A non-empty Id turns the call into an update, sent as PATCH instead of POST.
        updateExisting = !StringUtils.isEmpty(context.getInput("Id"));
        content = readContent(context);
        metadataOnly = content.length == 0;
        chunkSize = parseChunkSize(context);
        // Other action names may legitimately send metadata only, for example to rename an
        // existing file.
        if (metadataOnly && StringUtils.equalsIgnoreCase(actionName, "UploadFile")) {
            throw ErrorFactory.sqlError("You must specify one of the following: LocalFile path, Content or FileData.");
        }
    }

    private void startSession(UploadListener listener) throws ApiException {
        // Uses the url and body built earlier by buildRequest and buildBody, so those must already
        // have run.
        HttpRequest requestBuilder = SheetsUtils.buildRequest(connection, url);
        if (!StringUtils.isEmpty(mimeType)) {
            requestBuilder.setHeader("X-Upload-Content-Type", mimeType);
        }
        // Announces the total byte count of the content that will follow; it is 0 for a
        // metadata-only call.
        requestBuilder.setHeader("X-Upload-Content-Length", StringUtils.intToString(content.length));
        session = new ResumableSession(requestBuilder, listener);
        session.setBody(body.toString());
        if (updateExisting) {
            session.usePatch();
        } else {
            session.usePost();
        }
    }

    private void uploadContent(UploadListener listener) throws ApiException {
        // The upload target is the URL reported by the session just started, so startSession must
        // precede this.
        UploadPlan plan = new UploadPlan(content, session.getUploadUrl(), chunkSize);
        plan.createStrategy(connection, this).upload(plan.getBytes(), plan.getUploadUrl(), listener);
    }

    @Override
    public void buildRequest(RequestContext context) throws ApiException {
        // Metadata-only calls go to the plain v3 endpoint; calls with content go to the upload
        // endpoint.
        String url = metadataOnly ? "https://www.googleapis.com/drive/v3/" : "https://www.googleapis.com/upload/drive/v3/";
        this.url = new DriveUrlBuilder.Builder(StatementType.SP, "UploadFile").addParams(queryParams).build().buildUrl(url);
    }

    @Override
    public void addParameters(RequestContext context) throws ApiException {
        addParameter("supportsAllDrives", StringUtils.booleanToString(allDrives).toLowerCase());
        if (!metadataOnly) {
            addParameter("uploadType", "resumable");
        }
        // Passes the target file Id as a query parameter for updates.
        if (!StringUtils.isEmpty(context.getInput("Id"))) {
            addParameter("Id", context.getInput("Id"));
        }
    }

    @Override
    public void buildBody(RequestContext context) throws ApiException {
        // Every body key is a path under this prefix; for example "name" becomes "/json/name".
        String prefix = "/json/";
        mimeType = context.getInput("MIMEType");
        String name = resolveName(context);
        String description = context.getInput("Description");
        String copyWriterPermission = context.getInput("copyRequiresWriterPermission");
        String starred = context.getInput("Starred");
        String parentIds = context.getInput("ParentIds");
        // A new file needs a name from either Name or the LocalFile file name; updates may omit
        // both.
        if (StringUtils.isEmpty(context.getInput("LocalFile")) && StringUtils.isEmpty(context.getInput("Name")) && !updateExisting) {
            throw ErrorFactory.sqlError("The 'Name' input is required to execute UploadFile stored procedure.");
        }
        if (!StringUtils.isEmpty(name)) {
            body.put(prefix + "name", name, ValueType.STRING);
        }
        if (!StringUtils.isEmpty(mimeType)) {
            // On update, a MIME type is either rejected or silently ignored; it is only written
            // into the body for new files.
            if (updateExisting && !allowMimeUpdate) {
                throw ErrorFactory.sqlError("MimeType cannot be updated.");
            }
            if (!updateExisting) {
                body.put(prefix + "mimeType", mimeType, ValueType.STRING);
            }
        }
        if (!StringUtils.isEmpty(description)) {
            body.put(prefix + "description", description, ValueType.STRING);
        }
        // Values that are not boolean text are dropped without an error, and the same holds for
        // Starred below.
        if (!StringUtils.isEmpty(copyWriterPermission) && isBoolean(copyWriterPermission)) {
            body.put(prefix + "copyRequiresWriterPermission", copyWriterPermission, ValueType.BOOLEAN);
        }
        if (!StringUtils.isEmpty(starred) && isBoolean(starred)) {
            body.put(prefix + "starred", starred, ValueType.BOOLEAN);
        }
        if (!StringUtils.isEmpty(parentIds)) {
            // The whole ParentIds string is sent as the single first parent.
            body.put(prefix + "parents[0]", parentIds, ValueType.STRING);
        }
    }

    private byte[] readContent(RequestContext context) throws ApiException {
        // The permission check runs before any source is read, even when the content comes from
        // FileData or the stream.
        connection.checkPermission("diskio", "UploadFile");
        InputStream stream = (InputStream) context.getObject("stream:content");
        // Source precedence is LocalFile, then FileData, then the content stream; with none of
        // them the result is an empty array.
        if (!StringUtils.isEmpty(context.getInput("LocalFile"))) {
            String localFile = context.getInput("LocalFile");
            if (new File(localFile).exists()) {
                return StringUtils.readFile(localFile);
            }
            throw ErrorFactory.newError("The specified local file {0} does not exist.", localFile);
        }
        if (!StringUtils.isEmpty(context.getInput("FileData"))) {
            // Encoding "None" takes FileData as plain text; any other value Base64-decodes it, and
            // the decoder throws IllegalArgumentException on invalid input.
            if (StringUtils.equalsIgnoreCase(context.getInput("Encoding"), "None")) {
                return StringUtils.toBytes(context.getInput("FileData"));
            }
            return Base64.getDecoder().decode(context.getInput("FileData"));
        }
        if (stream != null) {
            return StringUtils.readAll(stream);
        }
        return new byte[0];
    }

    private long parseChunkSize(RequestContext context) throws ApiException {
        String chunkSizeText = context.getInput("ChunkSize");
        if (StringUtils.isEmpty(chunkSizeText)) {
            return 0L;
        }
        int sizeMb;
        try {
            // Only whole megabytes are accepted; "1.5" or "abc" fail here.
            sizeMb = Integer.parseInt(chunkSizeText.trim());
        } catch (Exception e) {
            throw ErrorFactory.newError("ChunkSize must be a valid integer value in MB.");
        }
        // 0 passes this check and, through UploadPlan, leaves the upload unchunked.
        if (sizeMb < 0) {
            throw ErrorFactory.newError("ChunkSize must be a positive value or 0 to disable chunked upload.");
        }
        // The multiplication is done in long; for example "5" gives 5 × 1024 × 1024 = 5242880
        // bytes, and 4096 MB does not overflow int.
        return sizeMb * 1024L * 1024L;
    }

    private String resolveName(RequestContext context) throws ApiException {
        try {
            if (!StringUtils.isEmpty(context.getInput("Name"))) {
                return context.getInput("Name");
            }
            // With neither Name nor LocalFile the result is null, and buildBody then writes no
            // name.
            if (StringUtils.isEmpty(context.getInput("LocalFile"))) {
                return null;
            }
            return StringUtils.getFileName(context.getInput("LocalFile"));
        } catch (IOException e) {
            throw ExceptionFactory.wrapThrowable(e);
        }
    }

    private void runSession(ResumableSession session) throws ApiException {
        // Storing the session first lets cancel close the request that is in flight.
        this.session = session;
        new SessionRunner(connection, this).run(false);
    }

    @Override
    public void cancel() throws Exception {
        if (session != null) {
            session.close();
        }
    }

    @Override
    public List<ResponseBuilder> getRecords() throws Exception {
        // Results are reported through context values in processResponse rather than as records.
        return null;
    }

    @Override
    public String getResultText() {
        return null;
    }

    @Override
    public void processResponse(RequestContext context) throws ApiException {
        // Success and Id are only set when the response carries an id; finish is still called
        // either way.
        String id = context.getResponse().getValue("id");
        if (!StringUtils.isEmpty(id)) {
            context.setValue("Success", "TRUE");
            context.setValue("Id", id);
        }
        context.finish();
    }

    /**
     * Sends already-read content to the session's upload URL; the two implementations differ only
     * in how they split the bytes.
     */
    interface UploadStrategy {
        void upload(byte[] bytes, String uploadUrl, UploadListener listener) throws ApiException;
    }

    static class UploadPlan {
        private final byte[] bytes;
        private final String uploadUrl;
        private final long chunkSize;
        private final boolean chunked;

        public UploadPlan(byte[] bytes, String uploadUrl, long chunkSize) {
            this.bytes = bytes;
            this.uploadUrl = uploadUrl;
            this.chunkSize = chunkSize;
            // Chunking needs a positive size strictly below the content length; for example, a 1
            // MB chunk size with exactly 1 MB of content still gives a single upload.
            this.chunked = chunkSize > 0L && bytes.length > chunkSize;
        }

        public UploadStrategy createStrategy(ConnectionConfig config, UploadFile owner) {
            if (chunked) {
                return new ChunkedUploader(config, owner, chunkSize);
            }
            return new SingleUploader(config, owner);
        }

        public byte[] getBytes() {
            return bytes;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }
    }

    static class SingleUploader implements UploadStrategy {
        private final ConnectionConfig requestFactory;
        private final UploadFile owner;

        public SingleUploader(ConnectionConfig requestFactory, UploadFile owner) {
            this.requestFactory = requestFactory;
            this.owner = owner;
        }

        @Override
        public void upload(byte[] bytes, String uploadUrl, UploadListener listener) throws ApiException {
            // Sends the whole content as one range; for 10 bytes, start 0, end 9 and total 10.
            String contentRange = SheetsUtils.formatByteRange(0L, bytes.length - 1, bytes.length);
            HttpRequest requestBuilder = SheetsUtils.buildRequest(requestFactory, uploadUrl);
            requestBuilder.setHeader("Content-Range", contentRange);
            ResumableSession session = new ResumableSession(requestBuilder, listener);
            session.setContent(bytes);
            owner.runSession(session);
        }
    }

    static class ChunkedUploader implements UploadStrategy {
        private final ConnectionConfig requestFactory;
        private final UploadFile owner;
        private final long chunkSize;

        public ChunkedUploader(ConnectionConfig requestFactory, UploadFile owner, long chunkSize) {
            this.requestFactory = requestFactory;
            this.owner = owner;
            this.chunkSize = chunkSize;
        }

        @Override
        public void upload(byte[] bytes, String uploadUrl, UploadListener listener) throws ApiException {
            long length = bytes.length;
            long offset = 0L;
            // offset is the first byte not yet confirmed, so the loop ends once every byte through
            // length-1 has been sent.
            while (offset < length) {
                ChunkRange chunk = buildChunk(bytes, offset, length);
                ResumableSession chunkSession = sendChunk(chunk, uploadUrl, listener);
                // On an incomplete response the Range header's last byte decides where to resume;
                // a missing or unparsable header yields -1, which restarts from offset 0.
                if (chunkSession.isResumeIncomplete()) {
                    offset = parseNextOffset(chunkSession.getRangeHeader()) + 1L;
                    continue;
                }
                // The chunk was accepted as sent, so the next chunk starts right after its
                // inclusive end.
                offset = chunk.end + 1L;
            }
        }

        private ResumableSession sendChunk(ChunkRange chunk, String uploadUrl, UploadListener listener) throws ApiException {
            HttpRequest requestBuilder = SheetsUtils.buildRequest(requestFactory, uploadUrl);
            requestBuilder.setHeader("Content-Range", chunk.contentRange);
            ResumableSession chunkSession = new ResumableSession(requestBuilder, listener);
            chunkSession.setContent(chunk.data);
            owner.runSession(chunkSession);
            return chunkSession;
        }

        private ChunkRange buildChunk(byte[] bytes, long start, long length) {
            // end is inclusive and capped at the last byte; with a 4 MB size and 10485760 bytes,
            // the ranges are 0-4194303, 4194304-8388607 and 8388608-10485759.
            long end = Math.min(start + chunkSize - 1L, length - 1L);
            byte[] data = copyBytes(bytes, start, end - start + 1L);
            String contentRange = SheetsUtils.formatByteRange(start, end, length);
            return new ChunkRange(start, end, data, contentRange);
        }

        // Returns the last received byte from a "bytes=start-end" range, or -1 if none.
        private long parseNextOffset(String range) throws ApiException {
            if (StringUtils.isEmpty(range)) {
                return -1L;
            }
            // For "bytes=0-524287" this leaves "0-524287", and the part after the dash gives
            // 524287.
            String bytesRange = StringUtils.replace(range, "bytes=", "");
            int dash = bytesRange.indexOf('-');
            if (dash > -1) {
                return StringUtils.parseLong(bytesRange.substring(dash + 1), -1L);
            }
            return -1L;
        }

        private byte[] copyBytes(byte[] bytes, long start, long count) {
            // The int casts hold because offsets and counts are bounded by the length of a Java
            // byte array.
            byte[] copy = new byte[(int) count];
            System.arraycopy(bytes, (int) start, copy, 0, (int) count);
            return copy;
        }

        /**
         * Describes one chunk: inclusive start and end offsets, a copy of those bytes and the
         * Content-Range header value for them.
         */
        static class ChunkRange {
            public final long start;
            public final long end;
            public final byte[] data;
            public final String contentRange;

            public ChunkRange(long start, long end, byte[] data, String contentRange) {
                this.start = start;
                this.end = end;
                this.data = data;
                this.contentRange = contentRange;
            }
        }
    }
}
