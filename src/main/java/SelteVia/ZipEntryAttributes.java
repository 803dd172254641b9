/*
 * Accessors for a ZIP entry's metadata: name, comment, size, flags, modification time, compression
 * method, and the encrypted, directory, hidden and symbolic-link states, plus setters that take
 * positional int, long and boolean-array arguments.
 */
package SelteVia;

interface ZipEntryAttributes {
    int getCompressionMethod();

    void setIntAttribute(String str, int i);

    long getSize();

    void setSize(long j);

    int getFlags();

    void setFlags(int i);

    int getModifiedTime();

    void setModifiedTime(int i);

    void setLocation(long j, int i, int i2, int i3, int i4, boolean[] zArr);

    void setRange(int i, int i2, boolean[] booleanList);

    void setRangeLong(long j, int i, boolean[] booleanList);

    boolean isEncrypted();

    boolean isDirectory();

    void setEncrypted(boolean z);

    boolean isHidden();

    boolean isSymbolicLink();

    void setDirectory(boolean z);

    void setName(String name);

    String getName();

    void setComment(String str);
}
