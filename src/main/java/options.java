/**
 * Holds the app's settings as shared static ints with defaults, and copies them to and from record
 * slots 1 to 9 of a recordStores instance in a fixed field order. read replaces a field only when
 * its slot returns something other than Integer.MIN_VALUE, so unset slots keep their current
 * value. write stores every field back into the same slots.
 */
public class options {
	public static int
		color1  = 0xFFFFFF,
		gColor1 = 0xFFFFFF,
		gColor2 = 0,
		vibrator= 0,
		dot		= 150,
		dash	= 300,
		morzeCycle  = 1,
		sound	= 1,
		note	= 3
	;

	/**
	 * Set only when createRS is true; read, write and close all dereference it.
	 */
	private recordStores rs = null;

	public options(boolean createRS) {
		if (createRS) rs = new recordStores();
	}
	
	public void read() {
		int c;
		if ((c = rs.getRecord(1)) != Integer.MIN_VALUE) color1 = c;
		if ((c = rs.getRecord(2)) != Integer.MIN_VALUE) gColor1 = c;
		if ((c = rs.getRecord(3)) != Integer.MIN_VALUE) gColor2 = c;
		if ((c = rs.getRecord(4)) != Integer.MIN_VALUE) vibrator = c;
		if ((c = rs.getRecord(5)) != Integer.MIN_VALUE) dot = c;
		if ((c = rs.getRecord(6)) != Integer.MIN_VALUE) dash = c;
		if ((c = rs.getRecord(7)) != Integer.MIN_VALUE) morzeCycle = c;
		if ((c = rs.getRecord(8)) != Integer.MIN_VALUE) sound = c;
		if ((c = rs.getRecord(9)) != Integer.MIN_VALUE) note = c;
	}

	public void write() {
		rs.setRecord(1, color1);
		rs.setRecord(2, gColor1);
		rs.setRecord(3, gColor2);
		rs.setRecord(4, vibrator);
		rs.setRecord(5, dot);
		rs.setRecord(6, dash);
		rs.setRecord(7, morzeCycle);
		rs.setRecord(8, sound);
		rs.setRecord(9, note);
	}
	
	public void close() {
		rs.closeRecords();
	}
}
