package app.iso.image;

import app.iso.Archive;
import app.iso.Directory;
import app.iso.Volume;

/**
 * ISO Volume Implementation: provides access to get the root of an ISO tree
 */
public class IsoVolume extends Volume {
	IsoTree tree = null;

	public IsoVolume(Archive archive, boolean writable) {
		super(writable);
		tree = new IsoTree(archive);
	}

	@Override
	public void close() {
		// do nothing
	}

	@Override
	public Directory getRoot() {
		// The root is a synthetic record. Its FILETIME of 0 converts to a negative millisecond
		// value.
		return new IsoDirectory(tree, new DirectoryRecord("/", 5, 0, 0, true));
	}
	
	
}
