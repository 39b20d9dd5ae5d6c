/*
 * Decrypts an AES-encrypted stream protected by a password. The constructor reads a little-endian
 * key header, derives two keys from SHA-1 hashes of the password and key material, decrypts the
 * stored key and checks it with a CRC32 before any data is read. read() then decrypts the rest of
 * the underlying stream in chunks of up to 65536 bytes through the second decryptor, treating the
 * chunk that brings totalRead to remaining as the final block.
 */
package RalnoMex;

import java.io.IOException;
import java.io.InputStream;

public class DecryptingInputStream extends InputStream {
    
    public DecryptingInputStream(InputStream in, byte[] password, long actualSize, long salt1, long salt2) throws IOException, ParseException {
        try {
            this.in = in;
            remaining = actualSize;
            
            int keyMetaLength = readWord();
            byte[] KeyMeta;
            // A zero length means no stored metadata: a 16-byte array is built whose first 12
            // bytes hold salt1's low 4 bytes and all 8 bytes of salt2, least significant byte
            // first, with the last 4 left zero.
            if (keyMetaLength == 0) {
                keyMetaLength = 12;
                KeyMeta = new byte[16]; 
                KeyMeta[0] = (byte)(salt1 & 0xFF);
                KeyMeta[1] = (byte)(salt1 >> 8 & 0xFF);
                KeyMeta[2] = (byte)(salt1 >> 16 & 0xFF);
                KeyMeta[3] = (byte)(salt1 >> 24 & 0xFF);
                
                KeyMeta[4] = (byte)(salt2 & 0xFF);
                KeyMeta[5] = (byte)(salt2 >> 8 & 0xFF);
                KeyMeta[6] = (byte)(salt2 >> 16 & 0xFF);
                KeyMeta[7] = (byte)(salt2 >> 24 & 0xFF);
                
                KeyMeta[8] = (byte)(salt2 >> 32 & 0xFF);
                KeyMeta[9] = (byte)(salt2 >> 40 & 0xFF);
                KeyMeta[10] = (byte)(salt2 >> 48 & 0xFF);
                KeyMeta[11] = (byte)(salt2 >> 56 & 0xFF);       
            }
            else {
                KeyMeta = new byte[keyMetaLength];
                readFully(KeyMeta);
                remaining -= keyMetaLength;
            }
            
            int encKeysBlobLength = readDWord();
            // remaining, reduced by the metadata, the blob length and 6, is the total
            // decryptNextChunk expects before it treats a chunk as final.
            remaining -= encKeysBlobLength + 6;
            int IV1Length = readWord();
            int IV2Length = readWord();
            // keyLength is divided by 8 to give the key size in bytes, so 128 keeps the first 16
            // bytes of each derived hash.
            int keyLength = readWord();

            int keysFlags = readWord();
            // Only headers with bit 0 of the flags set are supported.
            if ((keysFlags & 1) != 1)
                throw new ParseException(702, "Not implemented."); 
                
            byte[] encIV1 = new byte[readWord()];
            readFully(encIV1);
            
            byte[] verifier = new byte[4];
            readFully(verifier);
                
            byte[] encKey = new byte[readWord()];
            readFully(encKey);
            
            cipher = CryptoFactory.createCipher("aes");
            
            CryptoFactory.setMode(cipher, 1);
            Digest sha1 = CryptoFactory.createDigest("SHA1");
            
            sha1.reset();
            sha1.update(password, 0, password.length);       
            // First key: SHA-1 of the password, expanded by hmac to 40 bytes and truncated, used
            // with KeyMeta to decrypt encIV1.
            byte[] pwHash = hmac(sha1.digest());
            byte[] key1Bytes = ByteUtil.subArray(pwHash, 0, keyLength / 8);
            decryptor = cipher.createDecryptor(key1Bytes, KeyMeta);
            
            byte[] key = decryptor.transformFinal(encIV1, 0, encIV1.length); 
            
            sha1.reset();
            // Second key: SHA-1 over the first keyMetaLength bytes of KeyMeta and all but the last
            // 16 bytes of the decrypted block, expanded and truncated the same way; this decryptor
            // is kept for the data.
            sha1.transformBlock(KeyMeta, 0, keyMetaLength, KeyMeta, 0);
            sha1.update(key, 0, key.length - 16);
            byte[] key2Bytes = ByteUtil.subArray(hmac(sha1.digest()), 0, keyLength / 8);
            decryptor = cipher.createDecryptor(key2Bytes, KeyMeta);
            
            // The decrypted key ends with a 4-byte little-endian CRC32 of the bytes before it; a
            // mismatch means the password was wrong.
            encKey = decryptor.transformFinal(encKey, 0, encKey.length);
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(encKey, 0, encKey.length - 4);
            if ((int) crc.getValue() != toLittleEndian(encKey, encKey.length - 4, 4))
                throw new ParseException(199, "Invalid password.");
        }
        catch(Exception ex) {
            // Any failure above, including the password check, reaches the caller as this one
            // exception.
            throw new ParseException(199, "Error creating keys."); 
        }
    }
    
