/*
 * Holds a car listed by the server, parsed once from a JSON object and fixed after that. Equality
 * and hash both use only the id, so two parses of the same car match in sets and maps.
 */
package org.ta.easy.instances;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

/** A free car from the server; equal by id. */
public class Driver {

    private final int id;
    private final String name;
    private final String car;
    private final String carNumber;
    private final String color;
    private final String imageCar;
    private final String imageDriver;
    private final LatLng latLng;
    private final double distance;

    public Driver(JSONObject json) {
        // A missing id reads as 0, so all drivers without one compare equal.
        id = json.optInt("id");
        // Missing text keys read as empty strings.
        name = json.optString("name");
        car = json.optString("car");
        carNumber = json.optString("car_number");
        color = json.optString("color");
        imageCar = json.optString("image_car");
        imageDriver = json.optString("image_driver");
        // A missing lat or lng becomes 0, placing the car at 0,0 instead of failing.
        latLng = new LatLng(json.optDouble("lat", 0), json.optDouble("lng", 0));
        distance = json.optDouble("distance", 0);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCar() {
        return car;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getColor() {
        return color;
    }

    public String getImageCar() {
        return imageCar;
    }

    public String getImageDriver() {
        return imageDriver;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /** In metres. */
    public double getDistance() {
        return distance;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Driver && ((Driver) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
