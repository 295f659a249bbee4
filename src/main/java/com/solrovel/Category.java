/*
 * A node of a category tree with names in three languages, a level, a parent id and a child list
 * that starts empty. getCatByLevelAndID searches the subtree depth-first for a node at a given
 * level with a given id.
 */
package com.solrovel;

import java.util.ArrayList;

public class Category {

    public int cat_id;
    public String[] name; //en, chi, cn
    public int level;
    public int parent_id;
    public ArrayList<Category> childs;

    public int order;

    public Category(int cat_id, String name_en, String name_chi, String name_cn, int level, int parent_id, int order) {
        this.cat_id = cat_id;

        this.name = new String[3];
        this.name[0] = name_en;
        this.name[1] = name_chi;
        this.name[2] = name_cn;

        this.level = level;
        this.parent_id = parent_id;

        this.childs = new ArrayList<Category>();

        this.order = order;
    }

    public Category getCatByLevelAndID(int level, int cat_id) {
        // Descends only while the target level is deeper than this node. For example, searching
        // for level 2 from a level 0 root visits children, then grandchildren, and returns the
        // first level 2 match; a shallower target returns null.
        if (level > this.level) {
            for (int counter = 0; counter < childs.size(); counter++) {
                Category ret = childs.get(counter).getCatByLevelAndID(level, cat_id);
                if (ret != null) return ret;
            }
        } else if (level == this.level) {
            if (this.cat_id == cat_id) return this;
        }
        return null;
    }
}
