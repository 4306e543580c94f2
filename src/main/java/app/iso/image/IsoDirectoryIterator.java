package app.iso.image;

import app.iso.Entry;
import java.util.Iterator;

/**
 * ISO Directory Iterator: provides access to directory contents in an ISO
 */
class IsoDirectoryIterator implements Iterator {
	
	final IsoDirectory directory;

	int position;
	
		IsoDirectoryIterator(IsoDirectory isoDirectory) {
			directory = isoDirectory;
			position = 0;
		}

		/**
		 * Returns null past the end instead of throwing NoSuchElementException.
		 */
		public Entry nextEntry() {
			if (position >= directory.children.length) {
				return null;
			}
			Entry n = new IsoEntry(directory.tree, directory.children[position]);
			position++;
			return n;
		}
		@Override
		public boolean hasNext() {
			// A null child array is treated as an empty directory.
			if (directory.children == null) {
				return false;
			}
			return position < directory.children.length;
		}

		@Override
		public Object next() {
			return nextEntry();
		}

		@Override
		public void remove() {
			// not implemented -- IsoDirectory is read only
			
		}
	}
