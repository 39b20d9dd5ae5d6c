// Stand-in for Google's Sheets v4 and Drive v3 REST servers, for tests and local runs. It keeps
// spreadsheets, sheets, cell values and Drive files in memory, seeded from stubs/google-data.json,
// and does the real work of each call it knows. Not Google's code.
package googleapis;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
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
	static final String JSON_TYPE = "application/json; charset=UTF-8";
	private static final Pattern SHEET_RANGE = Pattern.compile("(?:'((?:[^']|'')+)'|([^'!]+))(?:!(.*))?");
	private static final Pattern A1 = Pattern.compile("([A-Za-z]{0,3})(\\d{0,7})(?::([A-Za-z]{0,3})(\\d{0,7}))?");

	private final HttpServer server;
	private final String token;
	private final String apiKey;
	private final List<Route> routes = new ArrayList<>();
	private final Map<String, JsonObject> files = new LinkedHashMap<>();
	private final List<JsonObject> drives = new ArrayList<>();
	private final Map<String, JsonObject> spreadsheets = new LinkedHashMap<>();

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

	/** One call: the decoded path groups of its route, its query parameters, headers and body. */
	record Request(String method, String[] groups, Map<String, List<String>> params, Headers headers, byte[] body)
	{
		String param(String name)
		{
			List<String> values = params.get(name);
			return values == null || values.isEmpty() ? null : values.get(0);
		}
	}

	record Reply(int status, String contentType, byte[] body)
	{
		static Reply json(int status, JsonElement json)
		{
			return new Reply(status, JSON_TYPE, json.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	interface Handler
	{
		Reply handle(Request request);
	}

	record Route(String method, Pattern pattern, Handler handler)
	{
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
		route("GET", "/drive/v3/files/([^/]+)", this::getFile);
		route("GET", "/drive/v3/drives", this::listDrives);
		route("GET", "/v4/spreadsheets/([^/:]+)", this::getSpreadsheet);
		route("GET", "/v4/spreadsheets/([^/:]+)/values/([^/]+)", this::getValues);
		route("PUT", "/v4/spreadsheets/([^/:]+)/values/([^/]+)", this::updateValues);
		route("POST", "/v4/spreadsheets/([^/:]+)/values/(.+):append", this::appendValues);
		route("POST", "/v4/spreadsheets/([^/:]+):batchUpdate", this::batchUpdate);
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
		routes.add(new Route(method, Pattern.compile(regex), handler));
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
			checkAuth(exchange.getRequestHeaders(), params);
			reply = dispatch(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(), params, exchange.getRequestHeaders(), body);
		}
		catch (ApiError e)
		{
			reply = error(e.code, e.getMessage());
		}
		catch (RuntimeException e)
		{
			reply = error(500, String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType());
		exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(reply.body());
		}
	}

	private synchronized Reply dispatch(String method, String path, Map<String, List<String>> params, Headers headers, byte[] body)
	{
		for (Route route : routes)
		{
			Matcher matcher = route.pattern().matcher(path);
			if (route.method().equals(method) && matcher.matches())
			{
				String[] groups = new String[matcher.groupCount()];
				for (int i = 0; i < groups.length; i++)
				{
					groups[i] = URLDecoder.decode(matcher.group(i + 1), StandardCharsets.UTF_8);
				}
				return route.handler().handle(new Request(method, groups, params, headers, body));
			}
		}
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
		boolean bearer = token != null && header != null && header.regionMatches(true, 0, "Bearer ", 0, 7)
			&& header.substring(7).trim().equals(token);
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

	private Reply getFile(Request request)
	{
		JsonObject file = files.get(request.groups()[0]);
		if (file == null)
		{
			throw new ApiError(404, "File not found: " + request.groups()[0] + ".");
		}
		return partial(withKind(file, "drive#file"), request, "kind,id,name,mimeType");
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
		private static final Pattern TOKEN = Pattern.compile("\\s*(?:'((?:\\\\.|[^'\\\\])*)'|(!=|[()=]|\\w+))");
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
				String parent = first.substring(1);
				expect("in");
				expect("parents");
				return file -> file.has("parents") && file.getAsJsonArray("parents").contains(new JsonPrimitive(parent));
			}
			String op = next().toLowerCase();
			String value = next();
			boolean equal = op.equals("=");
			if (first.equals("trashed") && (equal || op.equals("!=")) && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")))
			{
				boolean wanted = Boolean.parseBoolean(value.toLowerCase());
				return file -> (file.has("trashed") && file.get("trashed").getAsBoolean()) == wanted == equal;
			}
			if (!List.of("name", "mimeType", "id").contains(first) || !value.startsWith("'") || !List.of("=", "!=", "contains").contains(op))
			{
				throw invalid();
			}
			String text = value.substring(1);
			if (op.equals("contains"))
			{
				return file -> file.has(first) && file.get(first).getAsString().toLowerCase().contains(text.toLowerCase());
			}
			return file -> (file.has(first) && file.get(first).getAsString().equals(text)) == equal;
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

	private Reply getSpreadsheet(Request request)
	{
		String id = request.groups()[0];
		JsonObject book = spreadsheet(id);
		if ("true".equalsIgnoreCase(request.param("includeGridData")))
		{
			throw new ApiError(400, "includeGridData=true is not supported by this stand-in");
		}
		JsonObject result = new JsonObject();
		result.addProperty("spreadsheetId", id);
		result.add("properties", book.get("properties").deepCopy());
		JsonArray sheets = new JsonArray();
		for (JsonElement sheet : book.getAsJsonArray("sheets"))
		{
			JsonObject properties = sheet.getAsJsonObject().getAsJsonObject("properties").deepCopy();
			if (!properties.get("hidden").getAsBoolean())
			{
				properties.remove("hidden");
			}
			JsonObject wrapper = new JsonObject();
			wrapper.add("properties", properties);
			sheets.add(wrapper);
		}
		result.add("sheets", sheets);
		result.addProperty("spreadsheetUrl", "https://docs.google.com/spreadsheets/d/" + id + "/edit");
		String fields = request.param("fields");
		return Reply.json(200, fields == null || fields.isBlank() ? result : select(result, fieldPaths(fields), ""));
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
		stored.add(new JsonArray());
		for (int r = stored.size() - 1; r > at; r--)
		{
			stored.set(r, stored.get(r - 1));
		}
		stored.set(at, new JsonArray());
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

	/** spreadsheets.batchUpdate: applies its requests in order; each gives a reply. */
	private Reply batchUpdate(Request request)
	{
		JsonObject book = spreadsheet(request.groups()[0]);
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
		if (!detail.has("fields"))
		{
			throw new ApiError(400, "Invalid requests[" + index + "].updateSheetProperties: At least one field must be updated, but none were listed.");
		}
		for (String path : fieldPaths(detail.get("fields").getAsString()))
		{
			String[] names = path.split("/");
			JsonObject from = given;
			JsonObject to = properties;
			for (int i = 0; i < names.length - 1; i++)
			{
				from = from != null && from.has(names[i]) ? from.getAsJsonObject(names[i]) : null;
				if (!to.has(names[i]))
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
		JsonObject grid = properties.getAsJsonObject("gridProperties");
		JsonArray stored = sheet.getAsJsonArray("values");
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
		return new JsonObject();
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
		JsonArray stored = sheet.getAsJsonArray("values");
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
