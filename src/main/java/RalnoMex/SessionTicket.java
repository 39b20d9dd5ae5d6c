/*
 * Holds resumption state and turns it into an opaque blob and back. encode serialises the fields,
 * encrypts them with an AES key drawn from a process-wide random secret and a fresh 16-byte nonce,
 * frames label, nonce, length and ciphertext, and appends an HMAC-SHA256 over that frame. decode
 * reverses the steps and checks the MAC before decrypting. A blob made under a different
 * ticketSecret, for example in another run, fails that check.
 */
package RalnoMex;

class SessionTicket {
    
    public int protocolVersion = 772;
    public int cipherSuite;
    public byte[] masterSecret;
    /**
     * Creation time is captured when the object is built, and decode overwrites it with the
     * ticket's stored value.
     */
    public int createdTime = (int) ByteUtil.currentTime();
    public int ageAdd = 0;
    
    /**
     * 32 random bytes created once per class load; bytes 0 to 15 are the AES key and bytes 16 to
     * 31 are the MAC key.
     */
    private static byte[] ticketSecret = CipherUtil.randomBytes(32);
    
    public SessionTicket() {
    }
    
    public SessionTicket(int protocolVersion, int cipherSuite, byte[] masterSecret) {
        this();
        this.protocolVersion = protocolVersion;
        this.cipherSuite = cipherSuite;
        this.masterSecret = masterSecret;        
    }
    
    public byte[] encode() throws Exception {
        byte[] key = ByteUtil.subArray(ticketSecret, 0, 128/8);
        byte[] macKey = ByteUtil.subArray(ticketSecret, 128/8, 128/8);
        
        // A new nonce is drawn for every encode, so the same state encodes to a different blob
        // each time.
        byte[] nonce = CipherUtil.randomBytes(128/8);
        
        ByteWriter ticketSec = new ByteWriter();
        
        ticketSec.writeUInt16(this.protocolVersion);
        ticketSec.writeUInt16(this.cipherSuite);
        
        // The secret's length precedes it so that decode knows how many bytes to read back.
        ticketSec.writeUInt16(masterSecret.length);
        ticketSec.writeBytes(masterSecret);
        ticketSec.writeInt(createdTime);
        ticketSec.writeInt(ageAdd);
        
        CipherUtil aesCipher = new CipherUtil();
        
        aesCipher.initCipher("AES", key, nonce, false, 6, 1);  
        byte[] encryptedTicketSec = aesCipher.process(ticketSec.toByteArray(),
                0, ticketSec.size(), true);
        
        ByteWriter tick = new ByteWriter();
        tick.writeBytes(ByteUtil.toBytes("TLS13 Ticket Key"));
        tick.writeBytes(nonce);
        tick.writeUInt16(encryptedTicketSec.length);
        tick.writeBytes(encryptedTicketSec);
        
        CipherUtil macCiph = new CipherUtil();
        macCiph.initMac("HMACSHA256", macKey);

        // The MAC covers everything written so far, including the label and nonce, and is appended
        // after it.
        macCiph.updateMac(tick.toByteArray(), true);
        tick.writeBytes(macCiph.getMac());
        
        return tick.toByteArray();
    }
    
    public void decode(byte[] tick) throws Exception {
        byte[] key = ByteUtil.subArray(ticketSecret, 0, 128/8);
        byte[] macKey = ByteUtil.subArray(ticketSecret, 128/8, 128/8);
        
        ByteWriter tickReader = new ByteWriter(tick, 0, tick.length);
        
        // Skips the 16-byte label without checking its content.
        tickReader.readBytes(128/8); // "TLS13 Ticket Key"
        byte[] nonce = tickReader.readBytes(128/8);
        int len = tickReader.readUInt16();
        byte[] encryptedTicketBlob = tickReader.readBytes(len);
        // The MAC is 32 bytes, the size of an HMAC-SHA256 output.
        byte[] mac = tickReader.readBytes(32);
        
        // Label 16, nonce 16, length field 2 and ciphertext len bytes: the exact prefix encode
        // MACed. For example, len 48 gives 82 bytes.
        byte[] messageToVerify = ByteUtil.subArray(tick, 0, 16+16+2+len);
        
        CipherUtil hmac = new CipherUtil(); 
        hmac.initMac("HMACSHA256", macKey);
        hmac.updateMac(messageToVerify, true);
        byte[] expectedMac = hmac.getMac();
        if (!ByteUtil.areEqual(expectedMac, mac)) {
            throw new ParseException("Invalid ticket mac");
        }
        
        CipherUtil aesCipher = new CipherUtil();
        
        aesCipher.initCipher("AES", key, nonce, false, 6, 1);
        byte[] ticketPlain = aesCipher.process(
                encryptedTicketBlob, 0, encryptedTicketBlob.length, true);
     
        ByteWriter ticketPlainReader = new ByteWriter(ticketPlain);
     
        // Fields must be read in the same order encode wrote them: version, suite, secret length
        // and secret, time, age add.
        this.protocolVersion = ticketPlainReader.readUInt16();
        this.cipherSuite = ticketPlainReader.readUInt16();
        
        int secLen = ticketPlainReader.readUInt16();
        this.masterSecret = ticketPlainReader.readBytes(secLen);
        
        
        this.createdTime = ticketPlainReader.readInt();
        this.ageAdd = ticketPlainReader.readInt();
    }
}
