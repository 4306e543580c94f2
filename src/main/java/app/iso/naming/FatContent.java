package app.iso.naming;

import app.iso.Content;

import de.waldheinz.fs.FsFile;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The bytes of a FAT file. Data goes straight to the drive; the new length and clusters reach it
 * on the volume's close().
 */
class FatContent implements Content {
	private final FsFile file;

	FatContent(FsFile file) {
		this.file = file;
	}

	@Override
	public long getSize() {
		return file.getLength();
	}

	@Override
	public void read(long position, ByteBuffer buffer) throws IOException {
		file.read(position, buffer);
	}

	/**
	 * Grows the file when data ends past its length.
	 */
	@Override
	public void write(long position, ByteBuffer data) throws IOException {
		file.write(position, data);
	}

	@Override
	public void close() throws IOException {
		if (!file.isReadOnly()) {
			file.flush();
		}
	}
}
