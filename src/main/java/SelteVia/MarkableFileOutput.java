/*
 * Output sink that writes straight to a RandomAccessFile and can record named file positions, jump
 * to one, and then return to where writing stood before the jump. finish truncates the file at the
 * current pointer. It closes the file only after setCloseOnCompletion(true).
 */
package SelteVia;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

class MarkableFileOutput implements OutputSink {
	private RandomAccessFile file;
	private boolean closeOnCompletion = false;

	@Override
	public void setCloseOnCompletion(boolean b)
	 {
		closeOnCompletion = b;
	}

	 /**
	  * mark holds the pointer saved by the last seekToMark, which restoreMarkPosition returns to.
	  * markNames and markPositions are parallel lists that share indexes.
	  */
	 long mark = 0L;
    Vector markNames = new Vector();
    Vector markPositions = new Vector();

	public MarkableFileOutput(RandomAccessFile raf)
	 {
		file = raf;
	}

	@Override
	public void writeBytes(byte buffer[], int start, int length)
		throws IOException
	{
		file.write(buffer, start, length);
	}

	@Override
	public void writeByte(int value)
		throws IOException
	{
		file.write(value);
	}

	@Override
	public void flush()
		throws IOException
	{
	}

	@Override
	public void finish()
		throws IOException
	{
		try {
			file.setLength(file.getFilePointer());
		}
		finally {
			if (closeOnCompletion) {
				file.close();
			}
		}
	}

	@Override
	public void addMark(String markName)
		throws IOException
	{
		markNames.add(markName);
		markPositions.add(new Long(file.getFilePointer()));
	}

	@Override
	public boolean seekToMark(String markName)
		throws IOException
	{
		mark = file.getFilePointer();
		// Searching from the end makes the most recently added mark win when names repeat. mark is
		// saved even when no name matches and the pointer stays put.
		for (int i = markNames.size() - 1; i >= 0; i--) {
			if (((String) markNames.get(i)).equals(markName)) {
				file.seek(((Long) markPositions.get(i)).longValue());
				return true;
			}
		}

		return false;
	}

	public void truncate()
		throws IOException
	{
		file.setLength(file.getFilePointer());
	}

	@Override
	public void restoreMarkPosition()
		throws IOException
	{
		file.seek(mark);
	}

	@Override
	public boolean supportsMarks()
	{
		return true;
	}
}
