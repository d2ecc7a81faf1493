package com.pelmevel.shared.ysc.resourceplanning;

/**
 * One line of a planned request: a quantity of an item, broken into packages when its effort is
 * planned.
 */
public interface YSCRPRequestLine extends YSCRPEntity {

	/**
	 * The quantity of the line in its unit of measure.
	 */
	double getQuantity();

	/**
	 * The item ID.
	 */
	String getItem_Id();

	/**
	 * The unit of measure of the quantity.
	 */
	String getUom();

	/**
	 * The product class of the item.
	 */
	String getProduct_Class();
}
