/*
 * Plain record of a friend's message with an unread flag, built by get; toString lists every
 * field.
 */
package items;

public class Message {

    public String friend_id;
    public String friend_name;
    public Long id;
    public String message;
    public boolean unread;

    public static Message get(Long id, String friend_id, String friend_name, String message, boolean unread) {
        Message item = new Message();
        item.id = id;
        item.friend_id = friend_id;
        item.friend_name = friend_name;
        item.message = message;
        item.unread = unread;
        return item;
    }

    @Override
    public String toString() {
        // Fields print in a fixed order, and String.format writes null fields as the text null.
        return String.format("Message [id=%s, friend_id=%s, friend_name=%s, message=%s, unread=%s]", id, friend_id,
                friend_name, message, unread);
    }

}
