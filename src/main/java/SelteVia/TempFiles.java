package SelteVia;

import java.io.File;
import java.io.IOException;

/** Temporary files of decoded message parts. */
public class TempFiles
{
	/** A new empty file in the given folder, or in the system's temporary folder when it is empty. */
	public static File createTempFile(String folder) throws IOException
	{
		return File.createTempFile("mime", ".tmp", folder == null || folder.length() == 0 ? null : new File(folder));
	}
}
