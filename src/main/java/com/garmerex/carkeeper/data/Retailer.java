/*
 * Holds one retailer: a database id, a uid, a modification time, a deletion flag, a name, a
 * favorite flag, a usage count and a JSON text of extra attributes. The public constructor makes a
 * new unsaved retailer with a random uid. The package constructor rebuilds a stored retailer field
 * by field. Exists reports whether an id above zero has been assigned. Equality and hashing use
 * the id once it is set and the name before that, and the natural order puts the most used
 * retailers first.
 */
package com.garmerex.carkeeper.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Retailer implements Serializable, Comparable<Retailer> {
	private static final long serialVersionUID = -6371251655005834792L;
	/**
	 * Attribute key under which a telephone value can be kept in addition.
	 */
	public static final String TELEPHONE = "telephone";
	
	private long id;
	protected String uid;
	protected Date lastModified;
	protected boolean isDeleted;
	private String name;
	private boolean isFavorite;
	private int frequency;
	/**
	 * JSON object text read and written by setAttribute and getAttribute; it may be null.
	 */
	private String addition;
	
	public Retailer(String name) {
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException();
		}
		this.name = name;
		this.uid = UUID.randomUUID().toString();
		this.isDeleted = false;
	}
	
	Retailer(long id, String uid, Date lastModified, boolean isDeleted, String name, boolean isFavorite, int frequency, String addition) {
		this.id = id;
		this.uid = uid;
		this.lastModified = lastModified;
		this.isDeleted = isDeleted;
		this.name = name;
		this.isFavorite = isFavorite;
		this.frequency = frequency;
		this.addition = addition;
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
	
	public void setName(String name) {
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException();
		}
		this.name = name;
	}
	
	public boolean isFavorite() {
		return isFavorite;
	}
	
	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}
	
	public int getFrequency() {
		return frequency;
	}
	
	void setFrequency(int frequency) {
		this.frequency = frequency;
	}
	
	public void setAddition(String addition) {
		this.addition = addition;
	}
	
	public String getAddition() {
		return addition;
	}
	
	/**
	 * A null or empty key throws NullPointerException. The text is parsed, the key is set and the
	 * object is written back. Unparseable text is replaced by an empty object, so its old contents
	 * are lost. Example: with addition null, setting TELEPHONE to "x" leaves {"telephone":"x"}.
	 */
	public void setAttribute(String key, Object value) {
		if (TextUtils.isEmpty(key)) {
			throw new NullPointerException();
		}
		if (addition == null) {
			addition = "{}";
		}
		JSONObject json;
		try {
			json = new JSONObject(addition);
		} catch (JSONException e) {
			json = new JSONObject();
		}
		
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addition = json.toString();
	}
	
	public Object getAttribute(String key) {
		if (TextUtils.isEmpty(key)) {
			throw new NullPointerException();
		}
		Object value = null;
		// Returns null when addition is null, cannot be parsed or lacks the key, since
		// JSONObject.get throws for a missing key.
		if (addition != null) {
			try {
				JSONObject json = new JSONObject(addition);
				value = json.get(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	public void IncreaseFrequency() {
		this.frequency++;
	}

	boolean Exists() {
		return id > 0;
	}
	
	@Override
	public String toString() {
		return "Retailer [id=" + id + ", uid=" + uid + ", lastModified="
				+ lastModified + ", isDeleted=" + isDeleted + ", name=" + name
				+ ", isFavorite=" + isFavorite + ", frequency=" + frequency
				+ ", addition=" + addition + "]";
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null) {
			if (o == this) {
				result = true;
			} else if (o instanceof Retailer) {
				Retailer retailer = (Retailer) o;
				// While either side has no id, retailers with the same name are equal. Once both
				// have ids, only the ids count.
				if (retailer.getId() == 0 || getId() == 0) {
					result = retailer.getName().equals(getName());
				} else {
					if (retailer.getId() == getId()) {
						result = true;
					}
				}
			}
		}
		
		return result;
	}
	
	@Override
	public int hashCode() {
		int result;
		if (id != 0) {
			// Folds the 64-bit id into an int. 31*17 adds a fixed 527 in both branches.
			result = (int) (id ^ (id >> 32)) + 31*17;
		} else {
			result = name.hashCode() + 31*17;
		}
		return result;
	}



	@Override
	public int compareTo(Retailer retailer) {
		// Higher frequency sorts first, and on equal frequency the larger id sorts first. Example:
		// frequency 5 against 3 gives -1, so the first retailer goes ahead.
		int result = -1;
		if (frequency == retailer.getFrequency()) {
			if (getId() == retailer.getId()) {
				result = 0;
			} else if (getId() <= retailer.getId()){
				result = 1;
			}
		} else {
			if (frequency <= retailer.getFrequency()) {
				result = 1;
			}
		}
		return result;
	}
}
