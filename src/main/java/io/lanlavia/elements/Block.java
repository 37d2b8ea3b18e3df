package io.lanlavia.elements;

/**
 * A number this user blocked (blocks/{me}/{phone}).
 */
public class Block {
    /**
     * Key of the child under blocks/{me}.
     */
    private final String phone;

    public Block(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
