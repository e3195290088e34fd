/*
 * Plain data for one shop category: its display text, an icon item id, its permission flags, and
 * its items in order.
 */
package com.ralrenix.jakeseconomyplus.adminshops;

import java.util.ArrayList;
import java.util.List;

public class AdminShopCategory {
    public String id;
    public String name;
    public String icon;
    public boolean requiresPermission = false;
    public boolean showIfNoPermission = true;
    public String submessage = "";
    public List<AdminShopItem> items = new ArrayList<>();
}
