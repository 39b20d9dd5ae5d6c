package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TlsTest
{
	@Test
	void keySharesAgreeOnOneSecret()
	{
		// secp256r1 (a point) and x25519 (a raw value)
		for (int group : new int[] { 23, 29 })
		{
			TlsEccKeys client = new TlsEccKeys();
			TlsEccKeys server = new TlsEccKeys();
			client.setNamedCurve(group, true);
			server.setNamedCurve(group, true);
			client.generateKeys(0);
			server.generateKeys(0);
			client.setPeerPublicValue(server.getPublicValue());
			server.setPeerPublicValue(client.getPublicValue());

			byte[] secret = client.computeSecret();
			assertEquals(32, secret.length);
			assertArrayEquals(secret, server.computeSecret());
			assertEquals(group, server.getCurveId());
		}
	}

	@Test
	void ticketIsSealedAndUnsealedThroughNewSessionTicket() throws Exception
	{
		byte[] secret = CipherUtil.randomBytes(48);
		SessionTicket ticket = new SessionTicket(772, 0x1302, secret);
		ticket.ageAdd = 123456789;

		TimedHeader message = new TimedHeader(true);
		message.prefix = CipherUtil.randomBytes(200);
		message.payload = ticket.encode();
		message.setFlags(16384);
		byte[] body = message.serialize();

		byte[] received = new byte[3 + body.length];
		System.arraycopy(body, 0, received, 3, body.length);
		TimedHeader parsed = new TimedHeader(true);
		int[] offset = { 3 };
		parsed.parse(received, offset);
		assertEquals(received.length, offset[0]);
		assertEquals(604800, parsed.lifetimeSeconds);
		assertEquals(message.timestamp, parsed.timestamp);
		assertArrayEquals(message.prefix, parsed.prefix);
		assertArrayEquals(new byte[] { 0, 0, 0x40, 0 }, parsed.attributes.getOrCreate(42, false).data);

		SessionTicket resumed = new SessionTicket();
		resumed.decode(parsed.payload);
		assertEquals(772, resumed.protocolVersion);
		assertEquals(0x1302, resumed.cipherSuite);
		assertArrayEquals(secret, resumed.masterSecret);
		assertEquals(ticket.createdTime, resumed.createdTime);
		assertEquals(123456789, resumed.ageAdd);
	}

	@Test
	void ticketWithAFlippedByteIsRefused() throws Exception
	{
		byte[] sealed = new SessionTicket(772, 0x1301, new byte[32]).encode();
		sealed[40] ^= 1;
		ParseException e = assertThrows(ParseException.class, () -> new SessionTicket().decode(sealed));
		assertEquals("Invalid ticket mac", e.getMessage());
	}
}
