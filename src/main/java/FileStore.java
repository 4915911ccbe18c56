import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A cache file on disk with a size limit: FileBuffer reads and writes it through its buffers.
 */
final class FileStore {

	private RandomAccessFile file;

	/** Largest length the file may reach. */
	private long maxLength;

	/** Position of the file pointer, kept to check writes against maxLength. */
	private long position;

	FileStore(File path, String mode, long maxLength) throws IOException {
		// -1 means no limit.
		if (maxLength == -1L)
			maxLength = Long.MAX_VALUE;
		// A file over the limit is deleted, so it is reopened empty.
		if (path.length() > maxLength)
			path.delete();
		file = new RandomAccessFile(path, mode);
		this.maxLength = maxLength;
		position = 0L;
	}

	/**
	 * Moves the file pointer.
	 */
	final void seek(long newPosition, int mode) throws IOException {
		file.seek(newPosition);
		// position is tracked here because write checks against it. Only seek, read and write
		// update it.
		position = newPosition;
	}

	/**
	 * Reads up to len bytes into buf at off; returns the count read, -1 at the end of the file.
	 */
	final int read(int len, int mode, byte[] buf, int off) throws IOException {
		int got = file.read(buf, off, len);
		// -1 at the end of the file leaves position unchanged.
		if (got > 0)
			position += got;
		return got;
	}

	/**
	 * Writes len bytes of buf from off; writing past the size limit throws EOFException.
	 */
	final void write(int len, int mode, int off, byte[] buf) throws IOException {
		// Checked before writing, so nothing is written on overflow. Example: at position 100, a
		// write of 50 with limit 120 throws.
		if (position + len > maxLength) {
			file.seek(maxLength);
			position = maxLength;
			throw new EOFException();
		}
		file.write(buf, off, len);
		position += len;
	}

	/**
	 * Returns the length of the file.
	 */
	final long length(int mode) throws IOException {
		return file.length();
	}

	/**
	 * Closes the file (again is harmless).
	 */
	final void close(int mode) throws IOException {
		// Setting file to null makes a second close do nothing.
		if (file != null) {
			file.close();
			file = null;
		}
	}
}
