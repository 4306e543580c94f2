package app.iso;

import java.io.IOException;

/**
 * A file or folder in a Directory.
 */
public interface Entry {
	String getName();

	boolean isDirectory();

	boolean isFile();

	Content openContent() throws IOException;

	Directory openDirectory() throws IOException;

	long getSize();

	long getModifiedTime();
}
