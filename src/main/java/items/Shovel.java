/*
 * Parameterless Item; get builds an unsaved one with id 0.
 */
package items;

public class Shovel extends Item {

    public Shovel(Integer id, String params) {
        super(id, Shovel.class.getSimpleName(), params);
    }

    public static Shovel get() {
        return new Shovel(0, "");
    }

}
