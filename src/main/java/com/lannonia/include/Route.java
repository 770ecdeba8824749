package com.lannonia.include;

import com.google.gson.annotations.SerializedName;
import com.lannonia.streetview.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no setters. Build it with Builder.build(), which returns null for an id of -1 and sets
 * missing icons to "ic_launcher".
 */
public final class Route {
    
    public  static final String WALK_TITLE_IMAGES_DIR = "WalkTitleImages/";
    public  static final String GOOGLE_STORAGE_URL = "http://storage.googleapis.com/app_pictures/";
    
    String iconUnlockedString;
    String iconLockedString;
    /**
     * These flags are boxed. getUnlocked() and getPanoramio() unbox them, so a null value throws
     * NullPointerException there.
     */
    private Boolean unlocked = false;
    private Boolean panoramio = false;
    private Boolean streetView = false;
    private String titlePicture;
    private String name;
    /**
     * -1 marks an unset id. A Route built through Builder never keeps it, because build() returns
     * null instead.
     */
    long id = -1L;
    private List<Checkpoint> checkpoints = new ArrayList<Checkpoint>();
    private List<Pair<Double, Double>> coordinates = new ArrayList<Pair<Double, Double>>();
    /**
     * Read from the JSON key "total_distance". It stays -1 when no distance is given, and nothing
     * checks the value.
     */
    @SerializedName("total_distance")
    private float totalDistance = -1;
    private String location;
    private String category;
    private String purchase_id;

    public String getShortName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public String getName() {

        return getShortName();
    }

    public boolean getPanoramio() {
        return this.panoramio;
    }

    public String getIconUnlockedString() {
        return iconUnlockedString;
    }

    public String getIconLockedString() {
        return iconLockedString;
    }

    public List<Checkpoint> getCheckpoints() {
        return checkpoints;
    }

