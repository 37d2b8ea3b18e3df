package io.lanlavia.elements;

/**
 * An address-book contact that uses the app: its number and the name the address book gives it.
 */
public class Contact {
    private final String phone;
    /**
     * Taken from the preference value; ContactsActivity sorts by it, ignoring case.
     */
    private final String name;

    public Contact(String phone, String name) {
        this.phone = phone;
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }
}
