/*
 * Serializable expense record: type, amount, time, optional retailer, memo and car, plus
 * persistence metadata (id, uid, lastModified, isDeleted). The public constructor builds an
 * unsaved record with id 0 and a fresh uid. The package-private one rebuilds a stored row as
 * given. Identity in equals and hashCode depends only on a nonzero id.
 */
package com.garmerex.carkeeper.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class Consumption implements Serializable {

	private static final long serialVersionUID = 6962403829389675762L;

	protected long id;
	protected String uid;
	protected Date lastModified;
	protected boolean isDeleted;
	
	protected ConsumptionType type;
	protected String customType;
	protected double amount;
	protected Date occur;
	protected Retailer retailer;
	protected String memo;
	protected Car car;

	public Consumption(ConsumptionType type, double amount, Date occur) {
		// Negative amounts are rejected, zero is allowed; setAmount applies the same rule.
		if (amount < 0)
			throw new IllegalArgumentException();
		if (occur == null)
			throw new NullPointerException();

		this.type = type;
		this.amount = amount;
		this.occur = occur;
		// New records get a random uid, while lastModified stays null until set.
		this.uid = UUID.randomUUID().toString();
		this.isDeleted = false;
	}

	/**
	 * Used when loading stored rows; no argument is validated.
	 */
	Consumption(long id, String uid, Date lastModified, boolean isDeleted,
			ConsumptionType type, double amount, Date occur) {
		this.id = id;
		this.uid = uid;
		this.lastModified = lastModified;
		this.isDeleted = isDeleted;

		this.type = type;
		this.amount = amount;
		this.occur = occur;
	}

	public long getId() {
		return id;
	}

	void setId(long id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		if (TextUtils.isEmpty(uid))
			throw new IllegalArgumentException();
		this.uid = uid;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		if (lastModified == null)
			throw new NullPointerException();
		this.lastModified = lastModified;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public ConsumptionType getType() {
		return type;
	}

	public void setType(ConsumptionType type) {
		this.type = type;
	}
	
	public String getCustomType() {
		return this.customType;
	}
	
	public void setCustomType(String type) {
		this.customType = type;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		if (amount < 0)
			throw new IllegalArgumentException();
		this.amount = amount;
	}

	public Date getOccur() {
		return occur;
	}

	public void setOccur(Date occur) {
		this.occur = occur;
	}

	public Retailer getRetailer() {
		return retailer;
	}

	public void setRetailer(Retailer retailer) {
		this.retailer = retailer;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public Car getCar() {
		return car;
	}

	public void setCar(Car car) {
		this.car = car;
	}

	public String getAddition() {
		return null;
	}

	public void setAddition(String addition) {

	}

	/**
	 * A positive id means the record has a database row; 0 means not yet saved.
	 */
	boolean Exists() {
		return this.id > 0;
	}

	@Override
	public String toString() {
		return "Consumption [id=" + id + ", uid=" + uid + ", type=" + type
				+ ", amount=" + amount + ", occur=" + occur + ", retailer="
				+ retailer + ", memo=" + memo + ", car=" + car + "]";
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null) {
			if (o == this) {
				result = true;
			} else if (o instanceof Consumption) {
				Consumption con = (Consumption) o;
				// Two distinct unsaved objects (id 0) are never equal, even with identical fields;
				// only the identity check above matches them.
				if (con.getId() != 0 && this.getId() != 0
						&& con.getId() == this.getId())
					result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Folds the 64-bit id into an int. For example, id 5 gives 31*17+5 = 532, and every
		// unsaved record hashes to 17.
		if (this.id != 0)
			result = 31 * result + (int) (id ^ (id >> 32));
		return result;
	}
}
