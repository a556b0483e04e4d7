package com.solrinex.app.helper.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solrinex.app.R;

/**
 * Printer picker: lists the paired Bluetooth devices and, after a scan, the discovered ones. A tap
 * returns the device's MAC as EXTRA_DEVICE_ADDRESS with RESULT_OK. A row is "name\nMAC".
 */
public class BluetoothActivity extends Activity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    public BluetoothAdapter adapter;
    public ArrayAdapter<String> pairedDevices;
    public ArrayAdapter<String> newDevices;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_device_list);
        setTitle(R.string.printer_select_device);
        setResult(Activity.RESULT_CANCELED);

        adapter = BluetoothAdapter.getDefaultAdapter();
        pairedDevices = new ArrayAdapter<>(this, R.layout.bluetooth_device_name);
        newDevices = new ArrayAdapter<>(this, R.layout.bluetooth_device_name);

        ListView pairedList = findViewById(R.id.paired_devices);
        pairedList.setAdapter(pairedDevices);
        pairedList.setOnItemClickListener(deviceClick);
        ListView newList = findViewById(R.id.new_devices);
        newList.setAdapter(newDevices);
        newList.setOnItemClickListener(deviceClick);
        findViewById(R.id.title_new_devices).setVisibility(View.GONE);

        findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                doDiscovery();
            }
        });

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(receiver, filter);

        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                pairedDevices.add(device.getName() + "\n" + device.getAddress());
            }
        } catch (SecurityException e) {
            // BLUETOOTH_CONNECT not granted: the list stays empty.
        }
        if (pairedDevices.isEmpty()) pairedDevices.add(getString(R.string.printer_none_paired));
    }

    public final void doDiscovery() {
        setTitle(R.string.printer_scanning);
        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
        try {
            if (adapter.isDiscovering()) adapter.cancelDiscovery();
            adapter.startDiscovery();
        } catch (SecurityException e) {
            setTitle(R.string.printer_select_device);
        }
    }

    public final AdapterView.OnItemClickListener deviceClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            String info = (String) parent.getItemAtPosition(position);
            // The "none" rows carry no address.
            if (!info.contains("\n")) return;
            try { adapter.cancelDiscovery(); } catch (SecurityException ignored) { }
            String address = info.substring(info.length() - 17);
            setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, address));
            finish();
        }
    };

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                try {
                    if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        newDevices.add(device.getName() + "\n" + device.getAddress());
                    }
                } catch (SecurityException ignored) { }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                setTitle(R.string.printer_select_device);
                if (newDevices.isEmpty()) newDevices.add(getString(R.string.printer_none_found));
            }
        }
    };

    @Override
    public void onDestroy() {
        try { if (adapter != null) adapter.cancelDiscovery(); } catch (SecurityException ignored) { }
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
