package com.zalroria.bluetooth.le.WifiApp.commons;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Connects to a device over TCP, sends one optional command, then collects reply text and hands
 * each reply ending in '#' to the listener.
 */
public class TcpClien {

	private String mServerMessage;
	public static final int SERVER_PORT = 80;
	private OnMessageReceived mMessageListener = null;
	private boolean mRun = false;
	private BufferedReader mBufferIn;
    private PrintWriter mBufferOut;
	String val="";
	String serverMessage="";

    public TcpClien(OnMessageReceived listener) {
        mMessageListener = listener;
    }

    /**
     * Sends the message entered by client to the server
     *
     * @param message text entered by client
     */
    public boolean sendMessage(String message) {
		System.out.println("command===>"+message);
		// checkError also flushes, so a broken connection is seen here before anything is written;
		// on failure the client is stopped and the listener dropped.
		if (mBufferOut != null && !mBufferOut.checkError()) {
			mBufferOut.println(message);
			mBufferOut.flush();
			System.out.println("mBufferOut====In Tcp mBuffer Correct ");
			return true;
		} else {
			stopClient();
			System.out.println("mBufferOut====In Tcp mBuffer Null ");
			return false;
		}
    }

    /**
     * Stops the read loop after its current read returns and clears the listener, so nothing more
     * is delivered after this call.
     */
    public void stopClient() {
        mRun = false;

        if (mBufferOut != null) {
            mBufferOut.flush();
            mBufferOut.close();
        }

        mMessageListener = null;
        mBufferIn = null;
        mBufferOut = null;
        mServerMessage = null;
    }

    /**
     * Blocks until the loop stops or the socket fails, so it must not run on the UI thread.
     */
    public boolean run(String command,String SeverIp,String PortNo) {
		mRun = true;

		try {
			InetAddress serverAddr = InetAddress.getByName(SeverIp);
			Log.e("TCP Client", "C: Connecting...");
			Socket socket = new Socket(serverAddr, SERVER_PORT);
			
			try {
				//opens the output and input streams of the socket
				mBufferOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
				mBufferIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			
				// For 1st commandis sent to server(COMMAND FOR Device)
				if (!command.equals("")) {
					// An empty command means connect and listen only.
					sendMessage(command);
				}
				int result=0;
				char[] Buffer = new char[1024];
			
				//in this while the client listens for the messages sent by the server
				while (mRun) {
					result = mBufferIn.read(Buffer);
					// A single read may hold only part of a reply, so chunks pile up in val until
					// one ends with '#'.
					serverMessage=new String(Buffer).substring(0, result);
					val = val + serverMessage;
				 if (serverMessage != null && mMessageListener != null) {
					 System.out.println("==>"+val);
					 // a complete message ends with '#'
					 if(val.endsWith("#"))
					 {
						 // val is cleared only after delivery, so text after a '#' inside the same
						 // chunk stays and is sent with the next reply.
						 mMessageListener.messageReceived(val);
						 val="";
					 }
				 }
				 serverMessage = null;
				}
			} catch (Exception e) {
				Log.e("TCP", "S: Error", e);
				mMessageListener.messageReceived("error");
				stopClient();
				return false;
				} finally {
				// Runs on every exit from the inner block, so the socket is closed whether the
				// loop ended or failed.
				socket.close();
			}

		} catch (Exception e) {
			Log.e("TCP", "C: Error", e);
			return true;
		}
		return false;
    }

	//Callback for complete messages received from the server
    public interface OnMessageReceived {
        void messageReceived(String message);
    }
}
