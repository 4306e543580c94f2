package app.iso.naming;

import app.iso.Archive;
import app.iso.Volume;

import de.waldheinz.fs.FileSystemFactory;

import java.io.IOException;

/**
 * Mounts the FAT12/16/32 file system of an Archive through fat32-lib.
 */
public class VolumeFactory {
	/**
	 * Reads the boot sector, the FAT and the root folder of archive; a read-only volume gives null
	 * from findDirectory and findFile. Throws IOException when archive holds no FAT file system.
	 */
	public static Volume open(Archive archive, boolean readOnly) throws IOException {
		try {
			return new FatVolume(FileSystemFactory.create(new ArchiveBlockDevice(archive), readOnly));
		} catch (RuntimeException e) {
			// fat32-lib rejects some malformed boot sectors with unchecked exceptions.
			throw new IOException("Not a FAT volume: " + e.getMessage(), e);
		}
	}
}
