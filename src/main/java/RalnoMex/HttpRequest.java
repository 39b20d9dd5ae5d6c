package RalnoMex;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpHeaders;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Sends every HTTP request of the driver and turns the JSON reply into rows.
 *
 * The item gives url, requesttype (GET by default), postdata and token (sent as a Bearer token).
 * With repeatelementxpath (/json/a/b) one row is given for each element found at that path, holding its
 * fields (nested ones as a.b); without it the reply is one row. An attribute xpath:Name=/json/x/y adds a
 * column Name read from that path, relative to the element when it lies below the repeated path.
 * A reply with an error (HTTP status 400 or more) becomes an ApiException with Google's message and code.
 * When the connection property URL is set, Google's hosts are replaced with it.
 */
public class HttpRequest implements Handler
{
	private static final Pattern GOOGLE_HOST = Pattern.compile("https://([a-z0-9-]+\\.)*(googleapis|google)\\.com", Pattern.CASE_INSENSITIVE);
	private static final String[] ERROR_MESSAGE_PATHS = { "/json/error/message", "/json/error_description", "/json/error" };
	private static final String[] ERROR_CODE_PATHS = { "/json/error/code" };

	private ResponseBuilder item;
	private ConnectionConfig connection;
	private HashMap columns;
	private String path;
	private String authorization;
	private String contentType;
	private Vector<ResponseBase> handlers = new Vector<ResponseBase>();
	private Vector<String> columnNames = new Vector<String>();
	private int statusCode;
	private Vector<String[]> headers = new Vector<String[]>();
	private byte[] content;
	private OutputStream output;
	private HttpHeaders responseHeaders;

	public HttpRequest()
	{
	}

	/**
	 * @param columns the columns to read, lower-case column name to the name given in the rows.
	 */
	public HttpRequest(HashMap columns)
	{
		this.columns = columns;
	}

