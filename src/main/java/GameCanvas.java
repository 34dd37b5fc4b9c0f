import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's screen. Its thread loads the level, then runs the spawner and repaints each frame.
 */
public class GameCanvas extends Canvas implements Runnable {

	public static int screenWidth;
	public static int screenHeight;
	/** The visible part of the map, in map pixels. */
	public static int viewLeft;
	public static int viewTop;
	public static int viewRight;
	public static int viewBottom;
	public static byte loadProgress;
	public static byte digitWidth;
	public static byte digitHeight;
	public static byte digitLineHeight;
	public static byte digitGapX;
	public static byte digitGapY;
	public static Unit playerUnit;
	public static byte playerIndex;

	public byte level;
	public byte unit;
	public byte mode;

	public GameCanvas(byte level, byte unit, byte mode) {
		this.level = level;
		this.unit = unit;
		this.mode = mode;
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	/**
	 * Centres a screen-sized box on the player's car and keeps it inside the map: with a 176-px
	 * screen on a 768-px map, a car at x 72 gives 0..176 and one at x 740 gives 592..768.
	 */
	public static void setView() {
		viewLeft = Math.max(0, Math.min(playerUnit.x - screenWidth / 2, LevelRenderer.mapWidthPx - screenWidth));
		viewTop = Math.max(0, Math.min(playerUnit.y - screenHeight / 2, LevelRenderer.mapHeightPx - screenHeight));
		viewRight = viewLeft + screenWidth;
		viewBottom = viewTop + screenHeight;
	}

	public void run() {
		try {
			LevelRenderer.loadWaypoints();
			LevelRenderer.loadSprites();
			// A level that does not load leaves the loading screen up.
			if (!LevelRenderer.loadLevel(level, unit, this, mode)) {
				return;
			}
			setView();
			while (true) {
				LevelRenderer.updateSpawner();
				repaint();
				serviceRepaints();
				Thread.sleep(50);
			}
		} catch (Exception e) {
		}
	}

	protected void paint(Graphics g) {
		if (loadProgress < 100) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xFFFFFF);
			g.drawString(loadProgress + "%", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		LevelRenderer.paintPaths(g);
		LevelRenderer.paintSelection(g);
	}
}
