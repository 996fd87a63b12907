/*
 * A category tree node: children, childList, categoryVos and rootData all nest the same type, so a
 * tree of any depth maps into it; isSelect starts false.
 */
package com.brivivo.delivery.place.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryBean implements Serializable {
    public CategoryBean data;
    public String name;
    public List<CategoryBean> children;
    public String label;
    public List<CategoryBean> childList;
    public ArrayList<CategoryBean> categoryVos;
    public ArrayList<CategoryBean> rootData;
    public int id;
    public boolean isSelect;
    public String catIcon;
}
