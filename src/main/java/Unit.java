import java.util.Random;

/**
 * One of the four cars. It is an Item of its slot's type and size 5 at its start.
 */
public class Unit extends Item {

	public static Item sharedItem;
	public static Random random = new Random();
	public static Unit target;
	public static short baseTime;
	public static short playerOrder;
	/** One item per unit, the first attached item of each, set at the end of loadLevel. */
	public static Item[] leadItems;
	public static Item[] itemSlots;

	public byte slot;
	public byte facing;
	public byte lastPathIndex;
	public byte typeId;
	public byte state;
	public short topSpeed;
	public short speedLimit;
	public short speed;
	public short acceleration;
	public short order;
	public short interval;
	public short delay;
	public byte[] skill = new byte[2];
	public int paletteIndex;
	public Item[] attachedItems = new Item[1];

	public Unit(GameCanvas canvas, byte slot, byte paletteIndex, int x, int y, short interval, short delay) {
		super(slot, (byte) 5, x, y, (short) 0);
		this.slot = slot;
		this.paletteIndex = paletteIndex;
		this.interval = interval;
		this.delay = delay;
		// Orders start distinct, so the shuffle in loadLevel has something to swap.
		order = slot;
	}

	/**
	 * Scales the speed limit the way loadLevel scales baseTime, 400 in 6000 a step of delta: on
	 * theme 6 (delta -2) a limit of -416 becomes -416 × 5200 / 6000 = -360.
	 */
	public static void applyThemeDelta(Unit unit, byte delta) {
		unit.speedLimit = (short) (unit.speedLimit * (6000 + delta * 400) / 6000);
	}

	/**
	 * Readies a unit after the shuffle: its lead item is an item of its shuffled sprite at its
	 * start.
	 */
	public static void initialize(Unit unit) {
		unit.attachedItems[0] = new Item((byte) unit.spriteIndex, (byte) 5, unit.x, unit.y, (short) 0);
	}
}
