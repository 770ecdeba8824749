/*
 * Holds credit and placement details for one picture. Builder setters each store one value and
 * return the same builder for chaining. build() passes the builder to the package-private
 * constructor, which copies every field. The class is final and has only getters, so values are
 * fixed after construction. No field is checked: unset strings stay null, and id and paragraphNum
 * stay 0.
 */
package com.lannonia.include;

public final class PictureInfo {
	
	//this object must be built by its builder
	
	
	public long getId() {
		return id;
	}

	public String getPictureSrc() {
		return pictureSrc;
	}

	public String getPictureAuthor() {
		return pictureAuthor;
	}

	public String getPictureTitle() {
		return pictureTitle;
	}

	public String getLicenseName() {
		return licenseName;
	}

	public String getLicenseLink() {
		return licenseLink;
	}

	public int getParagraphNum() {
		return paragraphNum;
	}

	private long id;
	private String pictureSrc;
	private String pictureAuthor;
	private String pictureTitle;
	private String licenseName;
	private String licenseLink;
	private int paragraphNum;
	
	
	/**
	 * Package-private, so outside this package a PictureInfo comes only from Builder.build().
	 */
	PictureInfo(Builder wipBuilder){
		
		this.id = wipBuilder.id;
		this.pictureAuthor = wipBuilder.pictureAuthor;
		this.pictureTitle  = wipBuilder.pictureTitle;
		this.pictureSrc  = wipBuilder.pictureSrc;
		this.licenseName = wipBuilder.licenseName;
		this.licenseLink = wipBuilder.licenseLink;
		this.paragraphNum = wipBuilder.paragraphNum;
		
	}
	
	public static class Builder {
		long id;
		String pictureSrc;
		String pictureAuthor;
		String pictureTitle;
		String licenseName;
		String licenseLink;
		int paragraphNum;
		
		public Builder id(long id){
			this.id = id;
			return this;
		}
		
		public Builder pictureSrc(String ps){
			this.pictureSrc = ps;
			return this;
		}
		
		public Builder pictureAuthor(String pa){
			this.pictureAuthor = pa;
			return this;
		}
		
		public Builder pictureTitle(String pt){
			this.pictureTitle = pt;
			return this;
		}
		
		public Builder licenseName(String ln){
			this.licenseName = ln;
			return this;
		}
		
		public Builder licenseLink(String ll){
			this.licenseLink = ll;
			return this;
		}
		
		public Builder paragraphNum(int pn){
			this.paragraphNum = pn;
			return this;
		}
		
		
		/**
		 * Each call returns a new instance holding the builder's current values. Later setter
		 * calls do not change instances already built, so one builder can produce several
		 * pictures.
		 */
		public PictureInfo build(){
			return new PictureInfo(this);
		}
	}
	
}
