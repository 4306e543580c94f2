package app.iso.naming;

import app.iso.Content;
import app.iso.Directory;
import app.iso.Entry;

import de.waldheinz.fs.FsDirectoryEntry;

import java.io.IOException;

/**
 * A file or folder of a FAT folder, named by its long file name.
 */
class FatEntry implements Entry {
	private final FsDirectoryEntry entry;

	FatEntry(FsDirectoryEntry entry) {
		this.entry = entry;
	}

	@Override
	public String getName() {
		return entry.getName();
	}

	@Override
	public boolean isDirectory() {
		return entry.isDirectory();
	}

	@Override
	public boolean isFile() {
		return entry.isFile();
	}

	@Override
	public Content openContent() throws IOException {
		if (!entry.isFile()) {
			throw new IOException(entry.getName() + " is not a file");
		}
		return new FatContent(entry.getFile());
	}

	@Override
	public Directory openDirectory() throws IOException {
		if (!entry.isDirectory()) {
			throw new IOException(entry.getName() + " is not a folder");
		}
		return new FatDirectory(entry.getDirectory());
	}

	/**
	 * The file's length; 0 for a folder or a file whose cluster chain can't be read.
	 */
	@Override
	public long getSize() {
		if (!entry.isFile()) {
			return 0;
		}
		try {
			return entry.getFile().getLength();
		} catch (IOException e) {
			return 0;
		}
	}

	@Override
	public long getModifiedTime() {
		try {
			return entry.getLastModified();
		} catch (IOException e) {
			return 0;
		}
	}
}
