/*
 * Stores cookies as named settings in the environment's SettingsHolder. A name written as
 * "type:name" is saved under the lowercased type, then "___", then the name. getCookieNames turns
 * such keys back into the colon form and filters them with wildcard patterns, including the
 * instance's domain filter. withDomain returns a new instance that shares the client but has its
 * own domain filter.
 */
package SelteVia;

import java.util.Vector;

class CookieStorage extends AbstractCookieHandler
{
    public static final String cCookiePrefix = "_cookies";
	private static final String SEPARATOR = "___";
    public String domainFilter;
    private SettingsHolder store;
	private RenderContext client;

    public CookieStorage(RenderContext client )
    {
    	// "*" makes the domain filter accept every name unless withDomain narrows it.
    	domainFilter = "*";
        store = null;
        this.client = null;
        handlerName = CookieStorage.cCookiePrefix;
        store =  Environment.getSettingsHolder() ;
        this.client = client;
    }

    @Override
	public ItemSlot withDomain(String domain, boolean renderOnly)
    {
        CookieStorage abstractcookiehandler = new CookieStorage(client);
        abstractcookiehandler.domainFilter = domain;
        return  abstractcookiehandler;
    }

    @Override
    public String getCookie(String cookieName, boolean dontAdd)
    {
        String cookieHandlerType = "";
        String actualName = cookieName;
        // Only the first colon splits the name, so "a:b:c" has type "a" and name "b:c".
        int separator = cookieName.indexOf(':');
        if(separator != -1)
        {
            cookieHandlerType = cookieName.substring(0, separator).toLowerCase();
            actualName = cookieName.substring(separator + 1);
        }
        // An absent cookie comes back as "" in both branches, never null.
        String cookieValue = "";
        if(cookieHandlerType.length() <= 0)
        {
            if(store.getReader().get(actualName) != null)
                cookieValue = store.getReader().get(actualName);
        } 
        else
        {
            cookieValue = store.getReader().get((new StringBuilder()).append(cookieHandlerType).append(SEPARATOR).append(actualName).toString());
            if(cookieValue == null)
                cookieValue = "";
        }
        return  cookieValue;
    }

    @Override
    public Vector getCookieNames(String filter, boolean includeNullValues)
    {
        if(filter == null)
            filter = "*";
        Vector cookieNames = new Vector();
        String cookie = "";
        if(store != null)
        {
            String names[] = store.getReader().getNames();
            for(int i = 0; i < names.length; i++)
            {
                cookie = "";
                // stored keys use the separator in place of the type prefix's colon
                if(names[i].indexOf(SEPARATOR) != -1 && names[i].indexOf(SEPARATOR) != 0)
                    cookie = names[i].replaceFirst(SEPARATOR, ":");
                else
                    cookie = names[i];
                // A name is returned only if it matches both the caller's filter (default "*") and
                // the domain filter.
                if(WildcardMatcher.matchesPattern(cookie, filter))
                    if(WildcardMatcher.matchesPattern(cookie, domainFilter))
                    {
                        cookieNames.add(cookie);
                    }
            }

        }
        return  cookieNames;
    }


    @Override
    public void setCookie(String name, String value)
    {
        String cookieHandlerType = "";
        String actualName = name;
        int separator = name.indexOf(':');
        if(separator != -1)
        {
            cookieHandlerType = name.substring(0, separator).toLowerCase();
            actualName = name.substring(separator + 1);
        }
        // With no store, the write is silently skipped.
        if(store != null)
        {
            if(cookieHandlerType.length() <= 0)
            {
                store.getWriter().set(actualName, value);
            } else
            {
                // Example: setCookie("Session:Id", v) stores v under "session___Id", which
                // getCookie("SESSION:Id") reads back because the type part is lowercased.
                store.getWriter().set((new StringBuilder()).append(cookieHandlerType).append(SEPARATOR).append(actualName).toString(), value);
            }
        }
    }


}
