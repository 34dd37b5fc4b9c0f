/*
 * Loads a level's map, units, items and path segments from data resources into shared static
 * state, builds the theme's tile images, and paints the visible part of the tile map. loadLevel is
 * the entry point: it reads the map header and tile bytes, calls buildTileImages, reads the object
 * list into units, items, paths and bonus paths, computes a polygon for each path, spawns extra
 * items and shuffles unit attributes. paintPaths walks the tiles under the view and records bounds
 * and edge flags that paintSelection reads afterwards, so paintSelection must follow paintPaths in
 * the same frame. updateSpawner, spawnItem and removeItem keep the per-path items array and
 * itemList in step, and loadWaypoints and loadSprites fill waypointData and Item.frameData from
 * two other files.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelRenderer {

	/**
	 * Levels are numbered from 1; loadLevel derives levelIndex as levelNumber - 1 to index the
	 * per-level tables.
	 */
	public static byte levelNumber;
	/**
	 * Set by buildTileImages from themeTable or themeAlt; it indexes the eight-entry colour and
	 * image tables.
	 */
	public static byte themeIndex;
	public static byte levelIndex;
	public static byte selectedUnit = -1;
	/**
	 * Indexed by objectType - 1 for unit objects 1 to 4 and passed to the Unit constructor.
	 */
	public static final short[] unitIntervals = {
		1000, 930, 870, 800
	};
	/**
	 * Percentages of -400 applied to rival units by slot, so slot 0 gets 94 * -400 / 100 = -376.
	 */
	public static final byte[] rivalSpeedPercents = {
		94, 96, 98, 100
	};
	public static final byte[] playerSpeedPercents = {
		104, 106, 108, 110
	};
	public static byte maxWaves = 3;
	public static final byte[] speedLevels = {
		3, 5, 7
	};
	/**
	 * One byte per tile in row-major order, mapColumns per row. paintPaths skips negative values
	 * and treats values from 8 up as non-path tiles.
	 */
	public static byte[] mapTiles;
	/**
	 * Derived from the file's raw width divided by 32, before the widths are rescaled to 48 px
	 * tiles.
	 */
	public static short mapColumns;

	public static short mapTileCount;

	public static short mapWidthPx;

	public static short mapHeightPx;
	public static boolean highlightDrawn;
	public static int startX;
	public static int startY;

	public static int endX;

	public static int endY;
	/**
	 * Filled by loadWaypoints with as many bytes as the file's leading count.
	 */
	public static byte[] waypointData;
	public static byte unitCount;
	public static Unit[] units;
	/**
	 * Offsets into each six-short path record: start x, y and waypoint at 0 to 2, end x, y and
	 * waypoint at 3 to 5.
	 */
	public static byte indexX1 = 0;
	public static byte indexY1 = 1;
	public static byte indexWaypoint1 = 2;

	public static byte indexX2 = 3;

	public static byte indexY2 = 4;
	public static byte indexWaypoint2 = 5;

	public static byte pointStride = 6;

	public static byte maxPoints = 100;
	/**
	 * Path ids at or above this value are stored in bonusPaths at index id - 64.
	 */
	public static byte pathIdOffset = 64;

	/**
	 * Indexed by path id. pathCount counts the distinct ids below pathIdOffset seen while loading.
	 */
	public static short[][] paths;

	public static short[][] bonusPaths;

	/**
	 * One nine-int polygon from pathPolygon per path: four corner x,y pairs then the angle.
	 */
	public static int[][] pathPoints;
	public static int[][] bonusPathPoints;

	public static byte pathCount;

	public static byte maxPaths = 100;

	/**
	 * One slot per path id, so spawnItem places at most one spawned item on each path.
	 */
	public static Item[] items;

	public static final short[][] slotOffsets = {
		new short[0], {10}, new short[0], new short[0], {2},
		{4, 7}, new short[0], {12}, new short[0], new short[0],
		{5, 7}, new short[0]
	};

	/**
	 * Holds both the items placed by the level file and the spawned ones; removeItem updates this
	 * list and items together.
	 */
	public static Vector itemList;

	/**
	 * itemCount - initialItemCount is the number of spawned items, which the spawner caps at 3 +
	 * extraWaves.
	 */
	public static byte itemCount;
	public static byte initialItemCount;

	/**
	 * 1 normally and 0 for level 9 or mode 1, raising the spawn cap from 3 to 4 items.
	 */
	public static byte extraWaves = 1;
	/**
	 * 0 or 1; mode 1 reads the "/ar" level files and uses the alternate tables.
	 */
	public static int mode;

	public static int frameCount;

	/**
	 * Used only in mode 1, indexed by levelIndex and then unit slot.
	 */
	public static final byte[][] startPathIndexes = {
		{
			0, 5, 10, 15
		}, {
			0, 0, 0, 0
		}, {
			0, 0, 0, 0
		}, {
			0, 0, 0, 0
		}
	};

	public static final boolean[] flags = {
		false, true, false, false
	};

	/**
	 * Indexed by themeIndex; loadLevel sets Unit.baseTime to 6000 + value * 400, so theme 6 gives
	 * 6000 - 800 = 5200.
	 */
	public static final byte[] waveTimes = {
		0, 0, 0, -1, -1, -1, -2, -2
	};

	/**
	 * Maps levelIndex to themeIndex in mode 0; themeAlt does the same for the four mode 1 levels.
	 */
	public static final byte[] themeTable = {
		0, 3, 6, 6, 3, 0, 6, 4, 1, 3, 0, 6
	};

	public static final byte[] themeAlt = {
		0, 5, 2, 7
	};
	/**
	 * Both tables are indexed by themeIndex and choose the ground and overlay images loaded by
	 * buildTileImages.
	 */
	public static byte[] groundImageIndexes = {
		1, 7, 2, 4, 0, 5, 6, 3
	};
	public static byte[] overlayImageIndexes = {
		3, 2, 0, 1, 5, 6, 4, 7
	};
	/**
	 * Picks the digit image "/n0.png" or "/n1.png" per theme; only theme 6 uses "/n1.png".
	 */
	public static byte[] digitImageNumbers = {
		0, 0, 0, 0, 0, 0, 1, 0
	};
	/**
	 * Indexed by mode and then levelIndex, giving the first skill of rival units; row 0 has twelve
	 * entries and row 1 four.
	 */
	public static final byte[][] firstSkills = {
		{
			0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2
		}, {
			0, 1, 1, 2
		}
	};

	public static final byte[][] secondSkills = {
		{
			0, 0, 1, 1, 2, 2, 3, 3, 3, 4, 4, 4
		}, {
			1, 2, 3, 4
		}
	};
	/**
	 * Each colour table has eight entries, one per theme, copied into the fields below by
	 * buildTileImages.
	 */
	public static final int[] baseColors = {
		11184810, 10061951, 13893632, 16776998, 16745290, 14260782, 16777215, 16711443
	};

	public static final int[] highlightColors = {
		16777215, 16777215, 16777215, 16777130, 16777130, 16777130, 15658734, 15658734
	};

	public static final int[] shadowColors = {
		16711680, 16711680, 16711680, 16750848, 16750848, 16750848, 16755370, 16755370
	};

	public static final int[] fillColors = {
		12303291, 11180424, 15601937, 16777045, 16750933, 15641139, 16250871, 16777028
	};

	public static final int[] accentColors = {
		10066329, 8943462, 13369344, 13421636, 13399859, 13404177, 14540270, 14540032
	};

	public static final int[] borderColors = {
		2105376, 2105360, 4194304, 16742144, 16733440, 14509568, 11124671, 11124497
	};
	public static int baseColor;
	public static int highlightColor;
	public static int shadowColor;
	public static int fillColor;
	public static int accentColor;
	public static int borderColor;
	/**
	 * Reset to 0 by buildTileImages and used for the thin outline lines.
	 */
	public static int lineColor;

	/**
	 * Per-line end-point shifts for the eight lines in each half of drawHatchedFrame.
	 */
	public static final byte[] bevelOffsetX = {
		0, 0, 1, 1, 2, 2, 3, 3
	};

	public static final byte[] bevelOffsetY = {
		0, 1, 1, 2, 2, 3, 3, 4
	};
	/**
	 * Counted down by updateSpawner and reset to 150 after each successful spawn.
	 */
	public static int waitTimer;

	/**
	 * Nonzero while spawnInitialItems runs, which makes spawnItem refuse the first and last paths.
	 */
	static byte retryCount = 0;

	/**
	 * Screen-space bounds of tiles 17 to 19 seen by the last paintPaths, reset to ±30000 at its
	 * start and read by paintSelection.
	 */
	public static int minX;
	public static int minY;
	public static int maxX;
	public static int maxY;
	/**
	 * Set when tile 17 (top edge) or tile 19 (bottom edge) is inside the bounds.
	 */
	public static boolean hasTopEdge;
	public static boolean hasBottomEdge;

	public static boolean isKindOne(byte kind) {
		return kind >= 8 && kind <= 16;
	}

	public static boolean isKindTwo(byte kind) {
		return kind >= 17 && kind <= 25;
	}

	/**
	 * The ranges nest: kinds 20 to 25 lie within 17 to 25, and 21 to 22 and 24 to 25 lie within 20
	 * to 25.
	 */
	public static boolean isKindThree(byte kind) {
		return kind >= 20 && kind <= 25;
	}

	public static boolean isKindFour(byte kind) {
		return kind >= 21 && kind <= 22;
	}

	public static boolean isKindFive(byte kind) {
		return kind >= 24 && kind <= 25;
	}

	/**
	 * Tiles are 48 px square; with mapColumns 20, pixel (100, 50) gives column 2 plus row 1 * 20,
	 * tile 22.
	 */
	public static short pixelToTile(int x, int y) {
		return (short) ((x / 48) + (y / 48 * mapColumns));
	}

	/**
	 * Inverse of pixelToTile for the column: tile 22 with 20 columns gives 2 * 48 = 96, the left
	 * edge of that tile.
	 */
	public static short columnToPixel(short index) {
		return (short) (index % mapColumns * 48);
	}

	/**
	 * Row edge of the tile: tile 22 with 20 columns gives 1 * 48 = 48.
	 */
	public static short rowToPixel(short index) {
		return (short) (index / mapColumns * 48);
	}

	/**
	 * Reads a signed count byte and then that many bytes, so at most 127 entries; the resource is
	 * looked up by absolute path through Object's class.
	 */
	public static void loadWaypoints() throws Exception {
		Object obj = new Object();
		InputStream stream = obj.getClass().getResourceAsStream("/td.dat");
		DataInputStream dis = new DataInputStream(stream);
		byte waypointCount = dis.readByte();
		waypointData = new byte[waypointCount];
		for (short i = 0; i < waypointCount; i++) {
			waypointData[i] = dis.readByte();
		}
		dis.close();
		obj = null;
	}

	/**
	 * Reads a sprite-type count, then for each type a frame count and fourteen shorts per frame:
	 * four header values followed by five coordinate pairs.
	 */
	public static void loadSprites() throws Exception {
		Object obj = new Object();
		InputStream stream = obj.getClass().getResourceAsStream("/sd.dat");
		DataInputStream dis = new DataInputStream(stream);

		byte spriteTypes = dis.readByte();
		Item.frameData = new short[spriteTypes][][];

		for (short type = 0; type < spriteTypes; type++) {
			// Read as a short but narrowed to a byte for the array size.
			byte frameCount = (byte) dis.readShort();
			Item.frameData[type] = new short[frameCount][];
			for (int frame = 0; frame < frameCount; frame++) {
				Item.frameData[type][frame] = new short[14];
				Item.frameData[type][frame][0] = dis.readShort();
				Item.frameData[type][frame][1] = dis.readShort();
				Item.frameData[type][frame][2] = dis.readShort();
				Item.frameData[type][frame][3] = dis.readShort();
				// five coordinate pairs per frame
				for (int pt = 0; pt < 5; pt++) {
					Item.frameData[type][frame][4 + pt * 2] = dis.readShort();
					Item.frameData[type][frame][5 + pt * 2] = dis.readShort();
				}
			}
		}

		dis.close();
		// The shared item is created only on the first load and kept across later calls.
		if (Unit.sharedItem == null) {
			Unit.sharedItem = new Item((byte) 6, (byte) 5, 0, 0, (short) 0);
		}

		obj = null;
	}

	/**
	 * Draws eight parallel lines in one colour and eight in the other, swapping the colours when
	 * reverse is set. The vertical and reverse flags choose which of four line layouts is used,
	 * and the bevel tables offset the line ends so each line sits one step further along; a
	 * negative h, as in buildTileImages, makes the lines run upward.
	 */
	public static void drawHatchedFrame(Graphics g, int x, int y, int w, int h, boolean vertical, boolean reverse) {
		if (reverse) {
			g.setColor(highlightColor);
		} else {
			g.setColor(shadowColor);
		}

		int i;

		for (i = 0; i < 8; i++) {
			if (!vertical && !reverse) {
				g.drawLine(x + i, y - 1, x + w - 1 + bevelOffsetX[i], y + h + bevelOffsetY[i]);
			}
			if (!vertical && reverse) {
				g.drawLine(x + i, y, x + w - 1 + bevelOffsetX[i], y + h - 1 - bevelOffsetY[i]);
			}
			if (vertical && !reverse) {
				g.drawLine(x, y + i, x + w - 1 - bevelOffsetX[i], y + h - 1 + bevelOffsetY[i]);
			}
			if (vertical && reverse) {
				g.drawLine(x, y - 1 - i, x + w - 1 - bevelOffsetX[i], y + h - bevelOffsetY[i]);
			}
		}

		if (reverse) {
			g.setColor(shadowColor);
		} else {
			g.setColor(highlightColor);
		}

		for (i = 0; i < 8; i++) {
			if (!vertical && !reverse) {
				g.drawLine(x + w + bevelOffsetX[i], y + h - 1 + bevelOffsetY[i], x + w * 2 - 1, y + h * 2 + i);
			}
			if (!vertical && reverse) {
				g.drawLine(x + w + bevelOffsetX[i], y + h - bevelOffsetY[i], x + w * 2 - 1, y + h * 2 - 1 - i);
			}
			if (vertical && !reverse) {
				g.drawLine(x + w - bevelOffsetX[i], y + h + bevelOffsetY[i], x + w * 2 - 1 - i, y + h * 2 - 1);
			}
			if (vertical && reverse) {
				g.drawLine(x + w - bevelOffsetX[i], y + h - 1 - bevelOffsetY[i], x + w * 2 - 1 - i, y + h * 2);
			}
		}
	}

	/**
	 * Draws twelve chevrons stepping along the unit direction (dx, dy) from (x, y). Each step
	 * draws two 11 px diagonal arms leaving the centre line on either side, the second starting
	 * from (x + dy, y + dx). For dx 1, dy 0 from (2, 12) the arms go to (13 + i, 1) and (13 + i,
	 * 24).
	 */
	public static void drawRoadTile(Graphics g, int color, int x, int y, int dx, int dy) {
		int x2 = x + dy;
		int y2 = y + dx;

		for (byte i = 0; i < 12; ++i) {
			// The first and last chevrons use a fixed colour; the final two lines below keep that
			// colour because step 11 sets it last.
			if (i == 0 || i == 11) {
				g.setColor(56831);
			} else {
				g.setColor(color);
			}

			g.drawLine(x + i * dx, y + i * dy, x + i * dx - 11 * dy + 11 * dx, y + i * dy - 11 * dx + 11 * dy);
			g.drawLine(x2 + i * dx, y2 + i * dy, x2 + i * dx + 11 * dy + 11 * dx, y2 + i * dy + 11 * dx + 11 * dy);
		}

		g.drawLine(x + 0 * dx - 12 * dy + 12 * dx, y + 0 * dy - 12 * dx + 12 * dy, x + 9 * dx - 12 * dy + 12 * dx, y + 9 * dy - 12 * dx + 12 * dy);
		g.drawLine(x2 + 0 * dx + 12 * dy + 12 * dx, y2 + 0 * dy + 12 * dx + 12 * dy, x2 + 9 * dx + 12 * dy + 12 * dx, y2 + 9 * dy + 12 * dx + 12 * dy);
	}

	/**
	 * Horizontal is tested first, so a path whose two ends coincide gets 0; otherwise equal x
	 * gives 90 and a diagonal gives 45 or 135 by the direction of x.
	 */
	public static short pathAngle(short[] path) {
		if (path[indexY1] == path[indexY2]) {
			return 0;
		} else if (path[indexX1] == path[indexX2]) {
			return 90;
		} else if (path[indexX1] < path[indexX2]) {
			return 45;
		} else {
			return 135;
		}
	}

	/**
	 * Builds a four-corner band around the segment, reaching 72 px past each end and 24 px to each
	 * side on straight paths. A path from (100, 50) to (300, 50) gives corners (28, 74), (28, 26),
	 * (372, 26) and (372, 74), with 0 in the last slot.
	 */
	public static int[] pathPolygon(short[] path, short angle) {
		int[] poly = new int[9];
		poly[8] = angle;

		if (angle == 0) {

			poly[0] = path[indexX1] - 72;
			poly[1] = path[indexY1] + 24;
			poly[2] = path[indexX1] - 72;
			poly[3] = path[indexY1] - 24;

			poly[4] = path[indexX2] + 72;
			poly[5] = path[indexY2] - 24;
			poly[6] = path[indexX2] + 72;
			poly[7] = path[indexY2] + 24;
		} else if (angle == 90) {
			poly[0] = path[indexX1] - 24;
			poly[1] = path[indexY1] - 72;
			poly[2] = path[indexX1] + 24;
			poly[3] = path[indexY1] - 72;

			poly[4] = path[indexX2] + 24;
			poly[5] = path[indexY2] + 72;
			poly[6] = path[indexX2] - 24;
			poly[7] = path[indexY2] + 72;
		} else if (angle == 45) {
			poly[0] = path[indexX1] - 48;
			poly[1] = path[indexY1] - 24;
			poly[2] = path[indexX1] - 24;
			poly[3] = path[indexY1] - 48;

			poly[4] = path[indexX2] + 48;
			poly[5] = path[indexY2] + 24;
			poly[6] = path[indexX2] + 24;
			poly[7] = path[indexY2] + 48;
		} else if (angle == 135) {
			poly[0] = path[indexX2] - 48;
			poly[1] = path[indexY2] + 24;
			poly[2] = path[indexX1] + 24;
			poly[3] = path[indexY1] - 48;

			poly[4] = path[indexX1] + 48;
			poly[5] = path[indexY1] - 24;
			poly[6] = path[indexX2] - 24;
			poly[7] = path[indexY2] + 48;
		}
		return poly;
	}

	/**
	 * Spawns only after the timer runs out and while fewer than 3 + extraWaves items have been
	 * spawned; if spawnItem rejects the spot the timer stays at or below zero and the next call
	 * tries again.
	 */
	public static void updateSpawner() {
		waitTimer--;
		if (waitTimer <= 0 && itemCount - initialItemCount < 3 + extraWaves) {
			// nextInt() % 1 is always 0, so the spawned type here is 9.
			spawnItem((byte) (9 + Math.abs(Unit.random.nextInt() % 1)));
		}
	}

	/**
	 * idx is the position in itemList, not a path id; the item's own pathIndex clears its slot in
	 * items.
	 */
	public static void removeItem(byte idx) {
		Item item = (Item) itemList.elementAt(idx);
		items[item.pathIndex] = null;
		itemList.removeElementAt(idx);
		itemCount--;
	}

	/**
	 * Allocates items with pathCount slots before any spawnItem call. The first loop tries to
	 * reach three spawned items of types 10 to 12, the second adds up to extraWaves items of type
	 * 9, and each loop gives up after 20 attempts because spawnItem may reject a spot.
	 */
	public static void spawnInitialItems() {
		items = new Item[pathCount];
		while (itemCount - initialItemCount < 3) {
			retryCount++;
			if (retryCount > 20) {
				break;
			}
			spawnItem((byte) (10 + Math.abs(Unit.random.nextInt() % 3)));
		}
		retryCount = 0;
		while (itemCount - initialItemCount < 3 + extraWaves) {
			retryCount++;
			if (retryCount > 20) {
				break;
			}
			spawnItem((byte) (9 + Math.abs(Unit.random.nextInt() % 1)));
		}
		retryCount = 0;
	}

	public static void spawnItem(byte type) {
		// The remainder lies in -(pathCount-2)..pathCount-2, so after adding 1 and taking abs the
		// id is 0 to pathCount-1; with pathCount 5 that is -2..4, giving 0 to 4. A pathCount of 1
		// makes the modulus zero and throws ArithmeticException.
		byte pathId = (byte) Math.abs(Unit.random.nextInt() % (pathCount - 1) + 1);

		if (retryCount > 0 && (pathId == 0 || pathId == pathCount - 1)) {
			return;
		}

		// keep a gap of at least two path segments to every unit
		for (int i = 0; i < unitCount; ++i) {
			// A unit on path 4 blocks paths 3, 4 and 5.
			if (Math.abs(units[i].pathIndex - pathId) < 2) {
				return;
			}
		}

		if (items[pathId] == null) {
			// The remainder is -39..39, so 30 plus it is -9..69 and abs gives a progress of 0 to
			// 69 percent along the segment.
			byte progress = (byte) Math.abs(30 + Unit.random.nextInt() % 40);
			short[] path = paths[pathId];
			// Linear blend of the two ends by percent: ends at x 100 and 300 with progress 50 give
			// 200.
			short x = (short) ((path[indexX1] * (100 - progress) + path[indexX2] * progress) / 100);
			short y = (short) ((path[indexY1] * (100 - progress) + path[indexY2] * progress) / 100);

			// never spawn inside the visible area
			if (x > GameCanvas.viewLeft && x < GameCanvas.viewRight && y > GameCanvas.viewTop && y < GameCanvas.viewBottom) {
				return;
			}

			Item item = new Item(type, (byte) 5, x, y, (short) 0);
			item.pathIndex = pathId;
			// Stored relative to the start point's waypoint index.
			item.pathOffset = (byte) (progress - path[indexWaypoint1]);
			itemList.addElement(item);
			itemCount++;
			items[pathId] = item;
			waitTimer = 150;
		}
	}

	/**
	 * Chooses the theme for the level, copies its colours, loads the ground, overlay, road and
	 * digit images, and draws two 192 x 48 strips of four 48 px cells into tileImages 0 and 2 plus
	 * two 52 x 52 images into images 8 and 9. It reads mapTiles, so loadLevel calls it after
	 * reading the tiles.
	 */
	public static void buildTileImages() throws IOException {
		if (mode == 1) {
			themeIndex = themeAlt[levelIndex];
		} else {
			themeIndex = themeTable[levelIndex];
		}

		baseColor = baseColors[themeIndex];
		highlightColor = highlightColors[themeIndex];
		shadowColor = shadowColors[themeIndex];
		borderColor = borderColors[themeIndex];
		fillColor = fillColors[themeIndex];
		accentColor = accentColors[themeIndex];
		lineColor = 0;

		ImageBank.tileImages[1] = ImageBank.loadGroundImage(groundImageIndexes[themeIndex]);
		ImageBank.tileImages[0] = null;

		ImageBank.tileImages[3] = ImageBank.loadOverlayImage(overlayImageIndexes[themeIndex]);
		ImageBank.tileImages[4] = Image.createImage("/rs.png");

		ImageBank.images[10] = Image.createImage("/n" + digitImageNumbers[themeIndex] + ".png");
		// The digit image holds thirteen glyphs side by side. Gaps are a fifth of the glyph size,
		// so a height of 10 gives a vertical gap of 2 and a line height of 12.
		GameCanvas.digitWidth = (byte) (ImageBank.images[10].getWidth() / 13);
		GameCanvas.digitHeight = (byte) ImageBank.images[10].getHeight();
		GameCanvas.digitGapY = (byte) (GameCanvas.digitHeight / 5);
		GameCanvas.digitLineHeight = (byte) (GameCanvas.digitHeight + GameCanvas.digitGapY);
		GameCanvas.digitGapX = (byte) (GameCanvas.digitWidth / 5);

		ImageBank.tileImages[0] = Image.createImage(192, 48);
		ImageBank.tileImages[2] = Image.createImage(192, 48);

		Graphics g0 = ImageBank.tileImages[0].getGraphics();
		Graphics g2 = ImageBank.tileImages[2].getGraphics();

		// The ground image is drawn one cell to the left unless the first map tile is 0 or no map
		// is loaded yet.
		int groundShift = 1;
		if (mapTiles != null && mapTiles[0] == 0) {
			groundShift = 0;
		}

		boolean isIcyTheme = false;
		// Themes 6 and 7 fill the cells with baseColor instead of the ground image.
		if (themeIndex == 6 || themeIndex == 7) {
			isIcyTheme = true;
		}

		for (int i = 0; i < 4; i++) {
			int x = i * 48;
			int y = 0;
			g0.setClip(x, y, 48, 48);
			g2.setClip(x, y, 48, 48);
			if (isIcyTheme) {
				g0.setColor(baseColor);
				g0.fillRect(x, y, 48, 48);
			} else {
				g0.drawImage(ImageBank.tileImages[1], x - groundShift * 48, y, Graphics.TOP | Graphics.LEFT);
			}
			if (isIcyTheme) {
				g2.setColor(baseColor);
				g2.fillRect(x, y, 48, 48);
			} else {
				g2.drawImage(ImageBank.tileImages[1], x - groundShift * 48, y, Graphics.TOP | Graphics.LEFT);
			}
			// Cells 1 and 2 of the second strip also get the "/rs.png" image on top.
			if (i == 1 || i == 2) {
				g2.drawImage(ImageBank.tileImages[4], x, 0, Graphics.TOP | Graphics.LEFT);
			}
		}

		g0.setClip(0, 0, 192, 48);
		g0.setColor(baseColor);
		int diag;
		// Two sets of 47 diagonal lines paint baseColor wedges across the first strip, one rising
		// from x 1 and one falling from x 97.
		for (diag = 1; diag < 48; diag++) {
			g0.drawLine(diag, 47, 47 + diag, 0);
		}
		for (diag = 97; diag < 144; diag++) {
			g0.drawLine(diag, 0, diag + 48 - 1, 47);
		}

		// Two hatched frames per 48 px cell, with the vertical and reverse flags differing between
		// cells.
		drawHatchedFrame(g0, 0, 48, 12, -12, false, false);
		drawHatchedFrame(g0, 24, 24, 12, -12, false, false);
		drawHatchedFrame(g0, 48, 48, 12, -12, true, true);
		drawHatchedFrame(g0, 72, 24, 12, -12, true, true);
		drawHatchedFrame(g0, 96, 0, 12, 12, false, true);
		drawHatchedFrame(g0, 120, 24, 12, 12, false, true);
		drawHatchedFrame(g0, 144, 0, 12, 12, true, false);
		drawHatchedFrame(g0, 168, 24, 12, 12, true, false);

		g2.setClip(0, 0, 192, 48);
		// In the second strip, the top halves of cells 1 and 2 and the sloped regions below them
		// get fillColor on the left and accentColor on the right.
		g2.setColor(fillColor);
		g2.fillRect(48, 0, 48, 24);
		g2.setColor(accentColor);
		g2.fillRect(96, 0, 48, 24);

		int offset;
		for (byte i = 0; i <= 24; i++) {
			g2.setColor(fillColor);
			g2.drawLine(0, 47, 47, 24 + i);
			g2.drawLine(48, 47 - i, 95, 24);

			g2.setColor(accentColor);
			g2.drawLine(96, 24, 143, 47 - i);
			g2.drawLine(144, 24 + i, 191, 47);
		}

		// Six-pixel shadow bands run along the four sloped edges.
		for (byte i = 0; i < 6; i++) {
			g2.setColor(shadowColor);
			g2.drawLine(0, 47 + i, 47, 24 + i);
			g2.drawLine(48, 47 - i, 95, 24 - i);
			g2.drawLine(96, 24 - i, 143, 47 - i);
			g2.drawLine(144, 24 + i, 191, 47 + i);
		}

		offset = 12;
		g2.setColor(lineColor);
		g2.drawLine(48, 47 - offset, 95, 24 - offset);
		g2.drawLine(96, 24 - offset, 143, 47 - offset);

		g2.drawLine(0, 47 - offset + 2, 47, 24 - offset + 2);
		g2.drawLine(144, 24 - offset + 2, 191, 47 - offset + 2);

		g2.drawLine(48, 47 - offset, 48, 46);
		g2.drawLine(49, 47 - offset, 49, 45);
		g2.drawLine(95, 23, 95, 24 - offset);
		g2.drawLine(143, 47 - offset, 143, 46);
		g2.drawLine(142, 47 - offset, 142, 45);
		g2.drawLine(96, 23, 96, 24 - offset);

		g2.drawLine(0, 47 - offset + 2, 0, 47);
		g2.drawLine(1, 47 - offset + 2, 1, 47);

		g2.drawLine(47, 25, 47, 24 - offset + 2);
		g2.drawLine(191, 48 - offset + 2, 191, 47);
		g2.drawLine(190, 48 - offset + 2, 190, 47);

		g2.drawLine(144, 25, 144, 24 - offset + 2);
		offset = 7;
		g2.drawLine(48, 47 - offset, 95, 24 - offset);
		g2.drawLine(96, 24 - offset, 143, 47 - offset);

		g2.drawLine(0, 47 - offset + 2, 47, 24 - offset + 2);
		g2.drawLine(144, 24 - offset + 2, 191, 47 - offset + 2);

		// images 8 and 9 are the same four-strip layout and differ only in the strip colour; in
		// images 9 the strip colour equals the end-chevron colour, so each strip is one colour.
		ImageBank.images[8] = Image.createImage(52, 52);
		Graphics g8 = ImageBank.images[8].getGraphics();
		g8.setColor(baseColor);
		g8.fillRect(0, 0, 52, 52);

		// One strip runs clockwise along each side, from 2 px in. Its centre line lies 12 px in
		// from that side: between 12 and 13 at the top and left, 38 and 39 at the right and bottom.
		int nearEdge = 2;
		int nearCentre = 12;
		int farCentre = 38;
		// Equals 49, so the right and bottom strips start 2 px in from the far side of the 52 px
		// image.
		byte farEdge = (byte) (52 - nearEdge - 1);

		drawRoadTile(g8, 26350, nearEdge, nearCentre, 1, 0);
		drawRoadTile(g8, 26350, farCentre, nearEdge, 0, 1);
		drawRoadTile(g8, 26350, farEdge, farCentre + 1, -1, 0);
		drawRoadTile(g8, 26350, nearCentre + 1, farEdge, 0, -1);

		ImageBank.images[9] = Image.createImage(52, 52);
		Graphics g9 = ImageBank.images[9].getGraphics();
		g9.setColor(baseColor);
		g9.fillRect(0, 0, 52, 52);

		drawRoadTile(g9, 56831, nearEdge, nearCentre, 1, 0);
		drawRoadTile(g9, 56831, farCentre, nearEdge, 0, 1);
		drawRoadTile(g9, 56831, farEdge, farCentre + 1, -1, 0);
		drawRoadTile(g9, 56831, nearCentre + 1, farEdge, 0, -1);
	}

	/**
	 * Returns true only when the file, tile images and final setup all complete; errors are caught
	 * and turn into false. Each repaint followed by serviceRepaints shows the loading progress
	 * before the next step starts.
	 */
	public static boolean loadLevel(byte levelNo, byte unitType, GameCanvas canvas, byte gameMode) {
		mode = gameMode;
		Unit.target = null;
		GameCanvas.loadProgress = 0;
		canvas.repaint();
		canvas.serviceRepaints();

		selectedUnit = -1;
		levelNumber = levelNo;
		levelIndex = (byte) (levelNumber - 1);

		// Level 9 and mode 1 levels get no extra spawned item.
		if (levelNumber != 9 && mode != 1) {
			extraWaves = 1;
		} else {
			extraWaves = 0;
		}

		boolean success = false;

		// Levels above 12 are rejected before any file is opened.
		if (levelNumber > 12) {
			return false;
		}

		try {
			Object obj = new Object();
			String filename = "/tr" + levelNo + ".dat";
			if (mode == 1) {
				filename = "/ar" + levelNo + ".dat";
			}
			InputStream stream = obj.getClass().getResourceAsStream(filename);
			obj = null;

			DataInputStream dis = new DataInputStream(stream);

			mapTileCount = dis.readShort();
			mapWidthPx = dis.readShort();
			mapHeightPx = dis.readShort();
			// Columns come from the raw width over 32; both sizes are then rescaled from gridScale
			// to 48 px, so a raw width of 640 with gridScale 32 gives 20 columns and 960 px.
			mapColumns = (short) (mapWidthPx / 32);

			byte gridScale = dis.readByte();
			// One header byte is read and skipped.
			dis.readByte();

			mapWidthPx = (short) (mapWidthPx * 48 / gridScale);
			mapHeightPx = (short) (mapHeightPx * 48 / gridScale);

			mapTiles = new byte[mapTileCount];
			int bytesRead;
			int totalRead = 0;
			// read may return fewer bytes than asked, so it repeats until the array is full or the
			// stream ends with -1.
			do {
				bytesRead = dis.read(mapTiles, totalRead, mapTileCount - totalRead);
				totalRead += bytesRead;
			} while (bytesRead != -1 && totalRead < mapTileCount);

			buildTileImages();
			GameCanvas.loadProgress = 40;
			canvas.repaint();
			canvas.serviceRepaints();

			if (itemList == null) {
				itemList = new Vector();
			} else {
				itemList.removeAllElements();
			}
			itemCount = 0;
			initialItemCount = 0;
			unitCount = 0;
			// Room for four units only; a fifth unit object throws inside the object loop.
			units = new Unit[4];
			paths = new short[maxPaths][];
			bonusPaths = new short[maxPaths][];
			pathCount = 0;
			GameCanvas.loadProgress = 39;
			canvas.repaint();
			canvas.serviceRepaints();

			try {
				// Each object is a type byte and a tile column and row scaled to pixels. Types 1
				// to 4 are units with a delay short and facing byte, 81 to 99 are items, and 21 to
				// 29 are path points with a path id and a waypoint byte.
				short objectCount = dis.readShort();
				for (short i = 0; i < objectCount; i++) {
					// Progress moves from 40 to just under 90; object 5 of 10 gives 40 + 25 = 65.
					GameCanvas.loadProgress = (byte) (40 + i * 50 / objectCount);

					byte objectType = dis.readByte();
					short objectX = (short) (dis.readByte() * 48);
					short objectY = (short) (dis.readByte() * 48);

					if (objectType - 1 >= 0 && objectType - 1 <= 3) {
						short delay = dis.readShort();
						byte facing = dis.readByte();

						byte unitIndex = (byte) (objectType - 1);
						short interval = unitIntervals[objectType - 1];

						// Units are placed at the tile centre, 24 px in from its corner.
						Unit unit = new Unit(canvas, unitIndex, unitIndex,
								objectX + 24, objectY + 24, interval, delay);
						units[unitCount] = unit;
						unitCount++;
						unit.facing = facing;

						// Only the unit whose type matches unitType becomes the player unit; if
						// none matches, playerUnit is not set by this load.
						if (objectType - 1 == unitType) {
							// Top speed is the unit's percentage of -400: the player's 104 gives
							// -416, a rival's 94 gives -376.
							unit.topSpeed = (short) (playerSpeedPercents[unit.slot] * -400 / 100);
							GameCanvas.playerUnit = unit;
							GameCanvas.playerIndex = (byte) (unitCount - 1);
						} else {
							unit.topSpeed = (short) (rivalSpeedPercents[unit.slot] * -400 / 100);
							// In mode 1, firstSkills, secondSkills, startPathIndexes and themeAlt
							// have four entries each, so mode 1 levels are limited to 1 to 4.
							unit.skill[0] = firstSkills[mode][levelIndex];
							unit.skill[1] = secondSkills[mode][levelIndex];
						}

						unit.speedLimit = unit.topSpeed;
						unit.acceleration = 0;
						unit.speed = unit.topSpeed;

						if (mode == 1) {
							unit.pathIndex = startPathIndexes[levelIndex][unit.slot];
						} else {
							unit.pathIndex = 0;
						}
						unit.lastPathIndex = unit.pathIndex;
						unit.typeId = objectType;
						unit.state = 0;

						// Every unit sets the same base time for the current theme.
						Unit.baseTime = (short) (6000 + waveTimes[themeIndex] * 400);
						Unit.applyThemeDelta(unit, waveTimes[themeIndex]);

					} else if (objectType > 80 && objectType < 100) {
						// Object 81 gives item type 9; from 85, type 13, items are size 8 and
						// moved 11 px into the tile.
						byte itemType = (byte) (9 + (objectType - 81));
						byte size = 5;
						if (itemType >= 13) {
							size = 8;
							objectX += 11;
							objectY += 11;
						}
						Item item = new Item(itemType, size, objectX, objectY, (short) 0);
						itemList.addElement(item);

					} else if (objectType > 20 && objectType < 30) {
						// Ids are read as signed bytes, so they run up to 127.
						short pathId = dis.readByte();
						short waypointIndex = dis.readByte();
						short wx = (short) (objectX + 24);
						short wy = (short) (objectY + 24);

						// ids from pathIdOffset on describe the bonus paths
						if (pathId >= pathIdOffset) {
							if (bonusPaths[pathId - pathIdOffset] == null) {
								bonusPaths[pathId - pathIdOffset] = new short[pointStride];
							}
						} else if (paths[pathId] == null) {
							// pathCount counts new ids, and the polygon loop below reads paths 0
							// to pathCount-1, so path ids are expected to run without gaps from 0.
							pathCount++;
							paths[pathId] = new short[pointStride];
						}

						// Types 21, 23, 26 and 27 set a segment's start; 22, 24, 25 and 28 set its
						// end. For path 0 the tile corner, without the 24 px centring, also
						// becomes startX, startY or endX, endY.
						if (objectType == 21 || objectType == 23 || objectType == 27 || objectType == 26) {
							if (pathId >= pathIdOffset) {
								bonusPaths[pathId - pathIdOffset][indexX1] = wx;
								bonusPaths[pathId - pathIdOffset][indexY1] = wy;
								bonusPaths[pathId - pathIdOffset][indexWaypoint1] = waypointIndex;
							} else {
								paths[pathId][indexX1] = wx;
								paths[pathId][indexY1] = wy;
								paths[pathId][indexWaypoint1] = waypointIndex;
							}
							if (pathId == 0) {
								startX = objectX;
								startY = objectY;
							}
						}
						if (objectType == 22 || objectType == 24 || objectType == 25 || objectType == 28) {
							if (pathId >= pathIdOffset) {
								bonusPaths[pathId - pathIdOffset][indexX2] = wx;
								bonusPaths[pathId - pathIdOffset][indexY2] = wy;
								bonusPaths[pathId - pathIdOffset][indexWaypoint2] = waypointIndex;
							} else {
								paths[pathId][indexX2] = wx;
								paths[pathId][indexY2] = wy;
								paths[pathId][indexWaypoint2] = waypointIndex;
							}
							if (pathId == 0) {
								endX = objectX;
								endY = objectY;
							}
						}

					}

				}

				pathPoints = new int[pathCount][];
				// Sized by pathCount, so only bonus paths whose index is below pathCount get
				// polygons.
				bonusPathPoints = new int[pathCount][];
				for (byte p = 0; p < pathCount; p++) {
					short pathAngle = pathAngle(paths[p]);
					pathPoints[p] = pathPolygon(paths[p], pathAngle);

					if (bonusPaths[p] != null) {
						short bonusAngle = pathAngle(bonusPaths[p]);
						bonusPathPoints[p] = pathPolygon(bonusPaths[p], bonusAngle);
					}
				}

				// Level-placed items become the base count, so the spawn caps only count items
				// added after this point.
				itemCount = (byte) itemList.size();
				initialItemCount = itemCount;
				spawnInitialItems();
				itemCount = (byte) itemList.size();

				dis = null;
				stream.close();

				// randomly swap attributes between pairs of units
				for (byte i = 0; i < 8; i++) {
					byte idx1 = (byte) (Math.abs(Unit.random.nextInt()) % unitCount);
					byte idx2 = (byte) (Math.abs(Unit.random.nextInt()) % unitCount);
					int savedPalette = units[idx1].paletteIndex;
					int savedSprite = units[idx1].spriteIndex;
					byte savedPath = units[idx1].pathIndex;
					byte savedLastPath = units[idx1].lastPathIndex;
					short savedOrder = units[idx1].order;
					units[idx1].paletteIndex = units[idx2].paletteIndex;
					units[idx1].spriteIndex = units[idx2].spriteIndex;
					units[idx1].order = units[idx2].order;
					units[idx1].pathIndex = units[idx2].pathIndex;
					units[idx1].lastPathIndex = units[idx2].lastPathIndex;
					units[idx2].paletteIndex = savedPalette;
					units[idx2].spriteIndex = savedSprite;
					units[idx2].pathIndex = savedPath;
					units[idx2].lastPathIndex = savedLastPath;
					units[idx2].order = savedOrder;
				}

				for (byte j = 0; j < unitCount; j++) {
					Unit.initialize(units[j]);
				}
				// Read after initialize, so the player's order reflects the shuffle.
				Unit.playerOrder = GameCanvas.playerUnit.order;

			} catch (Exception e) {
			}

			GameCanvas.loadProgress = 100;
			canvas.repaint();
			canvas.serviceRepaints();

			// Takes the first attached item of each of the four unit slots.
			Unit.leadItems = new Item[4];
			for (byte j = 0; j < 4; j++) {
				Unit.leadItems[j] = units[j].attachedItems[0];
			}
			Unit.itemSlots = new Item[10];
			// Set last, so an exception anywhere above, in the shuffle or with fewer than four
			// units, returns false.
			success = true;

		} catch (Exception e) {
		}

		return success;
	}

	/**
	 * Clears the screen to baseColor, then walks tile rows from the tile under the view's top-left
	 * corner, drawing each tile or run of tiles at its screen offset. It also gathers the bounds
	 * of tiles 17 to 19 for paintSelection.
	 */
	public static void paintPaths(Graphics g) {
		highlightDrawn = false;

		minX = 30000;
		minY = 30000;
		maxX = -30000;
		maxY = -30000;
		hasTopEdge = false;
		hasBottomEdge = false;

		g.setColor(baseColor);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		// The first tile starts at or before the view edge, so dx and dy can be negative;
		// drawClippedTile trims those.
		short tileIdx = pixelToTile(GameCanvas.viewLeft, GameCanvas.viewTop);

		short firstPixelX = columnToPixel(tileIdx);
		short pixelY = rowToPixel(tileIdx);

		while (pixelY < GameCanvas.viewBottom) {
			short pixelX = firstPixelX;

			while (pixelX < GameCanvas.viewRight) {
				tileIdx = pixelToTile(pixelX, pixelY);
				byte tileVal = mapTiles[tileIdx];

				// Negative tile values are left as background.
				if (tileVal >= 0) {
					boolean isPathTile = true;
					byte v = tileVal;
					if (v >= 8) {
						isPathTile = false;
						v -= 8;
					}

					int drawW;
					// v splits into a strip row and a cell: v = 6 gives row 1, cell 2.
					byte tileType = (byte) (v / 4);
					byte tileVariant = (byte) (v - tileType * 4);
					short dx = (short) (pixelX - GameCanvas.viewLeft);
					short dy = (short) (pixelY - GameCanvas.viewTop);

					// consecutive tiles of the same strip are drawn in one run
					if (isPathTile) {
						// A path tile can be drawn together with the following tiles whose values
						// rise by one, up to the strip's last cell, while they stay on screen; v =
						// 1 followed by 2 and 3 gives a run of 3 and one 144 px draw.
						for (drawW = 1; drawW < 4 - tileVariant; ++drawW) {
							if (tileIdx + drawW >= mapTileCount
									|| mapTiles[tileIdx + drawW] != v + drawW
									|| pixelX + drawW * 48 >= GameCanvas.viewRight) {
								break;
							}
						}
					} else {
						drawW = 1;
					}

					short dw = (short) (drawW * 48);
					short dh = 48;

					// Non-path tiles from 12 up (v from 4) are drawn by hand below; path tiles and
					// values 8 to 11 are cut from a tile strip in the else branch.
					if (!isPathTile && v >= 4) {

						// Drawn once per paint in mode 0, when a hand-drawn tile lies in the
						// rectangle from path 0's start to its end; a horizontal or vertical path
						// gets a 12 px bar.
						if (!highlightDrawn && mode == 0) {
							int sx = startX - GameCanvas.viewLeft;
							int sy = startY - GameCanvas.viewTop;
							int ex = endX - GameCanvas.viewLeft;
							int ey = endY - GameCanvas.viewTop;
							if (dx >= sx && dx <= ex && dy >= sy && dy <= ey) {
								highlightDrawn = true;
								if (sy == ey) {
									g.setColor(highlightColor);
									g.fillRect(sx + 6, sy + 12 + 6, ex - sx + 36, 12);
								} else if (sx == ex) {
									g.setColor(highlightColor);
									g.fillRect(sx + 12 + 6, sy + 6, 12, ey - sy + 36);
								}
							}
						}

						// The switch uses the raw tile value. Values 12 to 15 draw bands of
						// alternating colours 12 px long along the left, right, top and bottom
						// edges.
						switch (tileVal) {
							case 12:
								g.setColor(highlightColor);
								g.fillRect(dx, dy, 6, 12);
								g.fillRect(dx, dy + 24, 6, 12);
								g.setColor(shadowColor);
								g.fillRect(dx, dy + 12, 6, 12);
								g.fillRect(dx, dy + 36, 6, 12);
								break;
							case 13:
								g.setColor(shadowColor);
								g.fillRect(dx + 48 - 6, dy, 6, 12);
								g.fillRect(dx + 48 - 6, dy + 24, 6, 12);
								g.setColor(highlightColor);
								g.fillRect(dx + 48 - 6, dy + 12, 6, 12);
								g.fillRect(dx + 48 - 6, dy + 36, 6, 12);
								break;
							case 14:
								g.setColor(shadowColor);
								g.fillRect(dx, dy, 12, 6);
								g.fillRect(dx + 24, dy, 12, 6);
								g.setColor(highlightColor);
								g.fillRect(dx + 12, dy, 12, 6);
								g.fillRect(dx + 36, dy, 12, 6);
								break;
							case 15:
								g.setColor(highlightColor);
								g.fillRect(dx, dy + 48 - 6, 12, 6);
								g.fillRect(dx + 24, dy + 48 - 6, 12, 6);
								g.setColor(shadowColor);
								g.fillRect(dx + 12, dy + 48 - 6, 12, 6);
								g.fillRect(dx + 36, dy + 48 - 6, 12, 6);
								break;
							case 17:

								// When either coordinate is smaller, both bounds are taken from
								// this tile, and likewise for the maximum.
								if (minX > dx || minY > dy) {
									minY = dy;
									minX = dx;
									hasTopEdge = true;
								}
								if (maxX < dx || maxY < dy) {
									maxX = dx;
									maxY = dy;
									hasTopEdge = true;
								}
								// Tiles 20 and 23 beside this tile add edge stripes on that side.
								if (mapTiles[tileIdx - 1] == 20) {
									g.setColor(highlightColor);
									g.fillRect(dx, dy, 6, 12);
									g.setColor(shadowColor);
									g.fillRect(dx, dy + 12, 6, 12);
								}
								if (mapTiles[tileIdx + 1] == 23) {
									g.setColor(shadowColor);
									g.fillRect(dx + 48 - 6, dy, 6, 12);
									g.setColor(highlightColor);
									g.fillRect(dx + 48 - 6, dy + 12, 6, 12);
								}
								break;
							case 18:
								if (minX > dx || minY > dy) {
									minY = dy;
									minX = dx;
								}
								if (maxX < dx || maxY < dy) {
									maxX = dx;
									maxY = dy;
								}
								break;
							case 19:
								if (minX > dx || minY > dy) {
									minY = dy;
									minX = dx;
									hasBottomEdge = true;
								}
								if (maxX < dx || maxY < dy) {
									maxX = dx;
									maxY = dy;
									hasBottomEdge = true;
								}
								if (mapTiles[tileIdx - 1] == 22) {
									g.setColor(highlightColor);
									g.fillRect(dx, dy + 24, 6, 12);
									g.setColor(shadowColor);
									g.fillRect(dx, dy + 36, 6, 12);
								}
								if (mapTiles[tileIdx + 1] == 25) {
									g.setColor(shadowColor);
									g.fillRect(dx + 48 - 6, dy + 24, 6, 12);
									g.setColor(highlightColor);
									g.fillRect(dx + 48 - 6, dy + 36, 6, 12);
								}
								// Draws only the lower half of the road image; the clip is reset
								// after the switch.
								g.setClip(dx, dy + 24 + 1, 48, 24);
								g.drawImage(ImageBank.tileImages[4], dx, dy, Graphics.TOP | Graphics.LEFT);
								break;
							case 20:
								// Tiles 20, 22, 23 and 25 draw cells 0, 1, 3 and 2 of the second
								// built strip.
								drawClippedTile(g, dx, dy, dw, dh, (short) 0, (short) 0, (byte) 2);
								break;
							case 21:
								g.setColor(fillColor);
								g.fillRect(dx, dy, 48, dh);
								break;
							case 22:
								drawClippedTile(g, dx, dy, dw, dh, (short) 1, (short) 0, (byte) 2);
								break;
							case 23:
								drawClippedTile(g, dx, dy, dw, dh, (short) 3, (short) 0, (byte) 2);
								break;
							case 24:
								g.setColor(accentColor);
								g.fillRect(dx, dy, 48, dh);
								break;
							case 25:
								drawClippedTile(g, dx, dy, dw, dh, (short) 2, (short) 0, (byte) 2);
								break;
							default:
								break;
						}

						g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					} else {
						// Path tiles come from the loaded ground image at row tileType, and
						// non-path values 8 to 11 from the first built strip.
						drawClippedTile(g, dx, dy, dw, dh, tileVariant, tileType, (byte) (isPathTile ? 1 : 0));
					}
					// Moves past the whole run, so tiles drawn in a run are not visited again.
					pixelX += drawW * 48;
				} else {
					pixelX += 48;
				}
			}
			pixelY += 48;
		}
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * Clips to the tile rectangle, trimming it where x or y is negative, and shifts the image so
	 * cell (col, row) lands at (x, y). x = -10 with w 48 clips from 0 with width 38.
	 */
	public static void drawClippedTile(Graphics g, short x, short y, short w, short h,
			short col, short row, byte imgIndex) {
		short clipX = x;
		short clipY = y;
		if (x < 0) {
			clipX = 0;
			w += x;
		}
		if (y < 0) {
			clipY = 0;
			h += y;
		}
		g.setClip(clipX, clipY, w, h);
		g.drawImage(ImageBank.tileImages[imgIndex], x - col * 48, y - row * 48, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * Covers the bounds gathered by the last paintPaths with the overlay image. If no tile 17 to
	 * 19 was seen, minY stays above maxY and nothing is drawn.
	 */
	public static void paintSelection(Graphics g) {
		for (int y = minY; y <= maxY; y += 48) {
			for (int x = minX; x <= maxX; x += 48) {
				int tileY = y;
				int tileH = 48;
				// The top row shows only 18 px starting 30 px down, and the bottom row only its
				// top 19 px.
				if (hasTopEdge && y == minY) {
					tileY += 24 + 6;
					tileH = 18;
				}
				if (hasBottomEdge && y == maxY) {
					tileH = 19;
				}
				g.setClip(x, tileY, 48, tileH);
				g.drawImage(ImageBank.tileImages[3], x, y, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

				// Edge caps: a shadow band with an outlined bar above it at the top edge, or just
				// above the band at the bottom edge.
				if (y == minY && hasTopEdge) {
					g.setColor(shadowColor);
					g.fillRect(x, y + 24, 48, 6);
					g.setColor(lineColor);
					g.drawLine(x, y + 24 - 12 + 1, x + 48 - 1, y + 24 - 12 + 1);
					g.drawLine(x, y + 24 - 12 + 5, x + 48 - 1, y + 24 - 12 + 5);
					g.drawLine(x, y + 24 - 12 + 1, x, y + 24 - 12 + 12 + 1);
					g.drawLine(x + 48 - 1, y + 24 - 12 + 1, x + 48 - 1, y + 24 - 12 + 12 + 1);
				}
				if (y == maxY && hasBottomEdge) {
					g.setColor(shadowColor);
					g.fillRect(x, y + 24 - 6 + 1, 48, 6);
					g.setColor(lineColor);
					g.drawLine(x, y + 24 - 12 - 1, x + 48 - 1, y + 24 - 12 - 1);
					g.drawLine(x, y + 24 - 12 + 3, x + 48 - 1, y + 24 - 12 + 3);
					g.drawLine(x, y + 24 - 12 - 1, x, y + 24 - 12 + 12 - 1);
					g.drawLine(x + 48 - 1, y + 24 - 12 - 1, x + 48 - 1, y + 24 - 12 + 12 - 1);
				}
			}
		}
	}
}
