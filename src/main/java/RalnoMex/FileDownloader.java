package RalnoMex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Downloads in two requests: the first sends a POST whose response gives processResponse the
 * download URI. The second streams the content to LocalFile, to the supplied "stream:FileStream",
 * or into memory.
 */
public class FileDownloader extends BaseCommand implements Handler, ResponseListener {

	private RequestContext context;
	private String downloadUri;

	/**
	 * Downloads a file from Google Drive to a stream.
	 * 
	 * @param context the request context and connection configuration.
	 * @throws ApiException if the Google Drive query fails for any
	 *     reason or the streaming fails.
	 */
	@Override
	public void execute(RequestContext context) throws ApiException {
		super.initialize(context);
		this.context = context;
		// This listener receives the first request's response, so downloadUri is set before
		// writeLocalFile reads it.
		HttpRequest get = SheetsUtils.buildRequest(connection, url, "POST");
		ResultRequest drive = SheetsUtils.buildResultRequest(context, this);
		RequestDispatcher executor = new RequestDispatcher(get, drive);

		try {
			executor.send();
			this.writeLocalFile(context);
		} catch (ApiException e) {
			handleError(e);
		} finally {
			// Runs after a successful write and also after handleError has thrown.
			this.complete(context);
		}
	}

	/**
	 * Handles a service exception, reporting an invalid argument as a
	 * SQL error before passing it to the parent class.
	 * 
	 * @param exception the service exception to handle.
	 */
	@Override
	public void handleError(ApiException exception) throws ApiException {
		// Must run before the parent handler. A 400 error with the invalid-argument text is
		// rethrown here as a SQL-category error with code 393220, so the parent handler never sees
		// it.
		this.checkInvalidArgument(exception);
		super.handleError(exception);
	}

	/**
	 * Configures the request. This extends the parent class by
	 * registering the "diskio" option.
	 *
	 * @param context the request context and connection configuration.
	 */
	@Override
	public void buildRequest(RequestContext context) throws ApiException {
		super.buildRequest(context);
		connection.setOption("diskio", "DownloadFile");
	}

	/**
	 * Handles errors as invalid arguments when the format is unsupported.
	 *
	 * @param exception the source exception.
	 */
	private void checkInvalidArgument(ApiException exception) throws ApiException {
		String message = StringUtils.messageOf(exception);
		if (StringUtils.equalsIgnoreCase(ExceptionFactory.getErrorCodeOf(exception), "400") && StringUtils.contains(message,"Request contains an invalid argument.",false)) { 
			if (!StringUtils.isNullOrEmpty(context.getParameter("FileFormat")) ) {
				// The hint is appended with no separator, directly after the service message.
				message += "Check the 'FileFormat' input.";
			}
			throw ExceptionFactory.wrap(exception, ErrorFactory.newMessage(message).withCategory(ErrorCategory.SQL).withCode(393220).build());
		}
	}

	/**
	 * Writes the response to a local file if the LocalFile parameter
	 * is specified.
	 * 
	 * @param context the request context and connection configuration.
	 */
	private void writeLocalFile(RequestContext context) throws ApiException {
		String filename = context.getParameter("LocalFile");
		String cs = context.getParameter("Encoding");
		// A non-empty LocalFile replaces the supplied stream, which is then neither written nor
		// closed here.
		OutputStream ofs = (OutputStream)context.getObject("stream:FileStream");
		try {
			if (!StringUtils.isNullOrEmpty(filename)) {
				ofs = this.openLocalFile(context, filename);
			}
			ContentBuffer contentStream = this.downloadToStream(ofs);
			this.storeFileData(context, contentStream, cs);
		} finally {
			// Closes whichever stream was written, including a caller-supplied one. Close failures
			// are ignored so they do not hide the download result.
			if (ofs != null) {
				try {
					ofs.close();
				} catch (Exception e) { }
			}
		}
	}

