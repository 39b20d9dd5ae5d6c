/*
 * Receives MLLP-framed data over a BaseConnection and reassembles it block by block. onReceive
 * feeds each chunk to processBytes, a state machine in blockState that finds the start block
 * character, tells a 4-byte commit acknowledgement apart from a data block, streams block data up
 * to the end block character and then expects the EOL character, after which version-2 mode sends
 * back an ACK or NAK frame. Block data goes to the output stream, an output file or the in-memory
 * dataBuffer, and progress is reported through the ReceiverEvents listener. State persists across
 * calls, so a frame may span any number of onReceive calls.
 */
package RalnoMex;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MllpReceiver extends BaseConnection {
        
    //Fields
    
    private String outputFileName = "";
    /**
     * When set, block data is written here and neither the output file nor dataBuffer receives it.
     */
    private OutputStream outputStream = null;
    /**
     * Collects block data only when there is neither an output stream nor an open file; cleared at
     * each new start block.
     */
    private ByteStore dataBuffer = new ByteStore();
    /**
     * Opened per block when an output file name is set, and closed at the end block, on a failed
     * write or on a disconnect in mid-block.
     */
    private OutputStream fileStream = null;
    /**
     * Holds the start of a frame that arrived with fewer than 4 bytes until enough bytes come in
     * to compare it against the ACK and NAK frames.
     */
    private ByteStore pendingBuffer = new ByteStore();
    
    private String remoteAddress = "";
    private InputStream inputStream = null;
    private byte[] frameBuffer = DEFAULT_BUFFER;
    
    /**
     * Only the value 2 makes the receiver answer each finished block with an ACK or NAK frame.
     */
    private int protocolVersion = 2;
    private byte startBlockChar = 0x0b;
    private byte endBlockChar = 0x1c;
    private byte eolChar = 0x0d;
    private byte ackChar = 0x06;
    private byte nakChar = 0x15;
    private boolean positiveCommit = false;
    private boolean negativeCommit = false;
    
    // 0: waiting for a start block, 1: checking for a commit acknowledgement,
    // 2: receiving block data, 3: expecting the EOL character
    private int blockState = 0;
    /**
     * Running count of data bytes in the current block, reset to 0 at each start block and passed
     * to fireData after every piece, so pieces of 10 and 5 bytes report 10 and then 15.
     */
    private int blockLength = -1;
    
    /**
     * Absolute time in milliseconds after which checkTimeout abandons a partial block; -1 means no
     * deadline is armed.
     */
    private long receiveDeadline = -1;
    
    /**
     * Seconds; when above 0 each onReceive call pushes the deadline this far into the future.
     */
    private int receiveTimeout = 0;
    private int logLevel = 1;
    /**
     * Text forms kept beside the byte values so a get returns exactly the string that was last
     * set.
     */
    private String startBlockCharHex = "0x0B";
    private String endBlockCharHex = "0x1C";
    private String eolCharHex = "0x0D";
    private String ackCharHex = "0x06";
    private String nakCharHex = "0x15";
    
    private ReceiverEvents listener = null;
    
    //End Fields

    public MllpReceiver(Object eventListeners, Object owner) {
    		super(eventListeners, owner);
    		// Any other listener type leaves listener null, and every event method then does
    		// nothing.
    		if (eventListeners instanceof ReceiverEvents) {
    			this.listener = (ReceiverEvents)eventListeners;
    		}
    }
    
    //Properties

    public String getOutputFileName() {
		return this.outputFileName;
	}
    
    public OutputStream getOutputStream() {
		return this.outputStream;
	}
    
    public long getReceiveDeadline() {
        return receiveDeadline;
    }
    
    /**
     * For 30 seconds at a clock reading of 1000000 ms the deadline becomes 1030000 ms.
     */
    public void setTimeoutSeconds(long seconds) {
        receiveDeadline = System.currentTimeMillis() + (seconds*1000);
    }
            
        //End Properties
    
    //Methods
    
    @Override
    protected String applySetting(PropertyAccessor setting) {
        if (setting.hasName("StartBlockChar")) {
            if (setting.isGet()) {
                return startBlockCharHex;
            }
            else {
                // Only the low 8 bits of the integer are kept, so 0x10B is stored as the byte 0x0B
                // while the hex text keeps the string as given.
                startBlockChar = (byte)(setting.getInt() & 0xff);
                startBlockCharHex = setting.getString();
            }
        }
        else if (setting.hasName("EndBlockChar")) {
            if (setting.isGet()) {
                return endBlockCharHex;
            }
            else {
                endBlockChar = (byte)(setting.getInt() & 0xff);
                endBlockCharHex = setting.getString();
            }
        }
        else if (setting.hasName("EOLChar")) {
            if (setting.isGet()) {
                return eolCharHex;
            }
            else {
                eolChar = (byte)(setting.getInt() & 0xff);
                eolCharHex = setting.getString();
            }
        }
        else if (setting.hasName("ACKChar")) {
            if (setting.isGet()) {
                return ackCharHex;
            }
            else {
                ackChar = (byte)(setting.getInt() & 0xff);
                ackCharHex = setting.getString();
            }
        }
        else if (setting.hasName("NAKChar")) {
            if (setting.isGet()) {
                return nakCharHex;
            }
            else {
                nakChar = (byte)(setting.getInt() & 0xff);
                nakCharHex = setting.getString();
            }
        }
        else if (setting.hasName("ReceiveTimeout")) {
            if (setting.isGet()) {
                return receiveTimeout + "";
            }
            else {
                receiveTimeout = setting.getInt();
            }
        }
        else if (setting.hasName("LogLevel")) {
            if (setting.isGet()) {
                return logLevel + "";
            }
            else {
                logLevel = setting.getInt();
            }
        }
        else {
            // Names not handled here are resolved by BaseConnection; a set of one of the names
            // above falls through and returns an empty string.
            return super.applySetting(setting);
        }
        return "";
    }
    
    @Override
    public void reset() {
        // Restores the framing characters, output targets, block state, timeouts and log level to
        // their initial values, so a reused receiver starts out waiting for a start block.
        super.reset();
        
        inputStream = null;
        remoteAddress = "";
        frameBuffer = null;
        
        protocolVersion = 2;
        startBlockChar = 0x0b;
        endBlockChar = 0x1c;
        eolChar = 0x0d;
        ackChar = 0x06;
        nakChar = 0x15;
        positiveCommit = false;
        negativeCommit = false;
        
        startBlockCharHex = "0x0B";
        endBlockCharHex = "0x1C";
        eolCharHex = "0x0D";
        ackCharHex = "0x06";
        nakCharHex = "0x15";
        
        outputStream = null;
        outputFileName = "";
        dataBuffer.clear();
        
        blockState = 0;
        blockLength = -1;
    
        receiveTimeout = 0;
        receiveDeadline = -1;
        logLevel = 1;
    }
    
    @Override
    void checkTimeout(int timeout) throws ParseException {
        super.checkTimeout(timeout);
        // A deadline of -1 or 0 is ignored; once an armed deadline has passed, the partial block
        // is dropped by reporting error 671, going back to waiting for a start block, discarding
        // any buffered frame start and disarming the deadline.
        if (getReceiveDeadline() > 0 && System.currentTimeMillis() > getReceiveDeadline()) {
        		onError(671, "Receive Timeout. Server failed to send full data block; data received as part of the current incoming transfer may be invalid and will be ignored.");
        		blockState = 0;
        		pendingBuffer.clear();
        		receiveDeadline = -1;
        }
    }
    
    @Override
    public void onReceive(byte[] value, boolean extra) {
	    	try {
	        // The deadline is re-armed before each chunk, so it limits the gap between chunks
	        // rather than the time for a whole block.
	        if (receiveTimeout > 0) {
	            setTimeoutSeconds(receiveTimeout);
    			}
    			processBytes(value);
	    	}
    		catch (Exception exc) {
    			logException(exc);
	    	}
    }
    
    /**
     * Loops until the chunk is used up, each state advancing pos or changing blockState; when a
     * state leaves pos where it was, as state 0 does when the start character is already at pos,
     * the next pass handles the same byte in the new state.
     */
    private void processBytes(byte[] values) throws Exception {
        int markerPos = 0;
        int pos = 0;

        logVerbose("Receiving " + values.length + " bytes of data.");
        while (pos < values.length) {
            switch (blockState) {
                case 0:
                    //Find the start block character
                    markerPos = indexOfByte(values, startBlockChar, pos);
                    // When the start character is not at pos, the bytes before it, or the rest of
                    // the chunk if none is found, are reported as error 671 and skipped; with no
                    // start character at all the chunk ends here.
                    if (markerPos != pos) {
                        //did not find a start block character at the current position
                        byte[] startBlockValue = markerPos < 0 ? ByteUtil.subArray(values, pos, values.length - pos) : ByteUtil.subArray(values, pos, markerPos - pos);
                        onError(671, "Data received prior to receiving a start block character; ignoring... (HexEncoded Data: " + 
                            ByteUtil.toHex(startBlockValue) + ").");
                        logInfo("Data received prior to receiving a start block character; ignoring... (HexEncoded Data: "+ 
                            ByteUtil.toHex(startBlockValue) + ").");
                        if (markerPos < 0) {
                            return;
                        }
                    }
                    logVerbose("Received a start block character.");
                    // pos is then left on the start character itself, because state 1 compares the
                    // 4 bytes beginning there with the ACK and NAK frames.
                    blockLength = 0;
                    dataBuffer.clear();
                    
                    //Update our pos pointer to where the start block char was found (start byte of our frame)
                    pos = markerPos;
                    
                    blockState = 1;
                    break;
                    
                case 1:
                    // A commit frame is exactly 4 bytes; if the buffered bytes plus the rest of
                    // the chunk are fewer, all of them are kept in pendingBuffer and the chunk is
                    // finished.
                    int checkLength = 4;
                    //Buffer data until enough bytes are collected to check for a commit acknowledgement.
                    if (pendingBuffer.length() + (values.length - pos) < checkLength) {
                        pendingBuffer.append(ByteUtil.subArray(values, pos, values.length - pos));
                        pos = values.length;
                    }
                    else {
                        // The saved bytes and the rest of the chunk are joined and the rest of
                        // this call works on the joined array from 0; with 2 saved bytes and 10
                        // new ones, values becomes 12 bytes long.
                        if (pendingBuffer.length() > 0) {
                            pendingBuffer.append(ByteUtil.subArray(values, pos, values.length - pos));
                            values = pendingBuffer.toByteArray();
                            pendingBuffer.clear();
                            pos = 0;
                        }
                        byte[] frameValue = ByteUtil.subArray(values, pos, checkLength);
                        
                        //check to see if the frame value is a frame commit response
                        if (ByteUtil.areEqual(frameValue, positiveAckFrame())) {
                            positiveCommit = true;
                            blockState = 0;
                            notifyCommit(true);
                            pos += checkLength;
                        }
                        else if (ByteUtil.areEqual(frameValue, negativeAckFrame())) {
                            negativeCommit = true;
                            blockState = 0;
                            notifyCommit(false);
                            pos += checkLength;
                        }
                        else {
                            // Any other 4 bytes begin a data block; a named output file is opened
                            // anew, which overwrites it, and only the start character is consumed,
                            // so the other 3 checked bytes are read again as data.
                            notifyBlockComplete();
                            
                            //open the file handle if an output file is specified
                            if (getOutputFileName().length() > 0) {
                                fileStream = new FileOutputStream(getOutputFileName());
                            }
                            //Consume the start block character
                            pos += 1;
                            blockState = 2;
                        }
                    }
                    break;
                    
                case 2:
                    //Find the end block character or else write the entire buffer
                    markerPos = indexOfByte(values, endBlockChar, pos);
                    // Everything up to the end block character, or to the end of the chunk if it
                    // holds none, counts as data; with pos 1 and the end character at 6, bytes 1
                    // to 5 give dataLen 5.
                    int dataLen = (markerPos < 0) ? values.length - pos : markerPos - pos;
                    byte[] data = ByteUtil.subArray(values, pos, dataLen);
                    blockLength += dataLen;
                    logVerbose("Received " + dataLen + " bytes of data.");
                    notifyData(blockLength, data);
                    
                    // The second argument marks the block's last piece, which makes writeData
                    // close an output file.
                    writeData(data, markerPos >= 0);
                    
                    if (markerPos >= 0) {
                        logVerbose("Received an end block character.");
                        blockState = 3;
                    }                    
                    // The end block character itself is consumed; without one the whole chunk is
                    // used up.
                    pos = (markerPos >= 0) ? markerPos + 1 : values.length;
                    break;
                    
                case 3:
                    //An EOL character is expected right after the end block character
                    boolean[] result = new boolean[]{true};
                    // A missing EOL is reported as error 671 and leaves pos on that byte, so state
                    // 0 handles it next; the block still ends, but with a NAK in version-2 mode.
                    if (values[pos] != eolChar) {
                        onError(671, "An EOL character was not received immediately after the end block character.");
                        logInfo("An EOL character was not received immediately after the end block character.");
                        result = new boolean[]{false};
                    }
                    else {
                        logVerbose("Received an EOL character.");
                        // Consume byte
                        pos++;
                    }
                    
                    notifyEndOfBlock();
                    
                    // result[0] is read after fireCommitResult, so a listener that changes it
                    // decides whether ACK or NAK is sent.
                    if (protocolVersion == 2) {
                        notifyCommitResult(result);
                        
                        if (result[0]) {
                            logInfo("MLLP version 2 protocol in use; sending positive commit acknowledgement (ACK).");
                            
                            //Return 0x0b 0x06 0x1c 0x0d
                            this.sendBytes(new byte[]{startBlockChar, ackChar, endBlockChar, eolChar});
                        }
                        else {
                            logInfo("MLLP version 2 protocol in use; sending negative commit acknowledgement (NAK).");
                            
                            //Return 0x0b 0x15 0x1c 0x0d
                            this.sendBytes(new byte[]{startBlockChar, nakChar, endBlockChar, eolChar});
                        }
                    }
                    logInfo("Received data successfully.");
                    blockState = 0;
                    break;
            }
        }
        // The deadline is disarmed only when the chunk ends between frames; a partial block keeps
        // it armed for checkTimeout.
        if (blockState == 0) {
            receiveDeadline = -1;
        }
    }
    
    /**
     * Sends data to one target, checked in order: the output stream, then the open output file,
     * then dataBuffer.
     */
    private void writeData(byte[] data, boolean eob) throws Exception {
        if (getOutputStream() != null) {
            logInfo("Writing received data to the output stream.");
            getOutputStream().write(data);
        }
        else if (fileStream != null) {
            try {
                try {
                    logInfo("Writing received data to the output file \"" + getOutputFileName() + "\".");
                    fileStream.write(data);
                }
                catch (Exception e) {
                    // On a failed file write the stream is closed and dropped before the error is
                    // rethrown, so later pieces of the same block go to dataBuffer.
                    try {
                        fileStream.close();
                    }
                    catch (Exception e1) {}
                    finally {
                        fileStream = null;
                    }
                    throw e;
                }
            }
            finally {
                // Runs after both successful and failed writes; on the block's last piece the file
                // is closed, so each block opens and closes its own file.
                if (eob && fileStream != null) {
                    try {
                        fileStream.close();
                    }
                    catch (Exception e) {}
                    finally {
                        fileStream = null;
                    }
                }
            }
        }
        else {
            logInfo("Writing received data to OutputData.");
            dataBuffer.append(data);
        }
    }
    
    //End Methods
    
    //Event Methods
    
    @Override
    public void onConnect(int statusCode, String description) {
        logInfo("Remote host connected.");
        
        if (listener != null) {
        		listener.fireConnected(statusCode, description);
        }
    }
    
    @Override
    public void onRemoteEvent(String eventType, int statusCode, String description, String msgType) {
    		if (listener != null) {
    			listener.fireRemoteEvent(eventType, statusCode, description);
        }
    }
    
    @Override
    public void onError(int errorCode, String description) {
    		if (listener != null) {
    			listener.fireError(errorCode, description);
        }
    }
    
    @Override
    public void onDisconnect(int statusCode, String description) {
        super.onDisconnect(statusCode, description);
        
        logInfo("Remote host disconnected.");
        
        // A file left open by an unfinished block is closed with error 672; a disconnect between
        // blocks closes nothing.
        if (blockState != 0 && fileStream != null) {
            onError(672, "A network interruption forced the closure of the file stream.");
            
            try {
                fileStream.close();
            }
            catch (Exception exc) {}
            finally {
                fileStream = null;
            }
        }
        
        if (listener != null) {
        		listener.fireDisconnected(statusCode, description);
        }
    }
    
    @Override
    public void onMessage(int level, String message, String sender) {
        if (listener != null) {
        		listener.fireLog(level, message, sender);
        }
    }
    
    public void notifyCommit(boolean commit) {
        if (listener != null) {
        		listener.fireCommit(commit);
        }
    }
    
    public void notifyCommitResult(boolean[] value) {
        if (listener != null) {
        		listener.fireCommitResult(value);
        }
    }
    
    public void notifyBlockComplete() {
        if (listener != null) {
        		listener.fireBlockComplete();
        }
    }
    
    public void notifyData(long length, byte[] dataValue) {
        if (listener != null) {
        		listener.fireData(length, dataValue);
        }
    }
    
    public void notifyEndOfBlock() {
        if (listener != null) {
        		listener.fireEndOfBlock();
        }
    }
    
    //End Event Methods
    
    //Private Methods

    private int indexOfByte(byte[] buffer, byte b, int offset) {
        // Returns -1 for a null or empty buffer or an offset past its end, as well as when the
        // byte is absent.
        if (buffer == null || buffer.length == 0 || offset >= buffer.length) {
            return -1;
        }
        
        for (int i = offset; i < buffer.length; i++) {
            if (buffer[i] == b) {
                return i;
            }
        }
        return -1;
    }
    
    private byte[] positiveAckFrame() {
    	return new byte[]{startBlockChar, ackChar, endBlockChar, eolChar};
    }
    
    private byte[] negativeAckFrame() {
    	return new byte[]{startBlockChar, nakChar, endBlockChar, eolChar};
    }
    
    //End Private Methods
    
    //Tracing Methods
    
    private void logInfo(String message) {
        this.log(1, message, "INFO");
    }
    
    private void logVerbose(String message) {
        this.log(2, message, "VERBOSE");
    }
    
    /**
     * Level 1 is INFO and 2 is VERBOSE; with the default logLevel of 1 verbose messages are
     * dropped, and a logLevel of 0 silences both.
     */
    private void log(int level, String message, String sender) {
        //Only fire log events when level <= logLevel
        if (level > logLevel) {
            return;
        }
        
        onMessage(level, message, sender);
    }
    
    //End Tracing Methods
}
