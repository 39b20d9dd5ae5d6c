package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class HttpSenderTest
{
	@Test
	void sendsAGetPingOnce() throws Exception
	{
		Vector<String> requests = new Vector<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		try
		{
			HttpSender sender = new HttpSender();
			sender.setUrl("127.0.0.1", server.getAddress().getPort(), "event=start&id=7", false);
			sender.send();
			sender.send();
			assertEquals("[GET /?event=start&id=7]", requests.toString());
		}
		finally
		{
			server.stop(0);
		}
	}
}
