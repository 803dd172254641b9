/*
 * Creates a TdsPacketResponder for each socket passed to createChannel and gives each one a 16-bit
 * session id. Before open is called, callers set parameters, constraints and options. open builds
 * the session variables and starts listening. getParameters, checkConstraint and getOptions expose
 * that configuration, filtered by user grants where enabled. The notify methods forward server and
 * channel events to the registered ServerListener, and drop them while none is set. The id counter
 * and the lock passed to the superclass are static, so all instances share them.
 */
package SelteVia;

import java.net.Socket;
import java.util.Vector;

public class TdsServer extends ListenerForwarder
  implements RemotingEngine
{
  /**
   * The constructor's setState(2) corresponds to STATE_CONNECTING.
   */
  public static final int STATE_CLOSED = 1;
  public static final int STATE_CONNECTING = 2;
  public static final int STATE_OPEN = 3;
  public static final int DEFAULT_TIMEOUT = 1000;
  /**
   * Shared by every instance; nextId advances it only inside channelLock.
   */
  private static int sequenceId = 1;
  private static String protocolName = "TDS";
  private ServerListener listener;
  private boolean connected;
  private Vector<Parameter> parameters = new Vector();
  private ServerOptions options = new ServerOptions();
  private Vector<StringPair> constraints = new Vector();
  private SessionVariables sessionState;
  private int verbosity;
  private boolean grantEnabled = false;
  private static Object lock = new Object();

  public static ConnectionPool defaultPool = new ConnectionPool();

  public TdsServer(Object owner)
  {
    super(owner, lock);
    this.verbosity = 0;
    this.connected = false;
    setState(2);
  }

  @Override
  public void setListener(ServerListener listener)
  {
    this.listener = listener;
  }

  @Override
  public String getProtocolName()
  {
    return protocolName;
  }

  @Override
  public void open()
    throws ErrorFormatter
  {
    // A second open is a no-op. connected is set only after setListening succeeds, so a failed
    // start can be retried, and initSession then rebuilds the session variables.
    if (this.connected) {
      return;
    }
    initSession();
    try
    {
      setListening(true);
      this.connected = true;
    } catch (ErrorFormatter localDatabaseSystemException) {
      // Rethrown as a new ErrorFormatter that carries only the original message.
      throw new ErrorFormatter(ErrorFormatter.messageOf(localDatabaseSystemException));
    }
  }

  @Override
  public void shutdown()
    throws ErrorFormatter
  {
    super.shutdown();
  }

  @Override
  public void addParameter(String name, String value)
    throws ErrorFormatter
  {
    // Names must be non-empty and unique without regard to case; adding "Port" after "port"
    // throws.
    if ((name == null) || (name.equals("")))
      throw new ErrorFormatter(Messages.MISSING_PARAMETER_NAME);
    if (findParameter(name) != null) {
      throw new ErrorFormatter(Messages.duplicateParameter(name));
    }
    Parameter localParameter = new Parameter();
    localParameter.name = name;
    localParameter.value = value;
    this.parameters.add(localParameter);
  }

  @Override
  public void addConstraint(String first, String second)
    throws Exception
  {
    // Both parts must be non-empty; identical pairs may be added more than once.
    if ((first == null) || (first.equals("")))
      throw new ErrorFormatter(Messages.MISSING_CONSTRAINT_FIRST);
    if ((second == null) || (second.equals(""))) {
      throw new ErrorFormatter(Messages.MISSING_CONSTRAINT_SECOND);
    }
    StringPair localStringPair = new StringPair();
    localStringPair.first = first;
    localStringPair.second = second;
    this.constraints.add(localStringPair);
  }

  @Override
  public void setBindAddress(String address)
    throws Exception
  {
    super.setBindAddress(address);
  }

  @Override
  public void setOption(String name, String value)
    throws Exception
  {
    // Three option names are recognized without case. A non-numeric Verbosity becomes 0. Any other
    // name is passed on as a "name=value" property, and an error from that is swallowed.
    if (StringUtil2.equalsIgnoreCase(name, "ProgramName")) {
      this.options.programName = value;
    }
    else if (StringUtil2.equalsIgnoreCase(name, "Verbosity")) {
      this.verbosity = StringUtil2.toInt(value, 0);
    }
    else if (StringUtil2.equalsIgnoreCase(name, "EnableGrant")) {
      this.grantEnabled = StringUtil2.toBoolean(value, false);
    }
    else
      try {
        super.addProperty(new PropertyString(name + "=" + value));
      } catch (Exception localException) {
      }
  }

  @Override
  public void setStream(Object stream)
    throws Exception
  {
    super.attachStream((DataStream)stream);
  }

  @Override
  public void setParameterValue(String name, String value) throws Exception {
    // The snapshot holds the stored Parameter objects, so setValue changes the registered
    // parameter. Only the first case-insensitive match is updated, and an unknown name does
    // nothing.
    Parameter[] arrayOfParameter = getParameterArray();
    if ((arrayOfParameter != null) && (arrayOfParameter.length > 0)) {
      for (Parameter localParameter : arrayOfParameter) {
        if (StringUtil2.equalsIgnoreCase(localParameter.name, name)) {
          localParameter.setValue(value);
          break;
        }
      }
    }
  }

  @Override
  public void setPacketSize(int size)
    throws Exception
  {
    super.applyPacketSize(size);
  }

  @Override
  public void setTimeout(int timeout)
  {
    super.setTimeout(timeout);
  }

  @Override
  public boolean hasFlag(String name)
  {
    ChannelInfo localFlag = (ChannelInfo)getChannels().get(name);
    // An unknown channel name yields false.
    return localFlag != null ? localFlag.hasFlag() : false;
  }

  @Override
  public void checkLicense(String licenseType, String productName) throws Exception {
    // Only three license codes are accepted; any other code raises an error naming the product.
    if (("ENT".equals(licenseType)) || ("SRRF".equals(licenseType)) || ("1SRV".equals(licenseType)))
      return;
    throw ErrorFactory.create("checkLicense", ErrorFactory.translate("The TDS Remoting feature is only available with the Professional or Enterprise server license of the {0}."), new Object[] { productName });
  }

  @Override
  protected void notifyMessage(String source, int code, String message) {
    // Events raised while no listener is set are dropped.
    if (this.listener != null)
      this.listener.onMessage(source, code, message);
  }

  @Override
  protected void notifyFlags(String source, int code, boolean[] flags)
  {
    if (this.listener != null)
      this.listener.onFlags(source, code, flags);
  }

  @Override
  protected void notifyWarning(String source, int code, String message) {
    if (this.listener != null)
      this.listener.onWarning(source, code, message);
  }

  @Override
  protected void notifyError(String source, int code, String message) {
    if (this.listener != null)
      this.listener.onError(source, code, message);
  }

  public void notifyBytes(String source, byte[] data) {
    if (this.listener != null)
      this.listener.onBytes(source, data);
  }

  public void notifyData(String source, byte[] data) {
    if (this.listener != null)
      this.listener.onData(source, data);
  }

  protected void notifyTable(String source, byte[] data, String text1, String text2, String text3, boolean[] flags)
  {
    if (this.listener != null)
      this.listener.onTable(source, data, text1, text2, text3, flags);
  }

  public void notifyProc(int kind, String source, int code, String message, String[] values, byte[] data) {
    if (this.listener != null)
      this.listener.onProc(kind, source, code, message, values, data);
  }

  @Override
  protected ServerChannel createChannel(Socket socket, String channelId)
  {
    TdsPacketResponder localTdsPacketResponder = new TdsPacketResponder(this, socket, channelId);
    // The responder is registered in channels only when setVerbosity reports true, but it still
    // gets a session id and is returned.
    if (localTdsPacketResponder.setVerbosity(this.verbosity)) {
      channels.put(channelId, localTdsPacketResponder);
    }
    synchronized (channelLock) {
      try {
        // Ids come from the shared counter under channelLock, so concurrent channels get distinct
        // ids. A failure is reported through notifyProc with kind 1 and does not stop the channel.
        localTdsPacketResponder.setSessionId(nextId());
      } catch (TdsException localTDSException) {
        notifyProc(1, channelId, 0, ErrorFormatter.messageOf(localTDSException), null, null);
      }
    }
    return localTdsPacketResponder;
  }

  private Parameter findParameter(String name)
  {
    for (Parameter localParameter : this.parameters) {
      // Case-insensitive, matching the uniqueness rule in addParameter.
      if (name.equalsIgnoreCase(localParameter.name))
        return localParameter;
    }
    return null;
  }

  public Parameter[] getParameters(String user)
  {
    Vector localVector = new Vector();
    // A null or empty user gets an empty array. With grants disabled, every parameter is returned;
    // otherwise only those granted to the user.
    if ((this.parameters != null) && (!StringUtil2.isNullOrEmpty(user))) {
      synchronized (channelLock) {
        for (Parameter localParameter : this.parameters) {
          if ((!this.grantEnabled) || (localParameter.isGrantedTo(user)))
            localVector.add(localParameter);
        }
      }
    }
    return (Parameter[])localVector.toArray(new Parameter[0]);
  }

  public SessionVariables getSessionState() {
    return this.sessionState;
  }

  public Parameter[] getParameterArray() {
    // Copies the vector so callers can iterate without the list changing underneath them; the
    // Parameter objects themselves are shared.
    Vector localVector = (Vector)this.parameters.clone();
    Parameter[] parameterArray = new Parameter[localVector.size()];
    for (int i = 0; i < parameterArray.length; i++)
      parameterArray[i] = ((Parameter)localVector.get(i));
    return parameterArray;
  }

  public void checkConstraint(String first, String second) throws TdsException
  {
    for (StringPair localStringPair : this.constraints) {
      // Both parts must match exactly and case-sensitively; with no match, TdsException code 14 is
      // thrown naming the first part.
      if ((localStringPair.first.equals(first)) && 
        (localStringPair.second.equals(second))) {
        return;
      }
    }
    throw new TdsException(14, Messages.constraintFailed(first));
  }

  public ServerOptions getOptions() {
    return this.options;
  }

  private void initSession() {
    this.sessionState = new SessionVariables((EngineConnection) null);
    try {
      // Errors while setting up the session are reported through notifyProc rather than thrown, so
      // open goes on to start listening.
      this.sessionState.setValue("@@SPID", "NULL");
    } catch (TdsException localTDSException) {
      notifyProc(1, "", 0, ErrorFormatter.messageOf(localTDSException), null, null);
    }
    try {
      TdsRuntime.initialize();
    } catch (Exception localException) {
      notifyProc(1, "", 0, ErrorFormatter.messageOf(localException), null, null);
    }
  }

  // wraps around before reaching 0xFFFF so ids stay within the unsigned 16-bit range
  private short nextId() {
    // Ids run 1 to 65534. 65534 is returned as the short -2, and the next call resets the counter
    // to 1.
    if (sequenceId == 65535)
      sequenceId = 1;
    return (short)(sequenceId++ & 0xFFFF);
  }
}
