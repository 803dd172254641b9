package SelteVia;

/**
 * Holds the last visited record and marks it as found when it matches
 * every non-empty filter.
 */
public class ByteRecord implements RecordVisitor {

    private StringBuffer buffer = new StringBuffer();
    
    private byte[] data;
    private String groupFilter = "";
    private String hostFilter = "";
    private String nameFilter = "";
    private String digestFilter = "";
    private String group = "";
    private String host = "";
    private String recordName = "";
    private String extension = "";

    public void resetLog() {
        this.buffer = new StringBuffer();
    }

    public String getGroupFilter() {
        return this.groupFilter;
    }

    public void setGroupFilter(final String groupFilter) throws ExceptionFormatter {
        this.groupFilter = groupFilter;
    }

    public String getHostFilter() {
        return this.hostFilter;
    }

    public void setHostFilter(final String hostFilter) throws ExceptionFormatter {
        this.hostFilter = hostFilter;
    }

    public String getNameFilter() {
        return this.nameFilter;
    }

    public void setNameFilter(final String nameFilter) throws ExceptionFormatter {
        this.nameFilter = nameFilter;
    }

    public String getDigestFilter() {
        return this.digestFilter;
    }

    public void setDigestFilter(final String digestFilter) throws ExceptionFormatter {
        this.digestFilter = digestFilter;
    }

    public byte[] getData() {
        return this.data;
    }
    
    public String getGroup() {
        return this.group;
    }

    public String getHost() {
        return this.host;
    }

    public String getRecordName() {
        return this.recordName;
    }

    public String getExtension() {
        return this.extension;
    }

    public String getLog() {
        return this.buffer.toString();
    }

    @Override
    public void visit(final byte[] data, final String name, final String group, final String host, final boolean[] fetchNext) {
        this.data = data;
        this.recordName = name;
        this.group = group;
        this.host = host;
        if (fetchNext[0]) {
            return;
        }
        if (this.groupFilter.length() == 0 && this.hostFilter.length() == 0 && this.nameFilter.length() == 0 && this.digestFilter.length() == 0) {
            return;
        }
        if (this.nameFilter.length() != 0 && !this.nameFilter.equals(name)) {
            return;
        }
        if (this.groupFilter.length() != 0 && !this.groupFilter.equals(group)) {
            return;
        }
        if (this.hostFilter.length() != 0 && !this.hostFilter.equals(host)) {
            return;
        }
        if (this.digestFilter.length() != 0) {
            try {
                final DigestSource digestStream = new DigestSource(data);
                if (!this.digestFilter.equals(digestStream.getDigest())) {
                    return;
                }
            }
            catch (final ExceptionFormatter ex) {}
        }
        fetchNext[0] = true;
    }

    @Override
    public void log(final String strValue) {
        this.buffer.append(strValue + "\r\n");
    }
}
