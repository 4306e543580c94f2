package app.iso;

import java.io.IOException;

/**
 * A mounted file system; nonFat marks a volume that can't be written to.
 */
public abstract class Volume {
	private final boolean nonFat;

	public Volume(boolean nonFat) {
		this.nonFat = nonFat;
	}

	public boolean isNonFat() {
		return nonFat;
	}

	public abstract Directory getRoot() throws IOException;

	/**
	 * Writes what is pending; the volume stays usable.
	 */
	public abstract void close() throws IOException;
}
