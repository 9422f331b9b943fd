/*
 * Builds a settings screen filled from the static Settings fields and remembers which screen was
 * showing when it was built. OK copies the sound, note and vibration choices into Settings, then
 * checks the two length fields. If the lengths are valid, it stores them and returns to the
 * remembered screen. If not, it shows an error and keeps the form open. Cancel returns without
 * changes. The form does not call Settings.save.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsForm extends Form implements CommandListener {
private Display display;
private Displayable previousScreen;
private MessageForm errorForm;

private Command cancelCommand;
private Command okCommand;

private TextField dotLengthField;
private TextField dashLengthField;
private ChoiceGroup vibrationGroup;
private ChoiceGroup soundGroup;
private ChoiceGroup noteGroup;
private String[] noteNames = {"До", "Ре", "Ми", "Фа", "Соль", "Ля", "Си"};

public SettingsForm(Lighter lighter) {
super("Настройки");

display = Display.getDisplay(lighter);
// Captured at construction, so the form must be created while the screen to return to is current.
previousScreen = display.getCurrent();

cancelCommand = new Command("Отмена", Command.CANCEL, 0);
okCommand = new Command("OK", Command.OK, 1);

soundGroup = new ChoiceGroup("", Choice.MULTIPLE);
soundGroup.append("Использовать звук", null);
soundGroup.setSelectedIndex(0, Settings.soundEnabled != 0);

noteGroup = new ChoiceGroup("Выберите ноту", Choice.EXCLUSIVE, noteNames, null);
// noteIndex must lie in 0 to 6, matching the seven note names, or the ChoiceGroup throws
// IndexOutOfBoundsException.
noteGroup.setSelectedIndex(Settings.noteIndex, true);

vibrationGroup = new ChoiceGroup("", Choice.MULTIPLE);
vibrationGroup.append("Использовать вибрацию", null);
vibrationGroup.setSelectedIndex(0, Settings.vibrationEnabled != 0);

// A maximum size of 3 digits caps the dot length at 999 ms. The dash field allows 4 digits, up to
// 9999.
dotLengthField =
new TextField("Длина точки, мс",
"" + Settings.dotLength, 3, TextField.NUMERIC);

dashLengthField =
new TextField("Длина тире, мс",
"" + Settings.dashLength, 4, TextField.NUMERIC);

append(soundGroup);
append(noteGroup);
append(vibrationGroup);
append(dotLengthField);
append(dashLengthField);

addCommand(cancelCommand);
addCommand(okCommand);
setCommandListener(this);
}

public final void commandAction(Command command, Displayable screen) {
errorForm = new MessageForm(display, "Ошибка");

if (command == cancelCommand) {
// leave the settings unchanged and go back
} else if (command == okCommand) {
// These three values are stored before the lengths are checked, so they stay changed even when the
// lengths are rejected.
Settings.vibrationEnabled = vibrationGroup.isSelected(0) ? 1 : 0;
Settings.soundEnabled = soundGroup.isSelected(0) ? 1 : 0;
Settings.noteIndex = noteGroup.getSelectedIndex();

int dotLength;
int dashLength;
try {
dotLength = Integer.parseInt(dotLengthField.getString().trim());
dashLength = Integer.parseInt(dashLengthField.getString().trim());
} catch (NumberFormatException nfe) {
// an empty or non-numeric field is reported like a negative length
dotLength = -1;
dashLength = -1;
}

// For example, dot 150 and dash 300 pass because 300 is not less than 300. Dot 200 and dash 300
// fail because 400 is greater than 300.
if (dotLength < 0 || dashLength < 0 || dotLength * 2 > dashLength) {
errorForm.showMessage("Допустимы только положительные значения; длина точки*2 <= длины тире!");
return;
}

Settings.dotLength = dotLength;
Settings.dashLength = dashLength;
} else {
// Any other command leaves the current screen as it is.
return;
}

display.setCurrent(previousScreen);
}
}
