package com.renvitec.app.model;

import java.util.List;

/** One product of the home configuration and the items that can be bought of it. */
public class PositionGroup {
    public String code;
    public String name;
    /**
     * Null when the group's JSON has no items, since Gson leaves missing fields unset.
     */
    public List<PositionItem> items;
}
