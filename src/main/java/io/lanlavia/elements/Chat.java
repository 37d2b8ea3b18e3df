package io.lanlavia.elements;

/**
 * One conversation of the chat list: the partner's phone and the text, time and read flag of what
 * the partner last wrote to this user (messages/{me}/{phone}).
 */
public class Chat {
    private final String phone;
    private final String message;
    /**
     * Boxed because a conversation node may lack these fields. Then time and read are null, so
     * callers must check before unboxing.
     */
    private final Long time;
    private final Boolean read;

    public Chat(String phone, String message, Long time, Boolean read) {
        this.phone = phone;
        this.message = message;
        this.time = time;
        this.read = read;
    }

    public String getPhone() {
        return phone;
    }

    public String getMessage() {
        return message;
    }

    public Long getTime() {
        return time;
    }

    public Boolean getRead() {
        return read;
    }
}
