/*
 * Timer task that asks the given LighterCanvas to repaint on every tick.
 */
import java.util.TimerTask;

class LighterTimerTask extends TimerTask{
	private LighterCanvas canvas;

	public LighterTimerTask(LighterCanvas canvas){
		this.canvas = canvas;
	}

	public final void run() {
		canvas.repaint();
	}
}