    private BaseCipherSpec cipher = null;
    private CipherTransform decryptor = null;    
    private InputStream in;
    private long remaining = 0;
    private int bufferLength = 0;
    private int bufferPos = 0;
    private int totalRead = 0;
    private byte[] buffer = null; 
    
    /**
     * Returns SHA-1 of a 64-byte block of 0x36 XORed with the input, followed by SHA-1 of a
     * 64-byte block of 0x5c XORed with it. A 20-byte input gives a 40-byte result that holds both
     * hashes exactly.
     */
    private byte[] hmac(byte[] data) {
        byte[] result = new byte[2 * data.length];
        
        try {
            byte[] temp = new byte[64];
            for (int i = 0; i < temp.length; i++) {
                temp[i] = 0x36;
                if (i < data.length)
                    temp[i] ^= data[i]; 
            }
            Digest sha1 = CryptoFactory.createDigest("SHA1");
            byte[] innerHash = sha1.computeHash(temp);
            System.arraycopy(innerHash, 0, result, 0, innerHash.length);
            
            temp = new byte[64];
            for (int i = 0; i < temp.length; i++) {
                temp[i] = 0x5c;
                if (i < data.length)
                    temp[i] ^= data[i]; 
            }
            byte[] outerHash = sha1.computeHash(temp);
            System.arraycopy(outerHash, 0, result, innerHash.length, outerHash.length);
            return result;
        }
        catch(Exception ex) {
            throw new ParseException(199, "Error creating keys."); 
        }
    }
    
    private int readWord() throws IOException {
        return readBytesAsInt(2);
    } 

    /**
     * Loops because InputStream.read may return fewer bytes than asked; end of stream before the
     * array is full raises IOException.
     */
    private void readFully(byte[] data) throws IOException {
        int pos = 0;
        while (pos < data.length) {
            int n = in.read(data, pos, data.length - pos);
            if (n < 0)
                throw new IOException("Could not read from underlying input stream.");
            pos += n;
        }
    }

    private int readDWord() throws IOException {
        return readBytesAsInt(4);
    } 
    
    private int readBytesAsInt(int length) throws IOException {
        byte[] bytes = new byte[length]; 
        for (int i = 0; i < length; i++) {
            int b = in.read();
            if (b == -1)
                throw new IOException("Could not read from underlying input stream.");
                
            bytes[i] = (byte)b;
        }
        
        return toLittleEndian(bytes, 0, length);
    }
    
    /**
     * Assembles length bytes from pos with the first byte least significant: bytes 0x34, 0x12 give
     * 0x1234.
     */
    private int toLittleEndian(byte[] data, int pos, int length) throws IOException {
        int result = 0; 
        for (int i = length - 1; i >= 0; i--) 
            result = (result << 8) + (data[pos + i] & 255); 
            
        return result;
    }
    
    @Override
    public int read(byte[] buf, int offset, int size) throws IOException {
        int read = 0;
        while (read < size) {
            int b = read();
            if (b == -1)
                break;
                
            buf[offset + read] = (byte)b;
            read++;
        }
        
        // End of stream is reported once no byte could be read.
        if (read == 0 && size > 0)
            return -1;
        
        return read;
    }
    
    @Override
    public int read() throws IOException {
        // Loops, so a chunk that decrypts to zero bytes is skipped instead of being reported as
        // end of stream.
        while (bufferPos >= bufferLength) {
            // Read the next chunk of data and decrypt it.
            bufferPos = bufferLength = 0;
            if (!decryptNextChunk())
                return -1;
        }
        
        return buffer[bufferPos++] & 255;
    }
    
    private boolean decryptNextChunk() throws IOException {
        byte[] chunk = new byte[65536];
        int read = in.read(chunk, 0, chunk.length);
        if (read < 0)
            return false;

        // The last chunk of the data is decrypted as the final block.
        totalRead += read;
        if (totalRead == remaining) {
            try {
                buffer = decryptor.transformFinal(chunk, 0, read);
            }
            catch(Exception ex) {
                throw new ParseException(199, "Error decrypting data."); 
            }

            bufferLength = buffer.length;
        }
        else {
            buffer = new byte[chunk.length + 16];
            try {
                bufferLength = decryptor.transform(chunk, 0, read, buffer, 0);
            }
            catch(Exception ex) {
                throw new ParseException(199, "Error decrypting data."); 
            }
        }        
        return true;
    }
}
