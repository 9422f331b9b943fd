/*
 * Full-screen drawing surface and main menu. paint draws the current mode from shared static state
 * and Settings, then books the next repaint through Lighter.scheduleBlink. Menu commands and keys
 * change the mode and call repaint to restart that chain. Modes: 0 solid colour, 1 and 2 vertical
 * gradient, 3 Morse playback, 4 pulsing; ColorForm reads the same mode to pick the colour it
 * edits.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class LighterCanvas extends Canvas implements CommandListener {

	private Lighter lighter;
	private Display display;
	private MessageForm aboutForm;
	private ColorForm colorForm;
	private SettingsForm settingsForm;
	private MorseScreen morseScreen;
	private TonePlayer notePlayer = new TonePlayer();

	/**
	 * Next position in morseCode, or -1 when idle; playback starts when it is set to 0.
	 */
	public static int morseIndex = -1;
	public static int morseLength;
	public static int drawColor;
	public static int flashColor;
	public static int textIndex;
	public static String morseText = "";
	public static String morseCode = "";

	private static int colorIndex = 0;
	private static int[] presetColors = {0xffffff, 0x0000ff, 0x00ff00, 0x00ffff, 0xff0000, 0xff00ff, 0xffff00, 0x808080, 0x8080ff, 0x80ff80, 0xff8080, 0xff80ff, 0xffff80};
	
	private Graphics bufferGraphics;
	private Image buffer;
	public static int mode = 0;
	private static int width;
	private static int height;
	private Command exitCommand = new Command("Выход", Command.EXIT, 1);
	private Command rgbCommand = new Command("Цвет RGB", Command.ITEM, 2);
	private Command gradientFromCommand = new Command("Градиент: от", Command.ITEM, 2);
	private Command gradientToCommand = new Command("Градиент: до", Command.ITEM, 2);
	private Command pulseCommand = new Command("Импульсы", Command.ITEM, 2);
	private Command morseCommand = new Command("Морзянка", Command.ITEM, 2);
	private Command settingsCommand = new Command("Настройки", Command.ITEM, 2);
	private Command aboutCommand = new Command("О программе", Command.ITEM, 2);

	public LighterCanvas(Lighter lighter) {
		this.lighter = lighter;
		display = Display.getDisplay(lighter);
		setFullScreenMode(true);

		// Read once after entering full-screen mode and shared by all drawing and the offscreen
		// buffer.
		width = getWidth();
		height = getHeight();
		mode = 0;

		// add menu commands
		addCommand(exitCommand);
		addCommand(rgbCommand);
		addCommand(gradientFromCommand);
		addCommand(gradientToCommand);
		addCommand(pulseCommand);
		addCommand(morseCommand);
		addCommand(settingsCommand);
		addCommand(aboutCommand);
		setCommandListener(this);

		buffer = Image.createImage(width, height);
		bufferGraphics = buffer.getGraphics();
	}

	/**
	 * Interpolates each channel from color1 on the top row to color2 on the bottom row. At y =
	 * height-1 the middle term is 0 and the sum is c2; at y = 0 it cancels to c1. For height 101
	 * and red 0 to 200, row 50 gives 0 + (-50*200)/100 + 200 = 100.
	 */
	private void drawGradient(Graphics g, int color1, int color2) {
		int r1 = ColorForm.redOf(color1);
		int r2 = ColorForm.redOf(color2);
		int g1 = ColorForm.greenOf(color1);
		int g2 = ColorForm.greenOf(color2);
		int b1 = ColorForm.blueOf(color1);
		int b2 = ColorForm.blueOf(color2);

		for (int y = 0; y < height; y++) {
			g.setColor(r1 + (y - height + 1)*(r2 - r1) / (height - 1) + (r2 - r1),
					g1 + (y - height + 1)*(g2 - g1) / (height - 1) + (g2 - g1),
					b1 + (y - height + 1)*(b2 - b1) / (height - 1) + (b2 - b1));
			g.drawLine(0, y, width - 1, y);
		}
	}

	protected final void paint(Graphics g) {
		// Every branch books the next repaint, except mode 3 with morseIndex -1: there nothing is
		// scheduled and the chain stops until repaint is called.
		switch (mode) {
			case 0:
				g.setColor(Settings.colorPrimary);
				g.fillRect(0, 0, width, height);
				lighter.scheduleBlink(lighter.blinkDelay);
				break;
			case 1:
			case 2:
				drawGradient(g, Settings.colorSecondary, Settings.colorAccent);
				lighter.scheduleBlink(lighter.blinkDelay);
				break;
			case 3:
				if (morseIndex > -1) {
					// morseLength and textIndex are reset only when playback starts at index 0.
					if (morseIndex == 0) {
						morseLength = morseCode.length();
						textIndex = 0;
					}
					char morseSymbol = morseCode.charAt(morseIndex++);
					int delay = 0;
					// Dots and dashes light the screen white. '0' is a dark dot-length gap; '1' is
					// a dark gap of two dashes that moves to the next letter; '2' is a dark gap of
					// four dashes that skips two characters. For SOS, textIndex goes 0, then 1 and
					// 2 after each '1', then 4 after '2', past the text, so no letter is drawn.
					switch (morseSymbol) {
						case '.':
							delay = Settings.dotLength;
							drawColor = 0xffffff;
							break;
						case '-':
							delay = Settings.dashLength;
							drawColor = 0xffffff;
							break;
						case '0':
							delay = Settings.dotLength;
							drawColor = 0;
							break;
						case '1':
							delay = Settings.dashLength * 2;
							drawColor = 0;
							textIndex += 1;
							break;
						case '2':
							delay = Settings.dashLength * 4;
							drawColor = 0;
							textIndex += 2;
							break;
					}
					g.setColor(drawColor);
					g.fillRect(0, 0, width, height);
					if (textIndex < morseText.length()) {
						String currentChar = "" + morseText.charAt(textIndex);
						g.setColor(drawColor ^ 0xffffff);
						g.drawString(currentChar, width / 2, height / 2 - 10, Graphics.TOP | Graphics.HCENTER);
						int letterIndex = MorseScreen.positionOf(morseText.charAt(textIndex));
						if (letterIndex > -1) {
							String charName = MorseScreen.charNames[MorseScreen.nameIndices[letterIndex]];
							g.drawString(charName, width / 2, height / 2 + 10, Graphics.TOP | Graphics.HCENTER);
						}

					}
					// The next frame comes when this symbol's time runs out, which sets each
					// symbol's length.
					lighter.scheduleBlink(delay);
					// Vibration and tone play only for lit symbols and last a dot or dash.
					if (morseSymbol == '.' | morseSymbol == '-') {
						if (Settings.vibrationEnabled > 0) {
							display.vibrate(delay);
						}
						if (Settings.soundEnabled > 0) {
							if (morseSymbol == '.') {
								notePlayer.setDuration(Settings.dotLength);
							} else {
								notePlayer.setDuration(Settings.dashLength);
							}
							notePlayer.play(Settings.noteIndex);
						}
					}
					// Repeat restarts at 0, which resets textIndex on the next frame. Otherwise
					// playback stops, and the already-scheduled frame shows the solid colour.
					if (morseIndex == morseLength) {
						if (Settings.repeatEnabled > 0) {
							morseIndex = 0;
						} else {
							morseIndex = -1;
							mode = 0;
						}
					}
				}

				break;
			case 4:
				bufferGraphics.setColor(flashColor);
				bufferGraphics.fillRect(0, 0, width, height);
				g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
				// Alternates between the primary colour and its inverse, e.g. 0xff0000 and
				// 0x00ffff, vibrating only when switching to the inverse. If the primary colour
				// changes mid-pulse, the next frame returns to it.
				if (flashColor == Settings.colorPrimary) {
					flashColor = Settings.colorPrimary ^ 0xffffff;
					if (Settings.vibrationEnabled > 0) {
						display.vibrate(lighter.blinkDelay);
					}
				} else {
					flashColor = Settings.colorPrimary;
				}
			lighter.scheduleBlink(lighter.blinkDelay);
			break;
		}
	}

	/**
	 * Mode is set before a ColorForm opens, because its OK stores the colour by mode. The form is
	 * built while the canvas is current, so it returns here. The final repaint restarts the chain
	 * in the new mode.
	 */
	public final void commandAction(Command command, Displayable nextScreen) {
		if (command == exitCommand) {
            lighter.quit();
        } else if (command == rgbCommand) {
			LighterCanvas.mode = 0;
			colorForm = new ColorForm(lighter, "Цвет фона", Settings.colorPrimary);
			display.setCurrent(colorForm);
		} else if (command == gradientFromCommand) {
			LighterCanvas.mode = 1;
			colorForm = new ColorForm(lighter, "Цвет градиента 1", Settings.colorSecondary);
			display.setCurrent(colorForm);
		} else if (command == gradientToCommand) {
			LighterCanvas.mode = 2;
			colorForm = new ColorForm(lighter, "Цвет градиента 2", Settings.colorAccent);
			display.setCurrent(colorForm);
		} else if (command == pulseCommand) {
			LighterCanvas.mode = 4;
			flashColor = Settings.colorPrimary;
		} else if (command == settingsCommand) {
			settingsForm = new SettingsForm(lighter);
			display.setCurrent(settingsForm);
		} else if (command == morseCommand) {
			LighterCanvas.mode = 3;
			morseIndex = -1;
			morseScreen = new MorseScreen(lighter);
			display.setCurrent(morseScreen);
		} else if (command == aboutCommand) {
			aboutForm = new MessageForm(display, "О программе");
			aboutForm.showMessage("Lighter - приложение-фонарик\n"
					+ "Цвет RGB - закрашивает экран фоном, выбранным по интенсивностям красной, зеленой и синей цветовых компонент. Клавиша 1 - переход по стандартным цветам\n"
					+ "Градиент: от и Градиент: до - позволяют создать плавный переход цвета (градиент)\n"
					+ "Импульсы - заставляет экран пульсировать. Уменьшить скорость пульсации можно клавишей *, увеличить - #, вернуть по умолчанию - 0\n"
					+ "Морзянка - умеет передавать введенную строку азбукой Морзе, задействуя, кроме цвета, вибрацию и звуковую ноту (см. Настройки). Для быстрого перехода к передаче сигнала SOS нажмите 2\n"
					+ "В Настройках также можно указать длину точки и тире в миллисекундах, выбрать ноту, на которой будет звучать морзянка\n"
					+ "(C) JDoe (jdoe@mail.example)");
		}
		repaint();
	}

	public final void keyPressed(int key) {
		switch (key) {
			case Canvas.KEY_NUM0:
				// Delay keys only change blinkDelay and return without repainting, so the new
				// value applies at the next scheduleBlink. Star slows it, pound speeds it up.
				lighter.blinkDelay = 1000;
				return;
			case Canvas.KEY_STAR:
				if (lighter.blinkDelay < 5000) {
					lighter.blinkDelay += 100;
				}
				return;
			case Canvas.KEY_POUND:
				if (lighter.blinkDelay > 100) {
					lighter.blinkDelay -= 100;
				}
				return;
			case Canvas.KEY_NUM1:
				LighterCanvas.mode = 0;
				// Wraps from the last preset to the first; as colorIndex starts at 0, the first
				// press picks the second preset.
				colorIndex = (colorIndex == presetColors.length - 1) ? 0 : colorIndex + 1;
				Settings.colorPrimary = presetColors[colorIndex];
				break;
			case Canvas.KEY_NUM2:
				LighterCanvas.mode = 3;
				morseIndex = 0;
				morseText = "SOS";
				// Written in the gap encoding that paint decodes: '1' between letters, '2' at the
				// end.
				morseCode = ".0.0.1-0-0-1.0.0.2";
				break;
			default:
				return;
		}
		repaint();
	}
}
