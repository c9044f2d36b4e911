/*
 * Holds one car's record: a row id and a random uid, sync state, descriptive fields, a maintenance
 * JSON string, and four mileage and server attributes that travel as one JSON "addition" string.
 * initAddition spreads that string into fields, both when a car is built from stored values and
 * when setAddition is called. buildAddition packs the fields back for getAddition and toString.
 * Equality compares ids when both cars have one, and names otherwise.
 */
package com.garmerex.carkeeper.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Car implements Serializable {

	/**
	 * Creates an unsaved car whose id stays 0, so Exists is false; it gets a fresh random uid, and
	 * lastModified stays null until it is set.
	 */
	public Car(String name) {
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException();
		}
		this.name = name;
		this.uid = UUID.randomUUID().toString();
		this.isDeleted = false;
	}
	
	/**
	 * Takes each value as given, without the name check of the public constructor, then parses the
	 * addition string into the mileage and server fields.
	 */
	Car(long id, String uid, Date lastModified, boolean isDeleted, String name, String brand,
			String series, String style, Date buyDate, String maintenance,
			String addition) {
		this.id = id;
		this.uid = uid;
		this.lastModified = lastModified;
		this.isDeleted = isDeleted;
		this.name = name;
		this.brand = brand;
		this.series = series;
		this.style = style;
		this.buyDate = buyDate;
		this.maintenance = maintenance;
		initAddition(addition);
	}
	
	/**
	 * Each attribute is read in its own try, so a missing or mistyped key leaves only that field
	 * at its current value, while invalid or empty text leaves all four unchanged. Fields are
	 * never reset, so a string lacking totalMileage keeps the old mileage.
	 */
	private void initAddition(String addition) {
		if (TextUtils.isEmpty(addition)) {
			return;
		}
		
		JSONObject attributes = null;
		try {
			attributes = new JSONObject(addition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (attributes != null) {
			try {
				this.boundServerId = attributes.getInt(CAR_ATTRIBUTE_SERVER_ID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				this.dailyMileage = (float) attributes.getDouble(CAR_ATTRIBUTE_DAILY_MILEAGE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				this.totalMileage = attributes.getInt(CAR_ATTRIBUTE_MILEAGE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				long value = attributes.getLong(CAR_ATTRIBUTE_MILEAGE_RECORD);
				this.totalMileageRecordTime = new Date(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * For boundServerId 3, dailyMileage 12.5, totalMileage 40000 and a null record time, this
	 * gives ServerId 3, DailyMileage 12.5 and totalMileage 40000 with no record key, so parsing it
	 * back keeps whatever record time the car already has.
	 */
	private String buildAddition() {
		JSONObject object = new JSONObject();
		try {
			object.put(CAR_ATTRIBUTE_SERVER_ID, boundServerId);
			object.put(CAR_ATTRIBUTE_DAILY_MILEAGE, dailyMileage);
			object.put(CAR_ATTRIBUTE_MILEAGE, totalMileage);
			if (totalMileageRecordTime != null) {
				object.put(CAR_ATTRIBUTE_MILEAGE_RECORD, totalMileageRecordTime.getTime());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	public long getId() {
		return id;
	}
	
	/**
	 * A nonzero id makes equals compare by id, and a positive one makes Exists true.
	 */
	void setId(long id) {
	    this.id = id;
	}
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		if (TextUtils.isEmpty(uid)) {
			throw new IllegalArgumentException();
		}
		this.uid = uid;
	}
	
	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		if (lastModified == null) {
			throw new NullPointerException();
		}
		this.lastModified = lastModified;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getName() {
		return name;
	}
	
	public float getDailyMileage() {
		return dailyMileage;
	}
	
	public void setDailyMileage(float mileage) {
		if (mileage < 0) {
			throw new IllegalArgumentException();
		}
		this.dailyMileage = mileage;
	}
	
	public int getTotalMileage() {
		return totalMileage;
	}
	
	public void setTotalMileage(int mileage) {
		if (mileage < 0) {
			throw new IllegalArgumentException();
		}
		this.totalMileage = mileage;
	}
	
	public Date getTotalMileageRecordTime() {
		return totalMileageRecordTime;
	}
	
	public void setTotalMileageRecordTime(Date time) {
		if (time == null) {
			throw new NullPointerException();
		}
		this.totalMileageRecordTime = time;
	}

	public int getBoundServerId() {
		return boundServerId;
	}

	public void setBoundServerId(int serverId) {
		// Negative ids are clamped, so -7 is stored as 0, which the field comment treats as not
		// bound.
		this.boundServerId = serverId < 0 ? 0 : serverId;
	}
	
	void setMaintenance(String maintenance) {
		this.maintenance = maintenance;
	}

	public String getAddition() {
		return buildAddition();
	}
	
	public void setAddition(String addition) {
		initAddition(addition);
	}
	
	/**
	 * Parses again on every call, so edits to the returned object are lost unless it is passed to
	 * setMaintenance; text that fails to parse yields an empty object.
	 */
	public JSONObject getMaintenance() {
		JSONObject object;
		if (TextUtils.isEmpty(maintenance)) {
			object = new JSONObject();
		} else {
			try {
				object = new JSONObject(maintenance);
			} catch (JSONException e) {
				object = new JSONObject();
				e.printStackTrace();
			}
		}
		return object;
	}
	
	/**
	 * A null object is stored as the text of an empty JSON object rather than as null.
	 */
	public void setMaintenance(JSONObject object) {
		if (object == null) {
			object = new JSONObject();
		}
		maintenance = object.toString();
	}

	public void setName(String name) {
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException();
		}
		this.name = name;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public Date getBuyDate() {
		return buyDate;
	}

	public void setBuyDate(Date buyDate) {
		this.buyDate = buyDate;
	}

	public Retailer getRetailer() {
		return retailer;
	}

	public void setRetailer(Retailer retailer) {
		this.retailer = retailer;
	}

	public boolean isDefault() {
		return isDefault;
	}
	
	/**
	 * Only style is checked; brand and series may be empty.
	 */
	public boolean isSelectedCar() {
		return !TextUtils.isEmpty(style);
	}
	
	// whether buy date is valid.
	// a date in year 1900 or later is valid.
	public boolean isBuyDateValid() {
		boolean retValue = false;
		final int minBuyYear = 1900;
		if (buyDate != null) {
			// The year is read in the device's default time zone, so a date near a year boundary
			// can fall on either side of 1900 depending on the zone.
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(buyDate);
			if (calendar.get(GregorianCalendar.YEAR) >= minBuyYear) {
				retValue = true;
			}
		}
		return retValue;
	}

	void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	
	boolean Exists() {
		return id > 0;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Car [id=").append(id)
			.append(",name=").append(name)
			.append(",brand=").append(brand)
			.append(",series=").append(series)
			.append(",style=").append(style)
			.append(",buyDate=").append(buyDate)
			.append(",maintenance=").append(maintenance)
			.append(",addition=").append(buildAddition())
			.append("]");
		return builder.toString();
	}

	/**
	 * A saved car with id 5 named "Golf" equals an unsaved car named "Golf", but saved cars with
	 * ids 5 and 6 differ even when their names match.
	 */
	@Override
	public boolean equals(Object o) {
		boolean valueEqual = false;
		if (o != null) {
			if (o == this) {
				valueEqual = true;
			} else if (o instanceof Car) {
				Car car = (Car) o;
				if (car.getId() != 0 && getId() != 0) {
					valueEqual = car.getId() == getId();
				} else {
					valueEqual = car.getName().equals(getName()); 
				}
			}
		}
		return valueEqual;
	}

	@Override
	public int hashCode() {
		// The name's hash alone, since equals compares names whenever either car has no id, so a
		// saved car and an unsaved one of the same name hash alike.
		return 17 * 31 + name.hashCode();
	}

    private long id;
	protected String uid;
	protected Date lastModified;
	protected boolean isDeleted;
	
	/**
	 * Keys inside the addition JSON; renaming one makes existing addition strings lose that value
	 * when parsed.
	 */
	private static final String CAR_ATTRIBUTE_SERVER_ID = "ServerId";
	private static final String CAR_ATTRIBUTE_DAILY_MILEAGE = "DailyMileage";
	private static final String CAR_ATTRIBUTE_MILEAGE = "totalMileage";
	private static final String CAR_ATTRIBUTE_MILEAGE_RECORD = "totalMileageRecordTime";

	/**
	 * Changing this value makes Car objects serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -8396475661234341915L;

	private String name;
	private String brand;
	private String series;
	private String style;
	private Date buyDate;
	/**
	 * Kept out of the addition string and toString, and it must be serializable or null for a Car
	 * to serialize.
	 */
	private Retailer retailer;

	// real car specific fields
	
	// daily driving mileage
	private float dailyMileage;
	// the newest car mileage
	private int totalMileage;
	// when the mileage record was updated
	private Date totalMileageRecordTime;
	// car bound id on server, 0 means not.
	private int boundServerId;
	// car maintenance information
	private String maintenance;

	
	/**
	 * Set only through package-private setDefault, and not stored in the addition string.
	 */
	private boolean isDefault = false;
}
