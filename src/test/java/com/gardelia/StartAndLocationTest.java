package com.gardelia;

import static org.junit.Assert.*;

import com.gardelia.application.StareMapApplication;

import org.junit.Test;

public class StartAndLocationTest extends AppHost {

	@Test
	public void startShowsMapTabAndLoadsPhotosAroundTheDeviceLocation() throws Exception {
		launch();
		handLocation(BERLIN_LAT, BERLIN_LNG);
		runServices();
		StareMapApplication application = (StareMapApplication) app;
		System.out.println(server.requests());
		assertFalse(application.getContent().isEmpty());
	}
}
