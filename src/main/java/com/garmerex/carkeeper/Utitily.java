/*
 * Maps consumption types and fuel codes to string and drawable resource ids, builds the
 * external-storage path that the backup code reads from, and stores or reads the current car's id
 * in the application's extra data. The lookups are plain switches with a fallback. getCurrentCar
 * and setCurrentCar share one key and expect its value to be a Long. getAppPath ends with a
 * separator so callers can append a folder name directly.
 */
package com.garmerex.carkeeper;

import android.os.Environment;

import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.CarHelper;
import com.garmerex.carkeeper.data.ConsumptionType;

import java.io.File;

public class Utitily {

    /**
     * Folder name under external storage; DataListAdapter also uses it to label the backup folder
     * headers.
     */
    public static final String APP_PATH = "carkeeper";

    /**
     * Joins the storage root, APP_PATH and a trailing separator; for a root of /sdcard the result
     * is /sdcard/carkeeper/, to which DataListAdapter appends "manual" or "auto".
     */
    public static String getAppPath() {
        File root = Environment.getExternalStorageDirectory();
        return root.getAbsolutePath() + File.separator + APP_PATH
                + File.separator;
    }

    /**
     * Returns the string resource id for a type's label. OTHER and any type not listed fall
     * through to type_other, and a null type makes the switch throw NullPointerException.
     * getConsumptionIcon and getListCategoryIcon repeat the same case list, so a new type needs a
     * case in all three or it shows as other.
     */
    public static int getConsumptionName(ConsumptionType type) {
        int name;
        switch (type) {
            case FUEL:
                name = R.string.type_fule;
                break;
            case PARKING:
                name = R.string.type_parking;
                break;
            case TOLL:
                name = R.string.type_toll;
                break;
            case MAINTAINANCE:
                name = R.string.type_maintainance;
                break;
            case CLEANING:
                name = R.string.type_cleaning;
                break;
            case REPAIR:
                name = R.string.type_repair;
                break;
            case VIOLATION:
                name = R.string.type_violation;
                break;
            case INSURANCE:
                name = R.string.type_insurance;
                break;
            case PURCHASE:
                name = R.string.type_purchase;
                break;
            case TAX:
                name = R.string.type_tax;
                break;
            case OTHER:
            default:
                name = R.string.type_other;
        }
        return name;
    }

    /**
     * Uses the same mapping as getConsumptionName but returns the large drawable for each type,
     * with OTHER and unlisted types using R.drawable.other.
     */
    public static int getConsumptionIcon(ConsumptionType type) {
        int icon;
        switch (type) {
            case FUEL:
                icon = R.drawable.fuel;
                break;
            case PARKING:
                icon = R.drawable.parking;
                break;
            case TOLL:
                icon = R.drawable.toll;
                break;
            case MAINTAINANCE:
                icon = R.drawable.maintainance;
                break;
            case CLEANING:
                icon = R.drawable.cleaning;
                break;
            case REPAIR:
                icon = R.drawable.repair;
                break;
            case VIOLATION:
                icon = R.drawable.violation;
                break;
            case INSURANCE:
                icon = R.drawable.insurance;
                break;
            case PURCHASE:
                icon = R.drawable.purchase;
                break;
            case TAX:
                icon = R.drawable.tax;
                break;
            case OTHER:
            default:
                icon = R.drawable.other;
        }
        return icon;
    }

    /**
     * Returns the list-row drawable for a type, parallel to getConsumptionIcon, and falls back to
     * list_other.
     */
    public static int getListCategoryIcon(ConsumptionType type) {
        int icon;
        switch (type) {
            case FUEL:
                icon = R.drawable.list_fuel;
                break;
            case PARKING:
                icon = R.drawable.list_parking;
                break;
            case TOLL:
                icon = R.drawable.list_toll;
                break;
            case MAINTAINANCE:
                icon = R.drawable.list_maintainance;
                break;
            case CLEANING:
                icon = R.drawable.list_cleaning;
                break;
            case REPAIR:
                icon = R.drawable.list_repair;
                break;
            case VIOLATION:
                icon = R.drawable.list_violation;
                break;
            case INSURANCE:
                icon = R.drawable.list_insurance;
                break;
            case PURCHASE:
                icon = R.drawable.list_purchase;
                break;
            case TAX:
                icon = R.drawable.list_tax;
                break;
            case OTHER:
            default:
                icon = R.drawable.list_other;
        }
        return icon;
    }

    /**
     * Maps a numeric fuel code to its label resource. Only the twelve listed codes match; any
     * other code returns the initial 0 instead of a resource id, so 0 means the code is unknown.
     */
    public static int getFuelTypeName(int type) {
        int name = 0;
        switch (type) {
            case 90:
                name = R.string.fuel_gasoline_90;
                break;
            case 92:
                name = R.string.fuel_gasoline_92;
                break;
            case 93:
                name = R.string.fuel_gasoline_93;
                break;
            case 95:
                name = R.string.fuel_gasoline_95;
                break;
            case 97:
                name = R.string.fuel_gasoline_97;
                break;
            case 98:
                name = R.string.fuel_gasoline_98;
                break;
            case 100:
                name = R.string.fuel_diesel_0;
                break;
            case 290:
                name = R.string.fuel_alcohol_90;
                break;
            case 293:
                name = R.string.fuel_alcohol_93;
                break;
            case 295:
                name = R.string.fuel_alcohol_95;
                break;
            case 297:
                name = R.string.fuel_alcohol_97;
                break;
            case 300:
                name = R.string.fuel_gas;
                break;
        }
        return name;
    }

    /**
     * Returns the car whose id is stored under the CurrentCar key, or the helper's default car
     * when nothing is stored or the id no longer matches a car. A null application throws
     * NullPointerException up front.
     */
    public static Car getCurrentCar(CarKeeperApplication carApp) {
        if (carApp == null) {
            throw new NullPointerException();
        }

        CarHelper carHelper = carApp.getCarHelper();
        Object storedCarId = carApp.getExtraData("com.garmerex.carkeeper.CurrentCar");
        Car car = null;
        if (storedCarId != null) {
            // The stored value must be a Long, as setCurrentCar stores it; any other type throws
            // ClassCastException here.
            long carId = ((Long) storedCarId).longValue();
            car = carHelper.getCarById(carId);
        }
        // A stored car that was deleted since also falls back to the default car.
        if (car == null) {
            car = carHelper.getDefaultCar();
        }

        return car;
    }

    /**
     * Records the car's id under the same key that getCurrentCar reads; a null argument throws
     * NullPointerException before anything is stored.
     */
    public static void setCurrentCar(CarKeeperApplication carApp, Car car) {
        if (carApp == null || car == null) {
            throw new NullPointerException();
        }

        carApp.putExtraData("com.garmerex.carkeeper.CurrentCar", Long.valueOf(car
                .getId()));
    }
}
