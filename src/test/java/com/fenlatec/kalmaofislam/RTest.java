/*
 * Checks R.java's values against the packaged resource table. Each field of each nested R class
 * whose name resolves in the package must map back, by its value, to the same entry name. At least
 * 100 must resolve, so a table that resolves almost nothing still fails.
 */
package com.fenlatec.kalmaofislam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RTest {

	/** Each resource that the package holds under a name of R.java carries R.java's value. */
	@Test
	public void everyHeldResourceHasItsValueInR() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int held = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getFields()) {
				String name = field.getName();
				// getIdentifier returns 0 for a name the package does not hold; such fields are
				// skipped and not counted.
				if (res.getIdentifier(name, type.getSimpleName(), "com.fenlatec.kalmaofislam") == 0) {
					continue;
				}
				// The message names the resource type and field, so a mismatch points at the
				// entry.
				assertEquals(type.getSimpleName() + " " + name, name, res.getResourceEntryName(field.getInt(null)));
				held++;
			}
		}
		assertTrue("held " + held, held >= 100);
	}
}
