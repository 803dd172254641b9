package SelteVia;

/**
 * The {@link #evaluate(String, String[])} function returns the date and time for the current system
 * file time.
 */
public class CurrentFileTimeFunction extends FormatterBase implements Formatter {

	/**
	 * Returns a description of the CurrentFileTime function.
	 */
	@Override
	public String getInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("<rsb:info title='[rss:attr | ").append(StringUtil2.getFunctionName(this).toLowerCase()).append("()]'"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(" desc='Returns the date and time for the current system file time.'>"); //$NON-NLS-1$
		sb.append("<ns prefix='Date'           name=http://www.vendor.example/formatters/date />"); //$NON-NLS-1$
		sb.append("<output desc='Current system file time expressed as a date and time.'/>"); //$NON-NLS-1$
		sb.append("</rsb:info>"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Returns the current system file time.
	 */
	@Override
	public String format(String formatterName, String[] parameters) throws SqlException {
		return DateTimeValue.now().format("file");
	}
}
