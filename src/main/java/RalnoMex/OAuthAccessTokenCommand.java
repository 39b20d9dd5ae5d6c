package RalnoMex;

/**
 * Procedures GetOAuthAccessToken and RefreshOAuthAccessToken: asks Google's token endpoint for an access
 * token, for the Verifier (grant_type CODE: the code the consent page redirected with, and its
 * CallbackURL) or for OAuthRefreshToken (REFRESH), as the client OAuthClientId / OAuthClientSecret. The
 * output row holds OAuthAccessToken, OAuthRefreshToken and ExpiresIn.
 */
public class OAuthAccessTokenCommand implements Handler
{
	static final String TOKEN_URL = "https://oauth2.googleapis.com/token";

	@Override
	public void execute(RequestContext context) throws ApiException
	{
		boolean refresh = StringUtils.equalsIgnoreCase(context.getParameter("grant_type"), "REFRESH");
		String grant = refresh ? context.getParameter("OAuthRefreshToken") : context.getParameter("Verifier");
		if (StringUtils.isEmpty(grant))
		{
			throw ErrorFactory.oauthError(refresh ? "The OAuthRefreshToken input is required to refresh the access token."
				: "The Verifier input is required to get the access token: the code Google's consent page redirected with.");
		}
		RequestParams form = new RequestParams("");
		form.put("grant_type", refresh ? "refresh_token" : "authorization_code");
		form.put(refresh ? "refresh_token" : "code", grant);
		form.put("client_id", context.getParameter("OAuthClientId"));
		form.put("client_secret", context.getParameter("OAuthClientSecret"));
		form.put("redirect_uri", refresh ? null : context.getParameter("CallbackURL"));
		ResponseBuilder item = context.createBuilder();
		item.set("url", TOKEN_URL);
		item.set("requesttype", "POST");
		item.set("postdata", form.toString().substring(1));
		item.set("contenttype", "application/x-www-form-urlencoded");
		ResponseBuilder reply = context.fetchAll(new HttpRequest(), item)[0];
		context.setValue("OAuthAccessToken", reply.get("access_token"));
		context.setValue("OAuthRefreshToken", StringUtils.orDefault(reply.get("refresh_token"), refresh ? grant : null));
		context.setValue("ExpiresIn", reply.get("expires_in"));
		context.addRow();
	}
}
