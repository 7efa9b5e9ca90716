/*
 * Base for inventory items: each has an id, a type key and parameters parsed from a query-style
 * string such as A=1&B=2. The static get picks the subclass whose simple name matches the key, and
 * subclasses read their values back through getParameter. Equality compares the key and a sorted
 * rendering of the parameters, so map order does not matter. save and delete hand the item to
 * GameActivity.dcm, and save replaces the id with the one it returns.
 */
package items;

import common.F;

import engine.GameActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public abstract class Item {
    private Integer id;
    private String key;
    private HashMap<String, String> parameters;

    protected Item(Integer id, String key, String parameters) {
        this.id = id;
        this.key = key;
        this.parameters = new HashMap<String, String>();
        if (parameters != null) {
            String[] fields = parameters.split("&");
            for (String field : fields) {
                String[] parts = field.split("=");
                // Pairs without a value are dropped, and a later duplicate key overwrites an
                // earlier one; in A=1=2 only the 1 is kept.
                if (parts.length > 1) {
                    this.parameters.put(parts[0], parts[1]);
                }
            }
        }
    }

    /**
     * Throws a NullPointerException if one is null.
     */
    public static boolean equals(Item one, Item two) {
        return one.equals(two);
    }

    /**
     * The key is matched ignoring case; an unknown key is logged and null is returned.
     */
    public static Item get(Integer id, String key, String parameters) {
        Item item = null;
        if (key.equalsIgnoreCase(Blueprint.class.getSimpleName())) {
            item = new Blueprint(id, parameters);
        } else if (key.equalsIgnoreCase(Shovel.class.getSimpleName())) {
            item = new Shovel(id, parameters);
        } else if (key.equalsIgnoreCase(TimeWarp.class.getSimpleName())) {
            item = new TimeWarp(id, parameters);
        } else if (key.equalsIgnoreCase(Currency.class.getSimpleName())) {
            item = new Currency(id, parameters);
        } else if (key.equalsIgnoreCase(Airplane.class.getSimpleName())) {
            item = new Airplane(id, parameters);
        } else {
            F.debug("UNKNOWN ITEM: " + key);
        }
        return item;
    }

    protected void delete() {
        GameActivity.dcm.removeItem(this);
    }

    /**
     * The three key checks require both keys to be null or both non-null, and then equal ignoring
     * case.
     */
    public boolean equals(Item other) {
        return getParametersAsString().equalsIgnoreCase(other.getParametersAsString())
                && (this.key != null || other.key == null)
                && (this.key == null || other.key != null)
                && (this.key == null || other.key == null || this.key.equalsIgnoreCase(other.key));
    }

    public Integer getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    protected String getParameter(String key) {
        if (parameters != null && parameters.get(key) != null) {
            return parameters.get(key);
        } else {
            return "";
        }
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    /**
     * Sorting makes the result independent of HashMap iteration order; an empty map gives an empty
     * string.
     */
    public String getParametersAsString() {
        ArrayList<String> values = null;
        if (parameters != null && !parameters.isEmpty()) {
            values = new ArrayList<>();
            for (String key : parameters.keySet()) {
                values.add(key + "=" + getParameter(key));
            }
            Collections.sort(values);
            return F.toString(values, "&");
        }
        return "";
    }

    protected void save() {
        id = GameActivity.dcm.saveItem(this);
    }

    public void storeInInventory() {
        save();
    }

}
