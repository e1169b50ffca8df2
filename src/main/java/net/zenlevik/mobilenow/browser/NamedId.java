package net.zenlevik.mobilenow.browser;

/**
 * Class to easily store name/id.
 */
public final class NamedId {
    /**
     * Both fields are final, so a NamedId never changes after construction.
     */
    public final String name;
    public final long id;

    public NamedId(String name, long id) {
        this.name = name;
        this.id = id;
    }
}
