/*
 * Downloads an update APK over HTTPS into a fixed local file, shows the percentage on a ring
 * progress bar, and then hands the file to the system installer. startDownload deletes any earlier
 * file and runs a new DownloadApkTask. doInBackground streams the bytes and publishes progress.
 * onPostExecute fills the ring, checks that the archive's package name matches the running app,
 * and either asks for the unknown-sources permission on Android 8.0+ or calls installApk.
 * Cancellation goes through the volatile isCanceled flag, which the download loop checks after
 * each read.
 */
package com.solrinex.app.helper.http;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.solrinex.app.R;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.Path;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAndInstallApk {
    /**
     * localApkPath and localApkName give the one file location that the download writes,
     * onPostExecute checks and clearUpdateAppTmpFile deletes.
     */
    public final String localApkPath = Path.app();
    public final String localApkName = "update.apk";
    public final RingProgressBar mRingProgressBar;
    /**
     * The UI thread writes this flag through Update's cancel listener, and the background download
     * loop reads it; volatile makes that write visible to the worker thread without locking.
     */
    public volatile boolean isCanceled = false;

    public DownloadAndInstallApk(RingProgressBar mRingProgressBar) {
        this.mRingProgressBar = mRingProgressBar;
    }

    /**
     * A new DownloadApkTask is created on every call because an AsyncTask instance can be executed
     * only once; the old file is deleted first so an earlier run's update.apk is gone before the
     * new task starts.
     */
    public void startDownload() {
        clearUpdateAppTmpFile();
        new DownloadApkTask().execute();
    }

    /**
     * The class is an inner, non-static class so it can read the outer instance's file location,
     * cancel flag and progress bar; the private constructor makes startDownload the only place
     * that creates it.
     */
    public class DownloadApkTask extends AsyncTask<Void, Integer, File> {
        /**
         * This value sets both the connect timeout and the per-read timeout, so a stalled stream
         * fails with an IOException after 10 seconds without data; it does not limit the length of
         * the whole download.
         */
        private static final int TIMEOUT_MS = 10000;

        private DownloadApkTask() {}

        /**
         * Returns the written file only when the download completes; a cancel or any exception
         * returns null, and each exception branch logs the error and notifies the user.
         */
        @Override
        public File doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            InputStream input = null;
            FileOutputStream output = null;
            File outputFile = new File(localApkPath, localApkName);
            try {
                Log.w("url:" + Server.getUrlUpdate());
                // A malformed URL throws MalformedURLException, which is an IOException and lands
                // in the download-error branch; a scheme other than HTTPS becomes a
                // SecurityException and goes to its own branch.
                URL url = new URL(Server.getUrlUpdate());
                // Validar solo las conexiones HTTPS
                if (!url.getProtocol().equalsIgnoreCase("https")) {
                    throw new SecurityException("Solo se permiten conexiones HTTPS");
                }
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false); // GET no necesita salida
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.connect();
                // Verificar respuesta HTTP
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Error HTTP: " + responseCode);
                }
                int fileLength = connection.getContentLength();
                // getContentLength returns -1 when the server sends no length, so the fallback
                // keeps the divisor positive; for example, 3,500,000 bytes read against the
                // 7,000,000 fallback publishes 50.
                if (fileLength <= 0) {
                    fileLength = 7000000;
                    Log.w("Tamano del archivo no proporcionado, usando valor por defecto: " + fileLength);
                }
                if (!outputFile.getParentFile().exists() && !outputFile.getParentFile().mkdirs()) {
                    throw new IOException("No se pudo crear el directorio: " + outputFile.getParent());
                }
                input = connection.getInputStream();
                output = new FileOutputStream(outputFile);
                byte[] data = new byte[1024];
                int total = 0;
                int count;
                // read returns -1 at end of stream, which ends the loop; the cancel flag is tested
                // after each read, so a cancel takes effect within one 1024-byte chunk, and the
                // chunk read at that moment is not written.
                while ((count = input.read(data)) > 0 && !isCanceled) {
                    output.write(data, 0, count);
                    total += count;
                    // Dividing as float before scaling avoids truncation to 0; for example,
                    // 512,000 of 2,048,000 bytes gives 0.25 * 100 = 25.
                    int progress = (int) ((float) total / fileLength * 100);
                    publishProgress(progress);
                }
                // This point is reached when the loop stopped because of a cancel; returning null
                // skips the final return, and the finally block still closes the streams.
                if (isCanceled) {
                    Log.w("Descarga cancelada por el usuario");
                    return null;
                }
            } catch (SecurityException e) {
                Log.e("Error de seguridad: " + e.getMessage());
                Notify.error("Error de seguridad: " + e.getMessage());
                return null;
            } catch (IOException e) {
                Log.e("Error al descargar el archivo: " + e.getMessage());
                Notify.error("Error al descargar el archivo: " + e.getMessage());
                return null;
            } catch (Exception e) {
                Log.e("Error inesperado: " + e.getMessage());
                Notify.error("Error inesperado: " + e.getMessage());
                return null;
            } finally {
                // Cierre seguro de recursos
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                    if (connection != null) connection.disconnect();
                } catch (IOException e) {
                    Log.w("Error al cerrar recursos: " + e.getMessage());
                }
            }
            return outputFile;
        }

        /**
         * A value of 0 is dropped, so the ring does not move until at least 1% arrives; each
         * accepted value is also stored in Update.porciento, which Update's completion listener
         * reads before it closes the dialog.
         */
        @Override
        public void onProgressUpdate(Integer... progress) {
            if (mRingProgressBar != null && progress[0] > 0) {
                Update.porciento = progress[0];
                mRingProgressBar.setProgress(progress[0]);
            }
        }

        /**
         * Runs on the UI thread and receives null after a failure or cancel; a file that passes
         * both checks goes to installApk, unless Android 8.0+ still needs the unknown-sources
         * permission.
         */
        @Override
        public void onPostExecute(File result) {
            // A full ring closes Update's dialog, also after a failure or a length that was unknown.
            onProgressUpdate(100);
            if (result == null || !result.exists()) {
                Notify.error(Co.get(R.string.update_bad_apk));
                return;
            }
            // El APK descargado debe ser una actualizacion de esta misma aplicacion
            if (!isSamePackage(result)) {
                Log.e("El APK descargado no corresponde a esta aplicacion");
                Notify.error(Co.get(R.string.update_bad_apk));
                return;
            }
            // Verificar permisos en Android 8.0+ (Oreo)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Without the permission, the user is sent to the settings screen for this app,
                // and the method returns without installing; the downloaded file stays in place.
                if (!App.activity().getPackageManager().canRequestPackageInstalls()) {
                    App.activity().startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                            .setData(Uri.parse("package:com.solrinex.app")), 1234);
                    return;
                }
            }
            installApk(result);
        }
    }

    /**
     * getPackageArchiveInfo is called with no flags to read the archive's package name, which is
     * compared with the running app's name; a null result yields false.
     */
    private boolean isSamePackage(File apkFile) {
        PackageInfo info = App.activity().getPackageManager()
                .getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
        return info != null && App.activity().getPackageName().equals(info.packageName);
    }

    /**
     * Does nothing when no file exists; a failed delete is only logged, so startDownload still
     * goes on.
     */
    public final void clearUpdateAppTmpFile() {
        File apkFile = new File(localApkPath, localApkName);
        if (apkFile.exists()) {
            if (apkFile.delete()) {
                Log.w("Archivo temporal eliminado: " + apkFile.getAbsolutePath());
            } else {
                Log.w("No se pudo eliminar el archivo temporal: " + apkFile.getAbsolutePath());
            }
        }
    }

    public final void installApk(File apkFile) {
        try {
            Log.d("Iniciando instalacion del APK: " + apkFile.getAbsolutePath());
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Usar FileProvider para Android 7.0+
                Uri apkUri = FileProvider.getUriForFile(App.activity(),
                        "com.solrinex.app.provider", apkFile);
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(apkUri);
                // setFlags replaces all flags, so this branch sets only the read grant that lets
                // the installer open the content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Metodo para versiones antiguas
                Uri apkUri = Uri.fromFile(apkFile);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            App.activity().startActivity(intent);
        } catch (Exception e) {
            Log.e("Error al iniciar la instalaci\u00ef\u00bf\u00bdn: " + e.getMessage());
            Notify.error("Error al instalar el APK: " + e.getMessage());
        }
    }
}
