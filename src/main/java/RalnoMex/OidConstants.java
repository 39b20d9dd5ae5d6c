package RalnoMex;

/**
 * This class provides a set of static identifier constants, including encoded object 
 * identifiers.
 */
class OidConstants {
	/**
	 * The CIPHER_IDS_A static constant is a list of cipher identifiers.
	 */
	public static final byte[] CIPHER_IDS_A = {0x08, 0x09, 0x0a, 0x0b, 0x02, 0x01, 0x03, 0x0c, 0x0e};
	
	/**
	 * The CIPHER_IDS_B static constant is a list of cipher identifiers.
	 */
	public static final byte[] CIPHER_IDS_B = {0x08, 0x09, 0x0a, 0x0b, 0x02, 0x01, 0x03};

	/**
	 * The CIPHER_IDS_C static constant is a list of cipher identifiers.
	 */
	public static final byte[] CIPHER_IDS_C = {0x08, 0x09, 0x0a, 0x02, 0x0b};
	
	/**
	 * The MAC_IDS_D static constant is a list of MAC identifiers.
	 */
	public static final byte[] MAC_IDS_D = {0x01, 0x10, 0x11, 0x13, 0x16, 0x1b, 0x1c};
	
	/**
	 * The MAC_IDS_E static constant is a list of MAC identifiers.
	 */
	public static final byte[] MAC_IDS_E = {0x01, 0x11, 0x13};
	
	/**
	 * The KEX_IDS_F static constant is a list of signing keys identifiers.
	 */
	public static final byte[] KEX_IDS_F = {0x09, 0x08, 0x07, 0x04, 0x0a, 0x01, 0x02, 0x03};
	
	/**
	 * The KEX_IDS_G static constant is a list of signing keys identifiers.
	 */
	public static final byte[] KEX_IDS_G = {0x09, 0x08, 0x07};
	
	/**
	 * The KEX_IDS_H static constant is a list of signing keys identifiers.
	 */
	public static final byte[] KEX_IDS_H = {0x02, 0x09, 0x08, 0x07};
	
	/**
	 * The HASH_IDS_I static constant is a list of hash identifiers.
	 */
	public static final byte[] HASH_IDS_I = BaseCryptoProcessor.HASH_IDS;
	
	/**
	 * The PADDING_IDS_J static constant is a list of padding identifiers.
	 */
	public static final byte[] PADDING_IDS_J = {0x01, 0x02, 0x03, 0x00};
	
	/**
	 * The PAIR_IDS_K static constant is a list of identifier pairs.
	 */
	public static final byte[] PAIR_IDS_K = {0x09, 0x02, 0x09, 0x03, 0x08, 0x02, 0x08, 0x03, 0x07, 0x02, 0x07, 0x03}; 
	
	/**
	 * The OID_ECC_L static constant is an encoded object identifier.
	 */
	public static final byte[] OID_ECC_L = {0x2a, (byte)-0x7a, 0x48, (byte)-0x32, 0x3d, 0x03, 0x01, 0x07};
	
	/**
	 * The OID_M static constant is an encoded object identifier.
	 */
	public static final byte[] OID_M = {0x2b, (byte)-0x7f, 0x04, 0x00, 0x22};
	
	/**
	 * The OID_N static constant is an encoded object identifier.
	 */
	public static final byte[] OID_N = {0x2b, (byte)-0x7f, 0x04, 0x00, 0x23};
	
	/**
	 * The OID_O static constant is an encoded object identifier.
	 */
	public static final byte[] OID_O = {0x2b, (byte)-0x7f, 0x04, 0x00, 0x0a};
	
	/**
	 * The OID_P static constant is an encoded object identifier.
	 */
	public static final byte[] OID_P = {0x2b, 0x06, 0x01, 0x04, 0x01, (byte)-0x26, 0x47, 0x0f, 0x01};
	
	/**
	 * The OID_Q static constant is an encoded object identifier.
	 */
	public static final byte[] OID_Q = {0x2b, 0x06, 0x01, 0x04, 0x01, (byte)-0x69, 0x55, 0x01, 0x05, 0x01};
	
	/**
	 * The OID_R static constant is an encoded object identifier.
	 */
	public static final byte[] OID_R = {0x2b, 0x24, 0x03, 0x03, 0x02, 0x08, 0x01, 0x01, 0x07};
	
	/**
	 * The OID_S static constant is an encoded object identifier.
	 */
	public static final byte[] OID_S = {0x2b, 0x24, 0x03, 0x03, 0x02, 0x08, 0x01, 0x01, 0x0b};
	
	/**
	 * The OID_T static constant is an encoded object identifier.
	 */
	public static final byte[] OID_T = {0x2b, 0x24, 0x03, 0x03, 0x02, 0x08, 0x01, 0x01, 0x0d};
}
