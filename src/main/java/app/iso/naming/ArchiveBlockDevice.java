package app.iso.naming;

import app.iso.Archive;

import de.waldheinz.fs.BlockDevice;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * fat32-lib's view of an Archive: reads, writes and the sector size go to the archive; the rest is
 * trivial, as fat32-lib only calls it when formatting or closing the device.
 */
class ArchiveBlockDevice implements BlockDevice {
	private final Archive archive;

	ArchiveBlockDevice(Archive archive) {
		this.archive = archive;
	}

	/**
	 * Unknown; fat32-lib reads it only to format a device.
	 */
	@Override
	public long getSize() {
		return Long.MAX_VALUE;
	}

	@Override
	public void read(long devOffset, ByteBuffer dest) throws IOException {
		archive.read(devOffset, dest);
	}

	@Override
	public void write(long devOffset, ByteBuffer src) throws IOException {
		archive.write(devOffset, src);
	}

	@Override
	public void flush() {
		// Archive writes are not buffered here.
	}

	@Override
	public int getSectorSize() {
		return archive.getSectorSize();
	}

	@Override
	public void close() {
		// The archive belongs to the caller.
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}
}
