package app.iso.image;

import app.iso.Archive;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The bytes of an NTFS volume, read through the Archive that holds it; byte 0 is the boot sector.
 */
public class ImageFile {
	final Archive archive;

	ImageFile(Archive archive) {
		this.archive = archive;
	}

	/**
	 * Fills length bytes of dst, from pos on, with the volume's bytes at offset.
	 */
	void read(long offset, byte[] dst, int pos, int length) throws IOException {
		archive.read(offset, ByteBuffer.wrap(dst, pos, length));
	}

	byte[] read(long offset, int length) throws IOException {
		byte[] b = new byte[length];
		read(offset, b, 0, length);
		return b;
	}
}
