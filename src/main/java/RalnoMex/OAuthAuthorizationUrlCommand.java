package RalnoMex;

/**
 * Procedure GetOAuthAuthorizationURL: the URL of Google's consent page for the client (OAuthClientId) with
 * the CallbackURL it redirects to, the Scope (the spreadsheets and Drive by default), the response type,
 * AccessType, Prompt and State.
 */
public class OAuthAuthorizationUrlCommand implements Handler
{
	static final String AUTHORIZATION_URL = "https://accounts.google.com/o/oauth2/v2/auth";
	static final String DEFAULT_SCOPE = "https://www.googleapis.com/auth/spreadsheets https://www.googleapis.com/auth/drive";

	@Override
	public void execute(RequestContext context) throws ApiException
	{
		if (StringUtils.isEmpty(context.getParameter("OAuthClientId")))
		{
			throw ErrorFactory.oauthError("The OAuthClientId connection property is required to get the authorization URL.");
		}
		RequestParams url = new RequestParams(HttpRequest.resolveUrl((ConnectionConfig) context.getAttribute("connection"), AUTHORIZATION_URL));
		url.put("client_id", context.getParameter("OAuthClientId"));
		url.put("redirect_uri", context.getParameter("CallbackURL"));
		url.put("response_type", StringUtils.orDefault(context.getParameter("response_type"), "code").toLowerCase());
		url.put("scope", StringUtils.orDefault(context.getParameter("Scope"), DEFAULT_SCOPE));
		url.put("access_type", StringUtils.orDefault(context.getParameter("AccessType"), "offline").toLowerCase());
		url.put("prompt", StringUtils.orDefault(context.getParameter("Prompt"), "select_account").toLowerCase());
		url.put("state", StringUtils.isEmpty(context.getParameter("State")) ? null : context.getParameter("State"));
		context.setValue("URL", url.toString());
		context.addRow();
	}
}
