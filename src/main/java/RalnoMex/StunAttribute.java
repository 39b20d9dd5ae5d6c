package RalnoMex;

/**
 * Holds a type code and the raw value bytes. Types below 0x8000 require comprehension: 0x0006
 * does, 0x8022 does not.
 */
public class StunAttribute extends BaseElement {

  private int type;
  private byte[] value;

  /**
   * Constructor.
   */
  public StunAttribute() {
    this.type = 0x0000;
    // Type 0 with an empty value, so getLength returns 0 rather than failing.
    this.value = new byte[0];
  }

  /**
   * Constructor.
   * 
   * @param type the type.
   * @param value the value.
   */
  public StunAttribute(int type, byte[] value) {
    this.type = type;
    // The array is stored as given, so the caller's later changes to it show here.
    this.value = value;
  }

  /**
   * Returns the type.
   * 
   * @return the type.
   */
  public int getType() { return type; }

  /**
   * Sets the type.
   * 
   * @param type the type value.
   */
  public void setType(int type) { this.type = type; }

  /**
   * Returns the length of the value contents.
   * 
   * @return the length of the value contents.
   */
  public int getLength() { return value.length; }

  /**
   * Returns the value as a byte array.
   * 
   * @return the value as a byte array.
   */
  public byte[] getValue() { return value; }

  /**
   * Sets the value as a byte array.
   * 
   * @param value an array containing the value as bytes.
   */
  public void setValue(byte[] value) {
    // A null value throws NullPointerException when its length is read.
    setValueRange(value, 0, value.length);
  }

  /**
   * Sets the value as a byte range from the given array.
   * 
   * @param value an array containing the value as bytes.
   * @param offset the offset of the bytes to assign.
   * @param length the length of bytes to assign.
   */
  public void setValueRange(byte[] value, int offset, int length) {
    this.value = ByteUtil.subArray(value, offset, length);
  }

  /**
   * Returns the name of this instance type.
   * 
   * @return the name of this instance type.
   */
  public String getTypeName() {
    return lookupTypeName(this.type);
  }

  /**
   * Returns whether comprehension is required.
   * 
   * @return true if comprehension is required.
   */
  public boolean isComprehensionRequired() {
    // Check if the high bit of the type is set, otherwise the attribute
    // is mandatory.
    return ((type & 0x8000) == 0);
  }
  
  /**
   * Returns a clone of this instance.
   * @return Object A clone of this instance.
   */
  @Override
  public Object clone() {
    // The clone shares the value array, so in-place changes to its bytes show in both instances.
    return new StunAttribute(type, value);
  }

  /**
   * Returns the name of the given type.
   * 
   * @param type the type ID.
   * @return the name of the given type.
   */
  public static String lookupTypeName(int type) {
    // Several codes map to "Reserved", and any code not listed yields "Unassigned".
    switch (type) {
      case 0x0000    : return "Reserved";
      case 0x0001    : return "Mapped Address";
      case 0x0002    : return "Response Address";
      case 0x0003    : return "Change Address";
      case 0x0004    : return "Source Address";
      case 0x0005    : return "Changed Address";
      case 0x0006    : return "Username";
      case 0x0007    : return "Password";
      case 0x0008    : return "Message Integrity";
      case 0x0009    : return "Error Code";
      case 0x000A    : return "Unknown Attributes";
      case 0x000B    : return "Reflected From";
      case 0x000C    : return "Channel Number";
      case 0x000D    : return "Lifetime";
      case 0x000E    : return "Reserved";
      case 0x000F    : return "Magic Cookie";
      case 0x0010    : return "Bandwidth";
      case 0x0011    : return "Reserved";
      case 0x0012    : return "XOR Peer Address";
      case 0x0013    : return "Data";
      case 0x0014    : return "Realm";
      case 0x0015    : return "Nonce";
      case 0x0016    : return "XOR Relayed Address";
      case 0x0017    : return "Request Address Type";
      case 0x0018    : return "Even Port";
      case 0x0019    : return "Request Transport";
      case 0x001A    : return "Do Not Fragment";
      case 0x001B    : return "OAuth Access Token";
      case 0x0020    : return "XOR Mapped Address";
      case 0x0021    : return "Timer Val";
      case 0x0022    : return "Reservation-Token";
      case 0x0023    : return "XOR Reflected From";
      case 0x0024    : return "Priority";
      case 0x0025    : return "Use Candidate";
      case 0x0026    : return "Padding";
      case 0x0027    : return "Response Port";
      // Falls through, so 0x0028 and 0x0029 both return "Reserved".
      case 0x0028    : 
      case 0x0029    : return "Reserved";
      case 0x002a    : return "Connection ID";
      case 0x0030    : return "ICMP";
      case 0x8022    : return "Software";
      case 0x8023    : return "Alternate Server";
      case 0x8024    : return "Refresh Interval";
      case 0x8026    : return "Reserved";
      case 0x8027    : return "Cache Timeout";
      case 0x8028    : return "Fingerprint";
      case 0x8029    : return "ICE Controlled";
      case 0x802A    : return "ICE Controlling";
      case 0x802B    : return "Response Origin";
      case 0x802C    : return "Other Address";
      case 0x802D    : return "ECN-CHECK STUN";
      case 0x802E    : return "Third Party Authorization";
      case 0xC000    : return "CISCO-STUN-FLOWDATA";
      // Gives the same name as 0x0020, so the name alone does not identify the type code.
      case 0x8020    : return "XOR Mapped Address";
      default        : return "Unassigned";
    }
  }

  /**
   * Returns a String representation of this object.
   * 
   * @return a String representation of this object.
   */
  @Override
  public String toString() {
    // Only the type name is printed, so attributes of one type look alike whatever their value.
    return getTypeName();
  }

}
