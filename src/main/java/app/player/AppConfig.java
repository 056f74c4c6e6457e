package app.player;

import android.content.SharedPreferences;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obreria.h5player.App;

import java.util.Hashtable;
import java.util.UUID;

/**
 * The device id used without the device base, and the QR codes of the local pages.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /** A random id made on first use and kept in the app's preferences. */
    public static synchronized String localDeviceId() {
        SharedPreferences preferences = App.getInstance().getSharedPreferences("device", 0);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("id", id).commit();
        }
        return id;
    }

    public static BitMatrix encodeQr(String text, int width, int height, Hashtable<EncodeHintType, ?> hints)
            throws WriterException {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
    }
}
