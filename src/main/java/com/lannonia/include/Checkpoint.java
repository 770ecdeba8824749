/*
 * Represents a named point on a route, created only through Builder. The setters fill builder
 * fields, and build() hands the builder to the protected constructor, which copies the values and
 * then validates them. Unset values are marked by sentinels: Double.MAX_VALUE for coordinates and
 * -1 for distance and route id. Validation rejects any such sentinel left in place by throwing
 * InvalidCheckpointException. The object has no setters, and getPictureSrcs derives image sources
 * from the description text on demand.
 */
package com.lannonia.include;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

public class Checkpoint {
	private String name;
	private String description = "";
	private long id;
	@SerializedName("latidude")
	private double latitude=Double.MAX_VALUE;
	private double longitude=Double.MAX_VALUE;
	@SerializedName("distance_along_route")
	private double distanceAlongRoute=-1;
	private long assocRouteId;
	
	/**
	 * No-argument constructor that Gson can use when deserializing. The field initializers then
	 * supply the sentinel defaults, and validation does not run on that path.
	 */
	private Checkpoint(){}
	protected Checkpoint(Builder<?> cpb) throws InvalidCheckpointException{
		this.name = cpb.name;
		this.description = cpb.description;
		this.id = cpb.id;
		this.latitude = cpb.latitude;
		this.longitude = cpb.longitude;
		this.distanceAlongRoute = cpb.distanceAlongRoute;
		this.assocRouteId = cpb.assocRouteId;

		// validate the new instance
		this.validateCheckpoint();
	}
	
	/**
	 * Closes the recursive type parameter, so builder() can return a concrete Builder whose
	 * setters return itself.
	 */
	static class ConcreteBuilder
    extends Builder<ConcreteBuilder> {
		@Override
		protected ConcreteBuilder self() {
			return this;
		}
	}
	
	/**
	 * Returns a new builder for creating a {@link Checkpoint}.
	 */
	public static Builder<?> builder() {
		return new ConcreteBuilder();
	}
	
	// this is called in the regular constructor.
	private void validateCheckpoint() throws InvalidCheckpointException{
		// Each failing check overwrites msg, so only the last failure in this order is reported.
		// For example, with both coordinates unset, both stay Double.MAX_VALUE and also fail the
		// range checks, so the longitude range message wins. The id field is not checked at all.
		String msg = null;
		
		if(this.assocRouteId==-1)
			msg = "assocRouteId cannot be -1";
		
		if(name==null)
			msg = "name cannot be null";
		
		if(this.latitude==Double.MAX_VALUE)
			msg = "latitude must be specified";
		
		if(this.longitude==Double.MAX_VALUE)
			msg = "longitude must be specified";
		
		if(this.distanceAlongRoute==-1)
			msg = "distanceAlongRoute must be set";
		
		// Bounds are inclusive, so exactly -180 or 180 passes.
		if(this.latitude>180 || this.latitude<-180)
			msg = "latitude must be within -180 and 180. Actual value: " + latitude;
		
		if(this.longitude>180 || this.longitude<-180)
			msg = "longitude must be within -180 and 180. Actual value: " + longitude;
		
		if(msg!=null)
			throw new InvalidCheckpointException(msg);
	}
	
	public final String getName() {
		return name;
	}

	public final String getDescription() {
        return description;
    }

	public long getId() {
		return id;
	}

	public final double getLatitude() {
		return latitude;
	}

	public final double getLongitude() {
        return longitude;
    }

	public double getDistanceAlongRoute() {
		return distanceAlongRoute;
	}

	public final long getAssocRouteId() {
		return assocRouteId;
	}

	/**
	 * Scans the description one line at a time and collects the text inside each non-greedy
	 * <src>...</src> pair. For example, "a<src>x</src><src>y</src>" gives [x, y], and an empty
	 * description gives an empty list. A tag split across a line break is not matched, because
	 * findInLine stops at the end of the line.
	 */
	public List<String> getPictureSrcs(){
		List<String> picSrcs = new ArrayList<String>();
		String pattern = "<src>(.+?)</src>"; 
		Scanner sc = new Scanner(description);
		Pattern pat = Pattern.compile(pattern);
		while (sc.hasNextLine()){

			while (sc.findInLine(pat) != null){
				MatchResult match =  sc.match(); 
				picSrcs.add(match.group(1));
			} 
			// Moves past the rest of the line and its separator. Without it, hasNextLine would
			// stay true on the same line and the loop would never advance.
			sc.nextLine(); 
		}
		sc.close();
		return picSrcs;
	}

	/**
	 * The self-typed parameter T lets a subclass builder's chained setters keep returning the
	 * subclass type.
	 */
	public static abstract class Builder<T extends Builder<T>> {

		String name;
		String description = "";
		long id = -1;
		double latitude = Double.MAX_VALUE;
		double longitude = Double.MAX_VALUE;
		double distanceAlongRoute = -1;
		/**
		 * Kept only on the builder: the Checkpoint constructor does not copy it, and its setter
		 * returns void, so it cannot be chained.
		 */
		private double distanceFromLine = Double.MAX_VALUE;
		long assocRouteId = -1;
		
		public T name(String name) {
			this.name = name;
			return self();
		}
		
		public T description(String description) {
			this.description = description;
			return self();
		}

		public T id(long id) {
			this.id = id;
			return self();
		}

		public T latitude(double latitude) {
			this.latitude = latitude;
			return self();
		}

		public T longitude(double longitude) {
			this.longitude = longitude;
			return self();
		}

		public double getLatitude(){
			return this.latitude;
		}

		public double getLongitude(){
			return this.longitude;
		}

		public T distanceAlongRoute(double distanceAlongRoute) {
			this.distanceAlongRoute = distanceAlongRoute;
			return self();
		}

		public void distanceFromLine(double distanceFromLine) {
			this.distanceFromLine = distanceFromLine;
		}

		public double getDistanceFromLine() {
			return distanceFromLine;
		}

		public double getDistanceAlongRoute() {
			return distanceAlongRoute;
		}
		
		public T assocRouteId(long assocRouteId) {
			this.assocRouteId = assocRouteId;
			return self();
		}

	    /**
	     * Throws InvalidCheckpointException when any required value is missing or out of range.
	     */
	    public Checkpoint build() throws InvalidCheckpointException {
		  return new Checkpoint(this);
	    }

		protected abstract T self();
	}

	/**
	 * Declared as an inner, non-static class, so each instance needs an enclosing Checkpoint;
	 * validateCheckpoint supplies this implicitly.
	 */
	public class InvalidCheckpointException extends Exception {
		private static final long serialVersionUID = 1426015260982528608L;
		
		/**
		 * Constructs a new {@code InvalidCheckpointException} for the enclosing,
		 * offending checkpoint.
		 *
		 * @param message A String to describe the problem.
		 */
		public InvalidCheckpointException(String message) {
			super(message);
		}
	}
}
