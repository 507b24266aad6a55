/*
 * Builds a read-only diagnostics screen. The toolbar shows the app name and package version, and
 * the text views show heap figures in megabytes, counts from the session's sets map, the
 * connection pool size, the Android release and the device build fields. Each value is formatted
 * through a string resource and rendered with Html.fromHtml. The navigation icon, the session-sets
 * view and the pool view each get a StatsClickListener, told apart by the codes 0, 1 and 2.
 */
package es.vellanor.ita.crtdrd;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.geo.tree.ToolbarActivity;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;

import java.util.Collection;
import java.util.Set;

import app.listeners.StatsClickListener;

import app.session.CerealSession;

public class StatsActivity extends ToolbarActivity {

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setupToolbar(toolbar);
        PackageInfo pInfo;
        // Fallback shown when getPackageInfo throws; the empty catch keeps this value so the title
        // and version view are still filled.
        String packageVersion = " vXXX";
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // For example, versionName "1.2" with versionCode 5 gives " v1.2_5".
            packageVersion = " v" + pInfo.versionName + "_" + pInfo.versionCode;

        } catch (Exception e) {
        }
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_navigate_before_white_24dp));
        toolbar.setTitle(getString(R.string.app_name) + " " + packageVersion);

        toolbar.setNavigationOnClickListener(new StatsClickListener(this, 0));

        // Sections
        TextView usedmemoryTV = findViewById(R.id.stats_usedmemory);
        TextView maxHeapSizeTV = findViewById(R.id.stats_maxheapsize);
        TextView availHeapSizeTV = findViewById(R.id.stats_availheapsize);
        TextView spatialiteManagerTV = findViewById(R.id.stats_spatialitemanagersize);
        TextView connectionPoolTV = findViewById(R.id.stats_connectionpoolmamangersize);
        TextView cartodroidVersionTV = findViewById(R.id.stats_cartodroidversion);
        TextView androidVersionTV = findViewById(R.id.stats_androidversion);
        TextView deviceInfoTV = findViewById(R.id.stats_deviceinfo);


        // Each figure is computed in bytes and then divided by 1024*1024, so it is truncated to
        // whole megabytes.
        Runtime info = Runtime.getRuntime();
        long maxMemory = info.maxMemory() / (1024 * 1024);
        long usedMemory = (info.totalMemory() - info.freeMemory()) / (1024 * 1024);
        // Available means the room left below the heap limit, not the free part of the current
        // heap: with max 256 and used 40 this gives 216.
        long avaliableMemory = maxMemory - usedMemory;

        //MEMORY STATS
        usedmemoryTV.setText(Html.fromHtml(getResources().getString(R.string.usedmemory, usedMemory)));
        maxHeapSizeTV.setText(Html.fromHtml(getResources().getString(R.string.maxheapsize, maxMemory)));
        availHeapSizeTV.setText(Html.fromHtml(getResources().getString(R.string.availheapsize, avaliableMemory)));
        // SPATIALITE MANAGER
        int numLayers = CerealSession.getInstance().sets.size();
        int numObjects = 0;
        for (Set set : (Collection<Set>) CerealSession.getInstance().sets.values()) {
            numObjects += set.size();
        }
        spatialiteManagerTV.setText(Html.fromHtml(getResources().getString(R.string.spatialitemanagersize, numLayers, numObjects)));

        //CONNECTION POOL
        connectionPoolTV.setText(Html.fromHtml(getResources().getString(R.string.connectionpoolmanagersize, ConnectionPoolManagerImpl.getInstance().size())));
        //CARTODROID VERSION
        cartodroidVersionTV.setText(Html.fromHtml(getResources().getString(R.string.cartodroidversion, packageVersion)));
        // ANDROID
        androidVersionTV.setText(Html.fromHtml(getResources().getString(R.string.androidversion, Build.VERSION.RELEASE, Build.VERSION.SDK_INT)));
        // DEVICE INFO
        deviceInfoTV.setText(Html.fromHtml(getResources().getString(R.string.deviceinfo, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.ID)));


        // Codes 1 and 2 let the shared listener tell which section was tapped; code 0 is the
        // toolbar navigation.
        spatialiteManagerTV.setOnClickListener(new StatsClickListener(this, 1));
        connectionPoolTV.setOnClickListener(new StatsClickListener(this, 2));


    }
}
