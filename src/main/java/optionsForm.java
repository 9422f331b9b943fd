/*
 * A settings screen: it fills its controls from a fresh options object, and on OK it copies the
 * sound and vibration flags and the note index back into that object. It then parses and checks
 * the dot and dash lengths, storing them and returning to the previous screen only if they pass.
 * Cancel returns to that screen without saving anything.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class optionsForm extends Form implements CommandListener{
    private Lighter Lighter;
    private Command cmdOK,cmdCancel;
    private TextField inputDot,inputDash;
    private ChoiceGroup inputVibra,inputSound,inputNote;
    private MessageForm er;
    private Display dpy;
    private Displayable prev;
    private String[] notes = new String[]{"До", "Ре", "Ми", "Фа", "Соль", "Ля", "Си"};
    private options options;
    public optionsForm(Lighter strt) {
        super("Настройки");
        this.Lighter=strt;
        this.dpy = Display.getDisplay(strt);
        // Read before this form is shown, so both commands go back to whatever screen was current
        // when the form was built.
        prev=dpy.getCurrent();
        options = new options(false);

        cmdCancel=new Command("Отмена",Command.CANCEL,0);
        cmdOK=new Command("OK",Command.OK,1);

        inputSound = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        inputSound.append("Использовать звук", null);
        // Sound and vibration are stored as ints: any nonzero value shows as checked, and OK
        // writes back exactly 1 or 0.
        if(options.sound!=0){
            inputSound.setSelectedIndex(0, true);
        }else inputSound.setSelectedIndex(0, false);

        inputNote = new ChoiceGroup("Выберите ноту", ChoiceGroup.EXCLUSIVE, notes,null);
        // options.note indexes the seven-entry notes array, so it must be 0 to 6 for this
        // selection to succeed.
        inputNote.setSelectedIndex(options.note, true);
        
        inputVibra= new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        inputVibra.append("Использовать вибрацию", null);
        if(options.vibrator!=0){
            inputVibra.setSelectedIndex(0, true);
        }else inputVibra.setSelectedIndex(0, false);

        // The maximum sizes cap the dot at 999 ms and the dash at 9999 ms.
        inputDot = new TextField("Длина точки, мс", "" + options.dot, 3, TextField.NUMERIC);
        inputDash = new TextField("Длина тире, мс", "" + options.dash, 4, TextField.NUMERIC);
        this.append(inputSound);
        this.append(inputNote);
        this.append(inputVibra);
        this.append(inputDot);
        this.append(inputDash);

        this.addCommand(cmdCancel);
        this.addCommand(cmdOK);
        this.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        er = new MessageForm(dpy,"Ошибка");
        if (c == cmdCancel) {
            dpy.setCurrent(prev);
        } 
        else if (c == cmdOK) {
            // The flags and note are saved before the durations are checked, so they stay changed
            // even when the error branch keeps the form open.
            if(inputVibra.isSelected(0)){options.vibrator=1; }else options.vibrator=0;
            if(inputSound.isSelected(0)){options.sound=1; }else options.sound=0;
            options.note = inputNote.getSelectedIndex();

            int dot;
            int dash;
            try {
                dot = Integer.parseInt(inputDot.getString().trim());
                dash = Integer.parseInt(inputDash.getString().trim());
            } catch (NumberFormatException e) {
                // empty or non-numeric field
                dot = -1;
                dash = -1;
            }
            // Zero is allowed. With dot 100 and dash 250 the check passes (200 <= 250); with dot
            // 150 and dash 250 it fails (300 > 250).
            if (dot < 0 || dash <0 || dot*2 > dash) {
                er.showMessage("Допустимы только положительные значения; длина точки*2 <= длины тире!");
            } else {
                options.dot = dot;
                options.dash = dash;
                dpy.setCurrent(prev);
            }
        }
    }
}
