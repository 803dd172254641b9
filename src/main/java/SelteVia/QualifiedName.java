package SelteVia;

class QualifiedName
{
    public String name;
    public String prefix;
    public String folder;
    public String qualifiedName;
    private String tag;
    
    public QualifiedName() {
        this.name = "";
        this.prefix = "";
        this.folder = "";
        this.qualifiedName = "";
    }
    
    public QualifiedName(final String name) {
        this.name = name;
        this.prefix = "";
        this.folder = "";
        this.qualifiedName = name;
    }
    
    public QualifiedName(final String prefix, final String name, final String folder) {
        this.name = name;
        this.folder = folder;
        this.setPrefix(prefix);
    }
    
    public QualifiedName(final String prefix, final String name, final String folder, final String qualifiedName) {
        this.name = name;
        this.prefix = prefix;
        this.folder = folder;
        this.qualifiedName = qualifiedName;
    }
    
    public QualifiedName(final QualifiedName other) {
        this.name = other.name;
        this.prefix = other.prefix;
        this.folder = other.folder;
        this.qualifiedName = other.qualifiedName;
    }
    
    public String getFullPath() {
        String path = this.name;
        if (this.folder.length() > 0 && !this.folder.endsWith("/")) {
            path = "/" + path;
        }
        return this.folder + path;
    }
    
    public void setPrefix(final String prefix) {
        this.prefix = prefix;
        if (this.prefix.length() > 0) {
            this.qualifiedName = this.prefix + ":" + this.name;
        }
        else {
            this.qualifiedName = this.name;
        }
    }
    
    public void setName(final String name) {
        this.name = name;
        this.setPrefix(this.prefix);
    }
    
    public boolean matches(final String tag) {
        return this.qualifiedName.equalsIgnoreCase(tag) || this.name.equalsIgnoreCase(tag) || tag.equalsIgnoreCase(this.getFullPath());
    }
}
