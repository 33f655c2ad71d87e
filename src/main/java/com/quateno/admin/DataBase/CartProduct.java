/*
 * Holds the data for one product line in a cart: product, category and store ids, name, price
 * strings, stock and quantity, image, variant option values, bank, a cash-on-delivery code,
 * wholesale discount figures, a product hash and the chosen options. The class does no computing
 * or checking, and each setter simply replaces the stored value. Callers may set fields in any
 * order. The constructor's only work is to start the option list empty, and the fields without
 * initialisers stay null or zero until set.
 */
package com.quateno.admin.DataBase;

import java.util.ArrayList;

public class CartProduct
{

	/**
	 * These three codes are the values codAvailable is meant to take, and a new object starts at
	 * UNKNOWN.
	 */
	public static final int UNKNOWN = 0;
	public static final int YES = 1;
	public static final int NO = 2;
	private String prodID;
	private String name;
	/**
	 * Prices are kept as text, so any arithmetic on them has to parse them first.
	 */
	private String price, discountedPrice;
	/**
	 * Boxed Integer, so stock is null until set, and unboxing it to int before then throws a
	 * NullPointerException.
	 */
	private Integer stock;
	private Integer quantity;
	private String image;
	private String catID, storeID, variantId, variantOption1Value, variantOption2Value, variantOption3Value, bank;
	/**
	 * Starts at UNKNOWN (0) so that an unset flag can be told apart from YES and NO.
	 */
	private int codAvailable = UNKNOWN;

	private float ws_discounted_price;
	private float ws_discount_percent;
	private String product_hash;
	/**
	 * Created empty by the constructor, so it is non-null unless a caller passes null to the
	 * setter.
	 */
	private ArrayList<ProductOptionModel> productOptionModels;
	private String options;
	private String option_price;
	

	public String getVariantId()
	{
		return variantId;
	}

	public void setVariantId(String variantId)
	{
		this.variantId = variantId;
	}

	public String getVariantOption1Value()
	{
		return variantOption1Value;
	}

	public void setVariantOption1Value(String variantOption1Value)
	{
		this.variantOption1Value = variantOption1Value;
	}

	public String getVariantOption2Value()
	{
		return variantOption2Value;
	}

	public void setVariantOption2Value(String variantOption2Value)
	{
		this.variantOption2Value = variantOption2Value;
	}

	public String getVariantOption3Value()
	{
		return variantOption3Value;
	}

	public void setVariantOption3Value(String variantOption3Value)
	{
		this.variantOption3Value = variantOption3Value;
	}

	public String getBank()
	{
		return bank;
	}

	public void setBank(String bank)
	{
		this.bank = bank;
	}

	public String getStoreID()
	{
		return storeID;
	}

	public void setStoreID(String storeID)
	{
		this.storeID = storeID;
	}

	public int getCodAvailable()
	{
		return codAvailable;
	}

	/**
	 * Any int is accepted, including values other than UNKNOWN, YES and NO.
	 */
	public void setCodAvailable(int codAvailable)
	{
		this.codAvailable = codAvailable;
	}

	public String getProdID()
	{
		return prodID;
	}

	public void setProdID(String prodID)
	{
		this.prodID = prodID;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPrice()
	{
		return price;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public Integer getStock()
	{
		return stock;
	}

	public void setStock(Integer stock)
	{
		this.stock = stock;
	}

	/**
	 * Boxed like stock, so it is null until setQuantity is called.
	 */
	public Integer getQuantity()
	{
		return quantity;
	}

	public void setQuantity(Integer quantity)
	{
		this.quantity = quantity;
	}

	public String getImage()
	{
		return image;
	}

	public void setImage(String image)
	{
		this.image = image;
	}

	public String getCatID()
	{
		return catID;
	}

	public void setCatID(String catID)
	{
		this.catID = catID;
	}

	public String getDiscountedPrice()
	{
		return discountedPrice;
	}

	public void setDiscountedPrice(String discountedPrice)
	{
		this.discountedPrice = discountedPrice;
	}

	/**
	 * Starts as an empty string rather than null, so reading it before any set gives "".
	 */
	private String upsellStatement = "";

	public String getUpsellStatement()
	{
		return upsellStatement;
	}

	public void setUpsellStatement(String upsellStatement)
	{
		this.upsellStatement = upsellStatement;
	}

	public float getWs_discounted_price()
	{
		return ws_discounted_price;
	}

	public void setWs_discounted_price(float ws_discounted_price)
	{
		this.ws_discounted_price = ws_discounted_price;
	}

	public float getWs_discount_percent()
	{
		return ws_discount_percent;
	}

	public void setWs_discount_percent(float ws_discount_percent)
	{
		this.ws_discount_percent = ws_discount_percent;

	}

	public String getProduct_hash()
	{
		return product_hash;
	}

	public void setProduct_hash(String product_hash)
	{
		this.product_hash = product_hash;
	}

	public ArrayList<ProductOptionModel> getProductOptionModels()
	{
		return productOptionModels;
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to that list show up
	 * here.
	 */
	public void setProductOptionModels(ArrayList<ProductOptionModel> productOptionModels)
	{
		this.productOptionModels = productOptionModels;
	}

	/**
	 * Creates the option list so that getProductOptionModels returns an empty list rather than
	 * null on a new object.
	 */
	public CartProduct()
	{
		productOptionModels = new ArrayList<>();
	}

	public String getOptions()
	{
		return options;
	}

	public void setOptions(String options)
	{
		this.options = options;
	}
	
	public String getOption_price() {
		return option_price;
	}

	
	public void setOption_price(String option_price) {
		this.option_price = option_price;
	}
}
