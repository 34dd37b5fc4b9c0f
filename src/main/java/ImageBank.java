import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The images the map is drawn from. buildTileImages fills the slots for the level's theme.
 */
public class ImageBank {

	/** 1 the ground, 3 the overlay, 4 rs.png; 0 and 2 are the strips built from them. */
	public static Image[] tileImages = new Image[5];
	/** 8 and 9 the road marks, 10 the digit strip. */
	public static Image[] images = new Image[11];

	/**
	 * The theme's 192×96 ground: path tiles 0 to 7 are its 48-px cells, 4 columns by 2 rows.
	 */
	public static Image loadGroundImage(byte index) throws IOException {
		return Image.createImage("/gr" + index + ".png");
	}

	/** The theme's 48×48 overlay, drawn over tiles 17 to 19. */
	public static Image loadOverlayImage(byte index) throws IOException {
		return Image.createImage("/ov" + index + ".png");
	}
}
