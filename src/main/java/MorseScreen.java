import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Takes the text to send in Morse code and hands its code to LighterCanvas, which transmits it.
 */
public final class MorseScreen extends Form implements CommandListener {

	/**
	 * Letters and digits that can be sent. alphabetAlt holds, at the same position, the Latin
	 * letter of the same code; Ш has none, so its place holds a character that no text holds.
	 */
	public static final String alphabet = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ1234567890";
	public static final String alphabetAlt = "ABWGDEEVZIJKLMNOPRSTUFHCÖ\uffffQÑYXÉÜÄ1234567890";

	/**
	 * For each position of alphabet, the index of its code in codes and of its name in charNames;
	 * Е and Ё share one.
	 */
	public static final int[] nameIndices = {0, 1, 2, 3, 4, 5, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
			15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36,
			37, 38, 39, 40, 41};
	private static final String[] codes = {".-", "-...", ".--", "--.", "-..", ".", "...-", "--..",
			"..", ".---", "-.-", ".-..", "--", "-.", "---", ".--.", ".-.", "...", "-", "..-", "..-.",
			"....", "-.-.", "---.", "----", "--.-", "--.--", "-.--", "-..-", "..-..", "..--", ".-.-",
			".----", "..---", "...--", "....-", ".....", "-....", "--...", "---..", "----.", "-----"};
	/**
	 * The traditional chant of each code: a short syllable for a dot, a long one for a dash.
	 */
	public static final String[] charNames = {"ай-даа", "баа-ки-те-кут", "ви-даа-лаа",
			"гаа-раа-жи", "доо-ми-ки", "есть", "жи-ву-я-таак", "заа-каа-ти-ки", "и-ди",
			"йош-каа-ноо-лаа", "каак-же-таак", "лу-наа-ти-ки", "маа-маа", "ноо-мер", "оо-коо-лоо",
			"пи-лаа-поо-ёт", "ре-шаа-ет", "си-ни-е", "таак", "у-нес-лоо", "фи-ли-моон-чик",
			"хи-ми-чи-те", "цаа-пли-наа-ши", "чаа-шаа-тии-на", "шаа-роо-ваа-рыы", "щаа-ваам-не-шаа",
			"твёёр-дыый-не-мяяг-киий", "ыы-не-наа-доо", "тоо-мяг-кий-знаак", "э-ле-роо-ни-ки",
			"ю-ли-аа-наа", "я-маал-я-маал", "и-тоо-лькоо-оод-наа", "две-не-хоо-роо-шоо",
			"три-те-бе-маа-лоо", "чет-ве-ри-те-каа", "пя-ти-ле-ти-е", "поо-шес-ти-бе-ри",
			"даа-даай-за-ку-рить", "воо-сьмоо-гоо-и-ди", "ноо-наа-ноо-наа-ми",
			"нооль-тоо-оо-коо-лоо"};

	private Display display;
	private Displayable previous;
	private MessageForm errorForm;
	private Command cancelCommand;
	private Command okCommand;
	private TextField textField;
	private ChoiceGroup repeatGroup;

	public MorseScreen(Lighter lighter) {
		super("Морзянка");
		display = Display.getDisplay(lighter);
		previous = display.getCurrent();
		cancelCommand = new Command("Отмена", Command.CANCEL, 0);
		okCommand = new Command("OK", Command.OK, 1);
		textField = new TextField("Текст:", "", 100, TextField.ANY);
		repeatGroup = new ChoiceGroup("", Choice.MULTIPLE);
		repeatGroup.append("Повторять", null);
		repeatGroup.setSelectedIndex(0, Settings.repeatEnabled != 0);
		append(textField);
		append(repeatGroup);
		addCommand(cancelCommand);
		addCommand(okCommand);
		setCommandListener(this);
	}

	/**
	 * The position of letter in alphabet, else in alphabetAlt; -1 when it is in neither.
	 */
	public static int positionOf(char letter) {
		int position = alphabet.indexOf(letter);
		if (position == -1) {
			position = alphabetAlt.indexOf(letter);
		}
		return position;
	}

	/**
	 * Returns the code of a trimmed, upper-cased text with single spaces: '0' between the signals
	 * of a letter, '1' between letters, '2' at each space and after the last letter. Null when the
	 * text holds a character in neither alphabet.
	 */
	private static String encode(String text) {
		StringBuffer code = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char letter = text.charAt(i);
			if (letter == ' ') {
				continue;
			}
			int position = positionOf(letter);
			if (position == -1) {
				return null;
			}
			String signals = codes[nameIndices[position]];
			for (int j = 0; j < signals.length(); j++) {
				if (j > 0) {
					code.append('0');
				}
				code.append(signals.charAt(j));
			}
			code.append((i + 1 < text.length() && text.charAt(i + 1) != ' ') ? '1' : '2');
		}
		return code.toString();
	}

	public final void commandAction(Command command, Displayable displayable) {
		// Built per command while this form is current, so closing the error returns here.
		errorForm = new MessageForm(display, "Ошибка");
		if (command == cancelCommand) {
			LighterCanvas.mode = 0;
			display.setCurrent(previous);
		} else if (command == okCommand) {
			String text = textField.getString().trim().toUpperCase();
			// Each run of spaces becomes one.
			StringBuffer single = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				if (text.charAt(i) != ' ' || text.charAt(i - 1) != ' ') {
					single.append(text.charAt(i));
				}
			}
			text = single.toString();
			String code = encode(text);
			if (text.length() == 0 || code == null) {
				errorForm.showMessage("Допустимы только русские и латинские буквы, цифры и пробелы!");
				return;
			}
			LighterCanvas.morseText = text;
			LighterCanvas.morseCode = code;
			LighterCanvas.morseIndex = 0;
			Settings.repeatEnabled = repeatGroup.isSelected(0) ? 1 : 0;
			display.setCurrent(previous);
		}
	}
}
