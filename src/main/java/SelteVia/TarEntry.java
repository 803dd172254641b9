package SelteVia;

import java.io.File;
import java.io.InputStream;

/**
* Encapsulation of an entry of a tar file.
*/
public class TarEntry
{

	/**
	 * A normal file.
	 */
	public static final int TYPE_FILE = 0;

	/**
	 * A hard link to a file. The original file is in the {@link #getLinkName() ln} field.
	 */
	public static final int TYPE_LINK = 1;

	/**
	 * A symbolic link to a file. The original file is in the {@link #getLinkName() ln} field.
	 */
	public static final int TYPE_SYMLINK = 2;

	/**
	 * A directory.
	 */
	public static final int TYPE_DIRECTORY = 3;

	private boolean directory = false;
	private boolean extended = false;
	private int userId = 0;
	private int groupId = -1;


	private int type = TYPE_FILE;
	private String userName = "";
	private String name = "";
	private String path = "";
	private String groupName = "";
	private String linkName = "";
	private String magic = "";
	private long lastModified = 0L;   // the long value of the modification time
	private long packedSize = -1L;
	private long accessTime = 0L;
	private long size = -1L;

	//for keeping data/stream that define the entry
	private byte[] headerBlock = null;
	private byte[] extraData = null;
	private java.io.InputStream inputStream = null;


	/**
	* Builds the eight-byte mode field from three octal permission digits.
	*
	* @param mode three permission digits, each from '0' to '7'
	* @return the mode field: "0100", the three digits and a terminating zero byte
	*/
	public static byte[] encodeMode(byte[] mode)
	{
		byte[] buf = new byte[8];
		writeMode(mode, buf);
		return buf;
	}

	/**
	* Writes the eight-byte mode field for three octal permission digits
	* into the <code>buf</code> byte[] provided.
	*
	* @param mode three permission digits, each from '0' to '7'
	* @param buf byte[] array of at least eight bytes into which the mode field will be written
	*/
	public static void writeMode(byte[] mode, byte[] buf)
	{
		buf[0] = 48;
		buf[1] = 49;
		buf[2] = 48;
		buf[3] = 48;
		buf[4] = mode[0];
		buf[5] = mode[1];
		buf[6] = mode[2];
		buf[7] = 0;
	}

	/**
	* Creates a tar entry whose contents come from the given stream.
	*
	* @param name name of entry
	* @param inputStream stream that provides the contents of the entry
	*/
	public TarEntry(String name, InputStream inputStream)
	{
		this.name = name;
		this.inputStream = inputStream;
		setMode("644");
	}

	/**
	* Creates a tar entry from an existing file in the file system.
	*
	* @param name name of entry
	* @param path path to existing file
	*/
	public TarEntry(String name, String path)
	{
		this.name = name;
		this.path = path;
		setMode("644");
	}

	/**
	* Creates a tar entry for an existing file in the file system, using
	* the basename with no parent path as the record name.
	*
	* @param path path to existing file
	*/
	public TarEntry(String path)
	{
		this.path = path;
		name = basename(path);
		setMode("644");
	}

	public TarEntry()
	{
		setMode("644");
	}


	/**
	* The directory field indicates if this is a directory entry.
	*
	* @return <code>true</code> if entry represents a directory, <code>false</code> if not.
	*/
	public boolean isDirectory()
	{
		return directory;
	}

	/**
	* Returns the user id that owns the entry.
	* @return user id
	*/
	public int getUserId()
	{
		return userId;
	}

	/**
	* Returns the name of the user that owns the file.
	* @return user name
	*/
	public String getUserName()
	{
		return userName;
	}

	/**
	* Returns the date-time that this entry was last modified.
	* @return the entry last-modified date
	*/
	public long getLastModified()
	{
		return lastModified;
	}

	/**
	* Returns the entry's name.
	* @return name of entry
	*/
	public String getName()
	{
		return name;
	}

	/**
	* Entry's packed size
	*
	* @return packed size of the entry in bytes
	*/
	public long getPackedSize()
	{
		return packedSize;
	}

	/**
	* Returns the group id of the entry.
	* @return group id
	*/
	public int getGroupId()
	{
		return groupId;
	}

	/**
	* Returns the last time the entry was accessed.
	* @return access time
	*/
	public long getAccessTime()
	{
		return accessTime;
	}

	/**
	* Returns the entry's path.
	* @return path to this entry in filesystem
	*/
	public String getPath()
	{
		return path;
	}

	/**
	* Returns the entry's size: the set size if one is set, else the length
	* of the file at the path, else -1.
	* @return size in bytes
	*/
	public long getSize()
	{
		if (size != -1) return size;
		else if ((new File(path).exists())) return (new File(path)).length();
		else return -1L;
	}

	/**
	* Returns the entry's type.
	* @return one of the TYPE_ constants
	*/
	public int getType()
	{
		return type;
	}

	/**
	* Returns the group name of the entry.
	* @return group name
	*/
	public String getGroupName()
	{
		return groupName;
	}

	/**
	* Returns the input stream that provides the contents of the tar entry.
	*
	* @return the content stream
	*/
	public InputStream getInputStream()
	{
		return inputStream;
	}

	/**
	* Returns the name of the link pointed to by this file, if it is a
	* symbolic link or hard link.
	*
	* @return name of linked file or empty string if not a link
	*/
	public String getLinkName()
	{
		return linkName;
	}

	/**
	* Returns if an extended block is needed
	* @return boolean
	*/
	public boolean isExtended()
	{
		return extended;
	}

	/**
	* Returns the three permission digits, each from '0' to '7'. The first digit represents
	* the permissions of the file's owner user, the second digit those of the file's owner
	* group, and the third digit those of everyone else.
	*
	* @return three digits representing the permissions
	*/
	public String getModeString()
	{
		return Base64Encoder.bytesToString(headerBlock, 4, 3);
	}

