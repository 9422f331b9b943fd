/*
 * Drives the Lighter MIDlet through MicroEmulator's headless launcher the way a phone would: each
 * test chooses commands by label, types into form fields, presses keys and paints the current
 * screen into an image to read its pixels. Tests share state with the MIDlet through the static
 * fields of Settings and LighterCanvas, setting them before acting and reading them afterwards.
 * Screen switches and timed changes do not happen at once, so conditions are polled with waitFor
 * rather than checked a single time. Before each test the MIDlet is launched afresh and shown on
 * its canvas, and after each test it is destroyed if it is still running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;

/**
 * Runs the Lighter MIDlet in MicroEmulator's headless device and drives it as the phone does:
 * keys, menu commands and paints of the current screen.
 */
public class LighterTest {

	/**
	 * Every test begins with the canvas current on the default device and an in-memory record
	 * store, so settings saved by one test do not reach the next.
	 */
	@Before
	public void start() {
		start("memory");
	}

	@After
	public void stop() throws Exception {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		// A test may already have ended the MIDlet, for example by choosing exit or by launching
		// the monochrome device, and then there is no Lighter to destroy.
		if (access.midlet instanceof Lighter) {
			access.destroyApp(true);
		}
	}

	private static void start(String rms) {
		launch("device.xml", rms);
		waitForCanvas();
	}

