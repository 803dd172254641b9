package SelteVia;

import java.util.Vector;

class TemplateAttributes extends ItemBase {
    
    public static final String namespacePrefix = "_rsb";
    
    public String name;
    private RenderContext context;
    public String defaultUser;
    
    public TemplateAttributes(RenderContext context) {
        this.name = "*";
        this.context = null;
        this.defaultUser = "";
        this.context = context;
        this.namespace = "_rsb";
    }
    
    @Override
	public Item createItem(final String elementName, final boolean create) {
        final TemplateAttributes element = new TemplateAttributes(this.context);
        element.name = elementName;
        return element;
    }
    
    @Override
	public String readAttribute(final String attributeName, final boolean strict) throws CacheException {
        String attrValue = null;
        final ScriptElement scriptElem = (ScriptElement)this.context.engine.callStack.peek();
        if (attributeName.equalsIgnoreCase("authuser")) {
            final PathResolver root = ServerHolder.getCurrent();
            if (root != null) {
                final String username = root.getUserName();
                if (username != null && username.length() > 0) {
                    return username;
                }
            }
            return this.defaultUser;
        }
        else if (attributeName.equals("script")) {
            final String scriptPath = ScriptUtils.normalizeSlashes(ScriptUtils.getCanonicalPath(scriptElem.getLocation()));
            final PathResolver root = ServerHolder.getCurrent();
            if (root != null) {
                final String rootPath = ScriptUtils.normalizeSlashes(this.context.engine.rootPath);
                String fullPath = scriptPath;
                if (fullPath.startsWith(rootPath) && rootPath.length() < fullPath.length()) {
                    fullPath = "~/" + fullPath.substring(rootPath.length());
                }
                attrValue = fullPath;
            }
            else {
                attrValue = scriptPath;
            }
        }
        else if (attributeName.equalsIgnoreCase("templateCacheFile")) {
            if (this.context.target instanceof CachedOutput) {
                final ServiceFileOutputStream sfos = ((CachedOutput)this.context.target).getCacheStream();
                attrValue = sfos.getFilePath();
            }
        }
        else if (attributeName.equalsIgnoreCase("templateCacheKey") && this.context.target instanceof CachedOutput) {
            final ServiceFileOutputStream sfos = ((CachedOutput)this.context.target).getCacheStream();
            attrValue = sfos.getFileId();
        }
        return attrValue;
    }
    
    @Override
	public void setAttribute(final String attributeName, final String attributeValue) throws CacheException {
        if (attributeName.equalsIgnoreCase("templateCacheFile")) {
            if (this.context.target instanceof CachedOutput) {
                final ServiceFileOutputStream sfos = ((CachedOutput)this.context.target).getCacheStream();
                if (attributeValue.equals("NULL")) {
                    sfos.setFilePath(null);
                    return;
                }
                sfos.setFilePath(attributeValue);
            }
        }
        else {
            if (!attributeName.equalsIgnoreCase("templateCacheKey")) {
                throw new CacheException("rsb", "The attribute " + attributeName + " cannot be set.");
            }
            if (this.context.target instanceof CachedOutput) {
                final ServiceFileOutputStream sfos = ((CachedOutput)this.context.target).getCacheStream();
                if (attributeValue.equals("NULL")) {
                    sfos.setFileId(null);
                    return;
                }
                sfos.setFileId(attributeValue);
            }
        }
    }
    
    @Override
	public Vector getAttributeNames(final String attributeName, final boolean strict) {
        final Vector attributes = new Vector();
        final String[] names = { "script", "templateCacheFile", "templateCacheKey" };
        for (int i = 0; i < names.length; ++i) {
            attributes.add(names[i]);
        }
        return attributes;
    }
}
