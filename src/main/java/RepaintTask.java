/*
 * One-shot timer task that asks the canvas for one repaint.
 */
import java.util.TimerTask;

final class RepaintTask extends TimerTask {
	private LighterCanvas canvas;
	public RepaintTask(LighterCanvas c) {
		canvas = c;
	}
	public final void run() {
		canvas.repaint();
	}
}
