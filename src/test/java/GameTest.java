import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(EmulatorRunner.class)
public class GameTest {

	@Test
	public void startLoadsTheJadLevelUnitAndMode() throws Exception {
		ClassLoader game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		Class canvas = Class.forName("GameCanvas", true, game);
		Class renderer = Class.forName("LevelRenderer", true, game);
		for (int i = 0; i < 100 && canvas.getField("loadProgress").getByte(null) < 100; i++) {
			Thread.sleep(100);
		}
		assertEquals(2, renderer.getField("levelNumber").getByte(null));
		assertEquals(1, renderer.getField("mode").getInt(null));
		Object player = canvas.getField("playerUnit").get(null);
		assertEquals(1, player.getClass().getField("slot").getByte(player));
	}
}
