package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MllpSenderTest
{
	@Test
	void lengthFramedRequestsSentBeforeTheConnectionGetTheirResponses() throws Exception
	{
		ServerSocket responder = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread answer = new Thread(() -> {
			try (Socket s = responder.accept())
			{
				DataInputStream in = new DataInputStream(s.getInputStream());
				ByteStore both = new ByteStore();
				for (int i = 0; i < 2; i++)
				{
					byte[] request = new byte[in.readInt()];
					in.readFully(request);
					byte[] response = ("re:" + new String(request)).getBytes();
					both.append(ByteUtil.intToBytes(response.length));
					both.append(response);
				}
				s.getOutputStream().write(both.toByteArray());
				in.read();
			}
			catch (Exception e)
			{
			}
		});
		answer.start();
		LinkedBlockingQueue<String> responses = new LinkedBlockingQueue<String>();
		SessionConfig session = new SessionConfig() {
			public String getHost() { return "127.0.0.1"; }
			public int getPort() { return responder.getLocalPort(); }
			public String getLocalHost() { return ""; }
			public int getLocalPort() { return 0; }
			public int getTimeout() { return 10; }
			public void processResponse(byte[] data, String host, int port) { responses.add(new String(data)); }
		};
		MllpSender sender = new MllpSender(null, null, session);
		sender.send("first".getBytes(), 5);
		sender.send("second".getBytes(), 6);
		assertEquals("re:first", responses.poll(5, TimeUnit.SECONDS));
		assertEquals("re:second", responses.poll(5, TimeUnit.SECONDS));
		sender.setActive(false);
		answer.join(5000);
		responder.close();
	}
}
