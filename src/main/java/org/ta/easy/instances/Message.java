/*
 * Holds one message's title, body and time, fixed at construction. The class has only getters and
 * does no parsing or formatting of its own.
 */
package org.ta.easy.instances;

public class Message {

    private final String title;
    private final String message;
    private final long time;

    public Message(String title, String message, long time) {
        this.title = title;
        this.message = message;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }
}