	/** Starts Lighter on one of the devices in org/microemu/device/default. */
	private static void launch(String device, String rms) {
		// The tests read the MIDlet's static fields directly, so the MIDlet is loaded by the
		// system class loader, where it shares its classes with the test.
		Headless.main(new String[] {"--device", "org/microemu/device/default/" + device, "--rms", rms,
				"--appclassloader", "system", "Lighter"});
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	private static Lighter lighter() {
		return (Lighter) MIDletBridge.getMIDletAccess().midlet;
	}

	private static void waitFor(String what, BooleanSupplier condition) {
		// Polls up to 100 times, 50 ms apart, which is about five seconds in all. The final
		// assertion checks once more, so a condition that turns true on the last sleep still
		// passes and a timeout fails with the given label.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Keeps the interrupt status for the caller instead of swallowing it.
				Thread.currentThread().interrupt();
			}
		}
		assertTrue("waited for " + what, condition.getAsBoolean());
	}

	private static void waitForScreen(String title) {
		waitFor(title, () -> title.equals(display().getCurrent().getTitle()));
	}

	private static void waitForCanvas() {
		waitFor("the canvas", () -> display().getCurrent() instanceof LighterCanvas);
	}

	/** Chooses a command of the current screen by its label, as the phone's menu does. */
	private static void command(String label) {
		// The first command whose label matches is taken; a label that the current screen lacks
		// fails the test.
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command command = ((CommandUI) commands.elementAt(i)).getCommand();
			if (command.getLabel().equals(label)) {
				// Sends the command to the current displayable's listener, as the phone's soft-key
				// menu would.
				display().commandAction(command, display().getCurrent());
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	private static Form form() {
		return (Form) display().getCurrent();
	}

	private static void type(int item, String text) {
		((TextField) form().get(item)).setString(text);
	}

	private static void setColor(String menu, String title, String red, String green, String blue) {
		command(menu);
		waitForScreen(title);
		type(0, red);
		type(1, green);
		type(2, blue);
		command("OK");
	}

	/** Chooses OK, expects the error form, and closes it back to the form. */
	private static void okShowsError(String form) {
		command("OK");
		waitForScreen("Ошибка");
		command("OK");
		waitForScreen(form);
	}

	private static void press(int key) {
		display().keyPressed(key);
	}

	/** Paints the current screen once and returns its pixels as 0xRRGGBB. */
	private static int[] frame() {
		Displayable screen = display().getCurrent();
		int width = screen.getWidth();
		int height = screen.getHeight();
		// Painting goes into an offscreen image, so the test sees exactly what one paint call
		// draws.
		Image image = Image.createImage(width, height);
		display().paint(image.getGraphics());
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			// Masks off the alpha byte so pixels can be compared with 0xRRGGBB constants.
			pixels[i] &= 0xffffff;
		}
		return pixels;
	}

	/** Whether anything but the background is drawn between two pixel indices. */
	private static boolean drawn(int[] pixels, int from, int to, int background) {
		// The range is half-open: from is checked and to is not.
		for (int i = from; i < to; i++) {
			if (pixels[i] != background) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startShowsPrimaryColourFullScreenAndRepaints() throws Exception {
		assertTrue(display().isFullScreenMode());
		int[] pixels = frame();
		assertEquals(Settings.colorPrimary, pixels[0]);
		assertEquals(Settings.colorPrimary, pixels[pixels.length - 1]);
		// A new blink task object shows that the MIDlet has scheduled its next repaint.
		Object task = lighter().blinkTask;
		waitFor("the next repaint", () -> lighter().blinkTask != task);
		// On a monochrome phone the MIDlet quits in its constructor, and its own code throws nothing.
		stop();
		Vector<Throwable> thrown = new Vector<Throwable>();
		// Collects every throwable logged during the monochrome launch; the loop then checks that
		// none was raised from a frame of class Lighter.
		LoggerAppender appender = event -> thrown.add(event.getThrowable());
		Logger.addAppender(appender);
		launch("monochrome.xml", "memory");
		Logger.removeAppender(appender);
		for (Throwable throwable : thrown) {
			for (int i = 0; throwable != null && i < throwable.getStackTrace().length; i++) {
				assertNotEquals(throwable.toString(), "Lighter", throwable.getStackTrace()[i].getClassName());
			}
		}
		assertFalse(MIDletBridge.getMIDletAccess().midlet instanceof Lighter);
	}

	@Test
	public void backgroundColourFormSetsPrimary() {
		// 0x8040ff splits into red 0x80 = 128, green 0x40 = 64 and blue 0xff = 255, which the form
		// must show.
		Settings.colorPrimary = 0x8040ff;
		command("Цвет RGB");
		waitForScreen("Цвет фона");
		assertEquals("128", ((TextField) form().get(0)).getString());
		assertEquals("64", ((TextField) form().get(1)).getString());
		assertEquals("255", ((TextField) form().get(2)).getString());
		// 18, 52 and 86 are 0x12, 0x34 and 0x56, so the stored colour must be 0x123456.
		type(0, "18");
		type(1, "52");
		type(2, "86");
		command("OK");
		waitForCanvas();
		assertEquals(0x123456, Settings.colorPrimary);
		assertEquals(0x123456, frame()[0]);
	}

	@Test
	public void colourOutOfRangeOrEmptyShowsErrorAndCancelKeepsIt() {
		Settings.colorPrimary = 0x123456;
		command("Цвет RGB");
		waitForScreen("Цвет фона");
		// 256 is one past the largest channel value, and an empty field is the second rejected
		// case.
		type(0, "256");
		okShowsError("Цвет фона");
		type(0, "");
		okShowsError("Цвет фона");
		// A valid value typed before Cancel must still leave the colour unchanged.
		type(0, "0");
		command("Отмена");
		waitForCanvas();
		assertEquals(0x123456, Settings.colorPrimary);
	}

	@Test
	public void gradientRunsFromFirstColourAtTopToSecondAtBottom() {
		// 200 is 0xc8 and 100 is 0x64; the first gradient colour lands in colorSecondary and the
		// second in colorAccent.
		setColor("Градиент: от", "Цвет градиента 1", "200", "0", "0");
		waitForCanvas();
		setColor("Градиент: до", "Цвет градиента 2", "0", "0", "100");
		waitForCanvas();
		assertEquals(0xc80000, Settings.colorSecondary);
		assertEquals(0x000064, Settings.colorAccent);
		int[] pixels = frame();
		int width = display().getCurrent().getWidth();
		assertEquals(0xc80000, pixels[0]);
		assertEquals(0x000064, pixels[pixels.length - 1]);
		int middle = pixels[pixels.length / 2];
		// Red and blue of the middle pixel lie strictly between their end values, so the colour is
		// blended rather than split into two bands.
		assertTrue(middle >> 16 > 0 && middle >> 16 < 200 && (middle & 0xff) > 0 && (middle & 0xff) < 100);
		// When the height is even, these two indices are the first and last pixels of one row, so
		// matching colours mean the gradient changes only from top to bottom.
		assertEquals(middle, pixels[pixels.length / 2 + width - 1]);
	}

	@Test
	public void pulseAlternatesPrimaryAndItsInverse() {
		Settings.colorPrimary = 0x123456;
		command("Импульсы");
		// The command's own repaint shows the primary colour first.
		waitFor("the first pulse", () -> LighterCanvas.mode == 4 && LighterCanvas.flashColor == 0xedcba9);
		assertEquals(0xedcba9, frame()[0]);
		assertEquals(0x123456, frame()[0]);
		assertEquals(0xedcba9, frame()[0]);
	}

	@Test
	public void starPoundAndZeroChangeBlinkDelayWithinBounds() {
		press(Canvas.KEY_STAR);
		// From the default of 1000 ms, star adds 100.
		waitFor("1100 ms", () -> lighter().blinkDelay == 1100);
		lighter().blinkDelay = 5000;
		// At 5000 star leaves the delay unchanged, since one pound then gives 4900 rather than
		// 5000.
		press(Canvas.KEY_STAR);
		press(Canvas.KEY_POUND);
		waitFor("4900 ms", () -> lighter().blinkDelay == 4900);
		lighter().blinkDelay = 100;
		// At 100 pound leaves the delay unchanged, so the star that follows gives 200; zero then
		// resets it to 1000.
		press(Canvas.KEY_POUND);
		press(Canvas.KEY_STAR);
		waitFor("200 ms", () -> lighter().blinkDelay == 200);
		press(Canvas.KEY_NUM0);
		waitFor("1000 ms", () -> lighter().blinkDelay == 1000);
	}

	@Test
	public void keyOneStepsThroughThirteenPresetsAndWraps() {
		// A starting value of 1 makes the first press change the colour, so the wait below can see
		// it change.
		Settings.colorPrimary = 1;
		int[] colors = new int[14];
		HashSet<Integer> distinct = new HashSet<Integer>();
		for (int i = 0; i < colors.length; i++) {
			int before = Settings.colorPrimary;
			press(Canvas.KEY_NUM1);
			waitFor("the next preset", () -> Settings.colorPrimary != before);
			colors[i] = Settings.colorPrimary;
			distinct.add(colors[i]);
		}
		// Fourteen presses give thirteen distinct colours, with the fourteenth equal to the first,
		// which makes a cycle of thirteen presets.
		assertEquals(13, distinct.size());
		assertEquals(colors[0], colors[13]);
		assertEquals(colors[13], frame()[0]);
	}

	/**
	 * Paints the next Morse symbol and checks its colour and the letter and name drawn in the
	 * other colour.
	 */
	private static void checkMorseFrame() {
		// The symbol is read before painting because the paint itself moves morseIndex on; dots
		// and dashes show white and gaps show black.
		char symbol = LighterCanvas.morseCode.charAt(LighterCanvas.morseIndex);
		int[] pixels = frame();
		int color = (symbol == '.' || symbol == '-') ? 0xffffff : 0;
		assertEquals(color, pixels[0]);
		// The letter index has moved on by now when the symbol is a letter or word gap.
		if (LighterCanvas.textIndex < LighterCanvas.morseText.length()) {
			int middle = pixels.length / 2;
			int width = display().getCurrent().getWidth();
			// The letter is expected within 10 rows of the middle and its chant name in the 20
			// rows below it, both drawn in a colour other than the symbol's colour.
			assertTrue("letter", drawn(pixels, middle - 10 * width, middle + 10 * width, color));
			assertTrue("name", drawn(pixels, middle + 10 * width, middle + 30 * width, color));
		}
	}

	@Test
	public void morseScreenEncodesTextAndCanvasSendsIt() {
		Settings.dotLength = 900;
		Settings.dashLength = 1800;
		command("Морзянка");
		waitForScreen("Морзянка");
		// Trimming, upper-casing and collapsing the runs of spaces give "SOS СОС". The Latin S and
		// O are found in alphabetAlt at the places of С and О, so both words share one code.
		type(0, "  sos   сос ");
		((ChoiceGroup) form().get(1)).setSelectedIndex(0, true);
		command("OK");
		waitForCanvas();
		assertEquals("SOS СОС", LighterCanvas.morseText);
		// S gives .0.0. and O gives -0-0-, joined by 1; the last S of each word ends in 2, once
		// before the space and once at the end of the text.
		assertEquals(".0.0.1-0-0-1.0.0.2.0.0.1-0-0-1.0.0.2", LighterCanvas.morseCode);
		assertEquals(1, Settings.repeatEnabled);
		waitFor("the first symbol", () -> LighterCanvas.morseIndex > 0);
		// Paints once per remaining symbol. With repeat on, the index wraps to 0 and the canvas
		// stays in mode 3.
		for (int i = LighterCanvas.morseIndex; i < LighterCanvas.morseCode.length(); i++) {
			checkMorseFrame();
		}
		assertEquals(0, LighterCanvas.morseIndex);
		assertEquals(3, LighterCanvas.mode);
	}

	@Test
	public void morseScreenRejectsEmptyOrUnknownTextAndCancelReturnsToSteadyColour() {
		command("Морзянка");
		waitForScreen("Морзянка");
		// OK on the empty field is rejected first, then "SOS!" is rejected because '!' is in
		// neither alphabet.
		okShowsError("Морзянка");
		type(0, "SOS!");
		okShowsError("Морзянка");
		command("Отмена");
		waitForCanvas();
		assertEquals(0, LighterCanvas.mode);
		assertEquals(Settings.colorPrimary, frame()[0]);
	}

	@Test
	public void keyTwoSendsSosOnceAndReturnsToSteadyColour() {
		Settings.dotLength = 900;
		Settings.dashLength = 1800;
		// With repeat off, the message is sent once; after its last symbol morseIndex becomes -1
		// and the mode returns to 0.
		Settings.repeatEnabled = 0;
		Settings.colorPrimary = 0x123456;
		press(Canvas.KEY_NUM2);
		waitFor("the first symbol", () -> LighterCanvas.mode == 3 && LighterCanvas.morseIndex > 0);
		assertEquals("SOS", LighterCanvas.morseText);
		while (LighterCanvas.morseIndex > 0) {
			checkMorseFrame();
		}
		assertEquals(-1, LighterCanvas.morseIndex);
		assertEquals(0, LighterCanvas.mode);
		assertEquals(0x123456, frame()[0]);
	}

	@Test
	public void settingsFormStoresSoundNoteVibrationAndLengths() {
		Settings.soundEnabled = 1;
		Settings.vibrationEnabled = 0;
		command("Настройки");
		waitForScreen("Настройки");
		((ChoiceGroup) form().get(0)).setSelectedIndex(0, false);
		((ChoiceGroup) form().get(1)).setSelectedIndex(5, true);
		((ChoiceGroup) form().get(2)).setSelectedIndex(0, true);
		type(3, "100");
		type(4, "250");
		command("OK");
		waitForCanvas();
		assertEquals(0, Settings.soundEnabled);
		assertEquals(5, Settings.noteIndex);
		assertEquals(1, Settings.vibrationEnabled);
		assertEquals(100, Settings.dotLength);
		assertEquals(250, Settings.dashLength);
	}

	@Test
	public void settingsFormRejectsShortDashOrEmptyLengthAndKeepsOldLengths() {
		Settings.dotLength = 150;
		Settings.dashLength = 300;
		command("Настройки");
		waitForScreen("Настройки");
		type(3, "100");
		// A dash of 199 against a dot of 100 is rejected, while 250 against 100 is accepted in the
		// test above.
		type(4, "199");
		okShowsError("Настройки");
		type(4, "");
		okShowsError("Настройки");
		command("Отмена");
		waitForCanvas();
		assertEquals(150, Settings.dotLength);
		assertEquals(300, Settings.dashLength);
	}

	@Test
	public void aboutShowsHelpAndOkReturns() {
		command("О программе");
		waitForScreen("О программе");
		assertTrue(((StringItem) form().get(0)).getText().startsWith("Lighter"));
		command("OK");
		waitForCanvas();
	}

	@Test
	public void exitStopsTimerAndSavesSettingsThatTheNextStartLoads() throws Exception {
		// Both stores put a value under an ID past the end of the empty store, and no value below it.
		IntRecordStore store = new IntRecordStore();
		assertTrue(store.saveValue(2, 42));
		// Integer.MIN_VALUE is what a missing record reads as.
		assertEquals(Integer.MIN_VALUE, store.loadValue(1));
		assertEquals(42, store.loadValue(2));
		store.close();
		recordStores older = new recordStores();
		assertTrue(older.setRecord(4, 7));
		assertEquals(Integer.MIN_VALUE, older.getRecord(3));
		assertEquals(7, older.getRecord(4));
		older.closeRecords();
		stop();
		// Restarting with the file store lets saved settings outlive the MIDlet.
		start("file");
		Lighter first = lighter();
		Settings.colorPrimary = 0x010203;
		Settings.colorSecondary = 0x040506;
		Settings.colorAccent = 0x070809;
		Settings.vibrationEnabled = 1;
		Settings.dotLength = 110;
		Settings.dashLength = 330;
		Settings.repeatEnabled = 0;
		Settings.soundEnabled = 0;
		Settings.noteIndex = 6;
		command("Выход");
		waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletAccess().midlet != first);
		// Exiting leaves the first MIDlet's timer null.
		assertNull(first.timer);
		// Every setting is overwritten with a different value, so matching values after the
		// restart can only come from the store.
		Settings.colorPrimary = Settings.colorSecondary = Settings.colorAccent = 0xffffff;
		Settings.vibrationEnabled = Settings.repeatEnabled = Settings.soundEnabled = 2;
		Settings.dotLength = Settings.dashLength = Settings.noteIndex = 3;
		start("file");
		assertNotSame(first, lighter());
		assertEquals(0x010203, Settings.colorPrimary);
		assertEquals(0x040506, Settings.colorSecondary);
		assertEquals(0x070809, Settings.colorAccent);
		assertEquals(1, Settings.vibrationEnabled);
		assertEquals(110, Settings.dotLength);
		assertEquals(330, Settings.dashLength);
		assertEquals(0, Settings.repeatEnabled);
		assertEquals(0, Settings.soundEnabled);
		assertEquals(6, Settings.noteIndex);
	}
}