	/**
	 * Streams the response into the given output stream.
	 *
	 * @param ofs the destination output stream for the streamed
	 *     response data.
	 * @returns the content stream instance will be non-null when the
	 *     output stream is null, and otherwise this will be null. 
	 */
	private ContentBuffer downloadToStream(OutputStream ofs) throws ApiException {
		ContentBuffer contentStream = null;
		HttpRequest get = SheetsUtils.buildRequest(connection,downloadUri);
		RequestDispatcher executor = new RequestDispatcher(get,null);

		// With no destination stream the body is buffered in memory and returned, so it can be
		// stored as FileData.
		if (ofs == null) {
			contentStream = new ContentBuffer();
			get.setOutput(contentStream);
		} else {
			get.setOutput(ofs);
		}
		executor.transfer();
		return contentStream;
	}

	/**
	 * Assigns the file data after it has been streamed.
	 * 
	 * @param cs the content string encoding.
	 * @param contentStream the stream instance containing the streamed
	 *     data, if there was no local stream (this will be null when
	 *     the stream is not buffered to memory).
	 * @param context the request context and connection configuration.
	 */
	private void storeFileData(RequestContext context, ContentBuffer contentStream, String cs) throws ApiException {
		// Null means the data went to a stream, so FileData is left unset.
		if (contentStream == null) { return; }
		context.setValue("FileData",SheetsUtils.encodeBody(cs,contentStream.getData()));
	}

	/**
	 * Opens the local file for writing if the LocalFile parameter
	 * is specified.
	 * 
	 * @param context the request context and connection configuration.
	 * @return the output stream for the local file.
	 */
	private OutputStream openLocalFile(RequestContext context, String filename) throws ApiException {
		try {
			File localFile = new File(filename);
			String overwrite = context.getParameter("Overwrite");
			boolean overwriteFile = StringUtils.parseBoolean(overwrite, false);
			// Overwrite counts as false when it is not given.
			if (localFile.exists() && !overwriteFile) {
				throw ErrorFactory.newError("LocalFile exists and Overwrite is set to False.", filename);
			}
			
			// Special paths skip directory and file creation and are opened as they are.
			if (!localFile.exists() && !StringUtils.isSpecialPath(filename)) {
				// Create the directory first if it does not exist.
				File dir = localFile.getAbsoluteFile().getParentFile();
				if (!dir.exists()) { dir.mkdirs(); }
				localFile.createNewFile();
			}
			
			return new FileOutputStream(localFile);
		} catch (Exception e) {
			// The "LocalFile exists" error thrown above is also caught here and wrapped.
			throw ExceptionFactory.wrapThrowable(e);
		}
	}

	/**
	 * Assigns read-only file parameters.
	 * 
	 * @param context the request context and connection configuration.
	 */
	@Override
	public void addParameters(RequestContext context) throws ApiException {
		requireParam("fileId",context.getParameter("Id"),true,"DownloadFile");

		// output only if a file format was specified
		if (!StringUtils.isNullOrEmpty(context.getParameter("FileFormat"))) {
			addParameter("mimeType",context.getParameter("FileFormat"));
		}

		// output only if a revision ID was specified
		if (!StringUtils.isNullOrEmpty(context.getParameter("RevisionId"))) {
			addParameter("revisionId",context.getParameter("RevisionId"));
		}
	}

	/**
	 * Returns the root name of the result set.
	 * 
	 * @return the root name of the result set.
	 */
	@Override
	public String getName() { return ""; }

	/**
	 * Keeps the download URI after execution and clears the response values.
	 * 
	 * @param context the request context and connection configuration.
	 */
	@Override
	public void processResponse(RequestContext context) throws ApiException {
		ResponseBuilder response = context.getResponse();
		// Only the first download URI is kept; later responses do not replace it.
		if (StringUtils.isNullOrEmpty(downloadUri)) {
			downloadUri = response.get("response.downloadUri");
		}
		// Clears the response values so none from this response stay in the builder.
		context.getResponse().getValues().clear();
	}

}
