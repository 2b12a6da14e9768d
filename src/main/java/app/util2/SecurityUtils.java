/*
 * Static helpers for device identity and the stored serial. getMacCode tries each interface in
 * MAC_INTERFACES through readMac, then the Android id, then a prefix of buildPassword's MD5 hex.
 * encryptAes and decryptAes wrap the serial in AES behind a prefix marker, so encrypted and plain
 * stored values can be told apart. showToast moves toasts to the main thread, and
 * showPasswordDialog builds the child-lock prompt. currentType and mdToken are mutable public
 * fields shared across the app.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import app.core.AppUtils;
import app.ui.MessageDialog;
import app.util.CommonHelper;

import com.ixridex.master.R;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Device id and request password for the server, the stored serial's encryption, toasts and the
 * child-lock code prompt. Static only.
 */
public class SecurityUtils {
    /** The section being browsed: "live", "vod" or "serials" (set by MainActivity). */
    public static String currentType;
    /** The md token that the live category list sends; LivePlayerActivity puts it into play urls. */
    public static String mdToken = "";
    public static String defaultValue;

    /** Child-lock code used until the user saves one under "user_code". */
    private static final String DEFAULT_USER_CODE = "0000";
    /** AES-128 key of the stored serial. */
    private static final byte[] AES_KEY = "sN5w2uXk1FiU8bPu".getBytes(StandardCharsets.UTF_8);
    /**
     * Starts every encrypted serial. It is not a digit, so cipher text never matches the
     * digits-only test by which MainActivity recognises a serial that is still plain.
     */
    private static final String AES_PREFIX = "aes:";
    /**
     * The interfaces are tried in this order, so a readable wlan0 address wins over eth0.
     */
    private static final String[] MAC_INTERFACES = {"wlan0", "eth0"};

    /**
     * The id sent first in every request and shown on the main screen: the MAC address of wlan0
     * or eth0 as 12 upper-case hex digits when one can be read, else the Android id, else (when
     * that is empty too) the first 16 hex digits of the serial's digest. Never null and never
     * contains '|'.
     */
    public static String getMacCode(Context context, String serial) {
        // Example: wlan0 is missing and eth0 reports 6 bytes. readMac("eth0") returns its 12
        // upper-case hex digits, and the Android id is never read.
        for (String name : MAC_INTERFACES) {
            String mac = readMac(name);
            if (mac != null) {
                return mac;
            }
        }
        String androidId = AppUtils.getAndroidId();
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        // The MD5 hex is always 32 characters, so taking the first 16 cannot go out of range.
        return buildPassword(context, serial).substring(0, 16);
    }

    /**
     * The hardware address of the named interface as 12 hex digits, or null when the interface
     * is missing or its address cannot be read.
     */
    private static String readMac(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            if (networkInterface == null) {
                return null;
            }
            byte[] address = networkInterface.getHardwareAddress();
            // Any address that is not exactly 6 bytes, including null, is skipped. A returned
            // value is therefore always 12 digits.
            if (address == null || address.length != 6) {
                return null;
            }
            return toHex(address).toUpperCase(Locale.US);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The request password: the lower-case hex MD5 of the serial's UTF-8 bytes (32 characters).
     * The same serial always gives the same password.
     */
    public static String buildPassword(Context context, String serial) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // A null serial makes getBytes throw NullPointerException, which the catch below turns
            // into IllegalStateException.
            return toHex(md5.digest(serial.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Every Java platform provides MD5.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff maps the signed byte to 0..255, so %02x prints exactly two digits. For
            // example, -1 becomes "ff" and not a sign-extended "ffffffff".
            hex.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Encrypts the serial for the preferences: AES_PREFIX followed by the Base64 of the AES
     * cipher text.
     */
    public static String encryptAes(String plain) throws Exception {
        // Padding allows input of any length. For example, a 10-byte serial gives one 16-byte
        // block, which is 24 Base64 characters, or 28 with the prefix.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the stored string free of line breaks, and decryptAes decodes with the
        // same flag.
        return AES_PREFIX + Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Reverses encryptAes. Text that encryptAes did not make throws, and the callers then keep
     * the stored text as it is.
     */
    public static String decryptAes(String encrypted) throws Exception {
        // The prefix test runs before any decoding, so a plain stored serial fails at once with
        // IllegalArgumentException.
        if (!encrypted.startsWith(AES_PREFIX)) {
            throw new IllegalArgumentException("not an encrypted serial");
        }
        byte[] cipherText = Base64.decode(encrypted.substring(AES_PREFIX.length()), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
        // A damaged cipher text, or one made with another key, makes doFinal throw, usually
        // because the padding is invalid.
        return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
    }

    /**
     * Shows a toast (duration Toast.LENGTH_SHORT or LENGTH_LONG). Called off the main thread, the
     * toast is posted to the main looper.
     */
    public static void showToast(final Context context, final CharSequence text, final int duration) {
        // Comparing the loopers tells whether the caller is on the main thread. Otherwise a
        // Runnable holding the final parameters is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            // A new main-looper Handler is made on each call, and the toast appears when the main
            // thread handles the message.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }

    /**
     * The resource is resolved with getText on the calling thread, which keeps any styling of the
     * string, before the thread check in the other overload.
     */
    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getText(resId), duration);
    }

    /**
     * Asks for the child-lock code. An empty entry shows Password_null and a wrong one
     * Password_error, and the dialog stays open; the code saved under "user_code" (by default
     * "0000") runs onOk, with the code field as its view, and closes the dialog.
     */
    public static void showPasswordDialog(final Activity activity, final View.OnClickListener onOk) {
        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
        View contentView = activity.getLayoutInflater().inflate(R.layout.lock_code_input_dialog, null);
        // The field is a final local and not an activity field, so each prompt reads only its own
        // entry.
        final EditText codeInput = (EditText) contentView.findViewById(R.id.codeET);
        builder.title = activity.getResources().getString(R.string.input_password);
        builder.contentView = contentView;
        builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String code = codeInput.getText().toString();
                // Read on every press, so a code changed meanwhile applies at once.
                String userCode = activity.getSharedPreferences("masterIPTV", Context.MODE_PRIVATE)
                        .getString("user_code", DEFAULT_USER_CODE);
                // Example: with nothing saved, typing "0000" passes. After "5678" is saved, "0000"
                // shows Password_error.
                if (code.isEmpty()) {
                    showToast(activity, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                    codeInput.requestFocus();
                } else if (!code.equals(userCode)) {
                    codeInput.requestFocus();
                    showToast(activity, activity.getString(R.string.Password_error), Toast.LENGTH_LONG);
                } else {
                    // onOk runs before dismiss, so if onOk throws, the prompt stays open.
                    onOk.onClick(codeInput);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        MessageDialog dialog = builder.create();
        dialog.show();
        // The attributes are changed on the created window after show() and then applied together
        // with the dim flag.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Display display = activity.getWindowManager().getDefaultDisplay();
        lp.dimAmount = 0.6f;
        // 40% of the display in each direction, like the other code prompts.
        lp.width = (int) (display.getWidth() * 0.4);
        lp.height = (int) (display.getHeight() * 0.4);
        CommonHelper.applyWindowParams(dialog, lp, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
