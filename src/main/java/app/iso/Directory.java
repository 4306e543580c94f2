package app.iso;

import java.io.IOException;
import java.util.Iterator;

/**
 * One folder of a volume; its iterator gives Entry objects.
 */
public interface Directory {
	/**
	 * The named entry, or null when there is none.
	 */
	Entry findEntry(String name);

	/**
	 * The named subfolder, made when missing; null on a read-only volume.
	 */
	Entry findDirectory(String name) throws IOException;

	/**
	 * The named file, made when missing and emptied when there; null on a read-only volume.
	 */
	Entry findFile(String name) throws IOException;

	Iterator iterator();
}
