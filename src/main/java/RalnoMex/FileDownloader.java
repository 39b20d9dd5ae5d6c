package RalnoMex;

import java.io.File;
import java.io.OutputStream;

public class FileDownloader extends BaseCommand implements Handler, PostExecutionHook {

	private RequestContext context;
	private String downloadUri;

	/**
	 * Downloads a file from Google Drive to a stream.
	 * 
	 * @param context the request context and connection configuration.
	 * @throws ServiceException if the Google Drive query fails for any
	 *     reason or the streaming fails.
	 */
	@Override
	public void execute(RequestContext context) throws ServiceException {
		super.prepare(context);
		this.context = context;
		HttpRequest get = PsUtil.createGet(client, endpointUrl);
		ResponseHandler drive = PsUtil.createHandler(context, this);
		RequestExecutor executor = new RequestExecutor(get, drive);

		try {
			executor.execute();
			this.writeLocalFile(context);
		} catch (ServiceException e) {
			handleError(e);
		} finally {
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
	public void handleError(ServiceException exception) throws ServiceException {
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
	public void configureRequest(RequestContext context) throws ServiceException {
		super.configureRequest(context);
		client.register("diskio", requestOptions);
	}

	/**
	 * Handles errors as invalid arguments when the format is unsupported.
	 *
	 * @param exception the source exception.
	 */
	private void checkInvalidArgument(ServiceException exception) throws ServiceException {
		String message = StringUtils.messageOf(exception);
		if (StringUtils.equalsText(SqlExceptions.getErrorCodeOf(exception), "400") && StringUtils.containsText(message,"Request contains an invalid argument.",false)) { 
			if (!StringUtils.isNullOrEmpty(context.getParameter("FileFormat")) ) {
				message += "Check the 'FileFormat' input.";
			}
			throw SqlExceptions.rebuild(exception, LocalizedMessages.buildError(message).withCategory(ErrorCategory.SQL).withCode(393220).build());
		}
	}

	/**
	 * Writes the response to a local file if the LocalFile parameter
	 * is specified.
	 * 
	 * @param context the request context and connection configuration.
	 */
	private void writeLocalFile(RequestContext context) throws ServiceException {
		String filename = context.getParameter("LocalFile");
		String cs = context.getParameter("Encoding");
		OutputStream ofs = (OutputStream)context.getObject("stream:FileStream");
		try {
			if (!StringUtils.isNullOrEmpty(filename)) {
				ofs = this.openLocalFile(context, filename);
			}
			ContentBuffer contentStream = this.downloadToStream(ofs);
			this.storeFileData(context, contentStream, cs);
		} finally {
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
	private ContentBuffer downloadToStream(OutputStream ofs) throws ServiceException {
		ContentBuffer contentStream = null;
		HttpRequest get = PsUtil.createGet(client,downloadUri);
		RequestExecutor executor = new RequestExecutor(get,null);

		if (ofs == null) {
			contentStream = new ContentBuffer();
			executor.getResponseReader().setTarget(contentStream);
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
	private void storeFileData(RequestContext context, ContentBuffer contentStream, String cs) throws ServiceException {
		if (contentStream == null) { return; }
		context.setOutput("FileData",PsUtil.decode(cs,contentStream.getData()));
	}

	/**
	 * Opens the local file for writing if the LocalFile parameter
	 * is specified.
	 * 
	 * @param context the request context and connection configuration.
	 * @return the output stream for the local file.
	 */
	private OutputStream openLocalFile(RequestContext context, String filename) throws ServiceException {
		try {
			File localFile = new File(filename);
			String overwrite = context.getParameter("Overwrite");
			boolean overwriteFile = StringUtils.parseBoolean(overwrite, false);
			if (StringUtils.exists(localFile) && !overwriteFile) {
				throw LocalizedMessages.genericError("LocalFile exists and Overwrite is set to False.", filename);
			}
			
			if (!StringUtils.exists(localFile) && !StringUtils.isSpecialPath(filename)) {
				// Create the directory first if it does not exist.
				File dir = new File(StringUtils.parentPath(filename));
				if (!StringUtils.exists(dir)) { StringUtils.makeDirectories(dir.getPath()); }
				localFile.createNewFile();
			}
			
			return LocalFiles.openOutputStream(context, filename, 2, false);
		} catch (Exception e) {
			throw SqlExceptions.toDriverException(e);
		}
	}

	/**
	 * Assigns read-only file parameters.
	 * 
	 * @param context the request context and connection configuration.
	 */
	@Override
	public void setParameters(RequestContext context) throws ServiceException {
		addParameter("fileId",context.getParameter("Id"),true,requestOptions);

		// output only if a file format was specified
		if (!StringUtils.isNullOrEmpty(context.getParameter("FileFormat"))) {
			addQueryParameter("mimeType",context.getParameter("FileFormat"));
		}

		// output only if a revision ID was specified
		if (!StringUtils.isNullOrEmpty(context.getParameter("RevisionId"))) {
			addQueryParameter("revisionId",context.getParameter("RevisionId"));
		}
	}

	/**
	 * Returns the root name of the result set.
	 * 
	 * @return the root name of the result set.
	 */
	@Override
	public String getRootName() { return ""; }

	/**
	 * Keeps the download URI after execution and clears the response values.
	 * 
	 * @param context the request context and connection configuration.
	 */
	@Override
	public void afterExecute(RequestContext context) throws ServiceException {
		ResponseBuilder response = context.getResponse();
		if (StringUtils.isNullOrEmpty(downloadUri)) {
			downloadUri = response.get("response.downloadUri");
		}
		context.getResponse().entries().clear();
	}

}
