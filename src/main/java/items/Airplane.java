/*
 * Item subtype keyed by its class name, holding whatever parameters it is given.
 */
package items;

public class Airplane extends Item {

    public Airplane(Integer id, String params) {
        super(id, Airplane.class.getSimpleName(), params);
    }

}
