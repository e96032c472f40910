package a;

public class HexUtil {
	/** the bytes as lowercase hex */
	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// %02x pads each byte to two digits, so 0x0a gives "0a"; a negative byte like -1 gives
			// "ff".
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
