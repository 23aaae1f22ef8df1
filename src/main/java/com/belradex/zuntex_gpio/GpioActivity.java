/*
 * Drives a two-gate RFID portal: a background loop polls two GPIO inputs from an RFIDWithUHFA4
 * device and turns each input change into a string message such as "GATEA@" or "STOPB@" for the
 * main-thread Handler. When a gate becomes active, the Handler starts a UHF tag inventory on the
 * RFIDWithUHFA8 reader, whose TagThread sends each new EPC back to the Handler as
 * "READING@epc@rssi". When a gate is released, senddata works out from the gate flags whether the
 * pass was IN, OUT or neither, and itempostdata posts the collected tags through Retrofit, saving
 * them in the local database when the post fails. Site and sector come from two spinners filled
 * from the server and are kept in the "ZUNTEXGPIO" SharedPreferences, which gate both reading and
 * posting. Timers and schedulers log memory, clear the cache, check the gate labels every minute
 * and set alarms that relaunch MainActivity.
 */
package com.belradex.zuntex_gpio;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belradex.zuntex_gpio.Config.API;
import com.belradex.zuntex_gpio.Config.Utils;
import com.belradex.zuntex_gpio.DB.MyDatabase;
import com.belradex.zuntex_gpio.Model.ModelSector;
import com.belradex.zuntex_gpio.Model.ModelSite;
import com.belradex.zuntex_gpio.Model.Msg;
import com.belradex.zuntex_gpio.Model.PostDataA;
import com.belradex.zuntex_gpio.Model.PostDataitem;
import com.belradex.zuntex_gpio.Model.PostDataitemA;
import com.rscja.deviceapi.RFIDWithUHFA4;
import com.rscja.deviceapi.RFIDWithUHFA8;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GpioActivity extends AppCompatActivity {

    /**
     * Runs the one-minute task that posts TASK and TASK2 to the Handler; startScheduledTask
     * replaces it on every resume and onDestroy shuts it down.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Set only by restarteveryweek, which keeps a weekly repeating task on it.
     */
    private ScheduledExecutorService restartonweek;
    /**
     * Both timers are created in onCreate and cancelled in onDestroy; their tasks run on each
     * Timer's own thread.
     */
    private Timer timerMemoryLog;
    private Timer timerCache;


    Button gpioah,gpioal,gpiobh,gpiobl,Readingbtn,Syncbtn;
    TextView epctv,directiontv,datetimetv,sitetv,sectortv,text_a,text_b,text_ax,text_bx;
    MyDatabase.MyDataBaseHelper dataBaseHelper;
    List<ModelSector.ModelSectorList> Sectorvalue;
    List<ModelSite.ModelSiteList> plantvalue;
    String siteid = "";
    String sectorid = "";
    private boolean loopFlag = false;
    /**
     * Keeps the gate polling loop in onCreate running; it is set just before that loop starts.
     */
    private boolean gpioFlag = false;

    /**
     * True while a gate is counted as active: set when its GATEA or GATEB message is sent and
     * cleared when its STOPA or STOPB message is sent. The polling thread and the simulation
     * buttons both write these flags.
     */
    public boolean gateA = false;
    public boolean gateB = false;
    public boolean isBuzzer = true;

    /**
     * Mark which gate opened the current pass: the Handler starts reading or calls senddata for a
     * gate only while the other gate's passed flag is false, and senddata clears both.
     */
    public boolean passedA = false;
    public boolean passedB = false;


    /**
     * Set by the Handler on GATEA or GATEB; senddata checks the opposite gate's flag to tell a
     * full crossing from a gate that fired alone.
     */
    public boolean moveA = false;
    public boolean moveB = false;


    Spinner site_spinner,sector_spinner;
    TextView site_text,sector_value,memoryDetails;

    /**
     * EPCs already forwarded during the current pass; TagThread sends a READING message only for
     * an EPC not yet in this set, and it is replaced by an empty set after a post or a pass with
     * no crossing.
     */
    static HashSet<String> uniqueSet;
    /**
     * Hold the marker "A" or "AN" (gate B: "B" or "BN") so each activation or release message goes
     * out once per edge; the set is replaced with an empty one on every release, so the next
     * activation finds no "A" and fires again.
     */
    static HashSet<String> uniqueSetA;
    static HashSet<String> uniqueSetB;

    /**
     * The same tags are kept twice: dataitems has only EPC and time, and dataitemsA entries get
     * direction, site, sector and device number filled in by itempostdata before posting.
     */
    ArrayList<PostDataitem> dataitems;
    ArrayList<PostDataitemA> dataitemsA;

    /**
     * Holds the list that itempostdata is posting, so its failure callback can store each entry in
     * the database.
     */
    ArrayList<PostDataitemA> mydatas;

    /**
     * Site and sector ids loaded from preferences by display(); every posted or stored tag carries
     * them.
     */
    String rsiteid = "",rsectorid = "";

    int debounceLimit = 3;
    int debounceCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpio);

        // Called before any view is bound, so the hourly restart is arranged even when the folder
        // check further down makes onCreate return early.
        Utils.scheduleHourlyRestart(getApplicationContext());



        dataBaseHelper = new MyDatabase.MyDataBaseHelper(getApplicationContext());


        memoryDetails = findViewById(R.id.memoryDetails);

        gpioah = findViewById(R.id.gpioah);
        gpioal = findViewById(R.id.gpioal);

        gpiobh = findViewById(R.id.gpiobh);
        gpiobl = findViewById(R.id.gpiobl);


        Readingbtn = findViewById(R.id.readingbtn);
        Syncbtn = findViewById(R.id.syncbtn);


        epctv = findViewById(R.id.epctv);
        directiontv = findViewById(R.id.directiontv);
        datetimetv = findViewById(R.id.datetimetv);

        sitetv = findViewById(R.id.sitetv);
        sectortv = findViewById(R.id.sectortv);

        text_a = findViewById(R.id.text_a);
        text_b = findViewById(R.id.text_b);

        text_ax = findViewById(R.id.text_ax);
        text_bx = findViewById(R.id.text_bx);

        text_a.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View view) { refresh(); }});


        site_spinner = findViewById(R.id.site_spinner);
        site_text = findViewById(R.id.site_text);
        sector_spinner = findViewById(R.id.sector_spinner);
        sector_value = findViewById(R.id.sector_value);

        epctv.setText("");


       // Obtains the RFIDWithUHFA8 reader and starts its InitTask; readTag calls initUHF again
       // before each inventory start.
       initUHF();


