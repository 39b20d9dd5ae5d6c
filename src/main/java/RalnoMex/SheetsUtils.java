package RalnoMex;

import java.util.ArrayList;
import java.util.Hashtable;

public class SheetsUtils {
	public static String	DATE_FORMAT	= "yyyy-MM-dd'T'HH:mm:ss.fffZ";

	public static boolean isContainerType(String type) {
		if (CommonUtils.isNullOrEmpty(type)) {
			return false;
		}

		return CommonUtils.equalsIgnoreCase(type, "folders") || CommonUtils.equalsIgnoreCase(type, "docs") || CommonUtils.equalsIgnoreCase(type, "photos") || CommonUtils.equalsIgnoreCase(type, "sheets") || CommonUtils.equalsIgnoreCase(type, "files") || CommonUtils.equalsIgnoreCase(type, "videos");
	}

	public static HttpRequest buildRequest(DriverConnection cfg, String mediaType) throws ServiceException {
		HttpRequest req = HttpRequests.create(cfg);

		req.setErrorPaths(getErrorPaths());

		req.setContentType("application/json");

		if (!CommonUtils.isNullOrEmpty(cfg.getProperty("OAuthAccessToken"))) {
			req.setAuthorization("Bearer " + cfg.getProperty("OAuthAccessToken"));
			req.setMediaType(mediaType);
		}
		else {
			throw ServiceErrors.create("You must supply the " + "OAuthAccessToken" + ".");
		}

		return req;
	}

	public static Hashtable<String, String[]> getErrorPaths() {
		Hashtable<String, String[]> paths = new Hashtable<String, String[]>();
		paths.put("errormessagepath", new String[] { "/json/error/message" });
		paths.put("errorcodepath", new String[] { "/json/error/code" });

		return paths;
	}

	public static ResultRequest buildResultRequest(CommandRequest commandRequest, ResultData resultData) throws ServiceException {
		return buildResultRequest(commandRequest, new ArrayList<String>(), resultData, true);
	}

	public static ResultRequest buildResultRequest(CommandRequest commandRequest, ArrayList<String> paths, ResultData resultData, boolean appendJsonToPaths) throws ServiceException {
		ArrayList relativePaths = (ArrayList) commandRequest.getAttribute("relativeXPath");

		if (relativePaths != null) {
			paths.addAll(relativePaths);
		}

		if (appendJsonToPaths) {
			paths.add("/json");
		}

		Hashtable aggregateMap = (Hashtable) commandRequest.getAttribute("aggregateMap");
		Hashtable elementMap = (Hashtable) commandRequest.getAttribute("elementMap");

		PagedResultRequest resultRequest = new PagedResultRequest(commandRequest);
		resultRequest.setMode(PagedResultRequest.DEFAULT_MODE);
		resultRequest.setNextPageTokenPath("/json/nextPageToken");
		resultRequest.setPaged(true);
		resultRequest.setResultData(resultData);

		if (aggregateMap != null) {
			resultRequest.setAggregateMap(aggregateMap);
		}

		if (elementMap != null) {
			resultRequest.setElementMap(elementMap);
		}

		resultRequest.setPaths(paths);

		return resultRequest;
	}

	public static String formatByteRange(long from, long to, long blobSize) {
		return "bytes " + CommonUtils.formatLong(from) + "-" + CommonUtils.formatLong(to) + "/" + CommonUtils.formatLong(blobSize);
	}

	public static String encodeBody(String bodyFormat, byte[] data) throws EncodingException {
		return CommonUtils.equalsIgnoreCase(bodyFormat, "None") ? CommonUtils.bytesToString(data) : CommonUtils.encodeBytes(data);
	}

	public static boolean isDestructiveOperation(String commandName) {
		return CommonUtils.contains(new String[] { "DeleteResource", "MoveResource", "MoveToTrash", "RestoreFromTrash", "LockFile", "UnlockFile" }, commandName, true);
	}

	public static boolean isCreationOperation(String commandName) {
		return CommonUtils.contains(new String[] { "CreateFolder", "CreateShortcut", "CreateSpreadsheet" }, commandName, true);
	}
}
