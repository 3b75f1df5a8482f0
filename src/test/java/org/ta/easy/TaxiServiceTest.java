/*
 * Unit tests of TaxiService. They build a service from JSON, store it and read it back through
 * BaseHelper, and round-trip it through a Parcel. They also check the service and promo URLs and
 * the API number made from a dotted version string.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.base.BaseHelper;

@RunWith(RobolectricTestRunner.class)
public class TaxiServiceTest {
    private static TaxiService service() throws Exception {
        // The ip value has spaces around it and use_cashless_payment is the string "TRUE". The
        // first assertions show the constructor trims the ip and reads that string as true.
        return new TaxiService(new JSONObject("{\"id_taxi\":7,\"name\":\"Easy Taxi\",\"city\":\"Mykolaiv\","
                + "\"lat\":46.97,\"lng\":31.99,\"ip\":\" 127.0.0.1 \",\"ip_http\":\"https://\",\"currency\":\"UAH\","
                + "\"use_cashless_payment\":\"TRUE\"}"));
    }

    @Test
    public void builtFromJsonFromAStoredRowAndFromAParcel() throws Exception {
        TaxiService service = service();
        assertEquals("127.0.0.1", service.getIp());
        assertTrue(service.getCashless());

        BaseHelper helper = new BaseHelper(RuntimeEnvironment.getApplication());
        helper.saveServices(Collections.singletonList(service));
        TaxiService stored = helper.getService(7);
        assertEquals("Easy Taxi", stored.getName());
        assertEquals(service.getLatLng(), stored.getLatLng());

        Parcel parcel = Parcel.obtain();
        service.writeToParcel(parcel, 0);
        // The read position must go back to 0, or createFromParcel would start reading at the end
        // of the written data.
        parcel.setDataPosition(0);
        TaxiService back = TaxiService.CREATOR.createFromParcel(parcel);
        assertEquals(service.getJson(), back.getJson());
        assertEquals("Mykolaiv", back.getCity());
        assertEquals(service.getLatLng(), back.getLatLng());
        // The JSON has no country code and no unit, so these come back as "" and "km".
        assertEquals("", back.getCountryCode());
        assertEquals("km", back.getMeasure(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void serviceAndPromoUris() throws Exception {
        TaxiService service = service();
        // The URL joins ip_http, the trimmed ip and a fixed path.
        assertEquals("https://127.0.0.1/taxi/client_app/get_taxi_light.php", service.getUrlString());
        // The promo URI uses http even though ip_http is https. It encodes the space as %20 and
        // appends id_taxi 7.
        assertEquals("http://127.0.0.1/taxi/bonus/?promo=A%20B&id_taxi=7", service.getPromoUri("A B"));
    }

    @Test
    public void apiNumberJoinsTheVersionParts() throws Exception {
        TaxiService service = service();
        // "0.5.4" gives the digits 0, 5 and 4, read together as 54.
        service.setApi("0.5.4");
        assertEquals(54, service.getApi());
    }
}
