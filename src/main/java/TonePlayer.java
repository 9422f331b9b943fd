/*
 * Plays one tone at a fixed volume and a settable duration in milliseconds.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public final class TonePlayer {

	public final static int[] notes = {60, 61, 62, 63, 64, 65, 66};
	private int duration = 100; //default duration
	private int volume = 90; //default volume

	public final void setDuration(int dur) {
		duration = dur;
	}

	public final void play(int note) {
		if (note > 127) 	note = note % 128;
		try {
			// Each further 7 of note adds one semitone: note 9 plays 62 + 1 = 63.
			Manager.playTone(notes[note%7]+note/7, duration, volume);
		} catch (MediaException me) { }
	}
}
