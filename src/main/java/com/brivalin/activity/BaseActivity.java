/*
 * Base for screens that react to connectivity: on create it checks the connection and prepares an
 * app folder on external storage, and on every resume it registers itself as the application's
 * connectivity listener. A lost connection opens NoInternetActivity while the screen is in front,
 * and a restored connection closes it. isInbackGround, set in onStop and cleared in onResume,
 * decides whether a loss is shown at once or checked on return.
 */
package com.brivalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.brivalin.CloudUKApplication;
import com.brivalin.R;
import com.brivalin.common.Utils;
import com.brivalin.receiver.ConnectivityReceiver;

import java.io.File;

public class BaseActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener
{
    /**
     * Static, so one path is shared by all subclasses and rewritten on each create; it ends with a
     * slash so file names can be appended directly.
     */
    public static String imgStorepath;
    Activity baseContext;
    /**
     * True from onStop until the next onResume.
     */
    Boolean isInbackGround = false;

    public void CheckInternetConnection() {
        try {
            Utils.checkConnection(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        baseContext=this;
        CheckInternetConnection();

        try
        {
            imgStorepath = Environment.getExternalStorageDirectory()+"/"+getString(R.string.folder_app_name)+"/";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // The folder is created only when absent; mkdirs also creates any missing parent
            // directories.
            File mydir = new File(Environment.getExternalStorageDirectory()+"/"+getString(R.string.folder_app_name)+"/");
            if (!mydir.exists())
                mydir.mkdirs();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        // The offline screen is closed only when it is marked active, so a reconnect with no
        // offline screen open does nothing.
        if(isConnected && NoInternetActivity.active)
        {
            try
            {
                Log.e("!@_@_","FullScreen base Two close");
                NoInternetActivity.close();
                NoInternetActivity.fa.finish();
                NoInternetActivity.fa.finish();
            }
            catch (Exception e){}
        }
        else if (!isConnected)
        {
            try {
                // Only a lost connection gets here. A stopped activity does not open the offline
                // screen; onResume checks the connection on return instead.
                if (!isInbackGround) {
                    Utils.printLog("!_@@", "FullScreen Open");
                    Intent i=new Intent(getApplicationContext(),NoInternetActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Request code 555 is used for every offline-screen launch; onActivityResult
                    // only passes results on to super.
                    startActivityForResult(i,555);
                }
                else {
                    Utils.printLog("!_@bs2act","in back else part");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If still offline, the offline screen opens directly; if online, the current state goes
        // to onNetworkConnectionChanged, which closes an open offline screen.
        if(isInbackGround)
        {
            if (!Utils.isNetworkConnected(BaseActivity.this))
            {
                Intent i=new Intent(getApplicationContext(),NoInternetActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(i,555);
            }
            else
            {
                onNetworkConnectionChanged(ConnectivityReceiver.isConnected());
            }
        }
        isInbackGround = false;

        // Re-registering on each resume points the application's listener at this activity once it
        // is in front again.
        CloudUKApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop()
    {
        Utils.printLog("!_BaseAct ","onStop()");
        try
        {
            // Marked before super.onStop so later connection losses are deferred to onResume.
            isInbackGround = true;
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onStop();
    }
}
