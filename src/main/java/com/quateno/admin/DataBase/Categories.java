/*
 * Holds one product category: its id and cid, name, parent name, image, and featured and synced
 * markers stored as text, plus child names and a display order. Three constructors fill none, two
 * or six of these fields. Every other field is set only through its setter.
 */
package com.quateno.admin.DataBase;

public class Categories {

    /**
     * id is separate from cid, and no constructor sets it, so only setId fills it.
     */
    private String id, cid, name, parentName;
    String synced;
    String image;
    String featured;

    public Categories() {

    }

    public Categories(String cid, String name) {
        this.cid = cid;
        this.name = name;
    }

    /**
     * The parameter order puts image before parentName, unlike the field order, so callers must
     * pass the arguments in this order.
     */
    public Categories(String cid, String name, String image, String parentName, String featured, String synced) {
        this.cid = cid;
        this.name = name;
        this.parentName = parentName;
        this.synced = synced;
        this.image = image;
        this.featured = featured;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * Reads the synced field, which the six-argument constructor or setissynced fills.
     */
    public String getissynced() {
        return synced;
    }

    public void setissynced(String isSynced) {
        this.synced = isSynced;
    }

    public String getname() {
        return name;
    }

    public void setname(String name) {
        this.name = name;
    }

    public String getparentname() {
        return parentName;
    }

    public void setImage(String image) { this.image= image; }

    public String getImage() { return image; }

    public String getFeatured()  {  return  featured;   }

    public void setFeatured(String featured) { this.featured = featured; }

    public void setparentname(String parentName) {
        this.parentName = parentName;
    }

    /**
     * Starts empty, not null, so the getter returns "" when no child names are set.
     */
    private String childNames = "";

    public String getChildNames()
    {
        return childNames;
    }

    public void setChildNames(String childNames)
    {
        this.childNames = childNames;
    }
    
    public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
	
	/**
	 * An int left unset reads as 0, so unordered categories all share order 0.
	 */
	private int order;
}
