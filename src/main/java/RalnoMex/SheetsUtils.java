/*
 * Static helpers for a JSON API. buildRequest makes an authorized request and fails without an
 * OAuthAccessToken. buildResultRequest sets up paged reading of results from paths taken from
 * request attributes. The remaining helpers format byte ranges, encode bodies and classify command
 * names.
 */
package RalnoMex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;

public class SheetsUtils {
	public static String	DATE_FORMAT	= "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

	public static boolean isContainerType(String type) {
		if (StringUtils.isNullOrEmpty(type)) {
			return false;
		}

		return StringUtils.equalsIgnoreCase(type, "folders") || StringUtils.equalsIgnoreCase(type, "docs") || StringUtils.equalsIgnoreCase(type, "photos") || StringUtils.equalsIgnoreCase(type, "sheets") || StringUtils.equalsIgnoreCase(type, "files") || StringUtils.equalsIgnoreCase(type, "videos");
	}

	public static HttpRequest buildRequest(ConnectionConfig cfg, String url) throws ApiException {
		HttpRequest req = new HttpRequest(new ResponseBuilder(), cfg);

		req.setErrorPaths(getErrorPaths());

		req.setContentType("application/json");

		// A missing or empty token throws before any path is set, so a returned request always
		// carries a Bearer header.
		if (!StringUtils.isNullOrEmpty(cfg.getProperty("OAuthAccessToken"))) {
			req.setAuthorization("Bearer " + cfg.getProperty("OAuthAccessToken"));
			req.setPath(url);
		}
		else {
			throw ErrorFactory.newError("You must supply the " + "OAuthAccessToken" + ".");
		}

		return req;
	}

	/**
	 * A request of the URL with the HTTP method (GET, POST, DELETE).
	 */
	public static HttpRequest buildRequest(ConnectionConfig cfg, String url, String method) throws ApiException {
		HttpRequest req = buildRequest(cfg, url);
		// The method is stored in the request item under "requesttype" after the base setup.
		req.getItem().set("requesttype", method);
		return req;
	}

	public static Hashtable<String, String[]> getErrorPaths() {
		// A new table is built on each call, so a caller can change it without affecting other
		// requests.
		Hashtable<String, String[]> paths = new Hashtable<String, String[]>();
		paths.put("errormessagepath", new String[] { "/json/error/message" });
		paths.put("errorcodepath", new String[] { "/json/error/code" });

		return paths;
	}

	public static ResultRequest buildResultRequest(RequestContext commandRequest, ResponseListener resultData) throws ApiException {
		return buildResultRequest(commandRequest, new ArrayList<String>(), resultData, true);
	}

	public static ResultRequest buildResultRequest(RequestContext commandRequest, ArrayList<String> paths, ResponseListener resultData, boolean appendJsonToPaths) throws ApiException {
		// The caller's list is changed in place: relativeXPath entries are appended first, then
		// "/json" when asked. For example, ["/a"] with relativeXPath ["/b"] becomes ["/a", "/b",
		// "/json"].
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
		// Pages are chained by reading the next token at "/json/nextPageToken". The aggregate and
		// element maps are copied only when those attributes exist.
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
		// For example, from 0, to 99 and blobSize 500 give "bytes 0-99/500".
		return "bytes " + String.valueOf(from) + "-" + String.valueOf(to) + "/" + String.valueOf(blobSize);
	}

	public static String encodeBody(String bodyFormat, byte[] data) throws ApiException {
		// A format of "None" in any letter case turns the bytes into UTF-8 text. Any other format
		// Base64-encodes them.
		return StringUtils.equalsIgnoreCase(bodyFormat, "None") ? new String(data, StandardCharsets.UTF_8) : Base64.getEncoder().encodeToString(data);
	}

	public static boolean isDestructiveOperation(String commandName) {
		// Tests the command name against a fixed list of six names.
		return StringUtils.containsValue(new String[] { "DeleteResource", "MoveResource", "MoveToTrash", "RestoreFromTrash", "LockFile", "UnlockFile" }, commandName, true);
	}

	public static boolean isCreationOperation(String commandName) {
		return StringUtils.containsValue(new String[] { "CreateFolder", "CreateShortcut", "CreateSpreadsheet" }, commandName, true);
	}
}
