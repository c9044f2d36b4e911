/*
 * Builds a car's maintenance schedule from its stored maintenance JSON and estimates the car's
 * current mileage. Whenever the car is set or Refresh is called, initCarInfo fixes today at local
 * midnight, reads the daily mileage, projects the current mileage and rebuilds the list of service
 * points (date and mileage pairs) from the buy date. getAllMaintenances turns every service point
 * into a Maintenance. getNextMaintenance picks the first point not yet passed and moves its date
 * or mileage to whichever the car should reach first. Each Maintenance gets its item names by
 * matching the point's 1-based position against per-item schedules in the same JSON.
 */
package com.garmerex.carkeeper.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceHelper {
	private Car car;
	/**
	 * Local midnight of the day of the last refresh, so date comparisons ignore the time of day.
	 */
	private GregorianCalendar today;
	private int currentMileage;
	private float dailyMileage;
	/**
	 * Service points in the order they were created: first service, second service, then the
	 * repeating ones. A point's position plus one is the service number used to pick its items.
	 */
	private List<nextCycle> nextCycles;
	/**
	 * Caps on the repeating services: no repeat is added once the mileage reaches 200000 or the
	 * list holds 40 points.
	 */
	private static final int MAX_MILEAGE = 200000;
	private static final int MAX_CYCLE = 40;
	
	
	public MaintenanceHelper(Car car) {
		setCar(car);
	}
	
	
	
	public Car getCar() {
		return car;
	}
	
	public void setCar(Car car) {
		if (car == null) {
			throw new NullPointerException();
		}
		// Rejects a car for which Exists() is false; initCarInfo reads the car's data right away.
		if (!car.Exists()) {
			throw new IllegalArgumentException();
		}
		
		this.car = car;
		initCarInfo();
	}
	
	public void Refresh() {
		initCarInfo();
	}
	
	private void addNextService(Date date, int mileage) {
		nextCycle next = new nextCycle(date,mileage);
		nextCycles.add(next);
	}
	
	private void initCarInfo() {
		// A fresh list, so a refresh replaces the points instead of appending to them.
		nextCycles = new ArrayList<>();
		today = new GregorianCalendar();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// dailyMileage must be set before computeCurrentMileage runs, because that method reads
		// the field.
		dailyMileage = car.getDailyMileage();
		currentMileage = computeCurrentMileage();
		createCycleList();
	}
	
	private nextCycle searchNextCycle() {
		for (nextCycle cycle : nextCycles) {
			// Returns the first point in list order that is dated on or after today's midnight and
			// whose mileage is at or above the current estimate. Returns null when every point has
			// been passed.
			if ((cycle.getDate().getTime() >= today.getTimeInMillis()) && (cycle.getMileage() >= currentMileage)) {
				return cycle;
			}
		}
		return null;
	}
	
	private void createCycleList() {
		// Without a valid buy date no points are built, so the list stays empty.
		if (car.isBuyDateValid()) {
			// Each service value is "mileage,months after purchase". If a key lookup throws, that
			// key and every later key in the try keep "0,0".
			String firstService = "0,0";
			String secondService = "0,0";
			String nextService = "0,0";
			int secondServiceMileage = 0;
			int secondServiceMonth = 0;
			int nextServiceMileage = 0;
			int nextServiceMonth = 0;
			
			JSONObject jsonObject = car.getMaintenance();
			if (jsonObject.length() != 0) {
				try {
					firstService = jsonObject.getString("first_service");
					secondService = jsonObject.getString("second_service");
					nextService = jsonObject.getString("next_service");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// A parse failure stops at that point: points already added stay, and values not
				// yet parsed remain 0. A failure anywhere before the next service is parsed
				// therefore leaves no repeating services.
				try {
					String[] parts = firstService.split(",");
					int firstServiceMileage = Integer.valueOf(parts[0]);
					int firstServiceMonth = Integer.valueOf(parts[1]);
					GregorianCalendar firstServiceDate = new GregorianCalendar();
					firstServiceDate.setTime(car.getBuyDate());
					firstServiceDate.add(Calendar.MONTH, firstServiceMonth);
					addNextService(firstServiceDate.getTime(),firstServiceMileage);
					
					parts = secondService.split(",");
					secondServiceMileage = Integer.valueOf(parts[0]);
					secondServiceMonth = Integer.valueOf(parts[1]);
					GregorianCalendar secondServiceDate = new GregorianCalendar();
					secondServiceDate.setTime(car.getBuyDate());
					secondServiceDate.add(Calendar.MONTH, secondServiceMonth);
					addNextService(secondServiceDate.getTime(),secondServiceMileage);
					
					parts = nextService.split(",");
					nextServiceMileage = Integer.valueOf(parts[0]);
					nextServiceMonth = Integer.valueOf(parts[1]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				
				// Repeats count on from the second service. Example with second "10000,12" and
				// next "10000,12": points at mileage 20000 month 24, 30000 month 36 and so on up
				// to 200000 month 240, giving 21 points in all.
				int nextMileage = secondServiceMileage;
				int nextMonth = secondServiceMonth;
				if (nextServiceMileage > 0 && nextServiceMonth > 0) {
					while (nextMileage < MAX_MILEAGE && nextCycles.size() < MAX_CYCLE) {
						nextMileage += nextServiceMileage;
						nextMonth += nextServiceMonth;
						GregorianCalendar calender = new GregorianCalendar();
						calender.setTime(car.getBuyDate());
						// Each date is offset from the buy date rather than from the previous
						// point, so month-end clamping does not build up.
						calender.add(Calendar.MONTH, nextMonth);
						addNextService(calender.getTime(),nextMileage);
					}
				}
			}
		}
	}
	
	private int computeCurrentMileage() {
		int currentMileage = 0;
		int inputMileage = car.getTotalMileage();
		long inputMileageDate = 0;
		Date recordDate = car.getTotalMileageRecordTime();
		if (recordDate != null) {
			inputMileageDate = recordDate.getTime();
		}
		Date now = new Date();
		// Both instants become whole days since the epoch in UTC, so the gap counts UTC days, not
		// local days.
		int daysOftoday = (int)(now.getTime() / (1000 * 60 * 60 * 24));
		int daysofLastRecord = (int)(inputMileageDate / (1000 * 60 * 60 * 24));
		int spacingDays = -1;
		// Day 0 means there is no record date. That case, and a record date in the future, both
		// leave the estimate at 0.
		if (daysofLastRecord > 0) {
			spacingDays = daysOftoday - daysofLastRecord;
		}
		
		if (spacingDays >= 0) {
			// Example: 12000 recorded ten days ago with 30.5 a day gives 12000 + 305 = 12305.
			currentMileage = (int) (inputMileage + dailyMileage * spacingDays);
		}
		return currentMileage;
	}
	
	public List<Maintenance> getAllMaintenances() {
		List<Maintenance> maintenances;
		// Returns null, not an empty list, when the car has no maintenance JSON. With JSON but no
		// valid buy date the list is empty.
		if (car.getMaintenance().length() == 0) {
			maintenances = null;
		} else {
			maintenances = new ArrayList<>();
			
			for (nextCycle cycle : nextCycles) {
				int nextServiceMileage = cycle.getMileage();
				Date nextServiceDate = cycle.getDate();
				Maintenance maintenance = new Maintenance(0.0,nextServiceDate);
				maintenance.setMileage(nextServiceMileage);
				maintenance.setCar(car);
				// indexOf finds this exact object because nextCycle does not override equals, so
				// the number is the point's position plus one.
				maintenance.setItems(getItem(car.getMaintenance(),nextCycles.indexOf(cycle)+1));
				maintenances.add(maintenance);
			}
		} 
		
		return maintenances;
	}
	
	public Maintenance getNextMaintenance() {
		Maintenance maintenance = null;
		if (car.getMaintenance().length() != 0) {
			nextCycle next = searchNextCycle();
			if (next != null) {
				int nextServiceMileage = next.getMileage();
				Date nextServiceDate = next.getDate();
				// With no positive daily mileage, the point's own date and mileage are used
				// unchanged.
				if (dailyMileage > 0) {
					// Days needed to reach the mileage, rounded up: 1000 to go at 30 a day gives
					// 33 with remainder 10, so 34.
					int nextServiceMileageToDaySpace = (int) ((next.getMileage() - currentMileage) / dailyMileage);
					if ((next.getMileage() - currentMileage) % dailyMileage != 0) {
						nextServiceMileageToDaySpace++;
					}
					int nextServiceDateToDaySpace = (int) ((next.getDate().getTime() - today.getTime().getTime()) / (1000 * 60 * 60 * 24));
					// A positive offset means the date comes first, so the mileage is cut to what
					// is driven by then. A negative offset means the mileage comes first, so the
					// date moves to now plus those days. Example: 1000 to go at 50 a day is 20
					// days. A date 30 days off becomes 20 days from now, while a date 10 days off
					// is kept and the mileage becomes current plus 500.
					int offsetDay = nextServiceMileageToDaySpace - nextServiceDateToDaySpace;
					if (offsetDay > 0) {
						nextServiceMileage = (int) (currentMileage + nextServiceDateToDaySpace * dailyMileage);
					} else if (offsetDay < 0) {
						// This calendar starts from the current time, not today's midnight, so the
						// moved date carries the time of day.
						GregorianCalendar calender = new GregorianCalendar();
						calender.add(Calendar.DAY_OF_YEAR, nextServiceMileageToDaySpace);
						nextServiceDate = calender.getTime();
					}
				}
				
				maintenance = new Maintenance(0.0,nextServiceDate);
				maintenance.setMileage(nextServiceMileage);
				maintenance.setCar(car);
				maintenance.setItems(getItem(car.getMaintenance(),nextCycles.indexOf(next)+1));
			}
		} 
		
		return maintenance;
	}
	
	public int getCurrentMileage() {
		return currentMileage;
	}
	
	/**
	 * Each item key holds "first service number,repeat interval". A missing key falls back to
	 * "0,0", which never matches.
	 */
	private List<String> getItem(JSONObject json,int index) {
		List<String> items = new ArrayList<>();
		
		String[] itemNames = {"engine_oil","oil_filter","air_filter","fuel_filter","spark_plugs","fuel_line","coolant","ac_system","transmission_fluid","break_fluid","break_front","break_rear","belt","power_steering_fluid"};
	
		for (String itemName: itemNames) {
			String itemString = "0,0";
			try {
				itemString = json.getString(itemName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String[] parts  = itemString.split(",");
			int start = Integer.parseInt(parts[0]);
			int next = Integer.parseInt(parts[1]);
			if (isCurrentService(start,next,index)) {
				items.add(itemName);
			} 
		}
		
		return items;
	}
	
	private boolean isCurrentService(int start, int next, int current) {
		boolean result = false;
		// An item with a zero start or interval is never due. Otherwise it is due at service start
		// and every next services after that: "2,3" is due at services 2, 5 and 8.
		if (start * next != 0) {
			if (current == start) {
				result = true;
			} else if (current > start) {
				if ((current - start)  % next == 0) {
					result = true;
				}
			} 
		}
		return result;
	}
	
	
	/**
	 * One service point: the date and the mileage at which a service is scheduled.
	 */
	private class nextCycle {
		private Date date;
		private int mileage;
		
		public nextCycle(Date date,int mileage) {
			this.date = date;
			this.mileage = mileage;
		}
		
		public Date getDate() {
			return date;
		}
		
		public int getMileage() {
			return mileage;
		}
	}

}