	public HttpRequest(ResponseBuilder item, ConnectionConfig connection)
	{
		this.item = item;
		this.connection = connection;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public void setAuthorization(String authorization)
	{
		this.authorization = authorization;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	/**
	 * The item the request reads its url, requesttype and postdata from.
	 */
	public ResponseBuilder getItem()
	{
		return item;
	}

	/**
	 * The HTTP status of the last reply, 0 when no reply came.
	 */
	public int getStatusCode()
	{
		return statusCode;
	}

	public void setHeader(String name, String value)
	{
		headers.addElement(new String[] { name, value });
	}

	/**
	 * Sends these bytes as the body, rather than the item's postdata.
	 */
	public void setContent(byte[] content)
	{
		this.content = content;
	}

	/**
	 * Writes the body of the reply to the stream as it is, rather than reading it as JSON.
	 */
	public void setOutput(OutputStream output)
	{
		this.output = output;
	}

	/**
	 * The paths of the error message and code in a reply (errormessagepath, errorcodepath).
	 */
	public void setErrorPaths(Hashtable<String, String[]> paths)
	{
		Enumeration<String> names = paths.keys();
		while (names.hasMoreElements())
		{
			String name = names.nextElement();
			getItem().set(name, String.join(",", paths.get(name)));
		}
	}

	/**
	 * A header of the last reply, or null.
	 */
	public String getResponseHeader(String name)
	{
		return responseHeaders == null ? null : responseHeaders.firstValue(name).orElse(null);
	}

	public void addHandler(ResponseBase handler)
	{
		handlers.addElement(handler);
	}

	@Override
	public void execute(RequestContext context) throws ApiException
	{
		if (item == null)
		{
			item = context.getInput();
		}
		if (connection == null)
		{
			connection = (ConnectionConfig) context.getAttribute("connection");
		}
		if (StringUtils.toBoolean(item.get("usetransformsink"), false) && !handlers.isEmpty())
		{
			transform(context);
			return;
		}
		JsonElement reply = send();
		for (ResponseBuilder row : toRows(reply, item))
		{
			context.push(row);
		}
	}

	/**
	 * Reads a sheet's values (a values.get reply) record by record through the request's steps:
	 * each record is the row key (its row or column number), the next-row marker and its cells.
	 * An error reply fails the request when a step says so (ResponseHandler does).
	 */
	private void transform(RequestContext context) throws ApiException
	{
		for (ResponseBase handler : handlers)
		{
			handler.onInit();
			handler.configure(context);
		}
		JsonElement reply = JsonNull.INSTANCE;
		ApiException error = null;
		try
		{
			reply = send();
		}
		catch (ApiException ex)
		{
			error = ex;
		}
		if (error == null && reply.isJsonObject())
		{
			String range = reply.getAsJsonObject().has("range") ? reply.getAsJsonObject().get("range").getAsString() : "A1";
			CellRange cells = new CellRange(range.substring(range.lastIndexOf('!') + 1));
			boolean columns = reply.getAsJsonObject().has("majorDimension") && "COLUMNS".equals(reply.getAsJsonObject().get("majorDimension").getAsString());
			int key = columns ? cells.getStartColumn() : Math.max(cells.getStartRow(), 1);
			JsonElement values = reply.getAsJsonObject().get("values");
			for (int i = 0; values != null && i < values.getAsJsonArray().size(); i++)
			{
				ResponseBuilder response = new ResponseBuilder();
				response.getColumns().addElement(String.valueOf(key + i));
				response.getColumns().addElement(null);
				for (JsonElement cell : values.getAsJsonArray().get(i).getAsJsonArray())
				{
					response.getColumns().addElement(cell.isJsonNull() ? null : cell.getAsString());
				}
				for (ResponseBase handler : handlers)
				{
					handler.mapColumns(response);
				}
				for (ResponseBase handler : handlers)
				{
					handler.processRow(response);
				}
				columnNames = response.toRow().getNames();
				if (!response.isSkipped())
				{
					context.push(response.toRow());
				}
			}
		}
		int status = error == null ? 0 : StringUtils.toInt(ExceptionFactory.getErrorCodeOf(error), 400);
		boolean failed = false;
		for (ResponseBase handler : handlers)
		{
			handler.handleResult(status, false, new CommandResult());
			failed = failed || handler.isFailed();
		}
		if (error != null && failed)
		{
			throw error;
		}
	}

	/**
	 * The names of the columns the last record of a sheet's values was read under.
	 */
	public Vector<String> getColumnNames()
	{
		return columnNames;
	}

	/**
	 * Sends the request of the item and gives the JSON reply.
	 */
	public JsonElement send() throws ApiException
	{
		String url = resolveUrl(connection, StringUtils.orDefault(path, item.get("url")));
		String method = StringUtils.orDefault(item.get("requesttype"), "GET").toUpperCase();
		if (connection != null)
		{
			connection.log(3, "HTTP", method + " " + url);
		}
		String body = item.get("postdata");
		java.net.http.HttpRequest.Builder builder;
		try
		{
			builder = java.net.http.HttpRequest.newBuilder(new URI(url));
		}
		catch (Exception ex)
		{
			throw ErrorFactory.wrapWithMessage(ex, "The URL [{0}] is not valid.", url);
		}
		builder.method(method, content != null ? java.net.http.HttpRequest.BodyPublishers.ofByteArray(content) : body == null
			? java.net.http.HttpRequest.BodyPublishers.noBody()
			: java.net.http.HttpRequest.BodyPublishers.ofString(body));
		for (String[] header : headers)
		{
			builder.header(header[0], header[1]);
		}
		String auth = authorization;
		if (auth == null && !StringUtils.isEmpty(item.get("token")))
		{
			auth = "Bearer " + item.get("token");
		}
		if (auth != null)
		{
			builder.header("Authorization", auth);
		}
		if (body != null)
		{
			builder.header("Content-Type", StringUtils.orDefault(contentType, StringUtils.orDefault(item.get("contenttype"), "application/json")));
		}
		int timeout = connection == null ? 0 : StringUtils.toInt(connection.getProperty("Timeout"), 0);
		if (timeout > 0)
		{
			builder.timeout(Duration.ofSeconds(timeout));
		}
		HttpResponse<byte[]> response;
		statusCode = 0;
		try
		{
			response = HttpClient.newHttpClient().send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
		}
		catch (IOException ex)
		{
			throw ErrorFactory.httpError(ex, "The request to [{0}] failed.", url);
		}
		catch (InterruptedException ex)
		{
			throw ErrorFactory.wrapAsCancelError(ex, "The request to [{0}] was interrupted.", url);
		}
		statusCode = response.statusCode();
		responseHeaders = response.headers();
		String text = new String(response.body(), StandardCharsets.UTF_8);
		if (response.statusCode() >= 400)
		{
			throw toError(response.statusCode(), parse(text), text);
		}
		if (output != null)
		{
			try
			{
				output.write(response.body());
			}
			catch (IOException ex)
			{
				throw ErrorFactory.wrap(ex);
			}
			return JsonNull.INSTANCE;
		}
		return parse(text);
	}

	static String resolveUrl(ConnectionConfig connection, String url)
	{
		String base = connection == null ? null : connection.getProperty("URL");
		Matcher matcher = GOOGLE_HOST.matcher(url);
		if (StringUtils.isEmpty(base) || !matcher.lookingAt())
		{
			return url;
		}
		return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + url.substring(matcher.end());
	}

	private static JsonElement parse(String body)
	{
		if (StringUtils.isEmpty(body))
		{
			return JsonNull.INSTANCE;
		}
		try
		{
			return JsonParser.parseString(body);
		}
		catch (RuntimeException ex)
		{
			return JsonNull.INSTANCE;
		}
	}

	/**
	 * An error reply as an ApiException: refused credentials are fatal, 429 and 5xx may be retried.
	 */
	private ApiException toError(int status, JsonElement reply, String body)
	{
		String message = firstValue(reply, paths("errormessagepath", ERROR_MESSAGE_PATHS));
		String code = StringUtils.orDefault(firstValue(reply, paths("errorcodepath", ERROR_CODE_PATHS)), String.valueOf(status));
		if (StringUtils.isEmpty(message))
		{
			message = StringUtils.isEmpty(body) ? "HTTP " + status : body;
		}
		ErrorMessage error = ErrorFactory.newMessage(message)
			.withCategory(ErrorCategory.HTTP)
			.withCode(status == 401 || status == 403 ? 262147 : 262149)
			.withProperty("exception.code", code)
			.build();
		if (status == 401)
		{
			return ExceptionFactory.newFatalError(error, null);
		}
		if (status == 429 || status >= 500 || StringUtils.containsValue(paths("ratelimitcodes", new String[0]), code, false))
		{
			return ExceptionFactory.newRetryableError(error, null);
		}
		return ExceptionFactory.fromErrorInfo(error);
	}

	private String[] paths(String name, String[] defaults)
	{
		String value = item.get(name);
		return StringUtils.isEmpty(value) ? defaults : value.split(",");
	}

	private static String firstValue(JsonElement reply, String[] paths)
	{
		for (String path : paths)
		{
			JsonElement found = find(reply, segments(path), 0);
			if (found != null && found.isJsonPrimitive())
			{
				return found.getAsString();
			}
		}
		return null;
	}

	/**
	 * The rows of a reply: one for each element at the item's repeatelementxpath, or one for the whole reply.
	 */
	Vector<ResponseBuilder> toRows(JsonElement reply, ResponseBuilder item)
	{
		Vector<ResponseBuilder> rows = new Vector<ResponseBuilder>();
		String repeat = item.get("repeatelementxpath");
		Vector<JsonElement> elements = new Vector<JsonElement>();
		if (StringUtils.isEmpty(repeat))
		{
			elements.addElement(reply);
		}
		else
		{
			collect(reply, segments(repeat), 0, elements);
		}
		String[] repeatSegments = StringUtils.isEmpty(repeat) ? new String[0] : segments(repeat);
		for (JsonElement element : elements)
		{
			ResponseBuilder row = new ResponseBuilder();
			if (element.isJsonObject())
			{
				flatten(element.getAsJsonObject(), "", row);
			}
			else if (element.isJsonPrimitive())
			{
				row.set("value", element.getAsString());
			}
			for (String name : item.getNames())
			{
				if (name.toLowerCase().startsWith("xpath:"))
				{
					row.set(name.substring(6), text(readPath(reply, element, repeatSegments, segments(item.get(name)))));
				}
			}
			rows.addElement(columns == null ? row : select(row));
		}
		return rows;
	}

	private ResponseBuilder select(ResponseBuilder row)
	{
		ResponseBuilder result = new ResponseBuilder();
		for (String name : row.getNames())
		{
			Object column = columns.get(name.toLowerCase());
			if (column != null)
			{
				result.set(column.toString(), row.get(name));
			}
		}
		return result;
	}

	private static JsonElement readPath(JsonElement reply, JsonElement element, String[] repeat, String[] path)
	{
		boolean below = repeat.length > 0 && path.length > repeat.length;
		for (int i = 0; below && i < repeat.length; i++)
		{
			below = repeat[i].equalsIgnoreCase(path[i]);
		}
		return below ? find(element, path, repeat.length) : find(reply, path, 0);
	}

	private static String text(JsonElement value)
	{
		if (value == null || value.isJsonNull())
		{
			return null;
		}
		if (value.isJsonArray())
		{
			StringBuilder sb = new StringBuilder();
			for (JsonElement part : value.getAsJsonArray())
			{
				if (part.isJsonPrimitive())
				{
					sb.append(sb.length() > 0 ? "," : "").append(part.getAsString());
				}
			}
			return sb.toString();
		}
		return value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	private static void flatten(JsonObject object, String prefix, ResponseBuilder row)
	{
		for (String key : object.keySet())
		{
			JsonElement value = object.get(key);
			if (value.isJsonObject())
			{
				flatten(value.getAsJsonObject(), prefix + key + ".", row);
			}
			else if (!value.isJsonNull())
			{
				row.set(prefix + key, text(value));
			}
		}
	}

	/**
	 * The values found at the path (all elements of the arrays on the way) joined with commas, or null.
	 */
	static String join(JsonElement reply, String path)
	{
		Vector<JsonElement> found = new Vector<JsonElement>();
		collect(reply, segments(path), 0, found);
		StringBuilder sb = new StringBuilder();
		for (JsonElement value : found)
		{
			String part = text(value);
			if (part != null)
			{
				sb.append(sb.length() > 0 ? "," : "").append(part);
			}
		}
		return found.isEmpty() ? null : sb.toString();
	}

	/**
	 * The path's names after /json; a name may end with [n] to take one element of an array.
	 */
	static String[] segments(String path)
	{
		String p = path.startsWith("/") ? path.substring(1) : path;
		if (p.equalsIgnoreCase("json"))
		{
			return new String[0];
		}
		if (p.toLowerCase().startsWith("json/"))
		{
			p = p.substring(5);
		}
		return p.length() == 0 ? new String[0] : p.split("/");
	}

	static JsonElement find(JsonElement node, String[] path, int from)
	{
		for (int i = from; node != null && i < path.length; i++)
		{
			if (node.isJsonArray())
			{
				JsonArray array = node.getAsJsonArray();
				node = array.size() > 0 ? array.get(0) : null;
				i--;
				continue;
			}
			node = member(node, path[i]);
		}
		return node;
	}

	private static void collect(JsonElement node, String[] path, int from, Vector<JsonElement> found)
	{
		if (node == null)
		{
			return;
		}
		if (node.isJsonArray())
		{
			for (JsonElement element : node.getAsJsonArray())
			{
				collect(element, path, from, found);
			}
		}
		else if (from == path.length)
		{
			found.addElement(node);
		}
		else
		{
			collect(member(node, path[from]), path, from + 1, found);
		}
	}

	private static JsonElement member(JsonElement node, String name)
	{
		int index = -1;
		if (name.endsWith("]") && name.indexOf('[') > 0)
		{
			index = StringUtils.toInt(name.substring(name.indexOf('[') + 1, name.length() - 1), -1);
			name = name.substring(0, name.indexOf('['));
		}
		if (!node.isJsonObject())
		{
			return null;
		}
		JsonElement value = null;
		for (String key : node.getAsJsonObject().keySet())
		{
			if (key.equalsIgnoreCase(name))
			{
				value = node.getAsJsonObject().get(key);
			}
		}
		if (index >= 0 && value != null && value.isJsonArray())
		{
			JsonArray array = value.getAsJsonArray();
			return index < array.size() ? array.get(index) : null;
		}
		return value;
	}
}
