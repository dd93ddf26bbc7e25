/*
 * Checks that WeatherFetcher hands back the JSON body of a 404 reply, which WeatherStub gives for
 * an unknown city such as Atlantis.
 */
package com.drarerio.myweatherfree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WeatherFetcherTest extends AppTest {

	@Test
	public void theBodyOfA404IsHandedBack() throws Exception {
		assertEquals("404", new WeatherFetcher()
				.fetch("http://api.openweathermap.org/data/2.5/weather?q=Atlantis&mode=json&units=metric")
				.getString("cod"));
	}
}
