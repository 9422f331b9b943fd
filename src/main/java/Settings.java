/**
 * Holds the application settings as static fields with built-in defaults, so every screen reads
 * and writes the same values. An instance opens an IntRecordStore only when constructed with true.
 * load() then reads keys 1 to 9 and overwrites a field only when a value is stored. save() writes
 * the fields back under the same keys, and flush() closes the store. With false, storage stays
 * null, so load, save or flush would throw a NullPointerException.
 */
public final class Settings {
public static int colorPrimary = 0xFFFFFF;
public static int colorSecondary = 0xFFFFFF;
public static int colorAccent = 0x000000;
public static int vibrationEnabled = 0;
public static int dotLength = 150;
public static int dashLength = 300;
public static int repeatEnabled = 1;
public static int soundEnabled = 1;
public static int noteIndex = 3;

private IntRecordStore storage = null;

public Settings(boolean load) {
if (load) {
storage = new IntRecordStore();
}
}

public final void load() {
int value;

// Integer.MIN_VALUE marks a missing record, so a fresh store keeps the defaults.
if ((value = storage.loadValue(1)) != Integer.MIN_VALUE) {
colorPrimary = value;
}
if ((value = storage.loadValue(2)) != Integer.MIN_VALUE) {
colorSecondary = value;
}
if ((value = storage.loadValue(3)) != Integer.MIN_VALUE) {
colorAccent = value;
}
if ((value = storage.loadValue(4)) != Integer.MIN_VALUE) {
vibrationEnabled = value;
}
if ((value = storage.loadValue(5)) != Integer.MIN_VALUE) {
dotLength = value;
}
if ((value = storage.loadValue(6)) != Integer.MIN_VALUE) {
dashLength = value;
}
if ((value = storage.loadValue(7)) != Integer.MIN_VALUE) {
repeatEnabled = value;
}
if ((value = storage.loadValue(8)) != Integer.MIN_VALUE) {
soundEnabled = value;
}
if ((value = storage.loadValue(9)) != Integer.MIN_VALUE) {
noteIndex = value;
}
}

public final void save() {
// Keys must stay paired with the same fields as in load, or values come back into the wrong
// settings.
storage.saveValue(1, colorPrimary);
storage.saveValue(2, colorSecondary);
storage.saveValue(3, colorAccent);
storage.saveValue(4, vibrationEnabled);
storage.saveValue(5, dotLength);
storage.saveValue(6, dashLength);
storage.saveValue(7, repeatEnabled);
storage.saveValue(8, soundEnabled);
storage.saveValue(9, noteIndex);
}

public final void flush() {
storage.close();
}
}
