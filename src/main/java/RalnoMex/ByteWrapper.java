/*
 * Pairs a packet with a packet context initialised from the packet header's config, built either
 * from an existing packet or from raw bytes.
 */
package RalnoMex;

class ByteWrapper
{
  public Packet packet = null;
  public PacketContext context = null;

  public ByteWrapper(Packet packet)
  {
    this.packet = packet;
    context = new PacketContext();
    PacketUtils.init(context, this.packet.header.state.config);
  }

  public ByteWrapper(byte[] bytes)
  {
    packet = new Packet();
    context = new PacketContext();
    packet.setBytes(bytes);
    PacketUtils.init(context, packet.header.state.config);
  }

  public byte[] toBytes()
  {
    // A null packet yields the shared empty byte array instead of being encoded.
    return packet == null ? BaseCryptoProcessor.EMPTY_BYTES : packet.encode();
  }
}
