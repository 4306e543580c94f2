package app.iso.naming;

import app.iso.Content;
import app.iso.Directory;
import app.iso.Entry;

import de.waldheinz.fs.FsDirectoryEntry;

import java.io.IOException;
import java.util.Locale;

/**
 * A file or folder of a FAT folder, named by its long file name, or by its short name lower-cased
 * when it has none.
 */
class FatEntry implements Entry {
	private final FsDirectoryEntry entry;

	FatEntry(FsDirectoryEntry entry) {
		this.entry = entry;
	}

	@Override
	public String getName() {
		String name = entry.getName();
		return isShortName(name) ? name.toLowerCase(Locale.ROOT) : name;
	}

	/**
	 * A plain upper-case 8.3 name such as "SONG.MP3": a base of 1 to 8 and an extension of up to 3
	 * characters that ShortNameGenerator allows.
	 */
	private static boolean isShortName(String name) {
		int dot = name.indexOf('.');
		int base = dot < 0 ? name.length() : dot;
		if (base == 0 || base > 8 || name.length() - base == 1 || name.length() - base > 4) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			if (i != dot && !ShortNameGenerator.isAllowedChar(name.charAt(i))) {
				return false;
			}
		}
		return true;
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
