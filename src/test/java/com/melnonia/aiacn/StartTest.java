package com.melnonia.aiacn;

import android.app.Activity;
import android.content.Intent;
import android.widget.Gallery;

import com.melnonia.aiacn.dao.PhoneAreaLookup;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    /**
     * The Application sets itself up and the launcher activity the manifest names shows the
     * guide's three pages.
     */
    @Test
    public void launcherShowsTheGuide() throws Exception {
        assertTrue(app.getDatabasePath("Dm_Mobile.sqlite").exists());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity guide = start(cls, launch);
        Gallery gallery = (Gallery) guide.findViewById(R.id.gallery);
        assertEquals(3, gallery.getAdapter().getCount());
        assertTrue(gallery.getChildCount() > 0);
    }

    /**
     * The copied area database answers by the number's first seven digits; a number that
     * doesn't start with seven digits is unknown.
     */
    @Test
    public void areaLookupReadsTheCopiedDatabase() {
        assertEquals("广州 移动", PhoneAreaLookup.getInstance().getLocation("+86 138-0013-8000"));
        assertEquals("未知归属地", PhoneAreaLookup.getInstance().getLocation("12345"));
        assertEquals("未知归属地", PhoneAreaLookup.getInstance().getLocation("(020)888888"));
        assertEquals("未知归属地", PhoneAreaLookup.getInstance().lookupDetail("(020)888888")[2]);
    }
}
