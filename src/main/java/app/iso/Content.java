package app.iso;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The bytes of one file on a volume.
 */
public interface Content {
	long getSize();

	void read(long position, ByteBuffer buffer) throws IOException;

	void write(long position, ByteBuffer data) throws IOException;

	void close() throws IOException;
}
