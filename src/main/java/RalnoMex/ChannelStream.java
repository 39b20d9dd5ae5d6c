/*
 * Holds the state of one channel of an SshSession: the local and remote flow-control windows, the
 * peer's channel id and packet limit, and byte buffers for incoming data. Incoming bytes collect
 * in pending and are cut into messages, either by receiveAll (fixed packet size, or everything at
 * once) or by receiveDelimited (a delimiter or a fixed length). Each message is handed to the
 * session's onChannelData through a reused ByteWriter. Outgoing data goes through the session,
 * either sent at once or queued depending on its write mode. sendClose detaches the session, so
 * later writes do nothing, while inBuffer, guarded by its own lock, keeps data for readers.
 */
package RalnoMex;

/**
 * Base class for a channel stream or shell.
 */
public class ChannelStream extends BaseObject
{
    /**
     * Set to null by sendClose. writeData, writeRaw, setReadable and both receive methods check
     * for null; releaseSession and sendMessage expect it to be set.
     */
    private SshSession session = null; //Can be nullified on close
    private String name = null;
    private String type = "";

    private int localLimit = 0;
    private int localWindow = 0;
    private int packetLimit = 0;

    //Information on the remote side
    private int remoteId = 0;
    /**
     * Kept as a long and grown by long amounts; clampWindow narrows it to int only when it is no
     * larger than an int limit.
     */
    private long remoteWindow = 0;
    private int remoteLimit = 0;
    private boolean eofSent = false;
    private boolean closeSent = false;

    //Internal stream data
    private ByteStore inBuffer = new ByteStore();
    /**
     * Changes only through setReadable, and only when the session can pause reading.
     */
    private boolean readable = true;

    /**
     * Message size for receiveAll; 0 means all pending bytes are delivered as one message.
     */
    private int packetSize = 0;
    private ByteStore pending = new ByteStore();
    /**
     * True while receiveAll runs; the finally block resets it even if a handler throws.
     */
    private boolean processing = false;
    private int flags = 0;

    //Optional status data
    private long sequence = 0;
    private int state = 0;
    private int extra = 0;

    public boolean userFlag = false;

    protected void onMessage(ByteWriter memory)
    {
        //Override to receive raw data
    }

    public long getSequence()
    {
        return sequence;
    }

    public void setSequence(long seq)
    {
        sequence = seq;
    }

