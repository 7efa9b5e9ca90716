/*
 * Item carrying one BUILDING_KEY parameter; get builds an unsaved one with id 0.
 */
package items;

public class Blueprint extends Item {

    private static final String BUILDING_KEY = "BUILDING_KEY";

    public Blueprint(Integer id, String params) {
        super(id, Blueprint.class.getSimpleName(), params);
    }

    public static Blueprint get(String buildingKey) {
        return new Blueprint(0, BUILDING_KEY + "=" + buildingKey);
    }

    /**
     * Returns an empty string when the parameter is missing.
     */
    public String getBuildingKey() {
        return getParameter(BUILDING_KEY);
    }

}
