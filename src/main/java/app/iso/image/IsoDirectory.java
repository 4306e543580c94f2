/*
 * Wraps a directory record of an IsoTree, listing its children once at construction; lookups and
 * iteration wrap those child records in IsoEntry objects sharing the same tree.
 */
package app.iso.image;

import app.iso.Directory;
import app.iso.Entry;
import java.util.Iterator;

/**
 * ISO Directory: provides access to a directory entry in an ISO 
 */
public class IsoDirectory implements Directory {
	DirectoryRecord record = null;
	IsoTree tree = null;
	DirectoryRecord[] children = null;
	
	public IsoDirectory(IsoTree tree, DirectoryRecord record) {
		this.record = record;
		this.tree = tree;
		children = tree.listChildren(record);
	}

	@Override
	public Entry findEntry(String name) {
		// Scans in order with exact, case-sensitive matching; the first match wins, and null means
		// no child has that name.
		for (DirectoryRecord child : children) {
			if (child.name.equals(name))
			{
				return new IsoEntry(tree, child);
			}
		}
		return null;
	}

	@Override
	public Entry findDirectory(String name) {
		return null;
	}

	@Override
	public Entry findFile(String name) {
		return null;
	}

	@Override
	public Iterator iterator() {
		return new IsoDirectoryIterator(this);
	}

}
