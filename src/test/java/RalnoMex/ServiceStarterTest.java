package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import googleapis.GoogleApiStub;

class ServiceStarterTest
{
	private static RequestContext context(ConnectionConfig connection, String op)
	{
		RequestContext context = new RequestContext(connection, new ResponseBuilder());
		context.setAttribute("op", op);
		return context;
	}

	@Test
	void startsAServiceOnAContext() throws Exception
	{
		GoogleApiStub google = GoogleApiStub.start(0, "tok", null, "stubs/google-data.json");
		try
		{
			Hashtable<String, String> properties = new Hashtable<String, String>();
			properties.put("URL", "http://127.0.0.1:" + google.getPort());
			properties.put("OAuthAccessToken", "tok");
			RequestContext context = context(new ConnectionConfig(properties), "googlesheetsadoListTables");
			ServiceStarter starter = new ServiceStarter();
			starter.initialize(context);
			starter.startService();
			StringBuilder tables = new StringBuilder();
			for (ResponseBuilder row : context.getRows())
			{
				tables.append(row.get("TableName")).append(' ');
			}
			assertEquals("Budget_Sheet1 Budget_Archive Contacts_People ", tables.toString());
		}
		finally
		{
			google.stop();
		}
	}

	@Test
	void theOperationMustBeNamedAndKnown() throws Exception
	{
		ConnectionConfig connection = new ConnectionConfig(new Hashtable<String, String>());
		assertThrows(ApiException.class, () -> new ServiceStarter().initialize(context(connection, null)));
		assertEquals("The operation [nope] is not supported.",
			assertThrows(ApiException.class, () -> new ServiceStarter().initialize(context(connection, "nope"))).getMessage());
		ServiceStarter starter = new ServiceStarter();
		starter.initialize(context(connection, "coreInstallLicense"));
		assertThrows(ApiException.class, starter::startService);
	}
}
