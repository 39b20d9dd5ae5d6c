/*
 * Before a request runs, fetches the spreadsheet named by the "Id" input. Any ApiException from
 * that fetch is held in pendingError so the base prepareRequest still runs. checkErrors throws it
 * later, after the base checks.
 */
package RalnoMex;

public class SpreadsheetIdLookup extends RequestHandler {
	@Override
	public void checkErrors(RequestContext commandRequest) throws ApiException {
		super.checkErrors(commandRequest);

		if (this.pendingError != null) {
			throw this.pendingError;
		}
	}

	@Override
	public void prepareRequest(RequestContext commandRequest) throws ApiException {
		String id = commandRequest.getInput().get("Id");

		if (!StringUtils.isNullOrEmpty(id)) {
			SheetRowInserter driveRequest = new SheetRowInserter(id);
			driveRequest.setResourceType("Spreadsheet");

			boolean provided = !StringUtils.isNullOrEmpty(this.config.getProperty("SpreadsheetId"));
			boolean doNotReset = !StringUtils.isNullOrEmpty(this.config.getProperty("Spreadsheet"));

			// The connection stays open when a SpreadsheetId or Spreadsheet property is set.
			if (provided || doNotReset) {
				driveRequest.setCloseConnection(false);
			}

			try {
				commandRequest.fetchAll(driveRequest, commandRequest.getInput());
			}
			catch (ApiException e) {
				this.pendingError = e;
			}
		}

		super.prepareRequest(commandRequest);
	}
}
