/*
 * Plain record of a gift from a friend, filled by the get factory; unlike Item it has no parameter
 * map or storage.
 */
package items;

public class Gift {

    public String friend_id;
    public String friend_name;
    public String gift;
    public Long id;

    public static Gift get(Long id, String friend_id, String friend_name, String gift) {
        Gift item = new Gift();
        item.id = id;
        item.friend_id = friend_id;
        item.friend_name = friend_name;
        item.gift = gift;
        return item;
    }

}
