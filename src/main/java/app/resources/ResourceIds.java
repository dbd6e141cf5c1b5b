package app.resources;

// Resource ids referenced by their raw values.
public final class ResourceIds {
    /**
     * Both values are raw resource ids and must match the generated table.
     */
    public static final int firstResId = 0x7f070129;
    public static final int secondResId = 0x7f07016b;
}
