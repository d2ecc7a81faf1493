/*
 * Checks whether items fit into a capacity or into another dimension, converts measurements into a
 * locale's dimension and weight units, and builds capacity and dimension objects. Callers use the
 * lazily created singleton from getInstance, whose YFCUOMUtils instance serves both conversion
 * methods. Both fit checks compare weight and volume first, then sort the three sides of each
 * shape and compare them in pairs, so any rotation of the item is allowed. INFINITE_CAPACITY is a
 * shared object that the capacity check recognises by reference and accepts without measuring.
 */
package com.pelmevel.ycp.business.common;

import com.pelmevel.shared.dbi.YFS_Item_UOM;
import com.pelmevel.shared.ycp.YCPCapacity;
import com.pelmevel.shared.ycp.YCPDimension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUOMUtils;
import com.pelmevel.ycp.uom.YCPCapacityImpl;
import com.pelmevel.ycp.uom.YCPDimensionImpl;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCLocale;

import java.util.Arrays;

public class YCPCapacityUtil {

	public static YFCLogCategory cat = YFCLogCategory
			.instance(YCPCapacityUtil.class);

	private static YCPCapacityUtil _instance = null;

	private YFCUOMUtils uomutil = null;
	
	/**
	 * Every measure is positive infinity. canFit tests for this exact object with ==, so an equal
	 * capacity built separately goes through the normal comparisons instead of the shortcut.
	 */
	public static final YCPCapacity INFINITE_CAPACITY = new YCPCapacityImpl(
			YFCLocale.getDefaultLocale(), Double.POSITIVE_INFINITY,
			Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
			Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
			Double.POSITIVE_INFINITY);

	
	private YCPCapacityUtil() {
		uomutil = new YFCUOMUtils();
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance and one unit converter.
	 */
	public synchronized static YCPCapacityUtil getInstance() {
		if (_instance == null)
			_instance = new YCPCapacityUtil();
		return _instance;
	}


	
	
	/**
	 * Returns whether numdimensions copies of dimension can be added to capacity. The weight test
	 * counts the weight capacity already holds, but the volume test compares only the copies'
	 * total volume with capacity.getVolume(). The side test checks a single copy, not the copies
	 * stacked together.
	 */
	public boolean canFit(YCPCapacity capacity, YCPDimension dimension,
			int numdimensions) {

		if (capacity == INFINITE_CAPACITY) {
			cat.debug("Infinite Capacity");
			return true;
		}
		if (cat.isDebugEnabled()) {
			cat.debug("Max Wt :" + capacity.getMax_Weight());
			cat.debug("Wt :" + dimension.getWeight());
		}
		
		// Infinite limits become Double.MAX_VALUE so the comparisons below get finite limits. An
		// infinite item weight or volume is not mapped here.
		double max_weight = Double.isInfinite(capacity.getMax_Weight()) ? Double.MAX_VALUE :capacity.getMax_Weight();
		double max_volume = Double.isInfinite(capacity.getVolume()) ? Double.MAX_VALUE :capacity.getVolume();
		
		
		double wt = dimension.getWeight();
		double vol = dimension.getVolume();
		double[] dim1 = { capacity.getLength(), capacity.getWidth(),
				capacity.getHeight() };
		double[] dim2 = { dimension.getLength(), dimension.getWidth(),
				dimension.getHeight() };
		// Example: current weight 10, max weight 50 and four items of 10 each give 10 + 4*10 = 50,
		// and 50 >= 50 passes.
		double compCapWt = capacity.getWeight() + numdimensions * wt;
		double compCapVol = numdimensions * vol;

		boolean canFit = YFCDoubleUtils.greaterThanEqualTo(max_weight, compCapWt)
				&& YFCDoubleUtils.greaterThanEqualTo(max_volume, compCapVol);
		// Sorting pairs the smallest side with the smallest side. Capacity 5x2x8 becomes 2,5,8 and
		// item 7x1x4 becomes 1,4,7; every pair passes, so the item fits once rotated.
		Arrays.sort(dim1);
		Arrays.sort(dim2);
		// The loop stops at the first side that fails, and canFit stays false.
		for (int i = 0; i < dim1.length && canFit; i++) {
			if (cat.isDebugEnabled()) {
				cat.debug(dim1[i] + " " + dim2[i]);
			}
			double  capValue = Double.isInfinite(dim1[i]) ? Double.MAX_VALUE : dim1[i];
			double  dimValue = Double.isInfinite(dim2[i]) ? Double.MAX_VALUE : dim2[i];
			
			canFit = canFit && YFCDoubleUtils.greaterThanEqualTo(capValue, dimValue);
		}
        if (cat.isDebugEnabled()) {
        	cat.debug("CanFit:"+ canFit);
        }
		
		
		return canFit;
	}

	/**
	 * Returns whether dimension fits inside targetDimension, which acts as the container here. No
	 * count or existing load is involved: the item's weight and volume must each be at most the
	 * target's. Infinite values on both sides become Double.MAX_VALUE before the comparisons.
	 */
	public boolean canFit(YCPDimension dimension, YCPDimension targetDimension) {
		if (cat.isDebugEnabled()) {
			cat.debug("dimension Wt :" + dimension.getWeight());
			cat.debug("targetDimension Wt :" + targetDimension.getWeight());
            cat.debug("dimension Volume :" + dimension.getVolume());
            cat.debug("targetDimension Volume :" + targetDimension.getVolume());

		}
		double[] dim1 = { dimension.getLength(), dimension.getWidth(),
				dimension.getHeight() };
		double[] dim2 = { targetDimension.getLength(),
				targetDimension.getWidth(), targetDimension.getHeight() };

		double max_weight = Double.isInfinite(targetDimension.getWeight()) ? Double.MAX_VALUE :targetDimension.getWeight();
		double wt = Double.isInfinite(dimension.getWeight()) ? Double.MAX_VALUE :dimension.getWeight();
		double max_volume = Double.isInfinite(targetDimension.getVolume()) ? Double.MAX_VALUE :targetDimension.getVolume();
        double vol = Double.isInfinite(dimension.getVolume()) ? Double.MAX_VALUE :dimension.getVolume();
		
		boolean canFit = YFCDoubleUtils.greaterThanEqualTo(max_weight, wt)
                && YFCDoubleUtils.greaterThanEqualTo(max_volume, vol);
		Arrays.sort(dim1);
		Arrays.sort(dim2);
		for (int i = 0; i < dim1.length && canFit; i++) {
			if (cat.isDebugEnabled()) {
				cat.debug(dim1[i] + " " + dim2[i]);
			}		
            double  capValue = Double.isInfinite(dim1[i]) ? Double.MAX_VALUE : dim1[i];
            double  dimValue = Double.isInfinite(dim2[i]) ? Double.MAX_VALUE : dim2[i];
            
            // The arguments are the reverse of the capacity check because dim2 holds the
            // container's sides.
            canFit = canFit && YFCDoubleUtils.greaterThanEqualTo(dimValue, capValue);			
		}
        if (cat.isDebugEnabled()) {
            cat.debug("CanFit:"+ canFit);
        }		
		
		return canFit;
	}
	
	
	
	
	/**
	 * Each side is converted from its own unit to the locale's dimension unit, and the weight to
	 * the locale's weight unit, all with the "DEFAULT" argument. No volume is passed, so the
	 * four-measure getDimensionImpl builds the result.
	 */
	public YCPDimension convertDimensionToLocale(YFSContext context, YFCLocale oLocale, YFS_Item_UOM anotherDimension){

	     double length = uomutil.convertUOM(context, anotherDimension.getLength_Uom(), oLocale.getDimensionUOM(), anotherDimension.getLength() , "DEFAULT");
	     double width =  uomutil.convertUOM(context, anotherDimension.getWidth_Uom(), oLocale.getDimensionUOM(), anotherDimension.getWidth() , "DEFAULT");
	     
	     double height =  uomutil.convertUOM(context, anotherDimension.getHeight_Uom(), oLocale.getDimensionUOM(), anotherDimension.getHeight() , "DEFAULT");

	     double wt = uomutil.convertUOM(context, anotherDimension.getWeight_Uom(), oLocale.getWeightUOM(), anotherDimension.getWeight(), "DEFAULT");
	     
	
	     return getDimensionImpl(oLocale, length, width, height, wt);
	     
	}
	
	
	
	
	// All three dimensions are given in sUom; the volume is derived from them and the weight is zero.
	
	
	public YCPDimension convertDimensionToLocale(YFSContext context, YFCLocale oLocale, double dLength, double dWidth, double dHeight , String sUom){

	     double length = uomutil.convertUOM(context, sUom, oLocale.getDimensionUOM(), dLength, "DEFAULT");
	     double width =  uomutil.convertUOM(context, sUom, oLocale.getDimensionUOM(), dWidth, "DEFAULT");
	     
	     double height =  uomutil.convertUOM(context, sUom, oLocale.getDimensionUOM(), dHeight, "DEFAULT");

	     // The volume is the product of the converted sides, so it is in cubic locale units. Sides
	     // of 2, 3 and 4 after conversion give 24.
	     return getDimensionImpl(oLocale, length, width, height, length*width*height, 0d);
	     
	}
	
	
	// Factory methods for the capacity and dimension implementations.
	public YCPCapacity getCapacityImpl(){
		  return new YCPCapacityImpl();
	}
	
	public YCPDimension getDimensionImpl(){
		  return new YCPDimensionImpl();
	}
	
	public YCPCapacity getCapacityImpl(YCPDimension dim){
		  return new YCPCapacityImpl(dim);
	}
	
	public YCPDimension getDimensionImpl(YCPDimension dim){
		  return new YCPDimensionImpl(dim);
	}
	
	
	public YCPCapacity getCapacityImpl(YFCLocale oLocale, double dCapacity,double dWeight, double dMaxWeight){
		  return new YCPCapacityImpl(oLocale,dCapacity,dWeight, dMaxWeight);
	}
	
	
	public YCPDimension getDimensionImpl(YFCLocale oLocale, double dVolume,double dWeight){
		  return new YCPDimensionImpl(oLocale,dVolume,dWeight);
	}
	
	
	/**
	 * bDeriveDimensions is passed straight to the constructor. These factory methods add no logic
	 * of their own.
	 */
	public YCPCapacity getCapacityImpl(YFCLocale oLocale, double dCapacity,double dWeight, double dMaxWeight, boolean bDeriveDimensions){
		  return new YCPCapacityImpl(oLocale,dCapacity,dWeight,dMaxWeight,bDeriveDimensions);
	}
	
	
	public YCPDimension getDimensionImpl(YFCLocale oLocale, double dVolume,double dWeight, boolean bDeriveDimensions){
		  return new YCPDimensionImpl(oLocale,dVolume, dWeight, bDeriveDimensions);
	}
	

	
	/**
	 * Unlike the next overload, this one takes an explicit volume along with the three sides.
	 */
	public YCPCapacity getCapacityImpl(YFCLocale oLocale, double dLength, double dWidth, double dHeight, double dVolume,double dWeight, double dMaxWeight){
		  return new YCPCapacityImpl(oLocale, dLength, dWidth, dHeight, dVolume, dWeight, dMaxWeight);
	}
	
	
	public YCPCapacity getCapacityImpl(YFCLocale oLocale, double dLength, double dWidth, double dHeight,double dWeight, double dMaxWeight){
		  return new YCPCapacityImpl(oLocale, dLength, dWidth, dHeight, dWeight, dMaxWeight);
	}
	
	
	public YCPDimension getDimensionImpl(YFCLocale oLocale, double dLength, double dWidth, double dHeight,double dWeight){
		  return new YCPDimensionImpl(oLocale, dLength, dWidth, dHeight, dWeight);
	}
	
	public YCPDimension getDimensionImpl(YFCLocale oLocale, double dLength, double dWidth, double dHeight,double dVolume, double dWeight){
		  return new YCPDimensionImpl(oLocale, dLength, dWidth, dHeight,dVolume, dWeight);
	}
	
	
}
