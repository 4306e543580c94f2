/*
 * Callback that hands a chosen path back as a string.
 */
package com.lorrolia.otgdisk;

public interface PathCallback
{
	public void onPathChosen(String path);
}
