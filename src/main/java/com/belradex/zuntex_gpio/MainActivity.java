package com.belradex.zuntex_gpio;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MainActivity extends AppCompatActivity {
    private final int RequestPermissionCode = 124;
    public static final int PERMISSION_REQUEST_CODE = 2296;
    private static int SPLASH_TIME_OUT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        checkMyPermission();

    }

    private void checkMyPermission() {

            // startActivity returns at once, so the write-permission check below runs without
            // waiting for the user's all-files access choice.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    Intent obj = new Intent();
                    obj.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                    obj.setData(uri);
                    startActivity(obj);
                }

                if (CheckingPermissionIsEnabledOrNot()) {
                Toast.makeText(MainActivity.this, "All Permissions Granted Successfully", Toast.LENGTH_LONG).show();
                display();
            } else {
                RequestMultiplePermission();
            }}
            else{
                if (CheckingPermissionIsEnabledOrNot()) {
                    Toast.makeText(MainActivity.this, "All Permissions Granted Successfully", Toast.LENGTH_LONG).show();
                    display();
                } else {
                    RequestMultiplePermission();
                }
            }
    }

    public boolean CheckingPermissionIsEnabledOrNot() {
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    // Requesting permission
    private void RequestMultiplePermission() {

        // Creating String Array with Permissions.
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                WRITE_EXTERNAL_STORAGE
        }, RequestPermissionCode);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored. An empty result array, as from a cancelled
        // request, leaves this screen open with no navigation.
        if (requestCode == RequestPermissionCode) {
            if (grantResults.length > 0) {
                boolean FirstPermissionResult = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (FirstPermissionResult ) {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                    display();
                } else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                    Toast.makeText(this, "Permission Granted",
                            Toast.LENGTH_LONG).show();
                    display();
                }
                else {
                    Toast.makeText(this,"Permission Denied", Toast.LENGTH_LONG).show();

                }
            }
        }
    }

    /**
     * Opens GpioActivity after SPLASH_TIME_OUT (1000 ms) and finishes this activity, so back does
     * not return here. The no-argument Handler uses the calling thread's looper, the main thread
     * here.
     */
    private void display(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start the GPIO activity
                Intent i = new Intent(MainActivity.this, GpioActivity.class);
                startActivity(i);
                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }
}
