/*
 * Lists which runtime permissions the app still lacks for phone state, Bluetooth and storage,
 * choosing the permission names by Android API level. Each getX builds a new list of the names
 * that ContextCompat.checkSelfPermission reports as not granted for App.activity(). The matching
 * needX returns true when that list is non-empty. An empty list means nothing in that group is
 * missing on this device.
 */
package com.solrinex.app.helper;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class Permisos {

    /**
     * Returns true when at least one phone permission is missing.
     */
    public static boolean needPhone(){
        List<String> permisos = getPhone();
        return (permisos.size() > 0);
    }

    /**
     * Checks READ_PHONE_STATE only up to Android 10 (API 29, Q). On newer versions the list is
     * always empty, so needPhone returns false. The return type is a raw List that holds
     * permission name strings.
     */
    public static List getPhone(){
        List<String> permisos = new ArrayList<>();
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q){
            if(ContextCompat.checkSelfPermission(App.activity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                permisos.add(Manifest.permission.READ_PHONE_STATE);
            }
        }
        return permisos;
    }

    /**
     * Returns true when any Bluetooth permission for this API level is missing.
     */
    public static boolean needBluetooth(){
        List<String> permisos = getBluetooth();
        return (permisos.size() > 0);
    }

    /**
     * From Android 12 (API 31, S), it checks the runtime SCAN, ADVERTISE and CONNECT permissions;
     * below that, it checks the legacy BLUETOOTH and BLUETOOTH_ADMIN. For example, on API 30 with
     * nothing granted the list is [BLUETOOTH, BLUETOOTH_ADMIN].
     */
    public static List getBluetooth(){
        List<String> permisos = new ArrayList<>();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(App.activity(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                permisos.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (ContextCompat.checkSelfPermission(App.activity(), Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED) {
                permisos.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            }
            if (ContextCompat.checkSelfPermission(App.activity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                permisos.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }else{
            if(ContextCompat.checkSelfPermission(App.activity(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED){
                permisos.add(Manifest.permission.BLUETOOTH);
            }
            if(ContextCompat.checkSelfPermission(App.activity(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED){
                permisos.add(Manifest.permission.BLUETOOTH_ADMIN);
            }
        }
        return permisos;
    }

    /**
     * Returns true when any storage-related permission for this API level is missing.
     */
    public static boolean needStorage(){
        List<String> permisos = getStorage();
        return (permisos.size() > 0);
    }

    /**
     * Uses three tiers. API 33 (TIRAMISU) and up checks only READ_MEDIA_IMAGES. API 31 and 32
     * check CAMERA plus read and write external storage. Older versions check only read and write.
     * For example, API 32 with only CAMERA granted gives [READ_EXTERNAL_STORAGE,
     * WRITE_EXTERNAL_STORAGE].
     */
    public static List getStorage(){
        List<String> permisos = new ArrayList<>();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(App.activity(), android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                permisos.add(android.Manifest.permission.READ_MEDIA_IMAGES);
            }
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(App.activity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permisos.add(android.Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(App.activity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permisos.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(App.activity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permisos.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }else{
            if (ContextCompat.checkSelfPermission(App.activity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permisos.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(App.activity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permisos.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        return permisos;
    }

}
