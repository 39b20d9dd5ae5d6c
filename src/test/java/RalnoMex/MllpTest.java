package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MllpTest
{
	static final byte[] MESSAGE = "MSH|^~\\&|LAB|HOSP|EHR|HOSP|20240401||ORU^R01|1|P|2.5\rPID|1||123\r".getBytes();
	static final byte[] ACK = { 0x0b, 0x06, 0x1c, 0x0d };
	static final byte[] NAK = { 0x0b, 0x15, 0x1c, 0x0d };

	/** Keeps the data of the last block and the errors. */
	static class Events implements ReceiverEvents
	{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		LinkedBlockingQueue<String> errors = new LinkedBlockingQueue<String>();

		public void fireConnected(int statusCode, String description) {}
		public void fireRemoteEvent(String eventType, int statusCode, String description) {}
		public void fireError(int errorCode, String description) { errors.add(errorCode + " " + description); }
		public void fireDisconnected(int statusCode, String description) {}
		public void fireLog(int level, String message, String sender) {}
		public void fireCommit(boolean positive) {}
		public void fireCommitResult(boolean[] result) {}
		public void fireBlockComplete() { data.reset(); }
		public void fireData(long length, byte[] piece) { data.write(piece, 0, piece.length); }
		public void fireEndOfBlock() {}
	}

	ServerSocket server;
	Socket peer;
	Events events = new Events();
	MllpReceiver receiver = new MllpReceiver(events, null);

	@BeforeEach
	void connect() throws Exception
	{
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		receiver.setRemoteHost("127.0.0.1");
		receiver.setRemotePort(server.getLocalPort());
		receiver.setConnected(true);
		peer = server.accept();
		peer.setTcpNoDelay(true);
		peer.setSoTimeout(5000);
	}

	@AfterEach
	void close() throws Exception
	{
		receiver.setConnected(false);
		peer.close();
		server.close();
	}

	private static byte[] frame(byte[] message)
	{
		ByteStore out = new ByteStore();
		out.appendByte((byte) 0x0b);
		out.append(message);
		out.append(new byte[] { 0x1c, 0x0d });
		return out.toByteArray();
	}

	private byte[] reply() throws Exception
	{
		byte[] reply = new byte[4];
		new DataInputStream(peer.getInputStream()).readFully(reply);
		return reply;
	}

	@Test
	void aFrameGetsItsAckAndItsDataIsReported() throws Exception
	{
		peer.getOutputStream().write(frame(MESSAGE));
		assertArrayEquals(ACK, reply());
		assertArrayEquals(MESSAGE, events.data.toByteArray());
		assertTrue(events.errors.isEmpty());
	}

	@Test
	void aFrameSplitOverSeveralReadsIsPutTogether() throws Exception
	{
		byte[] whole = frame(MESSAGE);
		int[] cuts = { 0, 1, 3, 20, whole.length - 1, whole.length };
		OutputStream out = peer.getOutputStream();
		for (int i = 1; i < cuts.length; i++)
		{
			out.write(whole, cuts[i - 1], cuts[i] - cuts[i - 1]);
			Thread.sleep(150);
		}
		assertArrayEquals(ACK, reply());
		assertArrayEquals(MESSAGE, events.data.toByteArray());
	}

	@Test
	void anEndBlockWithoutItsEolGetsANakAndAnError() throws Exception
	{
		byte[] cut = frame(MESSAGE);
		peer.getOutputStream().write(cut, 0, cut.length - 1);
		peer.getOutputStream().write(frame("MSH|next\r".getBytes()));
		assertArrayEquals(NAK, reply());
		assertEquals("671 An EOL character was not received immediately after the end block character.", events.errors.poll(5, TimeUnit.SECONDS));
		assertArrayEquals(ACK, reply());
		assertEquals("MSH|next\r", events.data.toString());
	}

	@Test
	void aFrameThatStopsHalfwayGivesAReceiveTimeout() throws Exception
	{
		receiver.config("ReceiveTimeout=1");
		assertEquals("1", receiver.config("ReceiveTimeout"));
		peer.getOutputStream().write(frame(MESSAGE), 0, 3);
		String error = events.errors.poll(5, TimeUnit.SECONDS);
		assertTrue(error.startsWith("671 Receive Timeout."), error);
		assertNull(events.errors.poll(500, TimeUnit.MILLISECONDS));
		peer.getOutputStream().write(frame(MESSAGE));
		assertArrayEquals(ACK, reply());
		assertArrayEquals(MESSAGE, events.data.toByteArray());
		assertTrue(events.errors.isEmpty(), events.errors.toString());
	}

	@Test
	void theFramingCharactersAreSetByConfig() throws Exception
	{
		receiver.config("StartBlockChar=0x02");
		receiver.config("EndBlockChar=3");
		assertEquals("0x02", receiver.config("StartBlockChar"));
		byte[] framed = frame(MESSAGE);
		framed[0] = 0x02;
		framed[framed.length - 2] = 0x03;
		peer.getOutputStream().write(framed);
		assertArrayEquals(new byte[] { 0x02, 0x06, 0x03, 0x0d }, reply());
		assertArrayEquals(MESSAGE, events.data.toByteArray());
	}
}
