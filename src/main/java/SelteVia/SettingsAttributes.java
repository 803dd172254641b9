/*
 * Presents application settings as an attribute scope whose names are stored remotely under a
 * "settings:" prefix. All instances share one static cache and one lock. Reads go through
 * fetchAttrs, which sends a GET or GETIFNEW request to the "appSettings" target and then returns
 * whatever cachedSettings holds. processItem fills that cache. SetAttr, setAttrs and clearAttr
 * send SET or DELETE requests and then empty the cache, so the next read issues a full GET.
 */
package SelteVia;

import java.util.Vector;

public class SettingsAttributes extends AttributeScopeBase implements TagContainer {
    public static final String settingsSuffix = "_settings";
    private static final String appSettingsKey = "appSettings";
    private static final String settingsPrefix = "settings";
    /**
     * Guards cachedSettings across all instances, both for the request-then-read sequence and for
     * cache replacement.
     */
    private static final Object lock = new Object();
    /**
     * Static, so every SettingsAttributes instance sees the same settings. Null means the next
     * fetch must request a full GET.
     */
    private static ParameterMap cachedSettings = null;
    private RequestContext service = null;
    
    public SettingsAttributes(final RequestContext svc) {
        this.service = svc;
        // The scope name is the same text as settingsSuffix.
        this.scopeName = "_settings";
    }
    
    @Override
    public ParameterMap getScope(final String name, final boolean autocreate) throws CacheException {
        // Ignores name and autocreate and returns a fresh view over the same shared cache.
        return new SettingsAttributes(this.service);
    }
    
    @Override
    public String getAttr(final String name, final boolean autocreate) throws CacheException {
        // Splits an optional "#index" suffix, so "color#2" reads the second value of "color" and a
        // plain name reads index 1.
        String nameTes = name;
        int idx = 1;
        if (!CacheStrings.isBlank(name)) {
            final String[] cmps = CacheStrings.split(name, true, '#');
            nameTes = cmps[0];
            if (cmps.length > 1) {
                // If the suffix cannot be converted, the exception is ignored and idx stays at 1.
                try {
                    idx = CacheStrings.toInt(cmps[1], 1);
                }
                catch (Exception ex) {}
            }
        }
        return this.getAttrValue(nameTes, autocreate, idx);
    }
    
    @Override
    public String getAttrValue(final String name, final boolean autocreate, final int index) throws CacheException {
        return fetchAttrs(this.service, this).getValueAt("settings:" + name, index);
    }
    
    @Override
    public Vector getAttrValues(final String name, final boolean autocreate) {
        try {
            // A CacheException is turned into a null return instead of being thrown.
            return fetchAttrs(this.service, this).getAttrValues("settings:" + name, autocreate);
        }
        catch (CacheException e) {
            return null;
        }
    }
    
    @Override
    public void setAttr(final String name, final String value) throws CacheException {
        final ParameterMap params = this.service.newParameterMap();
        params.setAttr("action", "SET");
        params.setAttr("settings:" + name, value);
        // The cache is cleared inside the same lock as the request, so no fetch can run between
        // the write and the clear and keep the old data.
        synchronized (SettingsAttributes.lock) {
            sendRequest(this.service, "appSettings", params, this);
            clearCache();
        }
    }
    
    @Override
    public Vector listAttrNames(final String pattern, final boolean autocreate) {
        final Vector retVal = new Vector();
        String pattTest = pattern;
        // A blank pattern becomes "*", which lists every setting.
        if (CacheStrings.isBlank(pattTest)) {
            pattTest = "*";
        }
        try {
            for (final String currName : (Vector<String>) fetchAttrs(this.service, this).getAttrNames("settings:" + pattTest)) {
                // Removes the "settings:" prefix, which is the length of "settings" plus the
                // colon, so callers get bare names.
                retVal.add(currName.substring("settings".length() + 1));
            }
        }
        catch (Exception e) {
            ((LogService)this.service.getService("log.service")).log(e);
        }
        return retVal;
    }
    
    @Override
    public void clearAttr(final String name) throws CacheException {
        // Rejects any name that contains a colon (char 58).
        if (name.indexOf(58) > -1) {
            throw new CacheException("clearAttr", "The Settings item only supports delete one attribute at one time.");
        }
        final ParameterMap params = this.service.newParameterMap();
        params.setAttr("action", "DELETE");
        params.setAttr("settings:" + name, "");
        synchronized (SettingsAttributes.lock) {
            sendRequest(this.service, "appSettings", params, this);
            clearCache();
        }
    }
    
    @Override
    public void setAttrs(final ParameterMap map, final boolean addOnly) throws CacheException {
        final ParameterMap params = this.service.newParameterMap();
        params.setAttr("action", "SET");
        for (final Object key : map.getAttrNames("*")) {
            final String attName = key.toString();
            // Values are read with 1-based indexes, so i + 1 runs from 1 up to the count.
            for (int i = 0; i < map.countValues(attName); ++i) {
                final String val = map.getValueAt(key.toString(), i + 1);
                params.setAttr("settings:" + attName + "#", val);
            }
        }
        synchronized (SettingsAttributes.lock) {
            sendRequest(this.service, "appSettings", params, this);
            clearCache();
        }
    }
    
    @Override
    public int getAttrCount(final String name, final boolean autocreate) throws CacheException {
        return fetchAttrs(this.service, this).countValues("settings:" + name);
    }
    
    @Override
    public void processItem(final RenderContext svc, final ItemSlot attrs) throws SqlException {
        // Replaces the shared cache with a new map that copies the given attributes.
        synchronized (SettingsAttributes.lock) {
            (SettingsAttributes.cachedSettings = this.service.newParameterMap()).setAttrs(attrs, false);
        }
    }
    
    private static void clearCache() {
        synchronized (SettingsAttributes.lock) {
            SettingsAttributes.cachedSettings = null;
        }
    }
    
    // The reply to the request is stored in cachedSettings by cacheAttrs.
    private static ParameterMap fetchAttrs(final RequestContext svc, final TagContainer caller) throws CacheException {
        // Holding the lock across the request and the read stops another thread from clearing or
        // replacing the cache in between. The result may be null if nothing stored a reply.
        synchronized (SettingsAttributes.lock) {
            final ParameterMap reqParams = svc.newParameterMap();
            // GET is sent when nothing is cached; GETIFNEW is sent when a cached copy already
            // exists.
            reqParams.setAttr("action", (SettingsAttributes.cachedSettings == null) ? "GET" : "GETIFNEW");
            sendRequest(svc, "appSettings", reqParams, caller);
            return SettingsAttributes.cachedSettings;
        }
    }
    
    private static void sendRequest(final RequestContext svc, final String target, final ParameterMap reqParams, final TagContainer caller) throws CacheException {
        // Sends the request with a new, empty ParameterMap as the fourth argument and null as the
        // last.
        svc.invoke(target, reqParams, caller, svc.newParameterMap(), null);
    }
}
