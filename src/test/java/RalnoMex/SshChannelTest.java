package RalnoMex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Commands run on an SSH server on 127.0.0.1 (Apache MINA SSHD) whose channels take 1024 bytes at a time.
 * Its commands: "greet" writes hello to stdout and oops to stderr and exits with 3; "take n" waits until its
 * input holds what the window let through, then reads n bytes and writes both counts; "count" reads its input
 * to the end and writes its length; "pieces" writes "one;two;abcdefgh".
 */
@Timeout(30)
public class SshChannelTest
{
	static SshServer server;

	@BeforeAll
	static void start() throws IOException
	{
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(0);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((user, password, session) -> user.equals("tester") && password.equals("secret"));
		server.setCommandFactory((channel, command) -> new TestCommand(command.trim()));
		CoreModuleProperties.WINDOW_SIZE.set(server, 1024L);
		server.start();
	}

	@AfterAll
	static void stop() throws IOException
	{
		server.stop(true);
	}

	@Test
	void runsCommandWithOutputErrorsAndExitStatus()
	{
		StringBuilder out = new StringBuilder(), err = new StringBuilder();
		ShellChannel exec = connect(out, err);
		exec.execute("greet");
		exec.config("CloseStdIn");
		assertEquals("hello\n", out.toString());
		assertEquals("oops\n", err.toString());
		assertEquals(3, exec.getExitStatus());
		assertEquals("true", exec.config("CommandHasExited"));
		exec.disconnect();
	}

	@Test
	void sendingStopsAtTheWindowAndResumesWhenItIsAdjusted()
	{
		StringBuilder out = new StringBuilder();
		ShellChannel exec = connect(out, new StringBuilder());
		exec.execute("take 5000");
		exec.send(new byte[5000]);
		exec.config("CloseStdIn");
		assertEquals("1024 5000", out.toString());
		exec.disconnect();
	}

	@Test
	void inputEndsAfterTheDataWaitingForTheWindow()
	{
		StringBuilder out = new StringBuilder(), err = new StringBuilder();
		ShellChannel exec = connect(out, err);
		exec.execute("count");
		exec.send(new byte[5000]);
		exec.closeInput();
		exec.config("CloseStdIn");
		assertEquals("5000", out.toString() + err);
		assertEquals(0, exec.getExitStatus());
		// CloseStdIn alone ends the input that the command reads to the end
		out.setLength(0);
		exec.execute("count");
		exec.send(new byte[7]);
		exec.config("CloseStdIn");
		assertEquals("7", out.toString() + err);
		exec.disconnect();
	}

	@Test
	void splitsChannelDataAtDelimiterAndFixedLength() throws Exception
	{
		assertEquals("[one, two]", pieces(";", 0).toString());
		assertEquals("[one;, two;, abcd, efgh]", pieces("", 4).toString());
	}

	static ShellChannel connect(final StringBuilder out, final StringBuilder err)
	{
		ShellChannel exec = new ShellChannel(new ChannelListener() {
			public void onStatus(int code, String text) {}
			public void onWarning(int code, String text) {}
			public void onError(int code, String text) { err.append("error " + code + ": " + text); }
			public void onStdout(byte[] data) { out.append(new String(data)); }
			public void onStderr(byte[] data) { err.append(new String(data)); }
		}, null);
		exec.connect("127.0.0.1", server.getPort(), "tester", "secret");
		return exec;
	}

	/**
	 * Runs "pieces" on a channel of its own whose data is split.
	 */
	static Vector<String> pieces(String delimiter, int fixedLength) throws Exception
	{
		final Vector<String> pieces = new Vector<String>();
		SshSession session = new SshSession(null);
		session.connect("127.0.0.1", server.getPort(), "tester", "secret");
		ChannelStream stream = new ChannelStream(session, "pieces", "session") {
			protected void onMessage(ByteWriter message) {
				pieces.add(new String(message.toByteArray()));
			}
		};
		stream.setDelimiter(delimiter);
		stream.setFixedLength(fixedLength);
		session.openChannel(stream, null);
		ByteWriter request = SshMessages.newMessage((byte) 98);
		request.writeInt(stream.getRemoteId());
		request.writeString("exec");
		request.writeByte(0);
		request.writeString("pieces");
		stream.sendMessage(request);
		for (int i = 0; i < 100 && !stream.isCloseSent(); i++)
			Thread.sleep(50);
		session.disconnect();
		return pieces;
	}

	static class TestCommand implements Command, Runnable
	{
		String command;
		InputStream in;
		OutputStream out, err;
		ExitCallback exit;

		TestCommand(String command) { this.command = command; }
		public void setInputStream(InputStream in) { this.in = in; }
		public void setOutputStream(OutputStream out) { this.out = out; }
		public void setErrorStream(OutputStream err) { this.err = err; }
		public void setExitCallback(ExitCallback exit) { this.exit = exit; }
		public void start(ChannelSession channel, Environment env) { new Thread(this).start(); }
		public void destroy(ChannelSession channel) {}

		public void run()
		{
			int status = 0;
			try
			{
				if (command.equals("greet"))
				{
					out.write("hello\n".getBytes());
					out.flush();
					err.write("oops\n".getBytes());
					err.flush();
					status = 3;
				}
				else if (command.startsWith("take "))
				{
					for (int i = 0; i < 100 && in.available() < 1024; i++)
						Thread.sleep(50);
					Thread.sleep(300);
					int held = in.available();
					int count = in.readNBytes(Integer.parseInt(command.substring(5))).length;
					out.write((held + " " + count).getBytes());
					out.flush();
				}
				else if (command.equals("count"))
				{
					out.write(String.valueOf(in.readAllBytes().length).getBytes());
					out.flush();
				}
				else if (command.equals("pieces"))
				{
					out.write("one;two;".getBytes());
					out.flush();
					out.write("abcdefgh".getBytes());
					out.flush();
				}
			}
			catch (Exception e)
			{
				status = 255;
			}
			exit.onExit(status);
		}
	}
}
