package app.iso.naming;

import app.iso.Directory;
import app.iso.Entry;

import de.waldheinz.fs.FsDirectory;
import de.waldheinz.fs.FsDirectoryEntry;

import java.io.IOException;
import java.util.Iterator;

/**
 * A FAT folder; names are matched ignoring case, by long or short name. A new folder is written at
 * once, a new file's entry on the volume's close().
 */
class FatDirectory implements Directory {
	private final FsDirectory dir;

	FatDirectory(FsDirectory dir) {
		this.dir = dir;
	}

	@Override
	public Entry findEntry(String name) {
		try {
			FsDirectoryEntry entry = dir.getEntry(name);
			return entry == null ? null : new FatEntry(entry);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public Entry findDirectory(String name) throws IOException {
		if (dir.isReadOnly()) {
			return null;
		}
		FsDirectoryEntry entry = dir.getEntry(name);
		return new FatEntry(entry != null ? entry : dir.addDirectory(name));
	}

	/**
	 * A file that is there comes back emptied, so that a copy replaces it.
	 */
	@Override
	public Entry findFile(String name) throws IOException {
		if (dir.isReadOnly()) {
			return null;
		}
		FsDirectoryEntry entry = dir.getEntry(name);
		if (entry != null && entry.isFile()) {
			entry.getFile().setLength(0);
		}
		return new FatEntry(entry != null ? entry : dir.addFile(name));
	}

	/**
	 * Gives FatEntry objects, "." and ".." included when the folder has them.
	 */
	@Override
	public Iterator iterator() {
		return new Entries(dir.iterator());
	}

	/**
	 * Wraps each FsDirectoryEntry of fat32-lib's iterator in a FatEntry.
	 */
	private static class Entries implements Iterator {
		private final Iterator entries;

		Entries(Iterator entries) {
			this.entries = entries;
		}

		@Override
		public boolean hasNext() {
			return entries.hasNext();
		}

		@Override
		public Object next() {
			return new FatEntry((FsDirectoryEntry) entries.next());
		}
	}
}
