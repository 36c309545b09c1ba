/*
 * Checks that revoking a device removes it from both stores: the encrypted JSON device list and
 * the bar-separated code list. Two devices are saved, and revokeDevice gets the first code in
 * lower case. Afterwards the decrypted list and the codes must hold only the second device, so the
 * code match must ignore case.
 */
package app.settings.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.utilities.Pref;
import app.desktop.SettingsCrypto;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class SecuritySettingsPageTest {

    @Test
    void aDeviceIsRevokedByItsCodeAndTheListStaysEncrypted() throws Exception {
        JSONArray devices = new JSONArray()
                .put(new JSONObject().put("code", "PHONE-1").put("name", "Pixel 7"))
                .put(new JSONObject().put("code", "PHONE-2").put("name", "iPad"));
        Pref.getInstance().setDevicesData(SettingsCrypto.encrypt(devices.toString()));
        Pref.getInstance().setDeviceCodes("PHONE-1|PHONE-2|");

        SecuritySettingsPage.revokeDevice("phone-1");

        JSONArray left = new JSONArray(SettingsCrypto.decrypt(Pref.getInstance().getDevicesData()));
        assertEquals(1, left.length());
        assertEquals("PHONE-2", left.getJSONObject(0).getString("code"));
        assertEquals("PHONE-2|", Pref.getInstance().getDeviceCodes());
    }
}
