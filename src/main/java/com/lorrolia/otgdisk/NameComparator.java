/*
 * Orders the picker's folder names with plain String.compareTo, which is case-sensitive: "Zip"
 * sorts before "apps".
 */
package com.lorrolia.otgdisk;

import java.util.Comparator;

class NameComparator implements Comparator {
	final FolderPickerDialog picker;

	NameComparator(final FolderPickerDialog picker) {
		this.picker = picker;
	}

	public int compareNames(String o1, String o2) {
		return o1.compareTo(o2);
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareNames((String) o1, (String) o2);
	}
}
