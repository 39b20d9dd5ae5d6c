package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StunAttributeTest
{
	// The attributes of a STUN Binding success response (RFC 5389 section 15, laid out as in RFC 5769
	// section 2.2): SOFTWARE, XOR-MAPPED-ADDRESS, MESSAGE-INTEGRITY (its HMAC left as zeros), FINGERPRINT.
	static final int[] MESSAGE = {
		0x01, 0x01, 0x00, 0x3c, 0x21, 0x12, 0xa4, 0x42, 0xb7, 0xe7, 0xa7, 0x01, 0xbc, 0x34, 0xd6, 0x86, 0xfa, 0x87, 0xdf, 0xae,
		0x80, 0x22, 0x00, 0x0b, 't', 'e', 's', 't', ' ', 'v', 'e', 'c', 't', 'o', 'r', ' ',
		0x00, 0x20, 0x00, 0x08, 0x00, 0x01, 0xa1, 0x47, 0xe1, 0x12, 0xa6, 0x43,
		0x00, 0x08, 0x00, 0x14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0x80, 0x28, 0x00, 0x04, 0xc0, 0x7d, 0x4c, 0x96 };

	@Test
	void theAttributesOfAResponseAreReadWithTheirNamesAndComprehension()
	{
		byte[] message = new byte[MESSAGE.length];
		for (int i = 0; i < message.length; i++)
			message[i] = (byte) MESSAGE[i];

		StringBuilder read = new StringBuilder();
		StunAttribute software = null;
		for (int pos = 20; pos < message.length;)
		{
			StunAttribute attribute = new StunAttribute();
			attribute.setType(ByteUtil.bytesToInt(message, pos, 2));
			attribute.setValueRange(message, pos + 4, ByteUtil.bytesToInt(message, pos + 2, 2));
			read.append(attribute).append(' ').append(attribute.getLength()).append(attribute.isComprehensionRequired() ? " required\n" : " optional\n");
			if (software == null)
				software = attribute;
			pos += 4 + (attribute.getLength() + 3) / 4 * 4;
		}
		assertEquals("Software 11 optional\nXOR Mapped Address 8 required\nMessage Integrity 20 required\nFingerprint 4 optional\n", read.toString());

		message[24] = 'T';
		assertEquals("test vector", new String(software.getValue()));
		assertEquals("Unassigned", StunAttribute.lookupTypeName(0x00c0));
	}
}
