/*
 * A mutable holder of five strings, each set on its own through its setter; each getter returns
 * null until its setter has been called. sort and filterable are kept as text, so any ordering or
 * flag test done on them is a string comparison unless the caller parses them.
 */
package com.quateno.admin.attributemodel;

/**
 * One attribute key (for example "Color") of a group.
 */
public class AttributeKey {

    private String attribute_key_id, group_id, name, sort, filterable;

    public String getAttribute_key_id() {
        return attribute_key_id;
    }

    public void setAttribute_key_id(String attribute_key_id) {
        this.attribute_key_id = attribute_key_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getFilterable() {
        return filterable;
    }

    public void setFilterable(String filterable) {
        this.filterable = filterable;
    }
}
