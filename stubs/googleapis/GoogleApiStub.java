// Stand-in for Google's Sheets v4, Drive v3 and OAuth 2.0 servers, for tests and local runs. It keeps
// spreadsheets (sheets, cell values and formats, data sources), Drive files with their content, upload
// sessions and issued tokens in memory, seeded from stubs/google-data.json, and does the real work of
// each call it knows. Not Google's code.
package googleapis;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoogleApiStub
{
	static final String SPREADSHEET_MIME = "application/vnd.google-apps.spreadsheet";
	static final String GOOGLE_APPS = "application/vnd.google-apps.";
	static final String JSON_TYPE = "application/json; charset=UTF-8";
	private static final Pattern SHEET_RANGE = Pattern.compile("(?:'((?:[^']|'')+)'|([^'!]+))(?:!(.*))?");
	private static final Pattern A1 = Pattern.compile("([A-Za-z]{0,3})(\\d{0,7})(?::([A-Za-z]{0,3})(\\d{0,7}))?");
	private static final Pattern CONTENT_RANGE = Pattern.compile("bytes\\s+(?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)");
	private static final DateTimeFormatter RFC3339 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
	private static final SecureRandom RANDOM = new SecureRandom();

	private final HttpServer server;
	private final String token;
	private final String apiKey;
	private final List<Route> routes = new ArrayList<>();
	private final Map<String, JsonObject> files = new LinkedHashMap<>();
	private final List<JsonObject> drives = new ArrayList<>();
	private final Map<String, JsonObject> spreadsheets = new LinkedHashMap<>();
	private final Map<String, byte[]> contents = new LinkedHashMap<>();
	private final Map<String, Upload> uploads = new LinkedHashMap<>();
	private final Map<String, Reply> downloads = new LinkedHashMap<>();
	private final Map<String, JsonObject> codes = new LinkedHashMap<>();
	private final Map<String, JsonObject> refreshTokens = new LinkedHashMap<>();
	private final Map<String, Long> accessTokens = new LinkedHashMap<>();

	/** A failed call, answered with Google's error shape. */
	static class ApiError extends RuntimeException
	{
		final int code;

		ApiError(int code, String message)
		{
			super(message);
			this.code = code;
		}
	}

	/** One call: its raw path and query, the decoded path groups of its route, its query parameters, headers and body. */
	record Request(String method, String uri, String[] groups, Map<String, List<String>> params, Headers headers, byte[] body)
	{
		String param(String name)
		{
			List<String> values = params.get(name);
			return values == null || values.isEmpty() ? null : values.get(0);
		}

		/** The body as a JSON object; an empty body is an empty object. */
		JsonObject json()
		{
			String text = new String(body, StandardCharsets.UTF_8);
			return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
		}
	}

	/** An answer: status, content type (null for none), body (may be empty) and extra headers. */
	record Reply(int status, String contentType, byte[] body, Map<String, String> headers)
	{
		static Reply json(int status, JsonElement json)
		{
			return new Reply(status, JSON_TYPE, json.toString().getBytes(StandardCharsets.UTF_8), Map.of());
		}

		static Reply empty(int status, Map<String, String> headers)
		{
			return new Reply(status, null, new byte[0], headers);
		}
	}

	interface Handler
	{
		Reply handle(Request request);
	}

	/** A route; an open one needs no credentials (it checks its own token, or has none). */
	record Route(String method, Pattern pattern, Handler handler, boolean open)
	{
	}

	/** A resumable upload session: the file it updates (null for a new one), its metadata, content type and the bytes so far. */
	static final class Upload
	{
		final String fileId;
		final JsonObject metadata;
		final String contentType;
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JsonObject finished;

		Upload(String fileId, JsonObject metadata, String contentType)
		{
			this.fileId = fileId;
			this.metadata = metadata;
			this.contentType = contentType;
		}
	}

	/** A cell block of one sheet, 0-based and inclusive; single when asked for as one cell. */
	record GridRange(JsonObject sheet, int r0, int c0, int r1, int c1, boolean single)
	{
		String a1()
		{
			String title = sheet.getAsJsonObject("properties").get("title").getAsString();
			String start = "'" + title.replace("'", "''") + "'!" + columnName(c0) + (r0 + 1);
			return single ? start : start + ":" + columnName(c1) + (r1 + 1);
		}
	}

	private GoogleApiStub(int port, String token, String apiKey, String dataFile) throws IOException
	{
		this.token = token;
		this.apiKey = apiKey;
		if (dataFile != null)
		{
			load(dataFile);
		}
		route("GET", "/drive/v3/files", this::listFiles);
		route("POST", "/drive/v3/files", this::createFile);
		route("GET", "/drive/v3/files/([^/]+)", this::getFile);
		route("PATCH", "/drive/v3/files/([^/]+)", this::updateFile);
		route("DELETE", "/drive/v3/files/([^/]+)", this::deleteFile);
		route("GET", "/drive/v3/files/([^/]+)/export", this::exportFile);
		route("POST", "/drive/v3/files/([^/]+)/download", this::downloadFile);
		route("GET", "/drive/v3/drives", this::listDrives);
		route("POST", "/upload/drive/v3/files", this::startUpload);
		route("PATCH", "/upload/drive/v3/files/([^/]+)", this::startUpload);
		openRoute("PUT", "/upload/drive/v3/files(?:/[^/]+)?", this::uploadChunk);
		openRoute("GET", "/download/([^/]+)", this::fetchDownload);
		route("GET", "/v4/spreadsheets/([^/:]+)", this::getSpreadsheet);
		route("GET", "/v4/spreadsheets/([^/:]+)/values/([^/]+)", this::getValues);
		route("PUT", "/v4/spreadsheets/([^/:]+)/values/([^/]+)", this::updateValues);
		route("POST", "/v4/spreadsheets/([^/:]+)/values/(.+):append", this::appendValues);
		route("POST", "/v4/spreadsheets/([^/:]+):batchUpdate", this::batchUpdate);
		route("POST", "/v4/spreadsheets/([^/:]+)/sheets/([^/:]+):copyTo", this::copySheet);
		openRoute("GET", "/o/oauth2/v2/auth", this::authorize);
		openRoute("POST", "/token", this::issueToken);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::exchange);
	}

	public static GoogleApiStub start(int port, String token, String apiKey, String dataFile) throws IOException
	{
		GoogleApiStub stub = new GoogleApiStub(port, token, apiKey, dataFile);
		stub.server.start();
		return stub;
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length < 2)
		{
			System.err.println("usage: GoogleApiStub port token [apiKey] [dataFile]");
			System.exit(2);
		}
		String apiKey = args.length > 2 && !args[2].isEmpty() && !args[2].equals("-") ? args[2] : null;
		String dataFile = args.length > 3 ? args[3] : "stubs/google-data.json";
		GoogleApiStub stub = start(Integer.parseInt(args[0]), args[1], apiKey, dataFile);
		System.out.println("Google API stand-in on http://127.0.0.1:" + stub.getPort());
	}

	private void route(String method, String regex, Handler handler)
	{
		routes.add(new Route(method, Pattern.compile(regex), handler, false));
	}

	private void openRoute(String method, String regex, Handler handler)
	{
		routes.add(new Route(method, Pattern.compile(regex), handler, true));
	}

	private void load(String dataFile) throws IOException
	{
		JsonObject seed;
		try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8))
		{
			seed = JsonParser.parseReader(reader).getAsJsonObject();
		}
		for (JsonElement element : array(seed, "files"))
		{
			JsonObject file = defaults(element.getAsJsonObject(), json("{'trashed':false}"));
			files.put(file.get("id").getAsString(), file);
		}
		for (JsonElement element : array(seed, "drives"))
		{
			drives.add(element.getAsJsonObject());
		}
		JsonObject books = seed.has("spreadsheets") ? seed.getAsJsonObject("spreadsheets") : new JsonObject();
		for (Map.Entry<String, JsonElement> entry : books.entrySet())
		{
			JsonObject book = defaults(entry.getValue().getAsJsonObject(),
				json("{'properties':{'title':'Untitled spreadsheet','locale':'en_US','timeZone':'Etc/GMT'},'sheets':[]}"));
			JsonArray sheets = book.getAsJsonArray("sheets");
			for (int i = 0; i < sheets.size(); i++)
			{
				defaults(sheets.get(i).getAsJsonObject(), json("{'properties':{'sheetId':" + i + ",'title':'Sheet" + (i + 1) + "','index':" + i
					+ ",'sheetType':'GRID','hidden':false,'gridProperties':{'rowCount':1000,'columnCount':26}},'values':[]}"));
			}
			spreadsheets.put(entry.getKey(), book);
			String now = Instant.now().toString();
			JsonObject file = new JsonObject();
			file.addProperty("id", entry.getKey());
			file.add("name", book.getAsJsonObject("properties").get("title"));
			files.putIfAbsent(entry.getKey(), defaults(file, json("{'mimeType':'" + SPREADSHEET_MIME + "','parents':['root'],'createdTime':'"
				+ now + "','modifiedTime':'" + now + "','trashed':false}")));
		}
	}

	private static JsonArray array(JsonObject object, String name)
	{
		return object.has(name) ? object.getAsJsonArray(name) : new JsonArray();
	}

	private static JsonObject json(String text)
	{
		return JsonParser.parseString(text).getAsJsonObject();
	}

	/** Adds the members of template that target lacks, also inside nested objects. */
	private static JsonObject defaults(JsonObject target, JsonObject template)
	{
		for (Map.Entry<String, JsonElement> entry : template.entrySet())
		{
			JsonElement present = target.get(entry.getKey());
			if (present == null || present.isJsonNull())
			{
				target.add(entry.getKey(), entry.getValue());
			}
			else if (present.isJsonObject() && entry.getValue().isJsonObject())
			{
				defaults(present.getAsJsonObject(), entry.getValue().getAsJsonObject());
			}
		}
		return target;
	}

	private void exchange(HttpExchange exchange) throws IOException
	{
		Reply reply;
		try
		{
			Map<String, List<String>> params = parseQuery(exchange.getRequestURI().getRawQuery());
			byte[] body = exchange.getRequestBody().readAllBytes();
			reply = dispatch(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery(), params,
				exchange.getRequestHeaders(), body);
		}
		catch (ApiError e)
		{
			reply = error(e.code, e.getMessage());
		}
		catch (JsonParseException | IllegalStateException e)
		{
			reply = error(400, "Invalid JSON payload received. " + e.getMessage());
		}
		catch (RuntimeException e)
		{
			reply = error(500, String.valueOf(e));
		}
		if (reply.contentType() != null)
		{
			exchange.getResponseHeaders().set("Content-Type", reply.contentType());
		}
		reply.headers().forEach(exchange.getResponseHeaders()::set);
		exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(reply.body());
		}
	}

	private synchronized Reply dispatch(String method, String path, String query, Map<String, List<String>> params, Headers headers, byte[] body)
	{
		for (Route route : routes)
		{
			Matcher matcher = route.pattern().matcher(path);
			if (route.method().equals(method) && matcher.matches())
			{
				if (!route.open())
				{
					checkAuth(headers, params);
				}
				String[] groups = new String[matcher.groupCount()];
				for (int i = 0; i < groups.length; i++)
				{
					groups[i] = URLDecoder.decode(matcher.group(i + 1), StandardCharsets.UTF_8);
				}
				String uri = query == null ? path : path + "?" + query;
				return route.handler().handle(new Request(method, uri, groups, params, headers, body));
			}
		}
		checkAuth(headers, params);
		throw new ApiError(404, "Requested entity was not found.");
	}

	private static Map<String, List<String>> parseQuery(String query)
	{
		Map<String, List<String>> params = new LinkedHashMap<>();
		if (query == null || query.isEmpty())
		{
			return params;
		}
		for (String pair : query.split("&"))
		{
			int equals = pair.indexOf('=');
			String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
			String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
			params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		}
		return params;
	}

	private void checkAuth(Headers headers, Map<String, List<String>> params)
	{
		String header = headers.getFirst("Authorization");
		String given = header != null && header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : null;
		Long expiry = given == null ? null : accessTokens.get(given);
		boolean bearer = given != null && (given.equals(token) || (expiry != null && expiry > System.currentTimeMillis()));
		List<String> keys = params.get("key");
		boolean key = apiKey != null && keys != null && keys.contains(apiKey);
		if (!bearer && !key)
		{
			throw new ApiError(401, "Request had invalid authentication credentials. Expected OAuth 2 access token, "
				+ "login cookie or other valid authentication credential.");
		}
	}

	static Reply error(int code, String message)
	{
		String status = switch (code)
		{
			case 400 -> "INVALID_ARGUMENT";
			case 401 -> "UNAUTHENTICATED";
			case 403 -> "PERMISSION_DENIED";
			case 404 -> "NOT_FOUND";
			default -> "INTERNAL";
		};
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		error.addProperty("status", status);
		JsonObject result = new JsonObject();
		result.add("error", error);
		return Reply.json(code, result);
	}

	// OAuth 2.0 for web server apps

	/** The consent step, granted at once: 302 to redirect_uri with a new one-time code and the state. */
	private Reply authorize(Request request)
	{
		for (String name : List.of("client_id", "redirect_uri", "response_type", "scope"))
		{
			if (request.param(name) == null || request.param(name).isEmpty())
			{
				return text(400, "Error 400: invalid_request\nRequired parameter is missing: " + name);
			}
		}
		if (!request.param("response_type").equals("code"))
		{
			return text(400, "Error 400: unsupported_response_type\nInvalid response_type: " + request.param("response_type"));
		}
		String code = newId("4/0A", 60);
		JsonObject grant = new JsonObject();
		grant.addProperty("client_id", request.param("client_id"));
		grant.addProperty("redirect_uri", request.param("redirect_uri"));
		grant.addProperty("scope", request.param("scope"));
		grant.addProperty("offline", "offline".equals(request.param("access_type")));
		codes.put(code, grant);
		String redirect = request.param("redirect_uri");
		String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + encode(code)
			+ (request.param("state") == null ? "" : "&state=" + encode(request.param("state"))) + "&scope=" + encode(request.param("scope"));
		return Reply.empty(302, Map.of("Location", location));
	}

	/** The token endpoint: an authorization code (once) or a refresh token for an access token. */
	private Reply issueToken(Request request)
	{
		Map<String, List<String>> form = parseQuery(new String(request.body(), StandardCharsets.UTF_8));
		String grantType = first(form, "grant_type");
		String clientId = first(form, "client_id");
		if (clientId.isEmpty())
		{
			return oauthError(400, "invalid_request", "Could not determine client ID from request.");
		}
		if (first(form, "client_secret").isEmpty())
		{
			return oauthError(400, "invalid_request", "client_secret is missing.");
		}
		JsonObject grant;
		if (grantType.equals("authorization_code"))
		{
			grant = codes.remove(first(form, "code"));
			if (grant == null || !grant.get("client_id").getAsString().equals(clientId))
			{
				return oauthError(400, "invalid_grant", "Bad Request");
			}
			if (!grant.get("redirect_uri").getAsString().equals(first(form, "redirect_uri")))
			{
				return oauthError(400, "redirect_uri_mismatch", "Bad Request");
			}
		}
		else if (grantType.equals("refresh_token"))
		{
			grant = refreshTokens.get(first(form, "refresh_token"));
			if (grant == null)
			{
				return oauthError(400, "invalid_grant", "Token has been expired or revoked.");
			}
			if (!grant.get("client_id").getAsString().equals(clientId))
			{
				return oauthError(401, "unauthorized_client", "Unauthorized");
			}
		}
		else
		{
			return oauthError(400, "unsupported_grant_type", "Invalid grant_type: " + grantType);
		}
		String accessToken = newId("ya29.a0", 120);
		accessTokens.put(accessToken, System.currentTimeMillis() + 3599_000L);
		JsonObject result = new JsonObject();
		result.addProperty("access_token", accessToken);
		result.addProperty("expires_in", 3599);
		if (grantType.equals("authorization_code") && grant.get("offline").getAsBoolean())
		{
			String refreshToken = newId("1//0", 99);
			refreshTokens.put(refreshToken, grant);
			result.addProperty("refresh_token", refreshToken);
		}
		result.add("scope", grant.get("scope"));
		result.addProperty("token_type", "Bearer");
		return Reply.json(200, result);
	}

	private static String first(Map<String, List<String>> form, String name)
	{
		List<String> values = form.get(name);
		return values == null || values.isEmpty() ? "" : values.get(0);
	}

	private static Reply oauthError(int status, String error, String description)
	{
		JsonObject result = new JsonObject();
		result.addProperty("error", error);
		result.addProperty("error_description", description);
		return Reply.json(status, result);
	}

	private static Reply text(int status, String text)
	{
		return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8), Map.of());
	}

	private static String encode(String text)
	{
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	// Drive v3

	private Reply listFiles(Request request)
	{
		String q = request.param("q");
		Predicate<JsonObject> filter = q == null || q.isBlank() ? file -> true : new QueryParser(q).parse();
		List<JsonObject> found = new ArrayList<>(files.values());
		found.removeIf(filter.negate());
		found.sort(ordering(request.param("orderBy")));
		JsonObject result = new JsonObject();
		result.addProperty("kind", "drive#fileList");
		page(found, request, result, "files", "drive#file");
		return partial(result, request, "kind,nextPageToken,files(id,name,mimeType,kind)");
	}

	private JsonObject file(String id)
	{
		JsonObject file = files.get(id);
		if (file == null)
		{
			throw new ApiError(404, "File not found: " + id + ".");
		}
		return file;
	}

	/** files.get: the metadata, or with alt=media the content of a file that has binary content. */
	private Reply getFile(Request request)
	{
		JsonObject file = file(request.groups()[0]);
		if ("media".equals(request.param("alt")))
		{
			return media(file);
		}
		return partial(withKind(file, "drive#file"), request, "kind,id,name,mimeType");
	}

	private Reply media(JsonObject file)
	{
		String mimeType = file.get("mimeType").getAsString();
		if (mimeType.startsWith(GOOGLE_APPS))
		{
			throw new ApiError(403, "Only files with binary content can be downloaded. Use Export with Docs Editors files.");
		}
		return new Reply(200, mimeType, contents.getOrDefault(file.get("id").getAsString(), new byte[0]), Map.of());
	}

	/** files.create without content: a new file from its metadata; a Google spreadsheet gets an empty Sheet1. */
	private Reply createFile(Request request)
	{
		JsonObject file = newFile(request.json(), "application/octet-stream");
		if (file.get("mimeType").getAsString().equals(SPREADSHEET_MIME))
		{
			spreadsheets.put(file.get("id").getAsString(), newBook(file.get("name").getAsString(), new JsonArray()));
		}
		return partial(withKind(file, "drive#file"), request, "kind,id,name,mimeType");
	}

	private JsonObject newFile(JsonObject metadata, String mimeType)
	{
		boolean google = metadata.has("mimeType") && metadata.get("mimeType").getAsString().startsWith(GOOGLE_APPS);
		JsonObject file = new JsonObject();
		file.addProperty("id", newId("1", google ? 43 : 32));
		file.addProperty("name", "Untitled");
		file.addProperty("mimeType", mimeType);
		file.add("parents", new JsonArray());
		file.getAsJsonArray("parents").add("root");
		file.addProperty("starred", false);
		file.addProperty("trashed", false);
		file.addProperty("createdTime", now());
		file.add("modifiedTime", file.get("createdTime"));
		describe(file, metadata, true);
		files.put(file.get("id").getAsString(), file);
		return file;
	}

	/** Takes the writable members of a metadata body; parents only on create (addParents/removeParents move a file). */
	private void describe(JsonObject file, JsonObject metadata, boolean created)
	{
		if (!created)
		{
			checkUpdate(metadata);
		}
		String mimeType = file.get("mimeType").getAsString();
		if (!created && metadata.has("mimeType") && !metadata.get("mimeType").getAsString().equals(mimeType)
			&& (mimeType.startsWith(GOOGLE_APPS) || metadata.get("mimeType").getAsString().startsWith(GOOGLE_APPS)))
		{
			throw new ApiError(400, "Invalid Value");
		}
		for (JsonElement parent : array(metadata, "parents"))
		{
			checkParent(parent.getAsString());
		}
		for (String name : created ? List.of("name", "mimeType", "description", "starred", "parents") : List.of("name", "mimeType", "description", "starred", "trashed"))
		{
			if (metadata.has(name) && !metadata.get(name).isJsonNull())
			{
				file.add(name, metadata.get(name).deepCopy());
			}
		}
		JsonObject book = spreadsheets.get(file.get("id").getAsString());
		if (book != null)
		{
			book.getAsJsonObject("properties").add("title", file.get("name"));
		}
	}

	private static void checkUpdate(JsonObject metadata)
	{
		if (metadata.has("parents"))
		{
			throw new ApiError(403, "The parents field is not directly writable in update requests. Use the addParents and removeParents parameters instead.");
		}
	}

	private void checkParent(String id)
	{
		if (!id.equals("root") && !files.containsKey(id) && drives.stream().noneMatch(drive -> drive.get("id").getAsString().equals(id)))
		{
			throw new ApiError(404, "File not found: " + id + ".");
		}
	}

	/** files.update without content: new metadata, and addParents/removeParents to move the file. */
	private Reply updateFile(Request request)
	{
		JsonObject file = file(request.groups()[0]);
		describe(file, request.json(), false);
		JsonArray parents = file.has("parents") ? file.getAsJsonArray("parents") : new JsonArray();
		for (String id : split(request.param("removeParents")))
		{
			parents.remove(new JsonPrimitive(id));
		}
		for (String id : split(request.param("addParents")))
		{
			checkParent(id);
			if (!parents.contains(new JsonPrimitive(id)))
			{
				parents.add(id);
			}
		}
		file.add("parents", parents);
		file.addProperty("modifiedTime", now());
		return partial(withKind(file, "drive#file"), request, "kind,id,name,mimeType");
	}

	private static List<String> split(String list)
	{
		return list == null || list.isBlank() ? List.of() : Arrays.asList(list.trim().split("\\s*,\\s*"));
	}

	/** files.delete: the file and, for a folder, all it holds, skipping the trash. */
	private Reply deleteFile(Request request)
	{
		remove(file(request.groups()[0]).get("id").getAsString());
		return Reply.empty(204, Map.of());
	}

	private void remove(String id)
	{
		files.remove(id);
		spreadsheets.remove(id);
		contents.remove(id);
		for (JsonObject child : new ArrayList<>(files.values()))
		{
			if (array(child, "parents").contains(new JsonPrimitive(id)))
			{
				remove(child.get("id").getAsString());
			}
		}
	}

	/** files.export: the first sheet of a spreadsheet as CSV or TSV. */
	private Reply exportFile(Request request)
	{
		JsonObject file = file(request.groups()[0]);
		String mimeType = request.param("mimeType");
		if (mimeType == null || mimeType.isEmpty())
		{
			throw new ApiError(400, "Required parameter: mimeType");
		}
		return new Reply(200, mimeType, export(file, mimeType), Map.of());
	}

	private byte[] export(JsonObject file, String mimeType)
	{
		String type = file.get("mimeType").getAsString();
		if (!type.startsWith(GOOGLE_APPS))
		{
			throw new ApiError(400, "Export only supports Docs Editors files.");
		}
		if (!type.equals(SPREADSHEET_MIME) || !List.of("text/csv", "text/tab-separated-values").contains(mimeType))
		{
			throw new ApiError(400, "The requested conversion is not supported.");
		}
		JsonObject sheet = spreadsheet(file.get("id").getAsString()).getAsJsonArray("sheets").get(0).getAsJsonObject();
		return delimited(sheet, mimeType.equals("text/csv") ? ',' : '\t').getBytes(StandardCharsets.UTF_8);
	}

	/** The values of a sheet as delimited text, every row as wide as the widest, rows ended by CRLF but the last. */
	static String delimited(JsonObject sheet, char separator)
	{
		JsonArray stored = sheet.getAsJsonArray("values");
		int height = 0;
		int width = 0;
		for (int r = 0; r < stored.size(); r++)
		{
			JsonArray row = stored.get(r).getAsJsonArray();
			for (int c = 0; c < row.size(); c++)
			{
				if (!isEmpty(row.get(c)))
				{
					height = r + 1;
					width = Math.max(width, c + 1);
				}
			}
		}
		StringBuilder out = new StringBuilder();
		for (int r = 0; r < height; r++)
		{
			JsonArray row = stored.get(r).getAsJsonArray();
			out.append(r == 0 ? "" : "\r\n");
			for (int c = 0; c < width; c++)
			{
				String text = render(c < row.size() ? row.get(c) : null, true).getAsString();
				boolean quote = separator == ',' && text.matches("(?s).*[,\"\r\n].*");
				out.append(c == 0 ? "" : separator).append(quote ? "\"" + text.replace("\"", "\"\"") + "\""
					: separator == ',' ? text : text.replaceAll("[\t\r\n]", " "));
			}
		}
		return out.toString();
	}

	/** Reads delimited text (a field may be quoted, "" is a quote inside) into rows of texts. */
	static JsonArray readDelimited(String text, char separator)
	{
		JsonArray rows = new JsonArray();
		JsonArray row = new JsonArray();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (quoted && c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"')
			{
				field.append('"');
				i++;
			}
			else if (c == '"' && (quoted || field.length() == 0))
			{
				quoted = !quoted;
			}
			else if (!quoted && (c == separator || c == '\r' || c == '\n'))
			{
				row.add(field.toString());
				field.setLength(0);
				if (c != separator)
				{
					i += c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n' ? 1 : 0;
					rows.add(row);
					row = new JsonArray();
				}
			}
			else
			{
				field.append(c);
			}
		}
		if (field.length() > 0 || !row.isEmpty())
		{
			row.add(field.toString());
			rows.add(row);
		}
		return rows;
	}

	/** files.download: an Operation, already done, whose downloadUri serves the content (a spreadsheet exported). */
	private Reply downloadFile(Request request)
	{
		JsonObject file = file(request.groups()[0]);
		String mimeType = request.param("mimeType");
		String revision = request.param("revisionId");
		if (revision != null && !revision.isEmpty() && !(file.has("headRevisionId") && file.get("headRevisionId").getAsString().equals(revision)))
		{
			throw new ApiError(404, "Revision not found: " + revision + ".");
		}
		Reply content;
		if (file.get("mimeType").getAsString().equals(SPREADSHEET_MIME))
		{
			String type = mimeType == null || mimeType.isEmpty() ? "text/csv" : mimeType;
			content = new Reply(200, type, export(file, type), Map.of());
		}
		else if (mimeType != null && !mimeType.isEmpty())
		{
			throw new ApiError(400, "Export only supports Docs Editors files.");
		}
		else
		{
			content = media(file);
		}
		String token = newId("", 48);
		downloads.put(token, content);
		JsonObject response = new JsonObject();
		response.addProperty("@type", "type.googleapis.com/google.apps.drive.v3.DownloadFileResponse");
		response.addProperty("downloadUri", base(request) + "/download/" + token);
		JsonObject operation = new JsonObject();
		operation.addProperty("name", newId("", 24));
		operation.addProperty("done", true);
		operation.add("response", response);
		return Reply.json(200, operation);
	}

	/** The content behind a downloadUri; its token is the credential. */
	private Reply fetchDownload(Request request)
	{
		Reply content = downloads.get(request.groups()[0]);
		if (content == null)
		{
			throw new ApiError(404, "Requested entity was not found.");
		}
		return content;
	}

	/** Starts a resumable upload (POST for a new file, PATCH for an existing one): the session URI comes in Location. */
	private Reply startUpload(Request request)
	{
		if (!"resumable".equals(request.param("uploadType")))
		{
			throw new ApiError(400, "uploadType=" + request.param("uploadType") + " is not supported by this stand-in");
		}
		String id = request.groups().length == 0 ? null : file(request.groups()[0]).get("id").getAsString();
		JsonObject metadata = request.json();
		if (id != null)
		{
			checkUpdate(metadata);
		}
		String uploadId = newId("AHxI", 60);
		uploads.put(uploadId, new Upload(id, metadata, request.headers().getFirst("X-Upload-Content-Type")));
		return Reply.empty(200, Map.of("Location", base(request) + request.uri() + "&upload_id=" + uploadId));
	}

	/** PUT to a session URI: stores the chunk its Content-Range names (bytes a-b/total), or only tells the state; 308 until all is there. */
	private Reply uploadChunk(Request request)
	{
		Upload upload = uploads.get(request.param("upload_id"));
		if (upload == null)
		{
			throw new ApiError(404, "Requested entity was not found.");
		}
		if (upload.finished != null)
		{
			return partial(withKind(upload.finished, "drive#file"), request, "kind,id,name,mimeType");
		}
		byte[] body = request.body();
		String range = request.headers().getFirst("Content-Range");
		Matcher m = CONTENT_RANGE.matcher(range == null ? "bytes 0-" + (body.length - 1) + "/" + body.length : range.trim());
		if (range == null && body.length == 0)
		{
			m = CONTENT_RANGE.matcher("bytes */0");
		}
		if (!m.matches() || (m.group(1) == null ? body.length != 0
			: Long.parseLong(m.group(2)) - Long.parseLong(m.group(1)) + 1 != body.length))
		{
			throw new ApiError(400, "Failed to parse Content-Range header.");
		}
		long stored = upload.bytes.size();
		if (m.group(1) != null && Long.parseLong(m.group(1)) != stored)
		{
			throw new ApiError(400, "Invalid request. According to the Content-Range header, the upload offset is " + m.group(1)
				+ " byte(s), which does not match the already uploaded size of " + stored + " byte(s).");
		}
		upload.bytes.writeBytes(body);
		long total = m.group(3).equals("*") ? -1 : Long.parseLong(m.group(3));
		if (total >= 0 && upload.bytes.size() > total)
		{
			throw new ApiError(400, "Failed to parse Content-Range header.");
		}
		if (total < 0 || upload.bytes.size() < total)
		{
			return Reply.empty(308, upload.bytes.size() == 0 ? Map.of() : Map.of("Range", "bytes=0-" + (upload.bytes.size() - 1)));
		}
		upload.finished = store(upload, upload.contentType != null ? upload.contentType : request.headers().getFirst("Content-Type"));
		return partial(withKind(upload.finished, "drive#file"), request, "kind,id,name,mimeType");
	}

	/** Keeps a finished upload as a new file or as new content of its file; text meant as a Google spreadsheet becomes one. */
	private JsonObject store(Upload upload, String sentType)
	{
		JsonObject existing = upload.fileId == null ? null : file(upload.fileId);
		String current = existing == null ? null : existing.get("mimeType").getAsString();
		String target = upload.metadata.has("mimeType") ? upload.metadata.get("mimeType").getAsString()
			: current != null && current.startsWith(GOOGLE_APPS) ? current : sentType != null ? sentType : current != null ? current : "application/octet-stream";
		String textType = sentType == null ? "" : sentType.replaceAll(";.*", "").trim().toLowerCase();
		boolean convert = target.startsWith(GOOGLE_APPS);
		if (convert && (!target.equals(SPREADSHEET_MIME) || !List.of("text/csv", "text/plain", "text/tab-separated-values").contains(textType)))
		{
			throw new ApiError(400, "The requested conversion is not supported.");
		}
		JsonObject file = existing == null ? newFile(upload.metadata, target) : existing;
		if (existing != null)
		{
			describe(file, upload.metadata, false);
		}
		String id = file.get("id").getAsString();
		byte[] content = upload.bytes.toByteArray();
		file.addProperty("mimeType", target);
		file.addProperty("modifiedTime", now());
		if (convert)
		{
			char separator = textType.equals("text/tab-separated-values") ? '\t' : ',';
			spreadsheets.put(id, newBook(file.get("name").getAsString(), readDelimited(new String(content, StandardCharsets.UTF_8), separator)));
			contents.remove(id);
			file.remove("size");
			file.remove("headRevisionId");
		}
		else
		{
			spreadsheets.remove(id);
			contents.put(id, content);
			file.addProperty("size", String.valueOf(content.length));
			file.addProperty("headRevisionId", newId("0B", 48));
		}
		return file;
	}

	/** The scheme, host and port the caller reached this server by. */
	private String base(Request request)
	{
		String host = request.headers().getFirst("Host");
		return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host);
	}

	private static String newId(String prefix, int length)
	{
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
		StringBuilder id = new StringBuilder(prefix);
		for (int i = 0; i < length; i++)
		{
			id.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
		}
		return id.toString();
	}

	private static String now()
	{
		return RFC3339.format(Instant.now());
	}

	private Reply listDrives(Request request)
	{
		JsonObject result = new JsonObject();
		result.addProperty("kind", "drive#driveList");
		page(drives, request, result, "drives", "drive#drive");
		return partial(result, request, "kind,nextPageToken,drives(kind,id,name)");
	}

	private static JsonObject withKind(JsonObject item, String kind)
	{
		JsonObject copy = new JsonObject();
		copy.addProperty("kind", kind);
		for (Map.Entry<String, JsonElement> entry : item.entrySet())
		{
			copy.add(entry.getKey(), entry.getValue().deepCopy());
		}
		return copy;
	}

	/** Puts one page of items into result under name, with nextPageToken when more remain. */
	private static void page(List<JsonObject> items, Request request, JsonObject result, String name, String kind)
	{
		int size = 100;
		int offset = 0;
		try
		{
			String pageSize = request.param("pageSize");
			size = pageSize == null || pageSize.isEmpty() ? 100 : Integer.parseInt(pageSize);
			String pageToken = request.param("pageToken");
			if (pageToken != null && !pageToken.isEmpty())
			{
				offset = Integer.parseInt(new String(Base64.getUrlDecoder().decode(pageToken), StandardCharsets.UTF_8).substring(7));
			}
		}
		catch (RuntimeException e)
		{
			throw new ApiError(400, "Invalid Value");
		}
		if (size < 1 || size > 1000 || offset < 0)
		{
			throw new ApiError(400, "Invalid Value");
		}
		int end = Math.min(items.size(), offset + size);
		if (end < items.size())
		{
			result.addProperty("nextPageToken", Base64.getUrlEncoder().withoutPadding()
				.encodeToString(("offset:" + end).getBytes(StandardCharsets.UTF_8)));
		}
		JsonArray array = new JsonArray();
		for (int i = offset; i < end; i++)
		{
			array.add(withKind(items.get(i), kind));
		}
		result.add(name, array);
	}

	private static Comparator<JsonObject> ordering(String orderBy)
	{
		Comparator<JsonObject> result = (a, b) -> 0;
		if (orderBy == null || orderBy.isBlank())
		{
			return result;
		}
		for (String part : orderBy.split(","))
		{
			String[] words = part.trim().split("\\s+");
			String field = words[0];
			boolean desc = words.length == 2 && words[1].equalsIgnoreCase("desc");
			if (!List.of("createdTime", "name", "modifiedTime").contains(field) || words.length > 2 || (words.length == 2 && !desc))
			{
				throw new ApiError(400, "Invalid Value");
			}
			Comparator<JsonObject> order = Comparator.comparing(file -> file.has(field) ? file.get(field).getAsString() : "",
				String.CASE_INSENSITIVE_ORDER);
			result = result.thenComparing(desc ? order.reversed() : order);
		}
		return result;
	}

	/** Applies the fields parameter (or the given default) to a reply. */
	private static Reply partial(JsonObject result, Request request, String defaultFields)
	{
		String fields = request.param("fields");
		return Reply.json(200, select(result, fieldPaths(fields == null || fields.isBlank() ? defaultFields : fields), ""));
	}

	/** Expands a partial-response selector, say "nextPageToken, files(id,name)" or "sheets.properties", to paths like files/id. */
	static List<String> fieldPaths(String text)
	{
		List<String> paths = new ArrayList<>();
		Deque<String> prefixes = new ArrayDeque<>(List.of(""));
		StringBuilder name = new StringBuilder();
		for (char c : (text.replaceAll("\\s+", "").replace('.', '/') + ",").toCharArray())
		{
			if (c == '(' || c == ')' || c == ',')
			{
				if (c == '(')
				{
					prefixes.push(prefixes.peek() + name + "/");
				}
				else if (name.length() > 0)
				{
					paths.add(prefixes.peek() + name);
				}
				if (c == ')' && (prefixes.size() == 1 || prefixes.pop() == null))
				{
					throw new ApiError(400, "Invalid field selection " + text);
				}
				name.setLength(0);
			}
			else
			{
				name.append(c);
			}
		}
		if (prefixes.size() != 1 || paths.isEmpty())
		{
			throw new ApiError(400, "Invalid field selection " + text);
		}
		return paths;
	}

	/** Keeps of element only the members named by paths (relative to prefix); arrays are selected item by item. */
	static JsonElement select(JsonElement element, List<String> paths, String prefix)
	{
		if (element.isJsonArray())
		{
			JsonArray out = new JsonArray();
			element.getAsJsonArray().forEach(item -> out.add(select(item, paths, prefix)));
			return out;
		}
		if (!element.isJsonObject() || paths.contains(prefix + "*"))
		{
			return element;
		}
		JsonObject out = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet())
		{
			String path = prefix + entry.getKey();
			if (paths.contains(path))
			{
				out.add(entry.getKey(), entry.getValue());
			}
			else if (paths.stream().anyMatch(p -> p.startsWith(path + "/")))
			{
				out.add(entry.getKey(), select(entry.getValue(), paths, path + "/"));
			}
		}
		return out;
	}

	/** Recursive-descent parser for Drive's search language, giving a test on file resources. */
	static class QueryParser
	{
		private static final Pattern TOKEN = Pattern.compile("\\s*(?:'((?:\\\\.|[^'\\\\])*)'|(!=|<=|>=|[()=<>]|\\w+))");
		private final List<String> tokens = new ArrayList<>();
		private int pos;

		/** Splits q into tokens; a string literal is kept with its leading quote to tell it from a word. */
		QueryParser(String q)
		{
			Matcher m = TOKEN.matcher(q);
			for (int at = 0; !q.substring(at).isBlank(); at = m.end())
			{
				if (!m.region(at, q.length()).lookingAt())
				{
					throw invalid();
				}
				tokens.add(m.group(1) != null ? "'" + m.group(1).replaceAll("\\\\(.)", "$1") : m.group(2));
			}
		}

		Predicate<JsonObject> parse()
		{
			Predicate<JsonObject> result = or();
			if (pos < tokens.size())
			{
				throw invalid();
			}
			return result;
		}

		private Predicate<JsonObject> or()
		{
			Predicate<JsonObject> result = and();
			while (accept("or"))
			{
				result = result.or(and());
			}
			return result;
		}

		private Predicate<JsonObject> and()
		{
			Predicate<JsonObject> result = unary();
			while (accept("and"))
			{
				result = result.and(unary());
			}
			return result;
		}

		private Predicate<JsonObject> unary()
		{
			if (accept("not"))
			{
				return unary().negate();
			}
			if (accept("("))
			{
				Predicate<JsonObject> inner = or();
				expect(")");
				return inner;
			}
			String first = next();
			if (first.startsWith("'"))
			{
				String value = first.substring(1);
				expect("in");
				if (accept("parents"))
				{
					return file -> array(file, "parents").contains(new JsonPrimitive(value));
				}
				expect("owners");
				return file -> array(file, "owners").asList().stream().anyMatch(owner -> owner.getAsJsonObject().has("emailAddress")
					&& owner.getAsJsonObject().get("emailAddress").getAsString().equalsIgnoreCase(value));
			}
			String op = next().toLowerCase();
			String value = next();
			boolean equal = op.equals("=");
			boolean equality = equal || op.equals("!=");
			if (List.of("trashed", "starred").contains(first) && equality && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")))
			{
				boolean wanted = Boolean.parseBoolean(value.toLowerCase());
				return file -> (file.has(first) && file.get(first).getAsBoolean()) == wanted == equal;
			}
			if (!value.startsWith("'"))
			{
				throw invalid();
			}
			String text = value.substring(1);
			if (List.of("modifiedTime", "createdTime").contains(first) && List.of("=", "!=", "<", "<=", ">", ">=").contains(op))
			{
				Instant wanted = instant(text);
				return file -> file.has(first) && compare(instant(file.get(first).getAsString()).compareTo(wanted), op);
			}
			if (first.equals("fullText") && op.equals("contains"))
			{
				return file -> List.of("name", "description").stream()
					.anyMatch(field -> file.has(field) && file.get(field).getAsString().toLowerCase().contains(text.toLowerCase()));
			}
			if (!List.of("name", "mimeType", "id").contains(first) || !(equality || (op.equals("contains") && !first.equals("id"))))
			{
				throw invalid();
			}
			if (op.equals("contains"))
			{
				return file -> file.has(first) && file.get(first).getAsString().toLowerCase().contains(text.toLowerCase());
			}
			return file -> (file.has(first) && file.get(first).getAsString().equals(text)) == equal;
		}

		private static boolean compare(int order, String op)
		{
			return switch (op)
			{
				case "=" -> order == 0;
				case "!=" -> order != 0;
				case "<" -> order < 0;
				case "<=" -> order <= 0;
				case ">" -> order > 0;
				default -> order >= 0;
			};
		}

		/** An RFC 3339 date-time; one without a zone is UTC. */
		static Instant instant(String text)
		{
			try
			{
				TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parseBest(text, ZonedDateTime::from, LocalDateTime::from);
				return parsed instanceof ZonedDateTime zoned ? zoned.toInstant() : ((LocalDateTime) parsed).toInstant(ZoneOffset.UTC);
			}
			catch (RuntimeException e)
			{
				throw invalid();
			}
		}

		private boolean accept(String word)
		{
			if (pos < tokens.size() && !tokens.get(pos).startsWith("'") && tokens.get(pos).equalsIgnoreCase(word))
			{
				pos++;
				return true;
			}
			return false;
		}

		private void expect(String word)
		{
			if (!accept(word))
			{
				throw invalid();
			}
		}

		private String next()
		{
			if (pos >= tokens.size())
			{
				throw invalid();
			}
			return tokens.get(pos++);
		}

		private static ApiError invalid()
		{
			return new ApiError(400, "Invalid Value");
		}
	}

	// Sheets v4

	private JsonObject spreadsheet(String id)
	{
		JsonObject book = spreadsheets.get(id);
		if (book == null)
		{
			throw new ApiError(404, "Requested entity was not found.");
		}
		return book;
	}

	/** spreadsheets.get: properties of the sheets named by ranges (all when none), with grid data when asked for. */
	private Reply getSpreadsheet(Request request)
	{
		String id = request.groups()[0];
		JsonObject book = spreadsheet(id);
		String fields = request.param("fields");
		List<String> paths = fields == null || fields.isBlank() ? null : fieldPaths(fields);
		boolean gridData = paths == null ? "true".equalsIgnoreCase(request.param("includeGridData"))
			: paths.stream().anyMatch(path -> path.equals("*") || path.equals("sheets") || path.startsWith("sheets/data"));
		List<GridRange> ranges = new ArrayList<>();
		for (String text : request.params().getOrDefault("ranges", List.of()))
		{
			ranges.add(parseRange(book, text));
		}
		JsonObject result = new JsonObject();
		result.addProperty("spreadsheetId", id);
		result.add("properties", book.get("properties").deepCopy());
		JsonArray sheets = new JsonArray();
		for (JsonElement element : book.getAsJsonArray("sheets"))
		{
			JsonObject sheet = element.getAsJsonObject();
			JsonObject grid = sheet.getAsJsonObject("properties").getAsJsonObject("gridProperties");
			List<GridRange> own = new ArrayList<>(ranges);
			own.removeIf(range -> range.sheet() != sheet);
			if (ranges.isEmpty())
			{
				own.add(new GridRange(sheet, 0, 0, grid.get("rowCount").getAsInt() - 1, grid.get("columnCount").getAsInt() - 1, false));
			}
			JsonObject wrapper = new JsonObject();
			wrapper.add("properties", shown(sheet.getAsJsonObject("properties")));
			if (gridData)
			{
				JsonArray data = new JsonArray();
				own.forEach(range -> data.add(gridData(range)));
				wrapper.add("data", data);
			}
			if (!own.isEmpty())
			{
				sheets.add(wrapper);
			}
		}
		result.add("sheets", sheets);
		if (!array(book, "dataSources").isEmpty())
		{
			result.add("dataSources", book.get("dataSources").deepCopy());
		}
		result.addProperty("spreadsheetUrl", "https://docs.google.com/spreadsheets/d/" + id + "/edit");
		return Reply.json(200, paths == null ? result : select(result, paths, ""));
	}

	/** Sheet properties as Google shows them: members that are false are left out. */
	private static JsonObject shown(JsonObject properties)
	{
		JsonObject copy = properties.deepCopy();
		for (String name : new ArrayList<>(copy.keySet()))
		{
			JsonElement value = copy.get(name);
			if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean() && !value.getAsBoolean())
			{
				copy.remove(name);
			}
			else if (value.isJsonObject())
			{
				copy.add(name, shown(value.getAsJsonObject()));
			}
		}
		return copy;
	}

	/** GridData of a range: rows of CellData (value, formatted value and the stored members), trailing empty ones left out. */
	private static JsonObject gridData(GridRange range)
	{
		JsonObject data = new JsonObject();
		if (range.r0() > 0)
		{
			data.addProperty("startRow", range.r0());
		}
		if (range.c0() > 0)
		{
			data.addProperty("startColumn", range.c0());
		}
		JsonArray rowData = new JsonArray();
		int last = Math.min(range.r1(), Math.max(range.sheet().getAsJsonArray("values").size(), array(range.sheet(), "cellData").size()) - 1);
		for (int r = range.r0(); r <= last; r++)
		{
			JsonArray values = new JsonArray();
			for (int c = range.c0(); c <= range.c1(); c++)
			{
				values.add(cellData(range.sheet(), r, c));
			}
			while (!values.isEmpty() && values.get(values.size() - 1).getAsJsonObject().size() == 0)
			{
				values.remove(values.size() - 1);
			}
			JsonObject row = new JsonObject();
			if (!values.isEmpty())
			{
				row.add("values", values);
			}
			rowData.add(row);
		}
		while (!rowData.isEmpty() && rowData.get(rowData.size() - 1).getAsJsonObject().size() == 0)
		{
			rowData.remove(rowData.size() - 1);
		}
		data.add("rowData", rowData);
		return data;
	}

	private static JsonObject cellData(JsonObject sheet, int r, int c)
	{
		JsonArray rows = array(sheet, "cellData");
		JsonArray stored = r < rows.size() ? rows.get(r).getAsJsonArray() : new JsonArray();
		JsonObject cell = c < stored.size() ? stored.get(c).getAsJsonObject().deepCopy() : new JsonObject();
		JsonArray values = sheet.getAsJsonArray("values");
		JsonArray row = r < values.size() ? values.get(r).getAsJsonArray() : new JsonArray();
		JsonElement value = c < row.size() ? row.get(c) : null;
		if (!isEmpty(value))
		{
			JsonObject extended = new JsonObject();
			JsonPrimitive primitive = value.getAsJsonPrimitive();
			extended.add(primitive.isNumber() ? "numberValue" : primitive.isBoolean() ? "boolValue" : "stringValue", primitive.deepCopy());
			cell.add("userEnteredValue", extended);
			cell.add("effectiveValue", extended.deepCopy());
			cell.add("formattedValue", render(value, true));
		}
		return cell;
	}

	/** The stored CellData of a cell, apart from its value, made when missing. */
	private static JsonObject storedCell(JsonObject sheet, int r, int c)
	{
		if (!sheet.has("cellData"))
		{
			sheet.add("cellData", new JsonArray());
		}
		JsonArray rows = sheet.getAsJsonArray("cellData");
		while (rows.size() <= r)
		{
			rows.add(new JsonArray());
		}
		JsonArray row = rows.get(r).getAsJsonArray();
		while (row.size() <= c)
		{
			row.add(new JsonObject());
		}
		return row.get(c).getAsJsonObject();
	}

	/** sheets.copyTo: a copy of a sheet (values, formats, grid) at the end of another spreadsheet, titled "Copy of ...". */
	private Reply copySheet(Request request)
	{
		JsonObject book = spreadsheet(request.groups()[0]);
		JsonObject sheet = null;
		for (JsonElement element : book.getAsJsonArray("sheets"))
		{
			String sheetId = element.getAsJsonObject().getAsJsonObject("properties").get("sheetId").getAsString();
			sheet = sheetId.equals(request.groups()[1]) ? element.getAsJsonObject() : sheet;
		}
		if (sheet == null)
		{
			throw new ApiError(404, "Requested entity was not found.");
		}
		JsonObject body = request.json();
		if (!body.has("destinationSpreadsheetId"))
		{
			throw new ApiError(400, "Invalid destinationSpreadsheetId");
		}
		JsonObject destination = spreadsheet(body.get("destinationSpreadsheetId").getAsString());
		JsonObject copy = sheet.deepCopy();
		JsonObject properties = copy.getAsJsonObject("properties");
		String base = "Copy of " + properties.get("title").getAsString();
		String title = base;
		for (int n = 2; findSheet(destination, title) != null; n++)
		{
			title = base + " " + n;
		}
		properties.addProperty("sheetId", newSheetId(destination));
		properties.addProperty("title", title);
		properties.addProperty("index", destination.getAsJsonArray("sheets").size());
		destination.getAsJsonArray("sheets").add(copy);
		return Reply.json(200, shown(properties));
	}

	private static long newSheetId(JsonObject book)
	{
		long id;
		do
		{
			id = 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
		}
		while (hasSheetId(book, id));
		return id;
	}

	private static boolean hasSheetId(JsonObject book, long id)
	{
		return book.getAsJsonArray("sheets").asList().stream()
			.anyMatch(sheet -> sheet.getAsJsonObject().getAsJsonObject("properties").get("sheetId").getAsLong() == id);
	}

	/** A new spreadsheet whose one sheet, Sheet1, holds rows (texts read as if typed in). */
	private static JsonObject newBook(String title, JsonArray rows)
	{
		JsonObject book = json("{'properties':{'locale':'en_US','timeZone':'Etc/GMT'},'sheets':[]}");
		book.getAsJsonObject("properties").addProperty("title", title);
		JsonObject sheet = newSheet(0, "Sheet1", 0);
		JsonObject grid = sheet.getAsJsonObject("properties").getAsJsonObject("gridProperties");
		int width = rows.asList().stream().mapToInt(row -> row.getAsJsonArray().size()).max().orElse(0);
		grid.addProperty("rowCount", Math.max(1000, rows.size()));
		grid.addProperty("columnCount", Math.max(26, width));
		write(sheet, 0, 0, rows, true);
		book.getAsJsonArray("sheets").add(sheet);
		return book;
	}

	private static JsonObject newSheet(long sheetId, String title, int index)
	{
		JsonObject properties = new JsonObject();
		properties.addProperty("sheetId", sheetId);
		properties.addProperty("title", title);
		properties.addProperty("index", index);
		JsonObject sheet = new JsonObject();
		sheet.add("properties", defaults(properties, json("{'sheetType':'GRID','hidden':false,'gridProperties':{'rowCount':1000,'columnCount':26}}")));
		sheet.add("values", new JsonArray());
		return sheet;
	}

	private Reply getValues(Request request)
	{
		JsonObject book = spreadsheet(request.groups()[0]);
		boolean columns = option(request, "majorDimension", "ROWS", "COLUMNS", "DIMENSION_UNSPECIFIED").equals("COLUMNS");
		boolean formatted = option(request, "valueRenderOption", "FORMATTED_VALUE", "UNFORMATTED_VALUE", "FORMULA").equals("FORMATTED_VALUE");
		option(request, "dateTimeRenderOption", "SERIAL_NUMBER", "FORMATTED_STRING");
		GridRange range = parseRange(book, request.groups()[1]);
		JsonArray stored = range.sheet().getAsJsonArray("values");
		int lastRow = Math.min(range.r1(), stored.size() - 1);
		int lastColumn = range.c0() - 1;
		for (int r = range.r0(); r <= lastRow; r++)
		{
			lastColumn = Math.max(lastColumn, Math.min(range.c1(), stored.get(r).getAsJsonArray().size() - 1));
		}
		int rows = Math.max(0, lastRow - range.r0() + 1);
		int cols = Math.max(0, lastColumn - range.c0() + 1);
		JsonArray values = new JsonArray();
		for (int i = 0; i < (columns ? cols : rows); i++)
		{
			JsonArray line = new JsonArray();
			for (int j = 0; j < (columns ? rows : cols); j++)
			{
				int r = range.r0() + (columns ? j : i);
				int c = range.c0() + (columns ? i : j);
				JsonArray row = stored.get(r).getAsJsonArray();
				line.add(render(c < row.size() ? row.get(c) : null, formatted));
			}
			while (line.size() > 0 && isEmpty(line.get(line.size() - 1)))
			{
				line.remove(line.size() - 1);
			}
			values.add(line);
		}
		while (values.size() > 0 && values.get(values.size() - 1).getAsJsonArray().isEmpty())
		{
			values.remove(values.size() - 1);
		}
		JsonObject result = new JsonObject();
		result.addProperty("range", range.a1());
		result.addProperty("majorDimension", columns ? "COLUMNS" : "ROWS");
		if (!values.isEmpty())
		{
			result.add("values", values);
		}
		return Reply.json(200, result);
	}

	private Reply updateValues(Request request)
	{
		JsonObject book = spreadsheet(request.groups()[0]);
		boolean userEntered = required(request, "valueInputOption", "RAW", "USER_ENTERED").equals("USER_ENTERED");
		GridRange range = parseRange(book, request.groups()[1]);
		JsonArray rows = rows(request, range.r0(), range.c0());
		JsonObject grid = range.sheet().getAsJsonObject("properties").getAsJsonObject("gridProperties");
		int height = rows.size();
		int width = 0;
		for (JsonElement row : rows)
		{
			width = Math.max(width, row.getAsJsonArray().size());
		}
		if (range.r0() + height > grid.get("rowCount").getAsInt() || range.c0() + width > grid.get("columnCount").getAsInt())
		{
			throw new ApiError(400, "Range (" + request.groups()[1] + ") exceeds grid limits. Max rows: " + grid.get("rowCount").getAsInt()
				+ ", max columns: " + grid.get("columnCount").getAsInt());
		}
		write(range.sheet(), range.r0(), range.c0(), rows, userEntered);
		JsonObject result = updates(book, new GridRange(range.sheet(), range.r0(), range.c0(), range.r0() + height - 1, range.c0() + width - 1, false), rows);
		result.addProperty("spreadsheetId", request.groups()[0]);
		return Reply.json(200, result);
	}

	/** values.append: writes the rows after the last row of the range that holds a value (inserting rows with INSERT_ROWS). */
	private Reply appendValues(Request request)
	{
		JsonObject book = spreadsheet(request.groups()[0]);
		boolean userEntered = required(request, "valueInputOption", "RAW", "USER_ENTERED").equals("USER_ENTERED");
		boolean insertRows = option(request, "insertDataOption", "OVERWRITE", "INSERT_ROWS").equals("INSERT_ROWS");
		option(request, "responseValueRenderOption", "FORMATTED_VALUE", "UNFORMATTED_VALUE", "FORMULA");
		option(request, "responseDateTimeRenderOption", "SERIAL_NUMBER", "FORMATTED_STRING");
		GridRange range = parseRange(book, request.groups()[1]);
		JsonArray stored = range.sheet().getAsJsonArray("values");
		int last = -1;
		for (int r = range.r0(); r <= Math.min(range.r1(), stored.size() - 1); r++)
		{
			JsonArray row = stored.get(r).getAsJsonArray();
			for (int c = range.c0(); c <= Math.min(range.c1(), row.size() - 1); c++)
			{
				last = isEmpty(row.get(c)) ? last : r;
			}
		}
		int start = last < 0 ? range.r0() : last + 1;
		JsonArray rows = rows(request, start, range.c0());
		JsonObject grid = range.sheet().getAsJsonObject("properties").getAsJsonObject("gridProperties");
		int rowCount = grid.get("rowCount").getAsInt();
		if (insertRows)
		{
			for (int i = 0; i < rows.size() && start < stored.size(); i++)
			{
				insertRow(stored, start);
			}
			rowCount += rows.size();
		}
		grid.addProperty("rowCount", Math.max(rowCount, start + rows.size()));
		int width = 0;
		for (JsonElement row : rows)
		{
			width = Math.max(width, row.getAsJsonArray().size());
		}
		if (range.c0() + width > grid.get("columnCount").getAsInt())
		{
			grid.addProperty("columnCount", range.c0() + width);
		}
		write(range.sheet(), start, range.c0(), rows, userEntered);
		JsonObject result = new JsonObject();
		result.addProperty("spreadsheetId", request.groups()[0]);
		if (last >= 0)
		{
			result.addProperty("tableRange", new GridRange(range.sheet(), range.r0(), range.c0(), last, range.c1(), false).a1());
		}
		JsonObject updates = updates(book, new GridRange(range.sheet(), start, range.c0(), start + rows.size() - 1, range.c0() + Math.max(width, 1) - 1, false), rows);
		updates.addProperty("spreadsheetId", request.groups()[0]);
		result.add("updates", updates);
		return Reply.json(200, result);
	}

	private static void insertRow(JsonArray stored, int at)
	{
		insert(stored, at, new JsonArray());
	}

	private static void insert(JsonArray array, int at, JsonElement element)
	{
		array.add(element);
		for (int i = array.size() - 1; i > at; i--)
		{
			array.set(i, array.get(i - 1));
		}
		array.set(at, element);
	}

	/** The rows of a values body, as rows of the sheet (a body in COLUMNS is turned). */
	private static JsonArray rows(Request request, int r0, int c0)
	{
		JsonObject body = JsonParser.parseString(new String(request.body(), StandardCharsets.UTF_8)).getAsJsonObject();
		JsonArray values = body.has("values") ? body.getAsJsonArray("values") : new JsonArray();
		if (!body.has("majorDimension") || !body.get("majorDimension").getAsString().equals("COLUMNS"))
		{
			return values;
		}
		JsonArray rows = new JsonArray();
		for (int c = 0; c < values.size(); c++)
		{
			JsonArray column = values.get(c).getAsJsonArray();
			for (int r = 0; r < column.size(); r++)
			{
				while (rows.size() <= r)
				{
					rows.add(new JsonArray());
				}
				JsonArray row = rows.get(r).getAsJsonArray();
				while (row.size() < c)
				{
					row.add(com.google.gson.JsonNull.INSTANCE);
				}
				row.add(column.get(r));
			}
		}
		return rows;
	}

	/** Writes rows of values from (r0, c0); null leaves a cell as it is; USER_ENTERED reads numbers and TRUE/FALSE in texts. */
	private static void write(JsonObject sheet, int r0, int c0, JsonArray rows, boolean userEntered)
	{
		JsonArray stored = sheet.getAsJsonArray("values");
		for (int i = 0; i < rows.size(); i++)
		{
			JsonArray row = rows.get(i).getAsJsonArray();
			for (int j = 0; j < row.size(); j++)
			{
				if (row.get(j).isJsonNull())
				{
					continue;
				}
				while (stored.size() <= r0 + i)
				{
					stored.add(new JsonArray());
				}
				JsonArray cells = stored.get(r0 + i).getAsJsonArray();
				while (cells.size() <= c0 + j)
				{
					cells.add(new JsonPrimitive(""));
				}
				cells.set(c0 + j, userEntered ? entered(row.get(j)) : row.get(j).deepCopy());
			}
		}
	}

	private static JsonElement entered(JsonElement value)
	{
		if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString())
		{
			return value.deepCopy();
		}
		String text = value.getAsString();
		if (text.startsWith("'"))
		{
			return new JsonPrimitive(text.substring(1));
		}
		if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))
		{
			return new JsonPrimitive(Boolean.valueOf(text.toLowerCase()));
		}
		try
		{
			return new JsonPrimitive(new java.math.BigDecimal(text.trim()));
		}
		catch (NumberFormatException e)
		{
			return value.deepCopy();
		}
	}

	private static JsonObject updates(JsonObject book, GridRange written, JsonArray rows)
	{
		int cells = 0;
		for (JsonElement row : rows)
		{
			for (JsonElement cell : row.getAsJsonArray())
			{
				cells += cell.isJsonNull() ? 0 : 1;
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("updatedRange", written.a1());
		result.addProperty("updatedRows", rows.size());
		result.addProperty("updatedColumns", written.c1() - written.c0() + 1);
		result.addProperty("updatedCells", cells);
		return result;
	}

	/** spreadsheets.batchUpdate: applies its requests in order, each giving a reply; when one fails, none is applied. */
	private Reply batchUpdate(Request request)
	{
		JsonObject book = spreadsheet(request.groups()[0]);
		JsonObject before = book.deepCopy();
		try
		{
			return applyRequests(book, request);
		}
		catch (RuntimeException e)
		{
			spreadsheets.put(request.groups()[0], before);
			throw e;
		}
	}

	private static Reply applyRequests(JsonObject book, Request request)
	{
		JsonObject body = JsonParser.parseString(new String(request.body(), StandardCharsets.UTF_8)).getAsJsonObject();
		JsonArray replies = new JsonArray();
		JsonArray requests = body.has("requests") ? body.getAsJsonArray("requests") : new JsonArray();
		for (int i = 0; i < requests.size(); i++)
		{
			JsonObject wrapper = requests.get(i).getAsJsonObject();
			if (wrapper.size() != 1)
			{
				throw new ApiError(400, "Invalid requests[" + i + "]: exactly one kind of request must be set.");
			}
			String kind = wrapper.keySet().iterator().next();
			JsonObject detail = wrapper.getAsJsonObject(kind);
			replies.add(switch (kind)
			{
				case "updateSheetProperties" -> updateSheetProperties(book, detail, i);
				case "deleteDimension" -> deleteDimension(book, detail, i);
				case "deleteSheet" -> deleteSheet(book, detail, i);
				case "addSheet" -> addSheet(book, detail, i);
				case "repeatCell" -> repeatCell(book, detail, i);
				case "updateCells" -> updateCells(book, detail, i);
				case "addDataSource" -> addDataSource(book, detail, i);
				case "refreshDataSource" -> refreshDataSource(book, detail, i);
				default -> throw new ApiError(400, "Invalid requests[" + i + "]: " + kind + " is not supported by this stand-in.");
			});
		}
		JsonObject result = new JsonObject();
		result.addProperty("spreadsheetId", request.groups()[0]);
		result.add("replies", replies);
		return Reply.json(200, result);
	}

	private static JsonObject sheetById(JsonObject book, JsonElement id, int index)
	{
		for (JsonElement sheet : book.getAsJsonArray("sheets"))
		{
			if (id != null && sheet.getAsJsonObject().getAsJsonObject("properties").get("sheetId").getAsLong() == id.getAsLong())
			{
				return sheet.getAsJsonObject();
			}
		}
		throw new ApiError(400, "Invalid requests[" + index + "]: No grid with id: " + id);
	}

	/** Copies the properties the fields mask names; a grid made smaller loses the values outside it. */
	private static JsonObject updateSheetProperties(JsonObject book, JsonObject detail, int index)
	{
		JsonObject given = detail.getAsJsonObject("properties");
		JsonObject sheet = sheetById(book, given.get("sheetId"), index);
		JsonObject properties = sheet.getAsJsonObject("properties");
		applyMask(given, properties, mask(detail, "updateSheetProperties", index));
		JsonObject grid = properties.getAsJsonObject("gridProperties");
		for (String member : List.of("values", "cellData"))
		{
			JsonArray stored = array(sheet, member);
			while (stored.size() > grid.get("rowCount").getAsInt())
			{
				stored.remove(stored.size() - 1);
			}
			for (JsonElement row : stored)
			{
				while (row.getAsJsonArray().size() > grid.get("columnCount").getAsInt())
				{
					row.getAsJsonArray().remove(row.getAsJsonArray().size() - 1);
				}
			}
		}
		return new JsonObject();
	}

	/** The field paths of a request's fields mask, which must be given. */
	private static List<String> mask(JsonObject detail, String kind, int index)
	{
		if (!detail.has("fields") || detail.get("fields").getAsString().isBlank())
		{
			throw new ApiError(400, "Invalid requests[" + index + "]." + kind + ": At least one field must be updated, but none were listed.");
		}
		return fieldPaths(detail.get("fields").getAsString());
	}

	/** Copies from source onto target the members the field paths name (a/b/c); one source lacks is removed; "*" takes all. */
	static void applyMask(JsonObject source, JsonObject target, List<String> paths)
	{
		for (String path : paths)
		{
			if (path.equals("*"))
			{
				new ArrayList<>(target.keySet()).forEach(target::remove);
				source.entrySet().forEach(entry -> target.add(entry.getKey(), entry.getValue().deepCopy()));
				continue;
			}
			String[] names = path.split("/");
			JsonObject from = source;
			JsonObject to = target;
			for (int i = 0; i < names.length - 1; i++)
			{
				from = from != null && from.has(names[i]) && from.get(names[i]).isJsonObject() ? from.getAsJsonObject(names[i]) : null;
				if (!to.has(names[i]) || !to.get(names[i]).isJsonObject())
				{
					to.add(names[i], new JsonObject());
				}
				to = to.getAsJsonObject(names[i]);
			}
			String last = names[names.length - 1];
			if (from != null && from.has(last))
			{
				to.add(last, from.get(last).deepCopy());
			}
			else
			{
				to.remove(last);
			}
		}
	}

	/** Deletes rows (or columns) startIndex to endIndex (exclusive, 0-based) of a sheet; later ones move up. */
	private static JsonObject deleteDimension(JsonObject book, JsonObject detail, int index)
	{
		JsonObject range = detail.getAsJsonObject("range");
		JsonObject sheet = sheetById(book, range.get("sheetId"), index);
		JsonObject grid = sheet.getAsJsonObject("properties").getAsJsonObject("gridProperties");
		boolean rows = !range.has("dimension") || range.get("dimension").getAsString().equals("ROWS");
		String count = rows ? "rowCount" : "columnCount";
		int start = range.has("startIndex") ? range.get("startIndex").getAsInt() : 0;
		int end = range.has("endIndex") ? range.get("endIndex").getAsInt() : grid.get(count).getAsInt();
		if (start < 0 || end <= start || end > grid.get(count).getAsInt())
		{
			throw new ApiError(400, "Invalid requests[" + index + "].deleteDimension: Invalid range: " + start + " to " + end + ".");
		}
		if (end - start == grid.get(count).getAsInt())
		{
			throw new ApiError(400, "Invalid requests[" + index + "].deleteDimension: You can't delete all the " + (rows ? "rows" : "columns") + " on the sheet.");
		}
		for (String member : List.of("values", "cellData"))
		{
			JsonArray stored = array(sheet, member);
			for (int i = end - 1; i >= start; i--)
			{
				if (rows && i < stored.size())
				{
					stored.remove(i);
				}
				for (JsonElement row : rows ? new JsonArray() : stored)
				{
					if (i < row.getAsJsonArray().size())
					{
						row.getAsJsonArray().remove(i);
					}
				}
			}
		}
		grid.addProperty(count, grid.get(count).getAsInt() - (end - start));
		return new JsonObject();
	}

	private static JsonObject deleteSheet(JsonObject book, JsonObject detail, int index)
	{
		JsonObject sheet = sheetById(book, detail.get("sheetId"), index);
		JsonArray sheets = book.getAsJsonArray("sheets");
		if (sheets.size() == 1)
		{
			throw new ApiError(400, "Invalid requests[" + index + "].deleteSheet: You can't remove all the sheets in a document.");
		}
		sheets.remove(sheet);
		for (int i = 0; i < sheets.size(); i++)
		{
			sheets.get(i).getAsJsonObject().getAsJsonObject("properties").addProperty("index", i);
		}
		return new JsonObject();
	}

	/** addSheet: a new grid sheet (title SheetN and a new sheetId unless given), at its index or last. */
	private static JsonObject addSheet(JsonObject book, JsonObject detail, int index)
	{
		JsonObject given = detail.has("properties") ? detail.getAsJsonObject("properties").deepCopy() : new JsonObject();
		JsonArray sheets = book.getAsJsonArray("sheets");
		int n = sheets.size() + 1;
		while (findSheet(book, "Sheet" + n) != null)
		{
			n++;
		}
		String title = given.has("title") ? given.get("title").getAsString() : "Sheet" + n;
		if (findSheet(book, title) != null)
		{
			throw new ApiError(400, "Invalid requests[" + index + "].addSheet: A sheet with the name \"" + title + "\" already exists. Please enter another name.");
		}
		if (given.has("sheetId") && hasSheetId(book, given.get("sheetId").getAsLong()))
		{
			throw new ApiError(400, "Invalid requests[" + index + "].addSheet: A sheet with the id " + given.get("sheetId").getAsLong() + " already exists.");
		}
		int at = given.has("index") ? Math.max(0, Math.min(given.get("index").getAsInt(), sheets.size())) : sheets.size();
		JsonObject sheet = newSheet(given.has("sheetId") ? given.get("sheetId").getAsLong() : newSheetId(book), title, at);
		JsonObject properties = sheet.getAsJsonObject("properties");
		given.remove("sheetId");
		given.remove("title");
		given.remove("index");
		given.entrySet().forEach(entry -> properties.add(entry.getKey(), entry.getValue()));
		defaults(properties, newSheet(0, title, at).getAsJsonObject("properties"));
		insert(sheets, at, sheet);
		for (int i = 0; i < sheets.size(); i++)
		{
			sheets.get(i).getAsJsonObject().getAsJsonObject("properties").addProperty("index", i);
		}
		JsonObject reply = new JsonObject();
		reply.add("properties", shown(properties));
		JsonObject result = new JsonObject();
		result.add("addSheet", reply);
		return result;
	}

	/** A GridRange of a request (0-based, end exclusive, missing bounds unbounded) as an inclusive block of its sheet. */
	private static GridRange gridRange(JsonObject book, JsonObject range, int index)
	{
		JsonObject given = range == null ? new JsonObject() : range;
		JsonObject sheet = sheetById(book, given.has("sheetId") ? given.get("sheetId") : new JsonPrimitive(0), index);
		JsonObject grid = sheet.getAsJsonObject("properties").getAsJsonObject("gridProperties");
		int rowCount = grid.get("rowCount").getAsInt();
		int columnCount = grid.get("columnCount").getAsInt();
		GridRange block = new GridRange(sheet, given.has("startRowIndex") ? given.get("startRowIndex").getAsInt() : 0,
			given.has("startColumnIndex") ? given.get("startColumnIndex").getAsInt() : 0,
			(given.has("endRowIndex") ? given.get("endRowIndex").getAsInt() : rowCount) - 1,
			(given.has("endColumnIndex") ? given.get("endColumnIndex").getAsInt() : columnCount) - 1, false);
		if (block.r0() < 0 || block.c0() < 0 || block.r1() >= rowCount || block.c1() >= columnCount)
		{
			throw new ApiError(400, "Invalid requests[" + index + "]: Range (" + block.a1() + ") exceeds grid limits. Max rows: " + rowCount
				+ ", max columns: " + columnCount);
		}
		return block;
	}

	/** repeatCell: sets on every cell of the range the members of cell the fields mask names. */
	private static JsonObject repeatCell(JsonObject book, JsonObject detail, int index)
	{
		List<String> paths = mask(detail, "repeatCell", index);
		GridRange range = gridRange(book, detail.getAsJsonObject("range"), index);
		JsonObject cell = detail.has("cell") ? detail.getAsJsonObject("cell") : new JsonObject();
		for (int r = range.r0(); r <= range.r1(); r++)
		{
			for (int c = range.c0(); c <= range.c1(); c++)
			{
				setCell(range.sheet(), r, c, cell, paths);
			}
		}
		return new JsonObject();
	}

	/** updateCells: writes rows of CellData from start, or over range (cells of the range that rows leave out are cleared). */
	private static JsonObject updateCells(JsonObject book, JsonObject detail, int index)
	{
		List<String> paths = mask(detail, "updateCells", index);
		List<JsonElement> rows = list(detail.get("rows"));
		GridRange range;
		if (detail.has("range"))
		{
			range = gridRange(book, detail.getAsJsonObject("range"), index);
		}
		else
		{
			JsonObject start = detail.has("start") ? detail.getAsJsonObject("start") : new JsonObject();
			int r0 = start.has("rowIndex") ? start.get("rowIndex").getAsInt() : 0;
			int c0 = start.has("columnIndex") ? start.get("columnIndex").getAsInt() : 0;
			int width = rows.stream().mapToInt(row -> row.getAsJsonObject().has("values") ? list(row.getAsJsonObject().get("values")).size() : 0).max().orElse(0);
			JsonObject block = new JsonObject();
			block.add("sheetId", start.has("sheetId") ? start.get("sheetId") : new JsonPrimitive(0));
			block.addProperty("startRowIndex", r0);
			block.addProperty("endRowIndex", r0 + Math.max(rows.size(), 1));
			block.addProperty("startColumnIndex", c0);
			block.addProperty("endColumnIndex", c0 + Math.max(width, 1));
			range = gridRange(book, block, index);
		}
		for (int r = range.r0(); r <= range.r1(); r++)
		{
			JsonObject row = r - range.r0() < rows.size() ? rows.get(r - range.r0()).getAsJsonObject() : new JsonObject();
			List<JsonElement> cells = list(row.get("values"));
			for (int c = range.c0(); c <= range.c1(); c++)
			{
				JsonObject cell = c - range.c0() < cells.size() ? cells.get(c - range.c0()).getAsJsonObject() : null;
				if (cell != null || detail.has("range"))
				{
					checkDataSource(book, cell, index);
					setCell(range.sheet(), r, c, cell == null ? new JsonObject() : cell, paths);
				}
			}
		}
		return new JsonObject();
	}

	/** The items of a repeated member; a lone object counts as a list of one. */
	private static List<JsonElement> list(JsonElement element)
	{
		return element == null || element.isJsonNull() ? List.of() : element.isJsonArray() ? element.getAsJsonArray().asList() : List.of(element);
	}

	private static void checkDataSource(JsonObject book, JsonObject cell, int index)
	{
		String id = cell != null && cell.has("dataSourceTable") && cell.getAsJsonObject("dataSourceTable").has("dataSourceId")
			? cell.getAsJsonObject("dataSourceTable").get("dataSourceId").getAsString() : null;
		if (id != null && dataSource(book, id) == null)
		{
			throw new ApiError(400, "Invalid requests[" + index + "].updateCells: Data source not found: " + id);
		}
	}

	/** Sets the members of a cell the field paths name: userEnteredValue goes to the values, the rest is kept as cell data. */
	private static void setCell(JsonObject sheet, int r, int c, JsonObject source, List<String> paths)
	{
		List<String> others = new ArrayList<>(paths);
		if (others.removeIf(path -> path.equals("userEnteredValue") || path.startsWith("userEnteredValue/")) || paths.contains("*"))
		{
			JsonObject entered = source.has("userEnteredValue") ? source.getAsJsonObject("userEnteredValue") : new JsonObject();
			JsonElement value = entered.has("numberValue") ? entered.get("numberValue") : entered.has("boolValue") ? entered.get("boolValue")
				: entered.has("stringValue") ? entered.get("stringValue") : entered.has("formulaValue") ? entered.get("formulaValue") : new JsonPrimitive("");
			JsonArray row = new JsonArray();
			row.add(value.deepCopy());
			JsonArray rows = new JsonArray();
			rows.add(row);
			write(sheet, r, c, rows, false);
		}
		if (!others.isEmpty())
		{
			JsonObject stored = storedCell(sheet, r, c);
			applyMask(source, stored, others);
			List.of("userEnteredValue", "effectiveValue", "formattedValue").forEach(stored::remove);
		}
	}

	private static JsonObject dataSource(JsonObject book, String id)
	{
		for (JsonElement source : array(book, "dataSources"))
		{
			if (source.getAsJsonObject().get("dataSourceId").getAsString().equals(id))
			{
				return source.getAsJsonObject();
			}
		}
		return null;
	}

	/** addDataSource: keeps a BigQuery data source (a query or a table) with a new DATA_SOURCE sheet for it. */
	private static JsonObject addDataSource(JsonObject book, JsonObject detail, int index)
	{
		JsonObject source = detail.has("dataSource") ? detail.getAsJsonObject("dataSource").deepCopy() : new JsonObject();
		JsonObject spec = source.has("spec") ? source.getAsJsonObject("spec") : new JsonObject();
		JsonObject bigQuery = spec.has("bigQuery") ? spec.getAsJsonObject("bigQuery") : new JsonObject();
		boolean query = bigQuery.has("querySpec") && bigQuery.getAsJsonObject("querySpec").has("rawQuery");
		JsonObject table = bigQuery.has("tableSpec") ? bigQuery.getAsJsonObject("tableSpec") : new JsonObject();
		boolean isTable = table.has("datasetId") && table.has("tableId");
		if (!bigQuery.has("projectId") || query == isTable)
		{
			throw new ApiError(400, "Invalid requests[" + index + "].addDataSource: The data source spec must name a BigQuery project and either a query or a table.");
		}
		String id;
		do
		{
			id = String.valueOf(1 + RANDOM.nextInt(Integer.MAX_VALUE - 1));
		}
		while (dataSource(book, id) != null);
		JsonArray sheets = book.getAsJsonArray("sheets");
		int n = sheets.size() + 1;
		while (findSheet(book, "Sheet" + n) != null)
		{
			n++;
		}
		JsonObject sheet = newSheet(newSheetId(book), "Sheet" + n, sheets.size());
		JsonObject status = executed();
		JsonObject properties = sheet.getAsJsonObject("properties");
		properties.addProperty("sheetType", "DATA_SOURCE");
		properties.add("dataSourceSheetProperties", new JsonObject());
		properties.getAsJsonObject("dataSourceSheetProperties").addProperty("dataSourceId", id);
		properties.getAsJsonObject("dataSourceSheetProperties").add("dataExecutionStatus", status);
		sheets.add(sheet);
		source.addProperty("dataSourceId", id);
		source.add("sheetId", properties.get("sheetId"));
		if (!book.has("dataSources"))
		{
			book.add("dataSources", new JsonArray());
		}
		book.getAsJsonArray("dataSources").add(source);
		JsonObject reply = new JsonObject();
		reply.add("dataSource", source.deepCopy());
		reply.add("dataExecutionStatus", status.deepCopy());
		JsonObject result = new JsonObject();
		result.add("addDataSource", reply);
		return result;
	}

	private static JsonObject executed()
	{
		JsonObject status = new JsonObject();
		status.addProperty("state", "SUCCEEDED");
		status.addProperty("lastRefreshTime", now());
		return status;
	}

	/** refreshDataSource: runs the data source objects (DATA_SOURCE sheets, data source tables) of one data source, or all. */
	private static JsonObject refreshDataSource(JsonObject book, JsonObject detail, int index)
	{
		boolean all = detail.has("isAll") && detail.get("isAll").getAsBoolean();
		String id = detail.has("dataSourceId") ? detail.get("dataSourceId").getAsString() : null;
		if (!all && (id == null || dataSource(book, id) == null))
		{
			throw new ApiError(400, "Invalid requests[" + index + "].refreshDataSource: "
				+ (id == null ? "One of dataSourceId or isAll must be set." : "Data source not found: " + id));
		}
		JsonArray statuses = new JsonArray();
		for (JsonElement element : book.getAsJsonArray("sheets"))
		{
			JsonObject sheet = element.getAsJsonObject();
			JsonObject properties = sheet.getAsJsonObject("properties");
			JsonObject own = properties.getAsJsonObject("dataSourceSheetProperties");
			if (own != null && (all || own.get("dataSourceId").getAsString().equals(id)))
			{
				own.add("dataExecutionStatus", executed());
				JsonObject reference = new JsonObject();
				reference.addProperty("sheetId", properties.get("sheetId").getAsString());
				statuses.add(refreshed(reference, own.get("dataExecutionStatus")));
			}
			JsonArray rows = array(sheet, "cellData");
			for (int r = 0; r < rows.size(); r++)
			{
				JsonArray cells = rows.get(r).getAsJsonArray();
				for (int c = 0; c < cells.size(); c++)
				{
					JsonObject table = cells.get(c).getAsJsonObject().getAsJsonObject("dataSourceTable");
					if (table != null && table.has("dataSourceId") && (all || table.get("dataSourceId").getAsString().equals(id)))
					{
						table.add("dataExecutionStatus", executed());
						JsonObject anchor = new JsonObject();
						anchor.add("sheetId", properties.get("sheetId"));
						anchor.addProperty("rowIndex", r);
						anchor.addProperty("columnIndex", c);
						JsonObject reference = new JsonObject();
						reference.add("dataSourceTableAnchorCell", anchor);
						statuses.add(refreshed(reference, table.get("dataExecutionStatus")));
					}
				}
			}
		}
		JsonObject reply = new JsonObject();
		if (!all && !statuses.isEmpty())
		{
			reply.add("statuses", statuses);
		}
		JsonObject result = new JsonObject();
		result.add("refreshDataSource", reply);
		return result;
	}

	private static JsonObject refreshed(JsonObject reference, JsonElement status)
	{
		JsonObject result = new JsonObject();
		result.add("reference", reference);
		result.add("dataExecutionStatus", status.deepCopy());
		return result;
	}

	/** The value of a parameter that must be given, one of allowed. */
	private static String required(Request request, String name, String... allowed)
	{
		if (request.param(name) == null || request.param(name).isEmpty())
		{
			throw new ApiError(400, "'" + name + "' is required but not specified");
		}
		return option(request, name, allowed);
	}

	/** The value of a parameter, which must be one of allowed; the first is the default. */
	private static String option(Request request, String name, String... allowed)
	{
		String value = request.param(name);
		if (value == null || value.isEmpty())
		{
			return allowed[0];
		}
		if (!Arrays.asList(allowed).contains(value))
		{
			throw new ApiError(400, "Invalid value at '" + name + "': \"" + value + "\"");
		}
		return value;
	}

	private static boolean isEmpty(JsonElement cell)
	{
		return cell == null || cell.isJsonNull() || (cell.isJsonPrimitive() && cell.getAsJsonPrimitive().isString() && cell.getAsString().isEmpty());
	}

	private static JsonElement render(JsonElement cell, boolean formatted)
	{
		if (isEmpty(cell))
		{
			return new JsonPrimitive("");
		}
		if (!formatted || !cell.isJsonPrimitive() || cell.getAsJsonPrimitive().isString())
		{
			return cell.deepCopy();
		}
		JsonPrimitive value = cell.getAsJsonPrimitive();
		return new JsonPrimitive(value.isNumber() ? value.getAsBigDecimal().stripTrailingZeros().toPlainString() : value.getAsBoolean() ? "TRUE" : "FALSE");
	}

	/** Reads A1 notation ('Sheet Name'!A1:C10, Sheet1!A:C, Sheet1!2:5, Sheet1!B3, Sheet1) clipped to the sheet's grid. */
	static GridRange parseRange(JsonObject book, String text)
	{
		ApiError bad = new ApiError(400, "Unable to parse range: " + text);
		Matcher named = SHEET_RANGE.matcher(text);
		if (!named.matches())
		{
			throw bad;
		}
		String name = named.group(1) != null ? named.group(1).replace("''", "'") : named.group(2);
		String a1 = named.group(3);
		JsonArray sheets = book.getAsJsonArray("sheets");
		if (named.group(1) == null && a1 == null && findSheet(book, name) == null && !sheets.isEmpty())
		{
			a1 = name;
			name = sheets.get(0).getAsJsonObject().getAsJsonObject("properties").get("title").getAsString();
		}
		JsonObject sheet = findSheet(book, name);
		if (sheet == null)
		{
			throw bad;
		}
		JsonObject grid = sheet.getAsJsonObject("properties").getAsJsonObject("gridProperties");
		int rowCount = grid.get("rowCount").getAsInt();
		int columnCount = grid.get("columnCount").getAsInt();
		if (a1 == null)
		{
			return new GridRange(sheet, 0, 0, rowCount - 1, columnCount - 1, false);
		}
		Matcher m = A1.matcher(a1);
		if (!m.matches() || m.group(0).isEmpty() || m.group(2).matches("0+") || (m.group(4) != null && m.group(4).matches("0+")))
		{
			throw bad;
		}
		boolean single = m.group(3) == null;
		if (single ? m.group(1).isEmpty() || m.group(2).isEmpty() : (m.group(1) + m.group(2)).isEmpty() || (m.group(3) + m.group(4)).isEmpty())
		{
			throw bad;
		}
		int c0 = m.group(1).isEmpty() ? 0 : columnIndex(m.group(1));
		int r0 = m.group(2).isEmpty() ? 0 : Integer.parseInt(m.group(2)) - 1;
		int c1 = single ? c0 : m.group(3).isEmpty() ? columnCount - 1 : columnIndex(m.group(3));
		int r1 = single ? r0 : m.group(4).isEmpty() ? rowCount - 1 : Integer.parseInt(m.group(4)) - 1;
		int top = Math.min(r0, r1);
		int left = Math.min(c0, c1);
		if (top >= rowCount || left >= columnCount)
		{
			throw new ApiError(400, "Range (" + text + ") exceeds grid limits. Max rows: " + rowCount + ", max columns: " + columnCount);
		}
		return new GridRange(sheet, top, left, Math.min(Math.max(r0, r1), rowCount - 1), Math.min(Math.max(c0, c1), columnCount - 1), single);
	}

	static JsonObject findSheet(JsonObject book, String title)
	{
		for (JsonElement sheet : book.getAsJsonArray("sheets"))
		{
			if (sheet.getAsJsonObject().getAsJsonObject("properties").get("title").getAsString().equalsIgnoreCase(title))
			{
				return sheet.getAsJsonObject();
			}
		}
		return null;
	}

	static int columnIndex(String letters)
	{
		int index = 0;
		for (char c : letters.toUpperCase().toCharArray())
		{
			index = index * 26 + (c - 'A' + 1);
		}
		return index - 1;
	}

	static String columnName(int index)
	{
		StringBuilder name = new StringBuilder();
		for (int n = index + 1; n > 0; n = (n - 1) / 26)
		{
			name.insert(0, (char) ('A' + (n - 1) % 26));
		}
		return name.toString();
	}
}
