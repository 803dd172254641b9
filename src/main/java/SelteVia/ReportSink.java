/*
 * Declares a callback contract of thirteen methods through which a caller pushes entries, indexed
 * values, options, properties, flags, records, attachments, blocks and status into a receiver.
 */
package SelteVia;

public interface ReportSink
{
 
	void putEntry(int o, String s);
	void putIndexed(String s, int i, String a);
	void setState(int state, String guid);
	void setFormat(int format);
	void putOption(int o, String p);
	void setProperty(String property, String value);
	void setFlags(String s, boolean[] a);
	void putRecord(String x, String y, String z, String a, String b, boolean c);
	void addAttachment(byte[] data, String filename, String filedate, String title, boolean[] permissions);
	void applySettings(String settings);
	void setStatus(int state);
	void updateIndexed(String s, int i, String a);	
	void putBlock(int o, long c, int v, byte[] header);
}
