/*
 * Abstract offset-based reader over a volume image; subclasses supply the access, and every read
 * except size and readBuffer may throw VolumeException.
 */
package app.iso.image;

import java.nio.ByteBuffer;

/**
 * Reads data from an ISO volume image
 */
public abstract class VolumeReader {
	protected ImageFile image;
	
	public abstract long size();
	public abstract long mapOffset(long offset) throws VolumeException;
	public abstract String readString(long offset, int length) throws VolumeException;
	public abstract int readInt(long offset) throws VolumeException;
	public abstract ByteBuffer readBuffer(long offset, int length);
	public abstract byte readByte(long offset) throws VolumeException;
}
