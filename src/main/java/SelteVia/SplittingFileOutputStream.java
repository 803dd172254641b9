/*
 * Writes bytes to a file and, when a split size is set, rolls over to a new numbered file each
 * time that many bytes have been written. The constructor opens the first file. The write methods
 * count bytesWritten and call openFile, which closes the current stream, builds the next name from
 * the stored template and opens it.
 */
package SelteVia;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** A stream that writes files in chunks of predefined size. */
class SplittingFileOutputStream extends OutputStream {

	public SplittingFileOutputStream( String _fileName, long _splitSize, boolean _overwrite) 
		throws HttpErrorException
	{
		// A name without '?' has no place for a number, so it is written whole rather than split.
		this.splitSize = _fileName.indexOf("?") >= 0 ? _splitSize : 0;
		this.fileName = _fileName;
		this.overwrite = _overwrite;
		openFile( fileName );
	}

	/** Open output file. 
	 * @param fname File name. If it contains '?', the char sequence commencing with the first '?' is progressively numbered if need-be.
	 */
	private void openFile( String fname) 
		throws HttpErrorException
	{
		try {
			if( out!=null) out.close();
		} catch( java.io.IOException e) {
			throw new HttpErrorException( 304, "Error closing file \"" + fname + "\".");
		}
		bytesWritten = 0;
		if (splitSize > 0 && fname.indexOf("?") >= 0){
			int i0 = fname.indexOf("?");
			int num=0;
			for( int i=i0; i<fname.length(); i++){
				if (fname.charAt(i)=='?'){
					num++;
				} else {
					break;
				}
			}
			// The run of '?' chars sets a minimum width for zero-padding fileIndex: "log??.txt" at
			// index 3 gives "log03.txt", while index 123 gives "log123.txt".
			String numStr=""+fileIndex;
			while (num > numStr.length()){
				numStr="0"+numStr;
			}
			fname=fname.substring( 0, i0)+numStr+fname.substring( i0+num);
			fileIndex++;
		}
		boolean fileExists = new File( fname).exists();
		if (!overwrite && fileExists)
			throw new HttpErrorException( 8, "File \"" + fname + "\" exists and Overwrite is set to false.");
		try {
			out=new BufferedOutputStream(new FileOutputStream( fname));
		} catch( IOException ex) {
			throw new HttpErrorException( 3, "Cannot create file \"" + fname + "\".");
		}
	}

	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	@Override
	public  void write(byte[] b, int off, int len) throws IOException {
		if (b == null) { throw new NullPointerException(); } 
		else if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) > b.length) || ((off + len) < 0)) { throw new IndexOutOfBoundsException(); } 
		else if (len == 0) { return; }
		while( len >0) {
			int chunk = len;
			if( splitSize > 0 )
				chunk = (int)Math.min( len, splitSize - bytesWritten);
			out.write(b, off, chunk);
			off += chunk;
			len -= chunk;
			bytesWritten += chunk;
			if( splitSize > 0 && bytesWritten >= splitSize) {
				openFile( fileName);
			}
		}
	}
    @Override
    public void flush() throws IOException {out.flush();}
    @Override
    public void close() throws IOException {out.close();}

	@Override
	public void write( int b) throws HttpErrorException{
		// Unlike the array path, the limit is checked before writing, so the next file opens only
		// when a byte needs it.
		if( splitSize > 0 && bytesWritten >= splitSize) {
			openFile( fileName);
		}
		try {
			out.write(b);			
		} catch( IOException ex) {
			throw new HttpErrorException( 3, "Cannot create file \"" + fileName + "\".");
		}			
		bytesWritten++;
	}

	/**
	 * Counts the numbered files opened so far, which is also the index the next one will use; it
	 * stays 0 when not splitting.
	 */
	public int getFileIndex(){
		return fileIndex;
	}
	OutputStream out = null;
	private boolean overwrite = false;
	private String fileName = "";
	private long splitSize = 0;
	private long bytesWritten = 0;
	private int fileIndex = 0;
}
