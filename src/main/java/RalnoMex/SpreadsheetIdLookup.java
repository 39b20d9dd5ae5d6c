package RalnoMex;

public class SpreadsheetIdLookup extends RequestHandler {
	@Override
	public void checkErrors(CommandRequest commandRequest) throws ServiceException {
		super.checkErrors(commandRequest);

		if (this.pendingError != null) {
			throw this.pendingError;
		}
	}

	@Override
	public void prepareRequest(CommandRequest commandRequest) throws ServiceException {
		String id = commandRequest.getParameters().getProperty("Id");

		if (!CommonUtils.isNullOrEmpty(id)) {
			DriveRequest driveRequest = new DriveRequest(id);
			driveRequest.setResourceType("Spreadsheet");

			boolean provided = !CommonUtils.isNullOrEmpty(this.config.getProperty("SpreadsheetId"));
			boolean doNotReset = !CommonUtils.isNullOrEmpty(this.config.getProperty("Spreadsheet"));

			if (provided || doNotReset) {
				driveRequest.setCloseConnection(false);
			}

			try {
				commandRequest.execute(driveRequest);
			}
			catch (ServiceException e) {
				this.pendingError = e;
			}
		}

		super.prepareRequest(commandRequest);
	}
}
