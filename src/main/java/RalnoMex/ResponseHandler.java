/*
 * Calls onFailure for any nonzero error code and does nothing on success; newInstance returns a
 * fresh handler.
 */
package RalnoMex;

class ResponseHandler extends AbstractResponseHandler {

	@Override protected ResponseBase newInstance() {
		return new ResponseHandler();
	}

	@Override protected void onInit() {
	}

	@Override
	public void handleResult(int errorCode, boolean doRelax, CommandResult result) {
		if (errorCode != 0) {    		
			this.onFailure();
		}
	}
	
}
