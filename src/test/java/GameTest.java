import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

/**
 * The shipped levels are one track of 16 × 12 tiles (768 × 576 px) with 12 main paths, a bonus
 * path 64, the four cars on row 1 and the object items 81 at tile (6, 10) and 85 at (9, 10).
 */
@RunWith(EmulatorRunner.class)
public class GameTest {

	GameCanvas canvas;

	@Before
	public void loadSharedData() throws Exception {
		LevelRenderer.loadWaypoints();
		LevelRenderer.loadSprites();
		canvas = new GameCanvas((byte) 1, (byte) 0, (byte) 0);
		setView(0, 0, 0, 0);
	}

	boolean load(int level, int unit, int mode) {
		Unit.random = new Random(1);
		return LevelRenderer.loadLevel((byte) level, (byte) unit, canvas, (byte) mode);
	}

	static void setView(int left, int top, int right, int bottom) {
		GameCanvas.viewLeft = left;
		GameCanvas.viewTop = top;
		GameCanvas.viewRight = right;
		GameCanvas.viewBottom = bottom;
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	// Starting, loading, drawing and spawning

	/** start.jad names Level 3, Unit 2 and Mode 1; the emulator started the game from it. */
	@Test
	public void startLoadsTheJadLevelUnitAndMode() throws Exception {
		ClassLoader game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		Class gameCanvas = Class.forName("GameCanvas", true, game);
		Class renderer = Class.forName("LevelRenderer", true, game);
		for (int i = 0; i < 100 && gameCanvas.getField("loadProgress").getByte(null) < 100; i++) {
			Thread.sleep(100);
		}
		assertEquals(3, renderer.getField("levelNumber").getByte(null));
		assertEquals(1, renderer.getField("mode").getInt(null));
		Object player = gameCanvas.getField("playerUnit").get(null);
		assertEquals(2, player.getClass().getField("slot").getByte(player));
	}

	@Test
	public void sharedDataIsRead() {
		assertEquals(12, LevelRenderer.waypointData.length);
		assertEquals(11, LevelRenderer.waypointData[11]);
		assertEquals(28, Item.frameData.length);
		assertEquals(14, Item.frameData[27][0].length);
		assertEquals(27 * 16, Item.frameData[27][0][0]);
		assertEquals(16, Item.frameData[27][0][3]);
		assertEquals(6, Unit.sharedItem.type);
	}

	@Test
	public void levelLoads() {
		assertTrue(load(1, 0, 0));
		assertEquals(16 * 12, LevelRenderer.mapTiles.length);
		assertEquals(16, LevelRenderer.mapColumns);
		assertEquals(768, LevelRenderer.mapWidthPx);
		assertEquals(576, LevelRenderer.mapHeightPx);
		assertEquals(21, LevelRenderer.mapTiles[16 + 1]);
		assertEquals(4, LevelRenderer.unitCount);
		assertEquals(0, GameCanvas.playerUnit.slot);
		assertEquals(12, LevelRenderer.pathCount);
		// Path 4 runs down from tile (14, 1) to (14, 5), centres (696, 72) to (696, 264).
		assertArrayEquals(new short[] {696, 72, 4, 696, 264, 5}, LevelRenderer.paths[4]);
		assertEquals(90, LevelRenderer.pathPoints[4][8]);
		assertEquals(0, LevelRenderer.bonusPathPoints[0][8]);
		assertNull(LevelRenderer.bonusPathPoints[1]);
		// The two object items and four spawned ones: three of 10 to 12 and one of 9.
		assertEquals(6, LevelRenderer.itemList.size());
		assertEquals(2, LevelRenderer.initialItemCount);
		assertEquals(100, GameCanvas.loadProgress);
		// The shuffle swaps the orders 0 to 3 among the units.
		int orders = 0;
		for (int i = 0; i < 4; i++) {
			assertEquals(LevelRenderer.units[i].spriteIndex, Unit.leadItems[i].type);
			orders |= 1 << LevelRenderer.units[i].order;
		}
		assertEquals(15, orders);
		assertEquals(GameCanvas.playerUnit.order, Unit.playerOrder);
	}

	/** The view holds the tunnel (tiles 17, 18, 19 in column 14, rows 7 to 9). */
	@Test
	public void mapIsDrawnInTheThemeColours() {
		load(1, 0, 0);
		Image screen = Image.createImage(176, 176);
		Graphics g = screen.getGraphics();
		setView(592, 300, 768, 476);
		LevelRenderer.paintPaths(g);
		LevelRenderer.paintSelection(g);
		// Tile 21 at (14, 6) is at screen x 80, y -12; tile -1 at (15, 6) at x 128.
		assertEquals(LevelRenderer.fillColors[0], pixel(screen, 100, 20));
		assertEquals(LevelRenderer.baseColors[0], pixel(screen, 150, 20));
		// paintSelection's top edge of tile 17 (at y 36) is a 6-px band at y 60.
		assertEquals(LevelRenderer.shadowColors[0], pixel(screen, 100, 62));
	}

	@Test
	public void removedItemIsRespawnedAfterTheWait() {
		load(1, 0, 0);
		Item item = (Item) LevelRenderer.itemList.elementAt(5);
		LevelRenderer.removeItem((byte) 5);
		assertNull(LevelRenderer.items[item.pathIndex]);
		assertEquals(5, LevelRenderer.itemCount);
		for (int i = 0; i < 149; i++) {
			LevelRenderer.updateSpawner();
		}
		assertEquals(5, LevelRenderer.itemCount);
		for (int i = 0; i < 1000 && LevelRenderer.itemCount < 6; i++) {
			LevelRenderer.updateSpawner();
		}
		assertEquals(6, LevelRenderer.itemList.size());
	}

	@Test
	public void mapHelpers() {
		LevelRenderer.mapColumns = 20;
		assertEquals(22, LevelRenderer.pixelToTile(100, 50));
		assertEquals(96, LevelRenderer.columnToPixel((short) 22));
		assertEquals(48, LevelRenderer.rowToPixel((short) 22));
		assertEquals(0, LevelRenderer.pathAngle(new short[] {100, 200, 0, 300, 200, 0}));
		assertEquals(90, LevelRenderer.pathAngle(new short[] {100, 200, 0, 100, 300, 0}));
		assertEquals(45, LevelRenderer.pathAngle(new short[] {100, 200, 0, 200, 300, 0}));
		assertEquals(135, LevelRenderer.pathAngle(new short[] {200, 200, 0, 100, 300, 0}));
		assertArrayEquals(new int[] {28, 224, 28, 176, 372, 176, 372, 224, 0},
				LevelRenderer.pathPolygon(new short[] {100, 200, 0, 300, 200, 0}, (short) 0));
		assertArrayEquals(new int[] {76, 128, 124, 128, 124, 372, 76, 372, 90},
				LevelRenderer.pathPolygon(new short[] {100, 200, 0, 100, 300, 0}, (short) 90));
	}

	// The rules those rest on

	@Test
	public void levelsPastTwelveAndMissingFilesDoNotLoad() {
		assertFalse(load(13, 0, 0));
		// Only ar1.dat to ar4.dat exist, so mode 1 reads the ar files.
		assertFalse(load(5, 0, 1));
		assertTrue(load(5, 0, 0));
	}

	@Test
	public void modeOneTakesThemeAltAndStartPathIndexes() {
		load(2, 0, 1);
		assertEquals(5, LevelRenderer.themeIndex);
		load(2, 0, 0);
		assertEquals(3, LevelRenderer.themeIndex);
		load(1, 0, 1);
		int slots = 0;
		for (int i = 0; i < 4; i++) {
			slots |= 1 << LevelRenderer.units[i].pathIndex;
		}
		assertEquals(1 << 0 | 1 << 5 | 1 << 10 | 1 << 15, slots);
	}

	/** Level 9: rivals' skills 2 and 3, and no extra item. */
	@Test
	public void playerAndRivalsTakeTheirSpeedsAndLevelNineGetsNoExtraItem() {
		load(9, 1, 0);
		Unit player = GameCanvas.playerUnit;
		assertEquals(106 * -4, player.topSpeed);
		assertEquals(0, player.skill[0]);
		Unit rival = LevelRenderer.units[0];
		assertEquals(94 * -4, rival.topSpeed);
		assertEquals(2, rival.skill[0]);
		assertEquals(3, rival.skill[1]);
		assertEquals(3, LevelRenderer.itemCount - LevelRenderer.initialItemCount);
		load(1, 0, 1);
		assertEquals(3, LevelRenderer.itemCount - LevelRenderer.initialItemCount);
		load(1, 0, 0);
		assertEquals(4, LevelRenderer.itemCount - LevelRenderer.initialItemCount);
	}

	@Test
	public void objectItemsFromThirteenAreLargerAndShifted() {
		load(1, 0, 0);
		Item small = (Item) LevelRenderer.itemList.elementAt(0);
		assertEquals(9, small.type);
		assertEquals(5, small.size);
		assertEquals(6 * 48, small.x);
		Item large = (Item) LevelRenderer.itemList.elementAt(1);
		assertEquals(13, large.type);
		assertEquals(8, large.size);
		assertEquals(9 * 48 + 11, large.x);
		assertEquals(10 * 48 + 11, large.y);
	}

	/** Each case tries 50 spawns, which with nothing in the way would place items. */
	@Test
	public void spawnRefusesPathsNearUnitsSpotsInViewAndTakenPaths() {
		load(1, 0, 0);
		int count = LevelRenderer.itemCount;
		// Units on 1, 4, 7 and 10 are within 2 of every path of 0 to 11.
		for (int i = 0; i < 4; i++) {
			LevelRenderer.units[i].pathIndex = (byte) (1 + i * 3);
		}
		assertEquals(count, spawn(50));
		for (int i = 0; i < 4; i++) {
			LevelRenderer.units[i].pathIndex = 100;
		}
		setView(0, 0, 768, 576);
		assertEquals(count, spawn(50));
		setView(0, 0, 0, 0);
		for (int i = 0; i < 12; i++) {
			if (LevelRenderer.items[i] == null) {
				LevelRenderer.items[i] = Unit.sharedItem;
			}
		}
		assertEquals(count, spawn(50));
		LevelRenderer.items = new Item[12];
		assertEquals(count + 1, spawn(1));
	}

	static int spawn(int tries) {
		for (int i = 0; i < tries; i++) {
			LevelRenderer.spawnItem((byte) 9);
		}
		return LevelRenderer.itemCount;
	}

	/** Theme 7 (mode 1, level 4) is icy; theme 0 draws the blank ground, which leaves white. */
	@Test
	public void icyThemesFillWithTheBaseColour() {
		load(4, 0, 1);
		assertEquals(LevelRenderer.baseColors[7], pixel(ImageBank.tileImages[0], 0, 0));
		assertEquals(LevelRenderer.baseColors[7], pixel(ImageBank.tileImages[2], 0, 0));
		load(1, 0, 0);
		assertEquals(0xFFFFFF, pixel(ImageBank.tileImages[0], 0, 0));
	}

	@Test
	public void viewStaysInsideTheMap() {
		load(1, 0, 0);
		// The player's car at (120, 72): x 120 - 88 = 32 on the 176-px screen, y 72 - 88 is kept at 0.
		GameCanvas.setView();
		assertEquals(32, GameCanvas.viewLeft);
		assertEquals(0, GameCanvas.viewTop);
		assertEquals(32 + 176, GameCanvas.viewRight);
		GameCanvas.playerUnit.x = 760;
		GameCanvas.playerUnit.y = 570;
		GameCanvas.setView();
		assertEquals(768, GameCanvas.viewRight);
		assertEquals(576, GameCanvas.viewBottom);
	}

	@Test
	public void themeDeltaScalesTheSpeedLimit() {
		load(1, 0, 0);
		Unit unit = LevelRenderer.units[0];
		unit.speedLimit = -416;
		Unit.applyThemeDelta(unit, (byte) -2);
		assertEquals(-360, unit.speedLimit);
		// Level 3 has theme 6, whose delta is -2: the player's -416 is loaded as -360.
		load(3, 0, 0);
		assertEquals(-360, GameCanvas.playerUnit.speedLimit);
		assertEquals(5200, Unit.baseTime);
	}
}
