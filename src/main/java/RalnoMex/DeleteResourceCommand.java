package RalnoMex;

/**
 * This class extends BaseCommand and implements Handler. It is responsible for generating 
 * and processing the request to delete a resource.
 */
public class DeleteResourceCommand extends BaseCommand implements Handler {
	/**
	 * This method initializes the command, builds the request for the spreadsheet and sheet, 
	 * runs the delete operation and then completes execution.  Errors raised by the delete 
	 * operation are handled without interrupting completion.
	 * 
	 * @param sctx Sheet context ({@link RequestContext}).
	 */
	@Override
	public void execute(RequestContext sctx) throws ApiException {
		super.initialize(sctx);

		HttpRequest request = SheetsUtils.buildRequest(connection, url, "DELETE");

		// Only an ApiException from sending is handled here, so complete still runs after it. Any
		// other exception skips complete.
		try {
			RequestDispatcher dispatcher = new RequestDispatcher(request, null);
			dispatcher.send();
		} catch (ApiException ex) {
			this.handleError(ex);
		}

		this.complete(sctx);
	}

	/**
	 * This method validates that an id has been specified for the delete.
	 * 
	 * @param sctx Sheet context ({@link RequestContext}).
	 * @throws ApiException Thrown if there is an error in processing the request.
	 */
	@Override
	public void addParameters(RequestContext sctx) throws ApiException {
		// The delete targets the resource named by the id parameter.
		requireParam("id", sctx.getParameter("id"), true, "DeleteResource");
	}

	/**
	 * This method returns the name, but in this case it returns null.
	 * 
	 * @return Returns null in this case.
	 */
	@Override
	public String getName() {
		return null;
	}
}
