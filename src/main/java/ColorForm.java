/*
 * Edits one packed 0xRRGGBB colour as three numeric 0–255 fields. OK checks the fields, packs them
 * and stores the colour in the Settings slot chosen by LighterCanvas.mode, then returns; Cancel
 * returns without saving to the screen that was current when the form was built.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ColorForm extends Form implements CommandListener {

	private Display display;
	private Displayable previous;
	private MessageForm errorForm;
	private Command cancelCommand;
	private Command okCommand;
	private TextField redField;
	private TextField greenField;
	private TextField blueField;

	/**
	 * Component extractors also used by the gradient drawing; e.g. 0x12AB34 gives red 0x12, green
	 * 0xAB, blue 0x34.
	 */
	public static int redOf(int rgb) {
		return (rgb & 0xFF0000) >> 16;
	}

	public static int greenOf(int rgb) {
		return (rgb & 0xFF00) >> 8;
	}

	public static int blueOf(int rgb) {
		return rgb & 0xFF;
	}

	/**
	 * Inverse of the extractors, with no masking, so the inputs must already be checked to 0–255.
	 */
	private static int pack(int red, int green, int blue) {
		return red << 16 | green << 8 | blue;
	}

	/**
	 * Mode 0 targets the solid colour, 1 and 2 the gradient ends; any other mode leaves Settings
	 * unchanged.
	 */
	private static void applyColor(int resColor) {
		switch (LighterCanvas.mode) {
			case 0:
				Settings.colorPrimary = resColor;
				break;
			case 1:
				Settings.colorSecondary = resColor;
				break;
			case 2:
				Settings.colorAccent = resColor;
		}
	}

	public ColorForm(Lighter lighter, String title, int color) {
		super(title);
		display = Display.getDisplay(lighter);
		// Captured at construction, so both buttons go back to the screen that opened the form.
		previous = display.getCurrent();
		cancelCommand = new Command("Отмена", Command.CANCEL, 0);
		okCommand = new Command("OK", Command.OK, 1);
		redField = new TextField("Интенсивность красного (0-255):", "" + redOf(color), 3, TextField.NUMERIC);
		greenField = new TextField("Интенсивность зеленого (0-255):", "" + greenOf(color), 3, TextField.NUMERIC);
		blueField = new TextField("Интенсивность синего (0-255):", "" + blueOf(color), 3, TextField.NUMERIC);
		append(redField);
		append(greenField);
		append(blueField);
		addCommand(cancelCommand);
		addCommand(okCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		// Created on each command so its OK returns to the screen current at that moment, normally
		// this form.
		errorForm = new MessageForm(display, "Ошибка");
		if (command == cancelCommand) {
			display.setCurrent(previous);
		}else if (command == okCommand) {
			int red, green, blue;
			try {
				red = Integer.parseInt(redField.getString().trim());
				green = Integer.parseInt(greenField.getString().trim());
				blue = Integer.parseInt(blueField.getString().trim());
			} catch (NumberFormatException nfe) {
				// an empty field is reported like an out-of-range value
				errorForm.showMessage("Допустимы только значения от 0 до 255!");
				return;
			}
			// NUMERIC fields accept a minus sign, so negatives are rejected along with values
			// above 255.
			if ((red < 0) | (red > 255) | (green < 0) | (green > 255) | (blue < 0) | (blue > 255)) {
				errorForm.showMessage("Допустимы только значения от 0 до 255!");
			} else {
				applyColor(pack(red, green, blue));
				display.setCurrent(previous);
			}
		}
	}
}
