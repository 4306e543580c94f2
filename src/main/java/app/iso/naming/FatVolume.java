package app.iso.naming;

import app.iso.Directory;
import app.iso.Volume;

import de.waldheinz.fs.FileSystem;

import java.io.IOException;

/**
 * A mounted FAT file system; close() writes the FATs, the folders and the FS info sector, and
 * leaves the volume open.
 */
class FatVolume extends Volume {
	private final FileSystem fs;

	FatVolume(FileSystem fs) {
		super(false);
		this.fs = fs;
	}

	@Override
	public Directory getRoot() throws IOException {
		return new FatDirectory(fs.getRoot());
	}

	/**
	 * fat32-lib's flush: the whole FAT is rewritten each time. Nothing is pending on a read-only
	 * volume.
	 */
	@Override
	public void close() throws IOException {
		if (!fs.isReadOnly()) {
			fs.flush();
		}
	}
}