//  Memorylog   \\


        timerMemoryLog = new Timer();
        // The first run is at delay 0, so the memory label is filled as soon as the activity is
        // created.
        timerMemoryLog.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Log.d("TimerTask", "Read tag executed");
                runOnUiThread(new Runnable() { // Ensure UI updates are on the main thread
                    @Override
                    public void run() {
                        logMemoryUsage();
                    }});
            }
        }, 0, 60000); // Executes logMemoryUsage() every minute



//  ClearCache   \\

        timerCache = new Timer();
        // Runs on the Timer thread, not the main thread, and its first run also happens at delay
        // 0.
        timerCache.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Log.d("TimerCacheTask", "Task executed");
                // Delete the files in the app cache directory
                clearCache(GpioActivity.this);

            }
        }, 0, 3600000); // Run every hour



        // Order of evaluation matters: the first test creates IDT/ZGPIO with mkdirs, so IDT
        // already exists when folderA is made with mkdir, which only creates the last level. If
        // either folder cannot be found or created, onCreate returns here and display, the tag
        // lists, the A4 device, every button listener, the gate sets, the polling loop and the
        // spinners are never set up.
        File folder = new File(Environment.getExternalStorageDirectory(), "IDT/ZGPIO");
        File folderA = new File(Environment.getExternalStorageDirectory(), "IDT/ZGPIOA");

        if (!((folder.exists() || folder.mkdirs()) && (folderA.exists() || folderA.mkdir()))) {
            Log.d("App","failed to create directory");
            return;
        }


        // Fills sitetv, sectortv and the saved ids before the first read can happen.
        display();

        uniqueSet = new HashSet<>();

        dataitems = new ArrayList<>();
        dataitemsA = new ArrayList<>();



        // This device supplies the gate inputs; if getInstance throws, the field stays null, the
        // first inputStatus call in the polling loop throws, and the catch there shows "0" on both
        // gate labels.
        try { rfidWithUHFA4 = RFIDWithUHFA4.getInstance(); } catch (ConfigurationException e) {
            e.printStackTrace(); }



 //---------------------------------------- Reading Button -------------------------------------------\\

        Readingbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reading starts only when both the saved site and sector labels are non-empty;
                // the Handler and checkonlinestatus2 start reading with performClick, so automatic
                // starts go through the same check.
                if (sitetv.getText().toString().length() > 0) {
                    if (sectortv.getText().toString().length() > 0) {

                       readTag();

                    } else { Toast.makeText(GpioActivity.this, "Sector is not Configured", Toast.LENGTH_SHORT).show(); }
                } else { Toast.makeText(GpioActivity.this, "Site is not Configured", Toast.LENGTH_SHORT).show(); }
            }
        });

 //--------------------------------------- Sync Button -----------------------------------------------\\

        Syncbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Sends every row stored in the local database as one batch; see postdbdata.
                    postdbdata();
            }
        });


 //-------------------------------------- Logic Methods -------------------------------------------\\

        gpioah.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {

            // Simulates gate A becoming active with the same steps as the polling loop, but with
            // no debounce: GATEA is sent only if "A" is not yet in uniqueSetA.
            Message msg = handler.obtainMessage();
            msg.obj = "GATEA@";

            if(!uniqueSetA.contains("A")){

                handler.sendMessage(msg);
                gateA = true;
            }

            uniqueSetA.add("A");
        }
        });
        gpioal.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {

            // Simulates gate A being released; nothing happens unless gateA was set by an earlier
            // activation.
            if(gateA){

                gateA = false;
                uniqueSetA = new HashSet<>();


                Message msg = handler.obtainMessage();
                msg.obj = "STOPA@";

                if(!uniqueSetA.contains("AN")){

                    handler.sendMessage(msg);
                }

                uniqueSetA.add("AN");
            }


        }
        });






        // Gate B counterpart of the gate A activation button.
        gpiobh.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {

            Message msg = handler.obtainMessage();
            msg.obj = "GATEB@";

            if(!uniqueSetB.contains("B")){

               handler.sendMessage(msg);
                gateB = true;
            }

            uniqueSetB.add("B");
        }
        });
        // Gate B counterpart of the gate A release button.
        gpiobl.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {


            if(gateB){

                gateB = false;
                uniqueSetB = new HashSet<>();


                Message msg = handler.obtainMessage();
                msg.obj = "STOPB@";

                if(!uniqueSetB.contains("BN")){

                    handler.sendMessage(msg);
                }

                uniqueSetB.add("BN");
            }
        }
        });


        // Created after the listeners are attached but before the polling thread starts, which
        // reads and replaces these sets.
        uniqueSetA = new HashSet<>();
        uniqueSetB = new HashSet<>();



        // gpioFlag is cleared in onDestroy, which ends polling.
        gpioFlag = true;

        // Poll the two gate inputs and forward their state changes to the handler
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {



                try {

                    // Polls with no pause between rounds; a null list skips straight to the next
                    // poll. Index 0 is read as gate A and index 1 as gate B, and a state of 0 is
                    // treated as the gate being triggered.
                    while(gpioFlag) {

                        List<GPIStateEntity> list = rfidWithUHFA4.inputStatus();
                        if (list == null) {
                            continue;
                        }


                            // GATEAX is sent on every low poll and only drives the raw indicator
                            // text_ax, while GATEA waits for the debounce below.
                            if (list.get(0).getGpiState() == 0) {

                                Message msg1 = handler.obtainMessage();
                                msg1.obj = "GATEAX@";
                                handler.sendMessage(msg1);

                                // Debounce: debounceCount must climb past debounceLimit (3) before
                                // a low input counts as a gate hit. Polls 1 to 4 only raise it from
                                // 0 to 4, and the fifth low poll sends GATEA. Low polls on gate A
                                // and gate B both raise the same counter, and only a STOPA or STOPB
                                // in the handler resets it to 0.
                                if(debounceLimit < debounceCount) {

                                    Message msg = handler.obtainMessage();
                                    msg.obj = "GATEA@";

                                    if(!uniqueSetA.contains("A")){

                                        handler.sendMessage(msg);
                                        gateA = true;
                                    }

                                    uniqueSetA.add("A");

                                } else {debounceCount++;}

                            } else {

                                // STOPAX is sent on every high poll; STOPA goes out only on the
                                // first high poll after gateA was set, because gateA is cleared in
                                // the same step.
                                Message msg = handler.obtainMessage();
                                msg.obj = "STOPAX@";
                                handler.sendMessage(msg);


                                if(gateA){

                                    gateA = false;
                                    // A fresh set, then "AN" is added, so the next activation
                                    // finds no "A" and is reported again.
                                    uniqueSetA = new HashSet<>();


                                    Message msg1 = handler.obtainMessage();
                                    msg1.obj = "STOPA@";

                                    if(!uniqueSetA.contains("AN")){

                                        handler.sendMessage(msg1);
                                    }

                                    uniqueSetA.add("AN");
                                }

                            }




                            // Gate B is read in the same round; since both gates raise the shared
                            // debounceCount, two low inputs raise it by two per round.
                            if (list.get(1).getGpiState() == 0) {

                                Message msg1 = handler.obtainMessage();
                                msg1.obj = "GATEBX@";
                                handler.sendMessage(msg1);


                                // Uses the same debounceCount as gate A, so a count built up on
                                // gate A can let gate B through on its first low poll.
                                if(debounceLimit < debounceCount) {

                                    Message msg = handler.obtainMessage();
                                    msg.obj = "GATEB@";

                                    if(!uniqueSetB.contains("B")){

                                        handler.sendMessage(msg);
                                        gateB = true;
                                    }

                                    uniqueSetB.add("B");
                                } else { debounceCount++; }

                            } else {

                                Message msg = handler.obtainMessage();
                                msg.obj = "STOPBX@";
                                handler.sendMessage(msg);


                                // Gate B release mirrors the gate A case above, so STOPB is sent
                                // once per activation.
                                if(gateB){

                                    gateB = false;
                                    uniqueSetB = new HashSet<>();


                                    Message msg1 = handler.obtainMessage();
                                    msg1.obj = "STOPB@";

                                    if(!uniqueSetB.contains("BN")){

                                        handler.sendMessage(msg1);
                                    }

                                    uniqueSetB.add("BN");
                                }

                            }
                    }

                } catch (Exception e) { e.printStackTrace();

                    runOnUiThread(new Runnable() { @Override
                    public void run() { text_a.setText("0"); text_b.setText("0"); }});
                    }
            }
        });

 //------------------------------------- Spinner List --------------------------------------------\\

        getSiteSpinner();

        site_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the "Select" entry added in getSiteSpinner; choosing it clears
                // siteid but leaves the saved preferences as they are, so the stored site still
                // applies.
                if(i==0)
                {
                    String item = adapterView.getItemAtPosition(i).toString();
                    site_text.setText(item);

                    siteid="";
                }
                else {
                    // The adapter array is shifted by one for "Select", so spinner position i maps
                    // to plantvalue index i-1; position 2, for example, reads plantvalue.get(1).
                    site_text. setText(plantvalue.get(i-1).getSiteName());
                    siteid=plantvalue.get(i-1).getSiteid();
                    // Loads that site's sectors asynchronously; the sector spinner gets a new
                    // adapter when the reply arrives.
                    getSectorSpinner(siteid);

                    // Saved under the same keys that display() reads, and display() then copies
                    // them into sitetv and rsiteid, which reading and posting depend on.
                    SharedPreferences userDetails = getSharedPreferences("ZUNTEXGPIO", MODE_PRIVATE);
                    SharedPreferences.Editor edit = userDetails.edit();
                    edit.putString("site",site_text.getText().toString());
                    edit.putString("siteid",siteid );
                    edit.apply();
                    display();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sector_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // As for sites, position 0 is the "Select" placeholder and clears only sectorid,
                // not the stored sector.
                if(i==0)
                {
                    String item = adapterView.getItemAtPosition(i).toString();
                    sector_value.setText(item);
                    sectorid="";
                }
                else {
                    // Position i maps to Sectorvalue index i-1 because of the placeholder at
                    // position 0.
                    sector_value.setText(Sectorvalue.get(i - 1).getSectorName());
                    sectorid = Sectorvalue.get(i - 1).getSecid();

                    // Stored under "sector" and "sectorid", then display() refreshes sectortv and
                    // rsectorid from them.
                    SharedPreferences userDetails = getSharedPreferences("ZUNTEXGPIO", MODE_PRIVATE);
                    SharedPreferences.Editor edit = userDetails.edit();
                    edit.putString("sector",sector_value.getText().toString());
                    edit.putString("sectorid",sectorid );
                    edit.apply();
                    display();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });






    }

    /**
     * Called from refresh before MainActivity is launched again.
     */
    public void fin(){ finish(); }


    @Override
    protected void onResume() {
        super.onResume();

        // A new scheduler replaces the last one on every resume.
        startScheduledTask();
        // Arms the 07:00 one-shot alarm again on every resume, since setExact fires only once.
        scheduleAppRestart();


        Utils.scheduleWeeklyRestart(this);



    }


    /**
     * The first run is immediate and then one every 7 days; each run sends an intent with a
     * "state" extra to a service in the named package.
     */
    private void restarteveryweek() {
        restartonweek = Executors.newSingleThreadScheduledExecutor();

        restartonweek.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent("android.intent.action.INSTALL_PKG");
                intent.setPackage("com.android.usettings");
                intent.putExtra("state", 4);
                startService(intent);

            }
        }, 0, 7, TimeUnit.DAYS);
    }





    /**
     * Returns the first non-loopback address whose text has no ':' and so is IPv4, scanning
     * interfaces in the order the platform lists them. Returns null when none is found or when
     * enumeration throws.
     */
    public String getIpAddress() {

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                String sAddr = addr.getHostAddress();
                boolean isIPv4 = sAddr.indexOf(':')<0;

                        if (isIPv4)
                            return sAddr;
                    }
                }
            }

        } catch (Exception ex) { ex.printStackTrace(); }
                return null;
    }


    /**
     * The previous scheduler is shut down first so repeated resumes do not stack extra minute
     * tasks.
     */
    private void startScheduledTask() {
        if (scheduler != null) {
            scheduler.shutdown();
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();

        // Starts at once and repeats every minute; TASK and TASK2 are queued in that order, so the
        // main thread runs checkonlinestatus before checkonlinestatus2.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.obj = "TASK@";

                handler.sendMessage(msg);

                Message msg2 = handler.obtainMessage();
                msg2.obj = "TASK2@";

                handler.sendMessage(msg2);

                Log.d("GPIOActivityTASK", "Task executed for Min");
            }
         }, 0, 1, TimeUnit.MINUTES);
    }

    /**
     * Builds today's 07:00:00 in local time, moving it to tomorrow if that moment has passed: at
     * 09:15 the alarm is for 07:00 the next day, at 06:30 for 07:00 today. Milliseconds are not
     * cleared, so the alarm carries the current millisecond. With request code 0 and
     * FLAG_CANCEL_CURRENT, each call replaces any earlier pending intent for MainActivity with
     * that code.
     */
    private void scheduleAppRestart() {         //Restart app at 7:00 AM everyday
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 7); // Set the hour to 7 AM
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // If that time has passed today, set the next day
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Same calculation as scheduleAppRestart with 15:42:30 as the target; it uses the same request
     * code 0, so arming it replaces the 07:00 pending intent.
     */
    private void scheduleAppRestart9() { //        Restart app at 15:42:30 everyday
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 15);
        calendar.set(Calendar.MINUTE, 42);
        calendar.set(Calendar.SECOND, 30);

        // If that time has passed today, set the next day
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

    }
    /**
     * Same calculation with 15:43:00 as the target and the same request code 0.
     */
    private void scheduleAppRestart12() { //        Restart app at 15:43 everyday
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 15);
        calendar.set(Calendar.MINUTE, 43);
        calendar.set(Calendar.SECOND, 0);

        // If that time has passed today, set the next day
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

    }

    /**
     * Every key defaults to an empty string, so before any selection the site and sector labels
     * are empty and both reading and posting refuse to run.
     */
    private void display() {

        SharedPreferences userDetails = getSharedPreferences("ZUNTEXGPIO", MODE_PRIVATE);
        final String plant_storage=userDetails.getString("site","");
        sitetv.setText(plant_storage);
        final String sector_storage=userDetails.getString("sector","");
        sectortv.setText(sector_storage);
        rsiteid=userDetails.getString("siteid","");
        rsectorid=userDetails.getString("sectorid","");

    }

    /**
     * Builds a new Retrofit client for each call; the reply arrives on the main thread, where the
     * spinner is updated.
     */
    private void getSiteSpinner() {



        Retrofit retrofit=new Retrofit
                .Builder()
                .baseUrl(Utils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        API api=retrofit.create(API.class);
        Call<ModelSite> call=api.getModelSite();
        call.enqueue(new Callback<ModelSite>() {
            @Override
            public void onResponse(Call<ModelSite> call, Response<ModelSite> response) {
                // Retrofit leaves the body null for an error status, so both an empty reply and an
                // HTTP error show the "No Site Data Available" toast; an empty or null list shows
                // nothing and leaves the spinner as it was.
                if (response.body() != null) {
                    ModelSite apiResponse = response.body();
                    plantvalue= apiResponse.getData();

                    if (plantvalue != null && plantvalue.size() > 0) {
                        // For 3 sites the array has 4 slots: "Select" at 0 and the names at 1 to
                        // 3.
                        String[] siteNames = new String[plantvalue.size() + 1];
                        siteNames[0] = "Select";
                        int j=0;
                        for (int i = 0; i < plantvalue.size(); i++) {
                            j++;

                            siteNames[j] = plantvalue.get(i).getSiteName();
                            // A new adapter is set on every pass of the loop; the last pass sets
                            // it with the complete array.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(GpioActivity.this, android.R.layout.simple_spinner_item, siteNames);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            site_spinner.setAdapter(adapter);
                        }
                    }

                }

                else {
                    Toast.makeText(getApplicationContext(), "No Site Data Available", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ModelSite> call, Throwable t) {
                // Network or conversion errors end here; the spinner keeps its previous contents.
                Toast.makeText(getApplicationContext(), ""+t.toString(), Toast.LENGTH_SHORT).show();

                Log.e("Site Failure",t.toString());

            }
        });
    }

    /**
     * Same flow as getSiteSpinner, asking for the sectors of the given site id.
     */
    private void getSectorSpinner(String siteid) {


        Retrofit retrofit=new Retrofit
                .Builder()
                .baseUrl(Utils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        API api=retrofit.create(API.class);
        Call<ModelSector> call=api.getModelSector(siteid);
        call.enqueue(new Callback<ModelSector>() {
            @Override
            public void onResponse(Call<ModelSector> call, Response<ModelSector> response) {
                // A null body, including any HTTP error status, shows "No Sector Data Available".
                if (response.body() != null) {
                    ModelSector apiResponse = response.body();
                    Sectorvalue= apiResponse.getData();

                    if (Sectorvalue != null && Sectorvalue.size() > 0) {
                        // The placeholder "Select" takes slot 0, so the array is one longer than
                        // the sector list.
                        String[] sectorNames = new String[Sectorvalue.size() + 1];
                        sectorNames[0] = "Select";
                        int j=0;
                        for (int i = 0; i < Sectorvalue.size(); i++) {
                            j++;

                            sectorNames[j] = Sectorvalue.get(i).getSectorName();
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(GpioActivity.this, android.R.layout.simple_spinner_item, sectorNames);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            sector_spinner.setAdapter(adapter);
                        }
                    }

                }

                else {
                    Toast.makeText(getApplicationContext(), "No Sector Data Available", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ModelSector> call, Throwable t) {
                Toast.makeText(getApplicationContext(), ""+t.toString(), Toast.LENGTH_SHORT).show();

                Log.e("Sector Failure",t.toString());

            }
        });
    }

    /**
     * Called by the Handler when a gate is released; it decides whether the pass was a crossing.
     * Tracing the Handler: gate A activates first and gate B second, then on release
     * senddata("GATEA") finds moveB set and posts "In"; with gate B first and gate A second,
     * senddata("GATEB") finds moveA set and posts "Out". A gate that fires and releases alone
     * takes the else branch.
     */
    private void senddata(String direction) {


        // The on-screen time uses the 24-hour clock, as the stored tag times in addEPCToList do.
        SimpleDateFormat dt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        String nowDateTime = dt.format(date);  //  Date and time
        datetimetv.setText(nowDateTime);


        passedA = false;
        passedB = false;




        // Releasing gate A with moveB set means gate B fired during this pass.
        if(direction.equals("GATEA")){

                if(moveB){

                    stopInventory();

                    moveA = false;
                    moveB = false;

                    passedA = false;
                    passedB = false;

                    gateA = false;
                    gateB = false;

                    uniqueSetA = new HashSet<>();
                    uniqueSetB = new HashSet<>();

                    directiontv.setText("Direction IN");

                    // Posts the tags gathered in dataitemsA with direction "In"; uniqueSet and the
                    // lists are cleared by itempostdata's callbacks.
                    itempostdata("In");

                } else {

                    // No crossing: every flag and set is reset and the tags read during this pass
                    // are dropped without being posted or stored.
                    moveA = false;
                    moveB = false;

                    passedA = false;
                    passedB = false;

                    gateA = false;
                    gateB = false;

                    uniqueSetA = new HashSet<>();
                    uniqueSetB = new HashSet<>();
                    uniqueSet = new HashSet<>();

                    dataitems = new ArrayList<>();
                    dataitemsA = new ArrayList<>();                   }}



//  Out direction g2


        if(direction.equals("GATEB")){

            // Mirror of the gate A case: releasing gate B after gate A fired is an OUT crossing.
            // In both crossing branches uniqueSet and dataitems are left as they are here and are
            // cleared once the post is answered or its tags are saved in the database.
            if (moveA) {

                stopInventory();

                moveA = false;
                moveB = false;

                passedA = false;
                passedB = false;

                gateA = false;
                gateB = false;

                uniqueSetA = new HashSet<>();
                uniqueSetB = new HashSet<>();

                directiontv.setText("Direction OUT");

                itempostdata("Out");

            } else {

                // Gate B fired alone, so the pass is discarded the same way as in the gate A case.
                moveA = false;
                moveB = false;

                passedA = false;
                passedB = false;

                gateA = false;
                gateB = false;

                uniqueSetA = new HashSet<>();
                uniqueSetB = new HashSet<>();
                uniqueSet = new HashSet<>();

                dataitems = new ArrayList<>();
                dataitemsA = new ArrayList<>();                }}




    }
    /**
     * Sends every row held in the local upload table as one PostDataA; the local name mydatas here
     * hides the field of the same name.
     */
    private void postdbdata() {

        ArrayList<PostDataitemA> mydatas = dataBaseHelper.GetUploadDATA();

        if (mydatas.size() > 0) {


            PostDataA postDataA = new PostDataA();
            postDataA.setData(mydatas);


            if (mydatas != null) {

                Retrofit retrofit = new Retrofit
                        .Builder()
                        .baseUrl(Utils.BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();


                API api = retrofit.create(API.class);
                Call<Msg> call = api.postdata(postDataA);

                call.enqueue(new Callback<Msg>() {
                    @Override
                    public void onResponse(Call<Msg> call, Response<Msg> response) {
                        // Retrofit calls onResponse for any HTTP status; an error status is a
                        // failure, and the saved rows are kept.
                        if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                        // Rows are deleted only after a successful reply; on failure they stay for
                        // the next sync or the next successful post.
                        uniqueSet = new HashSet<>();
                        dataitems = new ArrayList<>();
                        dataBaseHelper.onDeleteUpload();
                        Msg msg = response.body();
                        Toast.makeText(GpioActivity.this, "" + msg.getMsg(), Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onFailure(Call<Msg> call, Throwable t) {
                        Toast.makeText(GpioActivity.this, "" + t.toString(), Toast.LENGTH_LONG).show();
                        Log.d("PostInventoryList", "onFailure: " + t.toString());
                    }
                });
            }
        }

    }
    /**
     * Tags each collected item with direction, site id, sector id and the device's ANDROID_ID,
     * then posts them as one batch. mydatas is the same list object as dataitemsA, so the fields
     * are set in place.
     */
    private void itempostdata(String dir) {


        String deviceno = android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        mydatas=this.dataitemsA;


        if (mydatas != null) {

            for(int i =0; i < mydatas.size();i++){

                mydatas.get(i).setDirection(dir);
                mydatas.get(i).setSiteid(rsiteid);
                mydatas.get(i).setSecid(rsectorid);
                mydatas.get(i).setDeviceno(deviceno);


            }

            PostDataA postDataA = new PostDataA();
            postDataA.setData(mydatas);


            // With no saved site or sector the batch is neither sent nor stored; it stays in
            // dataitemsA until a later reset clears it.
            if (sitetv.getText().toString().length() > 0) {
                if (sectortv.getText().toString().length() > 0) {

                    if (mydatas != null && dataitems != null) {

                        Retrofit retrofit = new Retrofit
                                .Builder()
                                .baseUrl(Utils.BASE_URL)
                                .addConverterFactory(GsonConverterFactory.create())
                                .build();


                        API api = retrofit.create(API.class);
                        Call<Msg> call = api.postdata(postDataA);


                        // An empty batch is never enqueued, so a crossing with no tags read
                        // changes nothing.
                        int count = 0;

                        try {count = postDataA.getData().size();}
                        catch(Exception E){  }

                        if (count > 0) {

                            call.enqueue(new Callback<Msg>() {
                                @Override
                                public void onResponse(Call<Msg> call, Response<Msg> response) {

                                    // An error status is a failure: the tags are kept in the database.
                                    if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                                    // Clears the pass's tag state after a successful post.
                                    uniqueSet = new HashSet<>();
                                    dataitems = new ArrayList<>();
                                    // Both names point to one new list, so later reads append to a
                                    // fresh batch.
                                    mydatas = dataitemsA = new ArrayList<>();

                                    Msg msg = response.body();
                                    // A successful reply shows the server is reachable, so any
                                    // rows stored after earlier failures are sent now.
                                    postdbdata();
                                    Toast.makeText(GpioActivity.this, "" + msg.getMsg(), Toast.LENGTH_LONG).show();

                                }

                                @Override
                                public void onFailure(Call<Msg> call, Throwable t) {

                                    // Keep the unsent tags in the local database for a later sync
                                    for(int i = 0; i < mydatas.size(); i++){


                                        // dir and deviceno are those captured when the post was
                                        // built, while rsiteid and rsectorid are read when the
                                        // callback runs.
                                        dataBaseHelper.DatatoUpload(mydatas.get(i).getEpcHex(), mydatas.get(i).getTimestamp(),dir,rsiteid,rsectorid,deviceno);

                                    }
                                    // The in-memory lists are cleared after storing, so the same
                                    // tags are not stored again or posted twice.
                                    uniqueSet = new HashSet<>();
                                    dataitems = new ArrayList<>();
                                    mydatas = dataitemsA = new ArrayList<>();

                                    Toast.makeText(GpioActivity.this, "" + t.toString(), Toast.LENGTH_LONG).show();
                                    Log.d("PostInventoryList", "onFailure: " + t.toString());
                                }
                            });

                        }

                    }
                } else {
                    Toast.makeText(GpioActivity.this, "Sector is not Configured", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(GpioActivity.this, "Site is not Configured", Toast.LENGTH_SHORT).show();
            }

        }




    }

    /**
     * Polls the gates the same way as the loop in onCreate but sends no GATEAX or STOPAX indicator
     * messages, and loops with while(true) until an exception ends it.
     */
    class GpioThread extends Thread{

                @Override
                public void run() {

                    try {


            while (true){

            List<GPIStateEntity> list = rfidWithUHFA4.inputStatus();
            if (list == null) {
                continue;
            }


                if (list.get(0).getGpiState() == 0) {

                    if(debounceLimit < debounceCount) {

                        Message msg = handler.obtainMessage();
                        msg.obj = "GATEA@";

                        if(!uniqueSetA.contains("A")){

                            handler.sendMessage(msg);
                            gateA = true;
                        }

                        uniqueSetA.add("A");

                    } else {debounceCount++;}

                } else {

                    if(gateA){

                        gateA = false;
                        uniqueSetA = new HashSet<>();


                        Message msg = handler.obtainMessage();
                        msg.obj = "STOPA@";

                        if(!uniqueSetA.contains("AN")){

                            handler.sendMessage(msg);
                        }

                        uniqueSetA.add("AN");
                    }

                }




                if (list.get(1).getGpiState() == 0) {

                    if(debounceLimit < debounceCount) {

                        Message msg = handler.obtainMessage();
                        msg.obj = "GATEB@";

                        if(!uniqueSetB.contains("B")){

                            handler.sendMessage(msg);
                            gateB = true;
                        }

                        uniqueSetB.add("B");
                    } else { debounceCount++; }

                } else {

                    if(gateB){

                        gateB = false;
                        uniqueSetB = new HashSet<>();


                        Message msg = handler.obtainMessage();
                        msg.obj = "STOPB@";

                        if(!uniqueSetB.contains("BN")){

                            handler.sendMessage(msg);
                        }

                        uniqueSetB.add("BN");
                    }

                }
            }

                    } catch (Exception e) { e.printStackTrace(); }
                }
    }

    /**
     * Created during construction on the main thread, so every message is handled there. Messages
     * are strings of the form kind@field@field; after splitting on '@', ar[0] selects the action,
     * and only READING carries the EPC and RSSI in ar[1] and ar[2].
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            String data = msg.obj+"";
            String[] ar = data.split("@");

            if(ar[0].equals("READING")){

                if(!uniqueSet.contains(ar)){

                    Log.d("fgfgfgfg", ar[1]);
                    // TagThread forwards an EPC only the first time it appears in uniqueSet during
                    // a pass, so each tag is added once per pass.
                    addEPCToList(ar[1],ar[2]);
                }


            } else if(ar[0].equals("TASK")){
                checkonlinestatus();


            } else     if(ar[0].equals("TASK2")){
                checkonlinestatus2();


            }else if(ar[0].equals("GATEA")){
                // text_a shows the debounced gate A state, which checkonlinestatus compares with
                // the raw text_ax.
                text_a.setText("1"); moveA = true;
                Log.d("ZUNTEXERROR", ":::GPIO CHECK:::HIGHA");

                // The reading button is clicked only when gate B has not started this pass; if its
                // label already reads "Status: Reading", the click reaches readTag's stop branch
                // instead.
                if(!passedB) {passedA = true; Log.d("ZUNTEXERROR",":::START CHECK A:::"); Readingbtn.performClick();}


            } else if(ar[0].equals("GATEAX")){
                text_ax.setText("1");


            } else if(ar[0].equals("GATEB")){
                text_b.setText("1"); moveB = true;

                // Mirror of gate A: reading starts here only when gate A has not opened the pass.
                if(!passedA) {passedB = true;Log.d("ZUNTEXERROR",":::START CHECK B:::"); Readingbtn.performClick();}



                Log.d("ZUNTEXERROR", ":::GPIO CHECK:::HIGHB");


            } else if(ar[0].equals("GATEBX")){
                text_bx.setText("1");


            } else if(ar[0].equals("STOPA")){

                // Clearing debounceCount here means the next activation of either gate must pass
                // the debounce again.
                text_a.setText("0"); debounceCount = 0;

                // The gate released first decides: when gate B opened the pass, this release is
                // ignored and the crossing is judged on gate B's release.
                if(!passedB) {passedA = true; stopInventory(); senddata("GATEA");}


                Log.d("ZUNTEXERROR", ":::GPIO CHECK:::STOPA");


            } else if(ar[0].equals("STOPAX")){
                text_ax.setText("0");


            } else if(ar[0].equals("STOPB")){

                text_b.setText("0"); debounceCount = 0;

                // Gate B release: reading stops and senddata judges the pass unless gate A opened
                // it.
                if(!passedA) {passedB = true; Log.d("ZUNTEXERROR",":::START CHECK NB:::"); stopInventory(); senddata("GATEB");}



                Log.d("ZUNTEXERROR", ":::GPIO CHECK:::STOPB");
            } else if(ar[0].equals("STOPBX")){
                text_bx.setText("0");

            }
        }
    };


    /**
     * The timestamp uses local time as "yyyy-MM-dd HH:mm:ss"; the rssi argument is not stored. The
     * PostDataitemA is created with four empty fields, which itempostdata fills before posting.
     */
    private void addEPCToList(String epc, String rssi) {

        Log.d("ZUNTEXERROR", ":::EPC CHECK:::"+epc);

        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        String nowDateTime = dt.format(date);


        dataitems.add(new PostDataitem(epc,nowDateTime));     // Without Direction
        PostDataitemA as = new PostDataitemA(epc,nowDateTime,"","","","");      // With Direction
        dataitemsA.add(as);

        if (!TextUtils.isEmpty(epc)) {


            Log.d("EPC",epc);

                // epctv lists the EPCs separated by spaces and is cleared each time readTag starts
                // a new inventory.
                epctv.append(epc+" ");

        }

    }


    /**
     * Called for every accepted read, including repeats of an EPC already in uniqueSet, because
     * TagThread sounds the buzzer before its duplicate check.
     */
    public void playSound() {

        if (isBuzzer) {
            mReader.buzzer();
        }
    }

    private void readTag() {

        // Whenever a reader already exists, initUHF runs again, fetching the instance and starting
        // a new InitTask before each start or stop.
        if(mReader != null){


            Log.d("TagRead","Again InitUHF");
            initUHF();

        }

        // Without a reader instance nothing starts, and the label stays "Status: Stopped".
        if (mReader != null && Readingbtn.getText().equals("Status: Stopped")) {

            // On success the label switches to "Status: Reading", loopFlag is set and a new
            // TagThread starts reading the buffer; on failure the reader is told to stop and the
            // label stays "Status: Stopped".
            boolean result = mReader.startInventoryTag();
            if (result) {
                Log.d("TagRead","Inventory about to start");
                Readingbtn.setText("Status: Reading");
                Readingbtn.setBackgroundColor( Readingbtn.getContext().getResources().getColor(R.color.red_200) );
                loopFlag = true;
                epctv.setText("");
                new TagThread().start();
            } else {
                Log.d("TagRead","Inventory stopped");
                mReader.stopInventory();
            }
        } else {
            // Any label other than "Status: Stopped" leads here, so the button toggles between
            // starting and stopping.
            Log.d("TagRead","Inventory stopped");
            stopInventory();
        }
    }

    /**
     * Reads the reader's tag buffer in a tight loop while loopFlag stays set; stopInventory and
     * onDestroy clear it. Only EPCs starting with "AAA" and exactly 8 characters long are
     * accepted, so a 7- or 12-character EPC is ignored.
     */
    class TagThread extends Thread {

        @Override
        public void run() {

            String strTid;
            String strResult;
            UHFTAGInfo res;

            while (loopFlag) {

                Log.d("TagRead","Inventory started");
                res = mReader.readTagFromBuffer();
                if (res != null) {
                    strTid = res.getTid();
                    if (strTid.length() != 0 && !strTid.equals("0000000000000000") &&
                            !strTid.equals("000000000000000000000000")) {
                        strResult = "TID:" + strTid + "\n";
                    }

                    if(res.getEPC().startsWith("AAA") && res.getEPC().length() == 8){


                        playSound();
                        String rd = res.getEPC();

                        Log.d("TagRead","EPC: "+rd);

                        Message msg = handler.obtainMessage();
                        // Message format read by the Handler: "READING@" plus the EPC plus "@"
                        // plus the RSSI.
                        msg.obj = "READING@"+rd+"@"+res.getRssi();


                        if(!uniqueSet.contains(rd)){

                            Log.e("EPCFOUND", " :1: "+rd);
                            handler.sendMessage(msg);
                            Log.e("EPCFOUND", " :2: "+uniqueSet.size());

                        }
                        Log.e("EPCFOUND", " :3: "+uniqueSet.size());
                        // Added after the send, so the first read of an EPC is forwarded and later
                        // reads in the same pass are not.
                        uniqueSet.add(rd);

                    }


                }

            }

        }
    }

    /**
     * loopFlag is cleared, so the TagThread loop exits, and the label goes back to "Status:
     * Stopped" only if the reader confirms the stop; otherwise a toast appears and the next click
     * will try to stop again.
     */
    private void stopInventory() {

        if (loopFlag) {

            if (mReader.stopInventory()) {
                loopFlag = false;
                Readingbtn.setText("Status: Stopped");
                Readingbtn.setBackgroundColor( Readingbtn.getContext().getResources().getColor(R.color.blue_500) );
            } else Toast.makeText(this, "Inventory Stop", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * onPreExecute shows a spinner dialog on the main thread, doInBackground runs mReader.init off
     * the main thread, and onPostExecute closes the dialog; only a successful init gets a toast,
     * and a failed one shows nothing.
     */
    public class InitTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog mypDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            return mReader.init(GpioActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mypDialog.cancel();

            if (result) {
                Toast.makeText(GpioActivity.this, "Reader Connnected",//init success
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mypDialog = new ProgressDialog(GpioActivity.this);
            mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mypDialog.setMessage("init...");
            mypDialog.setCanceledOnTouchOutside(false);
            mypDialog.show();
        }

    }


    /**
     * When getInstance throws, the message is shown as a toast and mReader keeps its previous
     * value. AsyncTask.execute must be called on the main thread, so it is posted there with
     * runOnUiThread.
     */
    public void initUHF() {

        try {
            mReader = RFIDWithUHFA8.getInstance();
        } catch (Exception ex) {
            toastMessage(ex.getMessage());
            return;
        }

        if (mReader != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new InitTask().execute();
                }
            });

        }
    }

    /**
     * Short toast for reader setup errors from initUHF.
     */
    public void toastMessage(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }



    /**
     * Gate polling and the tag loop end and the reader is released before the activity is torn
     * down. The timers and the latest minute scheduler are stopped after that.
     */
    @Override
    protected void onDestroy() {
        gpioFlag = false;
        loopFlag = false;
        free();

        super.onDestroy();

        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }

        if (timerMemoryLog !=null) {
            timerMemoryLog.cancel();
        }

        if (timerCache !=null) {
            timerCache.cancel();
        }

    }

    /**
     * The UHF tag reader, null until initUHF succeeds; used both from the main thread and from
     * TagThread.
     */
    public RFIDWithUHFA8 mReader;


    /**
     * Releases the reader; onDestroy calls it after both loop flags are cleared.
     */
    private void free() {
        if (mReader != null) {
            mReader.free();
        }
    }

    /**
     * The GPIO input device polled for the gate states; assigned in onCreate.
     */
    RFIDWithUHFA4 rfidWithUHFA4 = null;



    /**
     * Compares each gate's debounced label (text_a, set by GATEA and STOPA) with its raw label
     * (text_ax, set on every poll). A mismatch at the minute tick, for example text_ax "1" while
     * text_a is still "0", restarts the app through refresh. refresh ends the process, so when
     * gate A mismatches, the gate B check is never reached.
     */
    private void checkonlinestatus() {

        Log.d("GPIOActivityTASK", "Task executed for 5Min");



        String vax = text_ax.getText().toString();
        String vbx = text_bx.getText().toString();


        String va = text_a.getText().toString();
        String vb = text_b.getText().toString();

        if(!va.equals(vax)){

            refresh();

        }

        if(!vb.equals(vbx)){

            refresh();

        }



    }

    /**
     * Keeps reading in line with the debounced gate labels: if either gate shows "1" and the
     * button label is "Status: Stopped", reading is started with a click; if both show "0",
     * inventory is stopped. A label holding anything other than "0" or "1" matches no branch.
     */
    private void checkonlinestatus2() {

        Log.d("GPIOActivityTASK", "Task executed for 1Min");



        String vax = text_ax.getText().toString();
        String vbx = text_bx.getText().toString();


        String va = text_a.getText().toString();
        String vb = text_b.getText().toString();


     if(va.equals("1") && vb.equals("1")){

         if(Readingbtn.getText().toString().equals("Status: Stopped")) {Readingbtn.performClick();}
         Log.d("GPIOActivityTASK", "A & B at 1");

     } else if(va.equals("1") && vb.equals("0")){

            if(Readingbtn.getText().toString().equals("Status: Stopped")) {Readingbtn.performClick();}
         Log.d("GPIOActivityTASK", "A at 1 & B at 0");

     } else if(va.equals("0") && vb.equals("1")){

            if(Readingbtn.getText().toString().equals("Status: Stopped")) {Readingbtn.performClick();}
         Log.d("GPIOActivityTASK", "A at 0 & B at 1");

     } else if(va.equals("0") && vb.equals("0")){

          stopInventory();
         Log.d("GPIOActivityTASK", "A at 0 & B at 0");

     }


    }




    /**
     * Starts MainActivity in a new task that clears the old one, then System.exit ends the
     * process, taking the polling thread, timers and static sets with it.
     */
    private void refresh(){

        fin();

        Intent back = new Intent(getApplicationContext(),
                MainActivity.class);
        back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(back);
        finish();
        System.exit(0);

    }

    /**
     * Integer division turns bytes into whole megabytes: totalMem of 4294967296 bytes gives 4096
     * MB. Used memory is total minus available, both already rounded down.
     */
    private void logMemoryUsage() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // Get memory details
        long memTotal = memoryInfo.totalMem / 1024 / 1024;
        long memAvailable = memoryInfo.availMem / 1024 / 1024;
        long memUsed = memTotal - memAvailable;

        // Format the memory details
        String memoryDetailsText = "MemoryInfo \n Used: " + memUsed + " MB | Avail: "
                + memAvailable + " MB | Total: " + memTotal + " MB";

        // Update the TextView with the formatted text
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                memoryDetails.setText(memoryDetailsText);
            }
        });

        // Log the memory details
        Log.d("MemoryInfo", "Used: " + memUsed + " MB | Avail: "
                + memAvailable + " MB | Total: " + memTotal + " MB");
    }



    /**
     * Deletes the cache directory with everything under it; any exception is logged and the next
     * hourly run tries again.
     */
    public void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }

        } catch (Exception e) {
           e.printStackTrace();
            Log.d("ClearCache",   "Error" + e.getMessage());
        }
    }


    /**
     * Goes depth first, removing the children before the directory itself, because File.delete
     * fails on a non-empty directory. A plain file skips straight to delete. Only the result of
     * deleting this entry is returned; the children's results are ignored.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            Log.d("TimerCacheTask",   "Delete executed");
            for (String child : children) {
                deleteDir(new File(dir, child));
            }
        }
        return dir.delete();

    }
}
