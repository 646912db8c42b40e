/*
 * Checks that DataParser joins the points of every step of a route into one path, in step order,
 * with lat and lng as decimal strings.
 */
package com.poc.justamap;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Map;

public class DataParserTest {

    @Test
    public void decodesTheStepsPolylinesOfEachRouteInOrder() throws Exception {
        JSONObject reply = new JSONObject("{\"routes\":[{\"legs\":[{\"steps\":["
                + "{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}},"
                + "{\"polyline\":{\"points\":\"_p~iF~ps|U\"}}]}]}]}");
        // Each step decodes from zero, so the second step's lone point stands on its own rather
        // than adding to the first step's last point.
        assertEquals(List.of(List.of(
                        Map.of("lat", "38.5", "lng", "-120.2"),
                        Map.of("lat", "40.7", "lng", "-120.95"),
                        Map.of("lat", "43.252", "lng", "-126.453"),
                        Map.of("lat", "38.5", "lng", "-120.2"))),
                new DataParser().parse(reply));
    }
}
