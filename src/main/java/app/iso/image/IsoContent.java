package app.iso.image;

import app.iso.Content;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

/**
 * ISO Content: provides access to the contents of a file in an ISO
 */
public class IsoContent implements Content {
	DirectoryRecord record = null;
	IsoTree tree = null;

	public IsoContent(IsoTree tree, DirectoryRecord record) {
		this.record = record;
		this.tree = tree;
	}
	
	@Override
	public long getSize() {
		return record.size;
	}
	
	/**
	 * Reads data from the contents and places it in arrayToReadInto
	 * @param position specifies the data start point within this file
	 * @param arrayToReadInto is the buffer that this method reads the contents of the entry into.
	 */
	@Override
	public void read(long position, ByteBuffer arrayToReadInto) throws IOException {
	
		// The fill length is the whole backing array, ignoring the buffer's position and limit. A
		// buffer without an accessible array throws here.
		byte[] tempb = arrayToReadInto.array();
		if (tempb == null || tempb.length == 0) {
			return;
		}
		
		ByteBuffer tempData;
		try {
			// The position is passed to the reader unchanged.
			tempData = tree.getNode(record.index).getDescriptor().reader.readBuffer(position, tempb.length);
		} catch (VolumeException | UncheckedIOException e) {
			// A failed read of the record or of the volume is thrown to the caller.
			e.printStackTrace();
			throw new IOException(e.getMessage(), e);
		}
		byte[] temparray = tempData.array();
		// On a length mismatch the destination is left untouched.
		if(temparray.length != tempb.length){
			return;
		}
		// Write the requested amount of bytes into the provided array
		System.arraycopy(temparray, 0, tempb, 0, temparray.length);
	}

	@Override
	public void write(long position, ByteBuffer data) {
		// do nothing, read-only
	}
	
	@Override
	public void close() {
	}
}
