import java.io.File;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class inside MicroEmulator. The emulator starts the game from start.jad, as it
 * would on a phone, and the test class is loaded through a MIDlet class loader of its own, so
 * that the game's resource reads work and its statics are apart from the running game's.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {

	static MIDletClassLoader loader;

	public EmulatorRunner(Class testClass) throws Exception {
		super(load(testClass));
	}

	static synchronized Class load(Class testClass) throws Exception {
		if (loader == null) {
			Headless.main(new String[] {"--rms", "memory", "--propertiesjad", "src/test/resources/start.jad",
					"--appclasspath", "target/classes", "GameMIDlet"});
			// JUnit, Hamcrest and the emulator come from the parent, so that they are shared.
			loader = new MIDletClassLoader(EmulatorRunner.class.getClassLoader()) {
				public boolean classLoadByParent(String name) {
					return name.startsWith("org.") || super.classLoadByParent(name);
				}
			};
			loader.addURL(new File("target/classes").toURI().toURL());
			loader.addURL(new File("target/test-classes").toURI().toURL());
			MIDletResourceLoader.classLoader = loader;
		}
		return loader.loadClass(testClass.getName());
	}
}
