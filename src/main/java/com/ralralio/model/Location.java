/*
 * Stores a point as a type string, "Point" by default, plus a coordinate array that is validated
 * when it is set.
 */
package com.ralralio.model;

import com.ralralio.model.helper.CoordinateManager;

public class Location {

	private String type = "Point";
	private float[] coordinates;


	public void setType(String type){
		this.type = type;
	}

	public void setCoordinates(float[] coordinates) throws Exception {
		// The length check runs first, so indexes 0 and 1 are only read from two-element arrays.
		if(coordinates.length !=2){
			throw new Exception("Coordinates has more than two values");
		}else if(!CoordinateManager.isValidLongitude(coordinates[0])){
			throw new Exception("Non valid long: "+coordinates[0]);
		}else if(!CoordinateManager.isValidLatitude(coordinates[1])){
			throw new Exception("Non valid lat "+coordinates[1]);
		}
		this.coordinates = coordinates;
	}

	public String getType(){
		return this.type;
	}
	public float[] getCoordinates(){
		return this.coordinates;
	}
}
