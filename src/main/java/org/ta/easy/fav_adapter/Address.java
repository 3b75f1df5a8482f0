package org.ta.easy.fav_adapter;

import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;

/**
 * The place of a favourite address: the same fields as any geocoded place.
 */
public class Address extends MapReverseGeocodeV2 {
}