	public byte[] getHeaderBlock()
	{
		return headerBlock;
	}

	public byte[] getExtraData()
	{
		return extraData;
	}

	public String getMagic()
	{
		return magic;
	}

	/**
	* Sets this entry to be a directory or just a regular file.
	* @param directory <code>true</code> if entry represents a directory, <code>false</code> if not.
	*/
	public void setDirectory(boolean directory)
	{
		this.directory = directory;
	}

	/**
	* Updates the user id that owns the entry.
	* @param userId user id
	*/
	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	/**
	* Updates the name of the user that owns the file.
	* @param userName user name
	*/
	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/**
	* Updates the date-time that this entry was last modified.
	* @param lastModified the entry last-modified date
	*/
	public void setLastModified(long lastModified)
	{
		this.lastModified = lastModified;
	}

	/**
	* Sets the entry's name explicitly.
	* @param name new name
	*/
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	* Sets packed size
	*
	* @param packedSize size of the entry in bytes
	*/
	public void setPackedSize(long packedSize)
	{
		this.packedSize = packedSize;
	}

	/**
	* Updates the group id of the entry.
	* @param groupId group id
	*/
	public void setGroupId(int groupId)
	{
		this.groupId = groupId;
	}

	/**
	* Updates the last time the entry was accessed.
	* @param accessTime new last access time
	*/
	public void setAccessTime(long accessTime)
	{
		this.accessTime = accessTime;
	}

	/**
	* Updates the entry's path.
	* @param path new path to entry
	*/
	public void setPath(String path)
	{
		this.path = path;
	}

	/**
	* Sets the unpacked size
	*
	* @param size new size of the file
	*/
	public void setSize(long size)
	{
		this.size = size;
	}

	/**
	* Updates the type of the entry and the directory flag that goes with it.
	* @param type new type
	*/
	public void setType(int type)
	{
		this.type = type;
		if (type == TYPE_LINK) directory = false;
		if (type == TYPE_SYMLINK) directory = false;
		if (type == TYPE_DIRECTORY) directory = true;
	}

	/**
	* Sets the group name of the entry.
	* @param groupName name
	*/
	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	/**
	* Sets the input stream that provides the contents of the tar entry.
	*
	* @param inputStream the content stream
	*/
	public void setInputStream(InputStream inputStream)
	{
		this.inputStream = inputStream;
	}

	/**
	* Updates the name of the link pointed to by this file, if it is a
	* symbolic link or hard link.
	*
	* @param linkName name of linked file; <code>null</code> is stored as an empty string
	*/
	public void setLinkName(String linkName)
	{
		this.linkName = linkName == null ? "" : linkName;
	}

	/**
	* Sets if  an extended block is needed
	* @param extended boolean
	*/
	public void setExtended(boolean extended)
	{
		this.extended = extended;
	}

	/**
	* Sets the encoded mode field directly.
	*
	* @param headerBlock encoded mode field
	*/
	public void setHeaderBlock(byte[] headerBlock)
	{
		this.headerBlock = headerBlock;
	}

	/**
	* Updates the permissions of this entry, given three octal digits from 0 to 7.
	* The first digit represents the permissions of the file's owner user, the second
	* digit those of the file's owner group, and the third digit those of everyone else.
	*
	* @param mode three digits representing the permissions, from '0'
	* through '7'
	*/
	public void setMode(String mode)
	{
		byte[] m = Base64Encoder.stringToBytes(mode);
		if (m.length != 3) throw new ExceptionFormatter(129,
			"Invalid tar permissions format. Must be three digits from 0 to 7.");
		for (int x = 0; x < 3; x++)
			if ((m[x] < 48) || (m[x] > 55)) throw new ExceptionFormatter(129,
				"Invalid tar permissions format. Must be three digits from 0 to 7.");
		headerBlock = encodeMode(m);
	}

	/**
	* Updates the extra data in this header
	*
	* @param extraData extra entry data
	*/
	public void setExtraData(byte[] extraData)
	{
		this.extraData = extraData;
	}

	/**
	* Updates the magic value of this entry.
	*
	* @param magic magic value
	*/
	public void setMagic(String magic)
	{
		this.magic = magic;
	}

	/**
	* Returns the part of the path after the last forward or back slash.
	*
	* @param path full or partial path to file entry
	* @return name without parent path
	*/
	public static String basename(String path)
	{
		int slash = lastSeparatorIndex(path);
		if (slash == -1) return path;
		else return path.substring(slash + 1);
	}

	/**
	* Returns the index of the last forward or back slash, or -1 if there is none.
	*
	* @param name fully-qualified path or file to analyze
	*/
	protected static int lastSeparatorIndex(String name)
	{
		int backslash = name.lastIndexOf('\\');
		int forwardslash = name.lastIndexOf('/');
		return (Math.max(forwardslash, backslash));
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		TarEntry e = new TarEntry();

		e.setUserId(userId);
		e.setUserName(userName);
		e.setLastModified(lastModified);
		e.setName(name);
		e.setPackedSize(packedSize);
		e.setPath(path);
		e.setSize(size);
		e.setInputStream(inputStream);
		e.setHeaderBlock(Base64Encoder.copyOf(headerBlock));
		e.setMagic(magic);
		e.setType(type);
		e.setLinkName(linkName);
		e.setDirectory(directory);
		e.setGroupId(groupId);
		e.setGroupName(groupName);
		e.setAccessTime(accessTime);
		e.setExtended(extended);
		e.setExtraData(Base64Encoder.copyOf(extraData));
		return e;
	}


}
