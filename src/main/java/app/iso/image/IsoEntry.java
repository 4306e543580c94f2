/*
 * Presents one directory record of an IsoTree as an Entry, reading every property straight from
 * the record and passing the same tree and record on when opened.
 */
package app.iso.image;

import app.iso.Content;
import app.iso.Directory;
import app.iso.Entry;

/**
 * ISO Directory Entry: provides access to an ISO Directory and its contents
 */
public class IsoEntry implements Entry {
	DirectoryRecord record = null;
	IsoTree tree = null;

	public IsoEntry(IsoTree tree, DirectoryRecord record) {
		this.record = record;
		this.tree = tree;
	}
	
	@Override
	public String getName() {
		return record.name;
	}

	@Override
	public boolean isDirectory() {
		return record.directory;
	}

	@Override
	public boolean isFile() {
		return !record.directory;
	}

	@Override
	public Content openContent() {
		return new IsoContent(tree, record);
	}

	@Override
	public Directory openDirectory() {
		// Each call builds a new IsoDirectory, which lists the record's children again.
		return new IsoDirectory(tree, record);
	}

	@Override
	public long getSize() {
		return record.size;
	}

	@Override
	public long getModifiedTime() {
		// Already Java milliseconds, converted from the FILETIME passed to DirectoryRecord.
		return record.modified;
	}
}
