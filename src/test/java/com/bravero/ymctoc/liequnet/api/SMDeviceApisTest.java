/*
 * Asks the server for a device id through SMDeviceApis and checks that the server recorded it
 * against SysConstant.DEVICEID. It then runs a version check that takes no device id argument and
 * confirms that the same device record now holds SysConstant.VERSION_NAME, which shows the id was
 * attached to the later request.
 */
package com.bravero.ymctoc.liequnet.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.net.http.response.VersionResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The device id that the server gives at the start goes with every later request. */
@RunWith(RobolectricTestRunner.class)
public class SMDeviceApisTest {

    @Test
    public void theDeviceIdGoesWithALaterRequest() {
        TestSupport.server();
        // The id is reset so the wait below ends only once this call has set a new one.
        SysConstant.SM_DEVICEID = null;
        SMDeviceApis.getSMDeviceid();
        TestSupport.waitFor("the device id", () -> SysConstant.SM_DEVICEID != null);
        // The record is keyed by the id the client now holds, so finding it proves the client and
        // server agree on the id.
        Map<String, Object> device = TestSupport.server().store.get("devices", SysConstant.SM_DEVICEID);
        assertNotNull(device);
        assertEquals(SysConstant.DEVICEID, device.get("clientId"));

        final VersionResult[] answer = new VersionResult[1];
        VersionApis.checkVersion(new ResponseCallbackImpl<VersionResult>() {
            @Override
            public void onSuccess(VersionResult result) {
                answer[0] = result;
            }
        });
        TestSupport.waitFor("the version check", () -> answer[0] != null);

        // checkVersion is given only a callback, so a version on this device record can only come
        // from the device id travelling with the request.
        assertEquals(SysConstant.VERSION_NAME, device.get("version"));
    }
}
