/**
 * Something placed on the map: a pick-up, or the base of a car (Unit). x and y are map pixels.
 */
public class Item {

	/** Per sprite type, per frame, the 14 shorts that loadSprites reads from sd.dat. */
	public static short[][][] frameData;

	public byte type;
	public byte size;
	public int x;
	public int y;
	public short angle;
	/** The sprite drawn; it starts as the type, and the shuffle in loadLevel swaps it. */
	public int spriteIndex;
	/** The path segment the item lies on, and how far along it. */
	public byte pathIndex;
	public byte pathOffset;

	public Item(byte type, byte size, int x, int y, short angle) {
		this.type = type;
		this.size = size;
		this.x = x;
		this.y = y;
		this.angle = angle;
		spriteIndex = type;
	}
}
