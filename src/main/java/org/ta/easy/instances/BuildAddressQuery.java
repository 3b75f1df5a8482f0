/*
 * Turns the order's route points into URL query pairs for the older GET order request. Each point
 * gets one group of six keys, in route order, with every key and value percent-encoded. The result
 * starts with an ampersand, so it appends after existing parameters.
 */
package org.ta.easy.instances;

import android.content.Context;
import android.net.Uri;

import org.ta.easy.R;

import java.util.List;

/** The address part of the older GET order API. */
public class BuildAddressQuery {

    /**
     * "&addr[i][city]=..&addr[i][street]=..&addr[i][home]=..&addr[i][entrance]=..&addr[i][lat]=..
     * &addr[i][lng]=.." for each route point, encoded; plus "&hand_address=1" when the typed
     * address should win over the coordinates.
     */
    public String buildAddress(Context context, Order order, boolean useHandAddressPriority) {
        StringBuilder query = new StringBuilder();
        List<AddressPush> road = order.getRoad();
        for (int i = 0; i < road.size(); i++) {
            AddressPush a = road.get(i);
            String street = a.getStreet().isEmpty() ? a.getPoint() : a.getStreet();
            // The generic map-point label replaces the street only when city, country, street,
            // house, entrance and point are all blank. Housing and room are not part of this
            // check.
            if ((a.getCity() + a.getCountry() + a.getStreet() + a.getHouse() + a.getEntrance() + a.getPoint()).trim().isEmpty()) {
                street = context.getString(R.string.map_point);
            }
            // Entrance 2 and room 15 give 2/15; an empty room leaves the entrance unchanged.
            String entrance = a.getRoom().isEmpty() ? a.getEntrance() : a.getEntrance() + "/" + a.getRoom();
            String key = "addr[" + i + "][";
            append(query, key + "city]", a.getCity());
            append(query, key + "street]", street);
            append(query, key + "home]", AddressPush.join(a.getHouse(), a.getHousing()));
            append(query, key + "entrance]", entrance);
            append(query, key + "lat]", String.valueOf(a.getLatitude()));
            append(query, key + "lng]", String.valueOf(a.getLongitude()));
        }
        if (useHandAddressPriority) {
            query.append("&hand_address=1");
        }
        return query.toString();
    }

    private static void append(StringBuilder query, String key, String value) {
        // Uri.encode also escapes the brackets, so addr[0][city] is sent as addr%5B0%5D%5Bcity%5D.
        query.append('&').append(Uri.encode(key)).append('=').append(Uri.encode(value));
    }
}
