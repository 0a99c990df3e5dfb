package com.zalroria.bluetooth.le.WifiApp.utill;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zalroria.bluetooth.le.Common.SharedPrefConstant;
import com.zalroria.bluetooth.le.WifiApp.actitvity.ActivityOneTimeWifi;
import com.zalroria.bluetooth.le.WifiApp.actitvity.ActivitySavedRouter;
import com.zalroria.bluetooth.le.WifiApp.actitvity.ActivtiySaveWifiList;
import com.zalroria.bluetooth.le.WifiApp.actitvity.MainFragmentActivityWifi;
import com.zalroria.bluetooth.le.WifiApp.actitvity.RouterActivity;
import com.zalroria.bluetooth.le.WifiApp.commons.TcpClien;

/**
 * Shared TCP helper for the Wi-Fi screens. SetConstant must run before isOnline or ConnectWifi,
 * because both read ctx and Shf.
 */
public class CommonWifi {

    TcpClien mTcpClient;
    /** The connection task started last, which DisconnectWifi cancels; tasks read it as they start. */
    volatile ConnectTask connectTask;
    private Context ctx;

    SharedPrefConstant Shf;

    /**
     * Returns false when there is no active network, as well as when the active network is not
     * connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public void SetConstant(Context ctx) {
        this.ctx = ctx;
        Shf = new SharedPrefConstant(this.ctx);
    }

    /**
     * Starts a new connection task and, 500 ms later, sends msg over it. An empty msg only opens
     * the connection. A null msg throws inside the delayed run.
     */
    public void ConnectWifi(final String msg) {

        connectTask = new ConnectTask();
        connectTask.execute(msg);
        // Handler() binds to the calling thread's looper, so this method must be called from a
        // thread that has one, such as the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Send the message once the connection has had time to open
                if (!msg.equals("")) {
                    SendData(msg);
                }

            }
        }, 500);
    }

    public void DisconnectWifi() {
        // The task started last is cancelled first, so one still waiting for the client below to
        // stop, or still starting, can't open the link again after this call.
        if(connectTask != null && connectTask.getStatus() != AsyncTask.Status.FINISHED) {
            connectTask.cancel(true);
        }
        if (mTcpClient != null) {
            mTcpClient.stopClient();
            mTcpClient = null;
        }
        mTcpClient = null;
    }

    /**
     * Does nothing while no client exists. If a send fails, it reconnects once, and the new
     * connection sends msg as it opens; a failure there comes back as "error", not as another try.
     */
    public void SendData(String msg) {
        if (mTcpClient != null) {
            if (!mTcpClient.sendMessage(msg)) {
                connectTask = new ConnectTask();
                connectTask.execute(msg);
            }
        }
    }

    public void ResetDevice() {
        SendData("+RESET#");
    }

    public void FinishActivity() {
        handler1.sendEmptyMessage(3);
    }
    /**
     * Routes socket events to whichever screen ctx is. what 1 carries received data, what 2
     * carries "error", and what 3 asks the main Wi-Fi screen to go to the background. Any other
     * ctx type ignores the event.
     */
    Handler handler1 = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {

            if (msg.what == 1) {
                if (ctx instanceof MainFragmentActivityWifi) {
                    String data = (String) msg.obj;
                    ((MainFragmentActivityWifi) ctx).displayData(data);
                } else if (ctx instanceof ActivityOneTimeWifi) {
                    String data = (String) msg.obj;
                    ((ActivityOneTimeWifi) ctx).displayData(data);
                } else if (ctx instanceof RouterActivity) {
                    String data = (String) msg.obj;
                    ((RouterActivity) ctx).displayData(data);
                } else if (ctx instanceof ActivitySavedRouter) {
                    String data = (String) msg.obj;
                    ((ActivitySavedRouter) ctx).displayData(data);
                }else if (ctx instanceof ActivtiySaveWifiList) {
                    String data = (String) msg.obj;
                    ((ActivtiySaveWifiList) ctx).displayData(data);
                }
            } else if (msg.what == 2) {
                if (ctx instanceof RouterActivity) {
                    String data = (String) msg.obj;
                    ((RouterActivity) ctx).displayData(data);
                } else if (ctx instanceof ActivitySavedRouter) {
                    String data = (String) msg.obj;
                    ((ActivitySavedRouter) ctx).displayData(data);
                }else if (ctx instanceof MainFragmentActivityWifi) {
                    String data = (String) msg.obj;
                    ((MainFragmentActivityWifi) ctx).displayData(data);
                }
            } else if (msg.what == 3) {
                if (ctx instanceof MainFragmentActivityWifi) {
                    ((MainFragmentActivityWifi) ctx).BackGroudAct();
                }
            }
            // Calling super keeps normal handleMessage and callback delivery after the custom
            // routing.
            super.dispatchMessage(msg);
        }
    };

    /**
     * The result is always null. Progress updates carry each line from the server back to the UI
     * thread.
     */
    public class ConnectTask extends AsyncTask<String, String, TcpClien> {

        @Override
        protected TcpClien doInBackground(String... message) {
            // Cancelled by DisconnectWifi, or followed by a newer task while it waited its turn:
            // the link stays closed, so no disconnect is undone and one link opens at a time.
            if (isCancelled() || this != connectTask) {
                return null;
            }

            //we create a TCPClient object
            mTcpClient = new TcpClien(new TcpClien.OnMessageReceived() {
                @Override
                //here the messageReceived method is implemented
                public void messageReceived(String message) {
                    //this method calls the onProgressUpdate
                    publishProgress(message);
                }
            });
            // The target IP and port are read from preferences on every connect, so changing them
            // takes effect on the next connection. A true result from run is reported as an
            // "error" event.
            if (mTcpClient.run(message[0], Shf.getSharedPrefString("SETWIFIIP"), Shf.getSharedPrefString("SETWIFIPORT"))) {
                Message msg = Message.obtain();
                msg.obj = "error";
                msg.what = 2;
                msg.setTarget(handler1);
                msg.sendToTarget();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            String serverMessage = values[0];
            System.out.println("Response==>" + serverMessage);
            // A server reply of "error", in any letter case, is routed as an error event (what 2)
            // rather than as data.
            if (serverMessage.equalsIgnoreCase("error")) {
                Message msg = Message.obtain();

                msg.obj = serverMessage;
                msg.what = 2;
                msg.setTarget(handler1);
                msg.sendToTarget();

            } else {

                Message msg = Message.obtain();

                msg.obj = serverMessage;
                msg.what = 1;
                msg.setTarget(handler1);
                msg.sendToTarget();
            }

        }
    }

}
