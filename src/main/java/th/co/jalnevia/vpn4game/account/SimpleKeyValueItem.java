package th.co.jalnevia.vpn4game.account;

/**
 * A key with its value, such as a protocol with its port or an account field with its text.
 */
public class SimpleKeyValueItem {
    private String mKey;
    private String mValue;

    /**
     * The fields are set only here, so an item never changes once built.
     */
    public SimpleKeyValueItem(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }
}
