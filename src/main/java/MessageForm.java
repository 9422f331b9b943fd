/*
 * Shows one text message with an OK button that returns to the screen that was current when the
 * form was built. showMessage sets the text and displays the form, and it can be called again to
 * reuse the form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class MessageForm extends Form implements CommandListener {

	private Command okCommand;
	private Display display;
	private Displayable previous;
	private StringItem textItem;

	public MessageForm(Display display, String title) {
		super(title);
		this.display = display;
		// Captured at construction, not in showMessage.
		previous = display.getCurrent();
		okCommand = new Command("OK", Command.OK, 1);
		addCommand(okCommand);
		textItem = new StringItem("", "");
		append(textItem);
		setCommandListener(this);
	}

	public final void showMessage(String message) {
		textItem.setText(message);
		display.setCurrent(this);
	}

	public final void commandAction(Command c, Displayable s) {
		if (c == okCommand) {
			display.setCurrent(previous);
		}
	}
}
