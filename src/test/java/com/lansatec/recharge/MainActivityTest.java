/*
 * Checks that starting MainActivity makes Cordova read its config and register both plugins under
 * their service names.
 */
package com.lansatec.recharge;

import static org.junit.Assert.assertTrue;

import com.lansatec.barcode.plugin.BarcodePlugin;
import com.lansatec.blueprint.plugin.BlueprintPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startLoadsConfigAndItsPlugins() throws Exception {
        // setup() runs create, start and resume, so the plugin manager is filled before Page reads
        // it.
        Page page = new Page(Robolectric.buildActivity(MainActivity.class).setup().get());

        assertTrue(page.pluginManager.getPlugin("BarcodePlugin") instanceof BarcodePlugin);
        assertTrue(page.pluginManager.getPlugin("BlueprintPlugin") instanceof BlueprintPlugin);
    }
}
