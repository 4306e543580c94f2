package app.iso.image;

/**
 * ISO Volume Exception: thrown by the ISO driver in specific ISO-related exceptions
 */
public class VolumeException extends Exception {
	/**
	 * Checked exception, so callers of mapOffset, readString, readInt and readByte must handle it.
	 */
	public VolumeException(String msg) {
		super(msg);
	}
}
