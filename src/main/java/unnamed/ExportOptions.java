package unnamed;

/**
 * Collection of export configuration data.
 */
public final class ExportOptions
{
    /**
     * All fields start as defaults: no surface, false and an empty label.
     */
    public Surface content = null;
    public boolean flag = false;
    public String label = "";
}