    public List<Pair<Double, Double>> getCoordinates() {
        return coordinates;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public String getLocation() {
        return location;
    }

    public String getCategory() {
        return category;
    }

    public String getPurchaseId() {
        return purchase_id;
    }

    public boolean getUnlocked() {
        return unlocked;
    }

    public String getTitlePicture() {

        return titlePicture;
    }
    
    public String getTitlePictureURL(){

        return Util.host(GOOGLE_STORAGE_URL + WALK_TITLE_IMAGES_DIR + getTitlePicture());
    }   
    
    public Boolean isStreetView(){
        return streetView;
    }
        
    /**
     * Gson can create a Route through this no-argument constructor. Such a Route keeps the field
     * initializers and skips validateRoute, so its icons may be null and its id may be -1.
     */
    private Route() {
        // do nothing
    }

    /**
     * Builds a Route according to the Builder input variables.
     * 
     * @param builder
     *            is a Builder reference with data about a walk.
     */
    Route(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.iconUnlockedString = builder.iconUnlockedString;
        this.iconLockedString = builder.iconLockedString;
        
        // The lists are assigned, not copied. The Route, the Builder and the caller share them,
        // and getCheckpoints() and getCoordinates() return these same live lists.
        this.checkpoints = builder.checkpoints;
        this.coordinates = builder.coordinates;
        this.totalDistance = builder.totalDistance;
        this.location = builder.location;
        this.category = builder.category;
        this.purchase_id = builder.purchase_id;
        this.unlocked = builder.unlocked;
        this.panoramio = builder.panoramio;
        this.titlePicture = builder.titlePicture;
        this.streetView = builder.streetView;
    }


    /**
     * This class builds the Route class according to the input data and
     * validates the data.
     * 
     */
    public static class Builder {

        long id = -1L;
        String name;
        String iconUnlockedString;
        String iconLockedString;
        List<Checkpoint> checkpoints = new ArrayList<Checkpoint>();
        List<Pair<Double, Double>> coordinates = new ArrayList<Pair<Double, Double>>();
        float totalDistance = -1;
        String location;
        String category;
        String purchase_id;
        boolean unlocked;
        boolean panoramio;
        boolean streetView;
        String titlePicture;
        

        /**
         * Required id field. Every Route MUST have an id.
         * 
         * @param id
         *            is the walk's id.
         * @return a reference of this builder.
         */
        public Builder id(long id) {
            this.id = id;
            return this;
        }

        /**
         * Returns the id of this walk.
         * 
         * @return the id of the walk.
         */
        public long getId() {
            return id;
        }

        /**
         * Returns the name of this walk.
         * 
         * @return a String that contains the name of the walk.
         */
        public String getName() {
            return this.name;
        }

        /**
         * Setter for the name of the walk.
         * 
         * @param name
         *            is a String that represents the name of the walk.
         * @return a reference of this builder.
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Setter for the unlocked icon's String.
         * 
         * @param iconUnlockedString
         *            is a String that represent the icon of an unlocked walk.
         * @return a reference of this builder.
         */
        public Builder iconUnlockedString(String iconUnlockedString) {
            this.iconUnlockedString = iconUnlockedString;
            return this;
        }

        /**
         * Setter for the locked icon's String.
         * 
         * @param iconLockedString
         *            is a String that represents the icon of a locked walk.
         * @return a reference of this builder.
         */
        public Builder iconLockedString(String iconLockedString) {
            this.iconLockedString = iconLockedString;
            return this;
        }

        /**
         * Setter for the checkpoints field.
         * 
         * @param checkpoints
         *            is a List with the checkpoints data.
         * @return a reference of this builder.
         */
        public Builder checkpoints(List<Checkpoint> checkpoints) {
            // A null argument is stored as given and replaces the empty default list.
            this.checkpoints = checkpoints;
            return this;
        }

        /**
         * Setter for the coordinates field.
         * 
         * @param coordinates
         *            is a list of Pair objects that represents the coordinates
         *            of trailPoints
         * @return a reference of this builder.
         */
        public Builder coordinates(List<Pair<Double, Double>> coordinates) {
            this.coordinates = coordinates;
            return this;
        }

        /**
         * Getter for the coordinates field.
         * 
         * @return a List of Pair objects that contain the coordinates of a
         *         walk.
         */
        public List<Pair<Double, Double>> getCoordinates() {
            return this.coordinates;
        }

        /**
         * Setter for totalDistance field.
         * 
         * @param totalDistance
         *            is a float that represents the total distance of a walk.
         * @return a reference of this builder.
         */
        public Builder totalDistance(float totalDistance) {
            this.totalDistance = totalDistance;
            return this;
        }

        /**
         * Getter for totalDistance field.
         * 
         * @return a float that represents the total distance of a walk
         */
        public float getTotalDistance() {

            return this.totalDistance;
        }

        /**
         * Setter for location field.
         * 
         * @param location
         *            is a String that represents the location of a walk.
         * @return a reference of this builder.
         */
        public Builder location(String location) {
            this.location = location;
            return this;
        }

        /**
         * Setter for category field.
         * 
         * @param category
         *            is a String that represents the category of a walk.
         * @return a reference of this builder.
         */
        public Builder category(String category) {
            this.category = category;
            return this;
        }
        
        /**
         * Setter for purchased id field (for in app purchase).
         * 
         * @param purchaseId
         *            is a String that represents the product id of the in app
         *            purchases.
         * @return a reference of this builder.
         */
        public Builder purchaseId(String purchaseId) {
            this.purchase_id = purchaseId;
            return this;
        }

        /**
         * Setter for unlocked field.
         * 
         * @param unlocked
         *            is a boolean to represent if the walk is unlocked or not.
         * @return a reference of this builder.
         */
        public Builder unlocked(boolean unlocked) {
            this.unlocked = unlocked;
            return this;
        }

        /**
         * Setter for panoramio field.
         * 
         * @param panoramio
         *            is a boolean to represent if its panoramio or not. True is
         *            panoramio and false not.
         * @return a reference of this builder.
         */
        public Builder panoramio(boolean panoramio) {
            this.panoramio = panoramio;
            return this;
        }

        public Builder titlePicture (String titlePicture){
            this.titlePicture = titlePicture;
            return this;
        }
        
        public Builder streetView(boolean streetView){
            this.streetView = streetView;
            return this;
        }
        
        /**
         * Builds a Route applying some rules and constraints.
         * 
         * @return a Route instance, or null if the route is not valid.
         */
        public Route build() {
            // The Route is created before validation because validateRoute writes default icons
            // into it. Callers must check for a null result.
            Route r = new Route(this);
            if (!validateRoute(r))
                return null;
            else
                return r;
        }

        /**
         * Validates a route and fills in default icons where missing.
         * 
         * @param r
         *            is a Route instance that needs validation.
         * @return true if there are not Errors on a Route object.
         */
        private boolean validateRoute(Route r) {
            boolean result = true;
            // Only -1 is rejected. An id of 0 or any other negative id passes.
            if (r.id == -1)
                result = false;
            else {
                // Default icons are filled in only for routes that pass the id check.
                if (r.iconLockedString == null)
                    r.iconLockedString = "ic_launcher";

                if (r.iconUnlockedString == null)
                    r.iconUnlockedString = "ic_launcher";
            }
            return result;
        }

    }
}
