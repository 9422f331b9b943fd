/*
 * MIDlet entry point. It quits on monochrome displays; otherwise it loads Settings, builds the
 * canvas and starts a one-shot repaint that each paint renews through scheduleBlink. destroyApp
 * stops the timer and saves the settings if they were loaded.
 */
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Lighter extends MIDlet {

	/**
	 * Milliseconds between repaints; the canvas keys keep it within 100–5000.
	 */
	public int blinkDelay = 1000;

	private Display display;

	public Timer timer = null;
	public RepaintTask blinkTask = null;
	private LighterCanvas canvas;
	private Settings prefs;

	public Lighter() {
		display = Display.getDisplay(this);
		if(!display.isColor()) {
			Alert alert = new Alert("Error", "You need color phone to run this MIDlet!", null, AlertType.ERROR);
			alert.setTimeout(2000);
			quit();
			return;
		}
		prefs = new Settings(true);
		prefs.load();
		canvas = new LighterCanvas(this);
		// Must follow creating the canvas, because the task repaints it.
		scheduleBlink(blinkDelay);
	}

	protected void startApp() {
		display.setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		cancelBlink();
		if (prefs != null) {
			prefs.save();
			prefs.flush();
		}
	}

	/**
	 * Keeps at most one pending task on the shared Timer and cancels the previous one, so
	 * reschedules replace each other rather than pile up.
	 */
	public final void scheduleBlink(long delay) {
		if (timer == null)
			timer = new Timer();
		if (blinkTask != null) {
				blinkTask.cancel();
				blinkTask = null;
		}
		blinkTask = new RepaintTask(canvas);
		timer.schedule(blinkTask, delay);
	}

	public final void cancelBlink(){
		if (blinkTask != null) {
			blinkTask.cancel();
			blinkTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public final void quit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