    public int getFlags()
    {
        return flags;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    private boolean matched = false;
    private int fixedLength = 0;
    private String delimiter = "";

    public int getFixedLength()
    {
        return fixedLength;
    }

    public void setFixedLength(int fixedLength)
    {
        this.fixedLength = fixedLength;
    }

    public String getDelimiter()
    {
        return delimiter;
    }

    public boolean isMatched()
    {
        return matched;
    }

    public void setDelimiter(String sep)
    {
        delimiter = sep;
    }

    //Handles a message that is done with certain size
    public void receiveAll(byte[] data)
    {
        // The flag is reset in finally so an exception from onChannelData cannot leave it set.
        processing = true;
        try
        {
            if (data != null && data.length > 0)
                pending.append(data);

            ByteWriter writer = new ByteWriter();
            // Example: with packetSize 4 and 10 pending bytes, two 4-byte messages are delivered
            // and 2 bytes wait for the next call; with packetSize 0 the whole buffer is one
            // message and the loop ends once pending is empty.
            while (pending.length() >= packetSize && pending.length() > 0)
            {
                byte[] message = null;

                //Read the next transaction
                if (packetSize > 0)
                {
                    message = pending.copyRange(0, packetSize);
                    // removeRange returns the shortened store, so the result must be assigned
                    // back.
                    pending = pending.removeRange(0, packetSize);
                }
                else
                {
                    message = pending.toByteArray();
                    pending.clear();
                }

                // One writer is reused for every message: it is reset, filled and rewound so the
                // handler reads from the start. A handler must not keep it after the call, because
                // the next message overwrites it.
                writer.reset();
                writer.writeBytes(message);
                writer.rewind();

                //Handle message
                if (session != null)
                    session.onChannelData(this, writer);
            }
        }
        finally
        {
            processing = false;
        }
    }

    //Handles a byte-stream that is terminated by optional fixed length
    //and delimiters
    public void receiveDelimited(byte[] data)
    {
        int sep = -1;
        
        if (data != null && data.length > 0)
            pending.append(data);

        ByteWriter writer = new ByteWriter();
        // The delimiter is searched first and wins over fixedLength; sep is recomputed on every
        // pass. Example: delimiter "\r\n" and pending "ab\r\ncd" give message "ab" and leave "cd".
        // With no delimiter and fixedLength 3, "abcdefg" gives "abc", "def" and leaves "g".
        while (((sep = delimiter.length() > 0 ? pending.indexOf(ByteUtil.toBytes(delimiter)) : -1) >= 0) || (fixedLength > 0 && pending.length() >= fixedLength && pending.length() > 0))
        {
            byte[] message = null;

            //Read the next transaction
            if (sep >= 0)
            {
                message = pending.copyRange(0, sep);
                // Drops the message and the delimiter itself, so the delimiter is never part of a
                // delivered message.
                pending = pending.removeRange(0, sep + delimiter.length());
            }
            else
            {
                message = pending.copyRange(0, fixedLength);
                pending.removeRange(0, fixedLength);
            }

            // Tells the handler, through isMatched, whether this message ended at a delimiter or
            // was cut by fixed length.
            matched = sep >= 0;
            writer.reset();
            writer.writeBytes(message);
            writer.rewind();

            //Handle message
            if (session != null)
                session.onChannelData(this, writer);
        }
    }

    public int getPacketSize()
    {
        return packetSize;
    }
    
    ChannelStream(SshSession session, String name, String type)
    {
        this.session = session;
        this.name = name;
        this.type = type;
    }

    /**
     * Parameter order differs from field order: max sets localLimit, windowSize sets localWindow,
     * and maxPacket sets packetLimit.
     */
    public void setWindows(int max, int windowSize, int maxPacket)
    {
        localLimit = max;
        packetLimit = maxPacket;
        localWindow = windowSize;
    }

    public void setRemote(int remoteId, long window, int maxPacket)
    {
        this.remoteId = remoteId;
        remoteLimit = maxPacket;
        remoteWindow = window;
    }

    public boolean hasBufferedData()
    {
        boolean val = false;
        // Every access to inBuffer locks on the buffer itself, so appends and reads or discards
        // from different threads do not interleave.
        synchronized (inBuffer)
        {
            val = inBuffer.length() > 0;
        }
        return val;
    }

    public int getBufferedCount()
    {
        int val = 0;

        synchronized (inBuffer)
        {
            val = inBuffer.length();
        }

        return val;
    }

    public byte[] getBufferedBytes()
    {
        byte[] val = null;

        synchronized (inBuffer)
        {
            val = inBuffer.toByteArray();
        }

        return val;
    }

    public void appendBuffer(byte[] data, int start, int length)
    {
        synchronized (inBuffer)
        {
            // appendRange takes an end index, so start + length is computed here. For example,
            // start 10 and length 5 copy bytes 10 to 14.
            inBuffer.appendRange(data, start, (start + length));
        }
    }

    public void discardBuffer(int length)
    {
        synchronized (inBuffer)
        {
            //Bypass memcpy when possible
            if (length == inBuffer.length())
                inBuffer.clear();
            else
                inBuffer.removeRange(0, length);
        }
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public int getLocalLimit()
    {
        return localLimit;
    }

    public int getLocalWindow()
    {
        return localWindow;
    }

    public int getPacketLimit()
    {
        return packetLimit;
    }

    public int getExtra()
    {
        return extra;
    }

    public int getRemoteId()
    {
        return remoteId;
    }

    public long getRemoteWindow()
    {
        return remoteWindow;
    }

    public int getRemoteLimit()
    {
        return remoteLimit;
    }

    /**
     * The windows change only through these four methods and the setters, and none of them clamps
     * the value.
     */
    public void reduceLocalWindow(int val)
    {
        localWindow -= val;
    }

    public void reduceRemoteWindow(int val)
    {
        remoteWindow -= val;
    }

    public void growLocalWindow(int val)
    {
        localWindow += val;
    }

    public void growRemoteWindow(long val)
    {
        remoteWindow += val;
    }

    public void releaseSession()
    {
        session.release(this);
    }

    public void setReadable(boolean readable)
    {
        if (this.readable == readable)
            return;
        if (session == null)
            return;

        if (session.canPauseReading())
        {
            // Re-enabling reading may also release the session. Example: with a session window of
            // 2097152, a local window of 1000000 is at most 1048576, so releaseSession is called.
            this.readable = readable;

            //Release the session when the local window has shrunk to half or less
            if (this.readable && getLocalWindow() <= (session.getWindowSize() / 2))
                releaseSession();
        }
    }

    public boolean isReadable()
    {
        return readable;
    }

    public void write(byte[] data)
    {
        writeData(data, 0, data.length);
    }

    public void writeData(byte[] data, int offset, int len)
    {
        if (session != null)
        {
            // A write mode above 0 sends at once; otherwise the data is queued in the session.
            if (session.getWriteMode() > 0)
                session.sendChannelData(this, data, offset, len);
            else
                session.queueChannelData(this, data, offset, len);
        }
    }

    /**
     * Ignores the write mode and always sends directly.
     */
    public void writeRaw(byte[] data, int offset, int nBytes)
    {
        if (session != null)
            session.sendChannelData(this, data, offset, nBytes);
    }

    /**
     * State 0 counts as idle; other state values are set by callers.
     */
    public boolean isIdle()
    {
        return state == 0;
    }

    public void setExtra(int extra)
    {
        this.extra = extra;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public boolean isCloseSent()
    {
        return closeSent;
    }

    public void setCloseSent(boolean closeSent)
    {
        this.closeSent = closeSent;
    }

    public void sendClose()
    {
        if (!closeSent)
        {
            if (session == null)
                return;

            // The session is detached before sending, so writes and receives after close find no
            // session. A second call returns early because closeSent is already true.
            SshSession session2 = session;
            session = null;

            closeSent = true;
            
            ByteWriter msg = SshMessages.newMessage((byte) 97);
            msg.writeInt(remoteId);
            // closeSent stays true even if the session is disconnected and nothing is sent.
            if (session2.isConnected())
                session2.send(msg);
        }
    }

    public void setEofSent(boolean eofSent)
    {
        this.eofSent = eofSent;
    }

    public void sendEof()
    {
        if (!eofSent)
        {
            if (session != null)
            {
                ByteWriter msg = SshMessages.newMessage((byte) 96);
                msg.writeInt(remoteId);
                if (session.isConnected())
                    session.send(msg);
            }
        }
        // Set even when there was no session or no connection, so an EOF is never attempted twice.
        eofSent = true;
    }

    public void sendMessage(ByteWriter message)
    {
        session.send(message);
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        throw new ParseException(702, "Clone is not supported by SSHChannel.");
    }

    /* Clamps window size to packet limit and remote window
     */
    public int clampWindow(int size, int defaultPacketSize)
    {
        // Subtracts 48 from the remote packet limit, falling back to the default packet size when
        // that result is negative, then takes the smallest of that, size and the remote window.
        // Example: remoteLimit 32768, size 50000 and remoteWindow 10000 give 32720, then 10000.
        int windowLimit = getRemoteLimit() - 48;
        if (windowLimit < 0)
            windowLimit = defaultPacketSize - 48;

        windowLimit = size < windowLimit ? size : windowLimit;
        // The cast is taken only when remoteWindow is not larger than an int value, so it cannot
        // overflow; a negative remote window gives a negative result.
        windowLimit = windowLimit < getRemoteWindow() ? windowLimit : (int)getRemoteWindow();

        return windowLimit;
    }

    public void setSession(SshSession session)
    {
        this.session = session;
    }

    public SshSession getSession()
    {
        return session;
    }

    public void setBufferActive(boolean active)
    {
        inBuffer.setActive(active);
    }
}
