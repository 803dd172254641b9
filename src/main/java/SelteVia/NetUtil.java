/*
 * Static helpers wrapping JDK calls for copying bytes, waiting and notifying on monitors, map
 * access, socket addresses and ports, readers with a chosen charset, and host-name resolution.
 * Local address lookup runs localIpv4Address, then localHostAddress, then resolveHostAddress, then
 * resolveAddress, which picks the first resolved address of the requested IP family. The socket
 * helpers return 0 or "" for a null socket instead of throwing.
 */
package SelteVia;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

class NetUtil
{
    public static void copyBytes(byte[] src, int pos, byte[] dest, int destPos, int length)
    {
        System.arraycopy(src, pos, dest, destPos, length);
    }

    public static Thread currentThread()
    {
        return Thread.currentThread();
    }

    /**
     * notifyAll needs the caller to hold obj's monitor, or it throws IllegalMonitorStateException.
     */
    public static void notifyWaiters(Object obj)
    {
        obj.notifyAll();
    }

    /**
     * The same monitor rule applies; millis 0 waits until notified, and an interrupt ends the wait
     * silently with the interrupt status left cleared.
     */
    public static void waitFor(Object obj, int millis)
    {
        try
        {
            obj.wait(millis);
        }
        catch (InterruptedException localInterruptedException)
        {
        }
    }

    /**
     * An unresolvable local name is rethrown as ValidationException.
     */
    public static String localHostName()
            throws ValidationException
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException uhe)
        {
            throw new ValidationException(uhe);
        }
    }

    public static boolean isIpv6Address(InetAddress ia)
    {
        return ia instanceof Inet6Address;
    }

    /**
     * Returns the first address in resolver order whose family matches: ipv6 true takes only
     * Inet6Address, false takes any other address. A failed lookup or no match throws
     * ValidationException.
     */
    public static InetAddress resolveAddress(String value, boolean ipv6)
    {
        InetAddress ia = null;

        InetAddress[] iaa = (InetAddress[])null;
        try
        {
            iaa = InetAddress.getAllByName(value);
        }
        catch (Exception e)
        {
            throw new ValidationException(e);
        }
        for (int i = 0; i < iaa.length; i++)
        {
            if ((ipv6) && (isIpv6Address(iaa[i])))
            {
                ia = iaa[i];
                break;
            }

            if ((!ipv6) && (!isIpv6Address(iaa[i])))
            {
                ia = iaa[i];
                break;
            }

        }

        if (ia == null) {
            // The message names the family asked for: ipv6 false gives "Could not detect an IPv4
            // address for hostname ...".
            throw new ValidationException(0, "Could not detect an IPv" + (ipv6 ? "6" : "4") + " address for hostname \"" + value + "\".");
        }

        return ia;
    }

    public static String resolveHostAddress(String hostname, boolean ipv6)
            throws ValidationException
    {
        return resolveAddress(hostname, ipv6).getHostAddress();
    }

    public static String localHostAddress(boolean ipv6)
            throws ValidationException
    {
        return resolveHostAddress(localHostName(), ipv6);
    }

    public static String localIpv4Address()
    {
        return localHostAddress(false);
    }

    public static Object mapGet(Map table, Object key)
    {
        return table.get(key);
    }

    public static void mapPut(Map table, Object key, Object val)
    {
        table.put(key, val);
    }

    public static Enumerator keysEnumeration(Map table)
    {
        // iterate over a copy so a Hashtable can change meanwhile
        if ((table instanceof Hashtable)) {
            table = (Map)((Hashtable)table).clone();
        }

        // Maps other than Hashtable are enumerated live through their key set.
        return enumerationOf(table.keySet());
    }

    public static Enumerator enumerationOf(Collection collection)
    {
        return new IteratorEnumerator(collection.iterator());
    }

    public static int mapSize(Map map)
    {
        return map.size();
    }

    public static int localPort(ServerSocket socket)
    {
        return socket == null ? 0 : socket.getLocalPort();
    }

    public static String serverHostAddress(ServerSocket socket)
    {
        return socket == null ? "" : socket.getInetAddress().getHostAddress();
    }

    public static String remoteHostAddress(Socket socket)
    {
        return socket == null ? "" : socket.getInetAddress().getHostAddress();
    }

    public static int remotePort(Socket socket)
    {
        return socket == null ? 0 : socket.getPort();
    }

    /**
     * An unsupported encoding name falls back to the platform default charset instead of failing.
     */
    public static BufferedReader newReader(InputStream in, String encoding)
    {
        InputStreamReader reader;
        try
        {
            reader = new InputStreamReader(in, encoding);
        }
        catch (UnsupportedEncodingException uee)
        {
            reader = new InputStreamReader(in);
        }
        return new BufferedReader(reader);
    }
}
