/*
 * On a long press, saves a QR image resource from the help activity into the device's picture
 * collection. On Android 10 and later it loads the bitmap, inserts a MediaStore image row under a
 * Pictures subfolder, and writes a JPEG at quality 95. On older versions it first checks
 * WRITE_EXTERNAL_STORAGE: if the permission is missing, it stores the resource and label in
 * HelpActivity's static fields and requests the permission with code 7002; otherwise it calls
 * saveQrLegacy() directly.
 */
package app.chore;

import androidx.core.content.ContextCompat;
import kotlin.io.CloseableKt;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.jalratro.app.ui.HelpActivity;

import java.io.OutputStream;

public final class QrSaveLongClickListener implements View.OnLongClickListener {

    public final HelpActivity activity;

    /**
     * Resource id of the QR image, handed to loadQrBitmap() or saveQrLegacy().
     */
    public final int qrRes;

    /**
     * Becomes part of the saved file name, as jalratro_<label>.jpg, and is passed to the legacy
     * save path.
     */
    public final String label;

    public QrSaveLongClickListener(HelpActivity helpActivity, int qrRes, String label) {
        this.activity = helpActivity;
        this.qrRes = qrRes;
        this.label = label;
    }

    @Override
    public final boolean onLongClick(View view) {
        try {
            HelpActivity helpActivity = this.activity;
            // From API 29 on, inserting into MediaStore needs no storage permission, so this
            // branch skips the permission check entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Bitmap bitmap = helpActivity.loadQrBitmap(qrRes);
                if (bitmap == null) {
                    Toast.makeText(helpActivity, "二维码加载失败", Toast.LENGTH_SHORT).show();
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_display_name", "jalratro_" + label + ".jpg");
                    contentValues.put("mime_type", "image/jpeg");
                    // This repeats the outer API check, so on this branch relative_path is always
                    // set.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        contentValues.put("relative_path", Environment.DIRECTORY_PICTURES + "/Jalratro");
                    }
                    // insert() gives null when the row cannot be created; that case shows the
                    // short retry toast and writes nothing.
                    Uri uri = helpActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    if (uri != null) {
                        OutputStream outputStream = helpActivity.getContentResolver().openOutputStream(uri);
                        if (outputStream != null) {
                            // If compression throws, the stream is closed with that error attached
                            // as the cause and the error is rethrown; on success it is closed with
                            // no cause.
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
                            } catch (Throwable e) {
                                CloseableKt.closeFinally(outputStream, e);
                                throw e;
                            }
                            CloseableKt.closeFinally(outputStream, null);
                        }
                        Toast.makeText(helpActivity, "已保存到相册（Pictures/Jalratro）", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(helpActivity, "保存失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (ContextCompat.checkSelfPermission(helpActivity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                // These are static, so they outlive this listener instance; a second long press
                // before the permission result replaces them.
                HelpActivity.pendingQrRes = qrRes;
                HelpActivity.pendingQrLabel = label;
                helpActivity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 7002);
            } else {
                helpActivity.saveQrLegacy(label, qrRes);
            }
            // Returning true marks the long press as consumed.
            return true;
        } catch (Throwable thrown) {
            // Any failure, including checked exceptions from the content resolver, escapes
            // unchanged through sneakyThrow instead of being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from openOutputStream) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as-is; the
        // declared return type only lets callers write "throw".
        throw (T) thrown;
    }
}
