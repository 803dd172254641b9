package SelteVia;

/**
This node represents a single configuration value.
*/

public class ConfigValue extends CacheTable {
    /**
     * The raw token text, kept exactly as the tokenizer returned it.
     */
    private String value;

    public ConfigValue(String value, ConnectionContext context) {
        super(context);
        this.value = value;
    }

    public ConfigValue(SqlTokenizer token, ConnectionContext context)
            throws Exception {
        super(context);
        // Advances past the current token and keeps the text of the next one as the value, before
        // the node is finished.
        token.next();
        this.value = token.getText();
        SqlParser.finishNode(this, token);
    }

    /**
     * Used by clone() to create an empty instance.
     */
    private ConfigValue(ConnectionContext context) {
        super(context);
    }

    /**
     * Get the value for this config key
     *
     * @return the value of this key
     */
    public String getValue() {
        return value;
    }

    /**
     * Does nothing for a config value.
     *
     * @param visitor
     *            the visitor
     */
    @Override
    public void process(NodeVisitor visitor) throws Exception {
    }

    /**
     * Create a copy of this ConfigValue instance.
     *
     * @return An identical config value instance.
     */
    @Override
    public Object clone() {
        // The private constructor leaves the value unset, and the context comes from copyFrom.
        ConfigValue dc = new ConfigValue(null);
        dc.copyFrom(this);

        return dc;
    }

    /**
     * Copies the fields of the given node into this one.
     *
     * @param node
     *            the node to copy values from.
     */
    @Override
    protected void copyFrom(CacheTable node) {
        super.copyFrom(node);

        // The node must be a ConfigValue, or this cast throws ClassCastException.
        value = ((ConfigValue) node).value;
    }

    /** BOOLEAN for the values true and false, else NULL (see AbstractHandler.evaluate). */
    public DataType getType() {
        return "true".equals(value) || "false".equals(value) ? DataType.BOOLEAN : DataType.NULL;
    }

    public boolean getBoolean(boolean defaultValue) {
        return getType() == DataType.BOOLEAN ? Boolean.parseBoolean(value) : defaultValue;
    }

    /** A Boolean equals the value of that truth. */
    @Override
    public boolean equals(Object other) {
        return other instanceof Boolean ? getType() == DataType.BOOLEAN && other.equals(getBoolean(false)) : super.equals(other);
    }
}
