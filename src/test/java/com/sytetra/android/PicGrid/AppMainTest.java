package com.sytetra.android.PicGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppMainTest {
	@Test
	public void startsAsTheLauncherStartsIt() {
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		assertEquals("Make Photo", ((Button) main.findViewById(R.id.btMakePhoto)).getText().toString());
	}
}
