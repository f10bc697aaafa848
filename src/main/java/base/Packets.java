/*
 * Packet marker values; the same three values also appear in Const as PACKET_ZIPPED, PACKET_NULL
 * and PACKET_RSB.
 */
package base;

public final class Packets {

	public static final int ZIPPED = 0xff;
	public static final int NULL = 0x00;
	public static final int RSB = 0xaa;
	
}
