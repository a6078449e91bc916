/*
 * Sends a typed message as one UDP datagram to a host given either as a URL or as an IP or host
 * name, then shows the first reply on screen. onCreate looks up the views, and the switch sets
 * whether the address field takes a URL or an IP. The send button parses the port and calls
 * posalji, which does all network work on a new thread. That thread resolves the host, sends,
 * waits up to ten seconds for one reply, and hands the reply text back to porukatv through the
 * view's post.
 */
package com.example.milan.udpsender;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

public class SendingActivity extends AppCompatActivity {

    EditText kod;
    EditText port;
    EditText adresa;
    Button send;
    TextView porukatv;
    Switch aSwitch;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sending);

        kod = (EditText) findViewById(R.id.sendet);
        port = (EditText) findViewById(R.id.portet);
        adresa = (EditText) findViewById(R.id.sendAddresset);
        send = (Button) findViewById(R.id.sendbtn);
        porukatv = (TextView) findViewById(R.id.primitv);
        aSwitch= (Switch) findViewById(R.id.ipswitch);

        // Matches the hint and keyboard to the switch's starting state, because the listener below
        // only fires on later changes.
        if(!aSwitch.isChecked()){
            adresa.setHint("IP");
            adresa.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        else
        {
            adresa.setHint("URL");
            adresa.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecked means IP entry with a phone-style keyboard for digits and dots. The
                // field is cleared in both modes so text typed for one mode is not reused in the
                // other.
                if(!b){
                    adresa.setHint("IP");
                    adresa.setInputType(InputType.TYPE_CLASS_PHONE);
                    adresa.setText("");
                }
                else
                {
                    adresa.setHint("URL");
                    adresa.setInputType(InputType.TYPE_CLASS_TEXT);
                    adresa.setText("");
                }
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only parsing the port can throw here, for example on an empty field or "abc".
                // posalji itself just starts a thread, so network errors never reach this catch.
                try {
                // A checked switch passes the text as urlstr with a null ipstr, and the other way
                // round otherwise. posalji picks its branch by whether urlstr is null.
                if(aSwitch.isChecked()){
                    posalji(kod.getText().toString(), adresa.getText().toString(), null, Integer.valueOf(port.getText().toString()));
                }
                else{
                    posalji(kod.getText().toString(), null, adresa.getText().toString(), Integer.valueOf(port.getText().toString()));
                }
                } catch (NumberFormatException e) {
                    Toast.makeText(SendingActivity.this, "Neispravan port", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Runs as soon as the thread has started, so the field clears and the toast shows
                // before the datagram is sent or any reply arrives.
                kod.setText("");

                Toast.makeText(SendingActivity.this, "Poslata poruka" , Toast.LENGTH_SHORT).show();


            }
        });

    }



    /**
     * Returns right after starting the thread, since Android does not allow network calls on the
     * main thread.
     */
    public void posalji(final String mesagge, final String urlstr, final String ipstr, final int port){
        Thread polaznaNit = new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket s = null;
                byte[] sendData = mesagge.getBytes();
                try {
                    s = new DatagramSocket();
                } catch (SocketException e) {
                    e.printStackTrace();
                }

                InetAddress ipAddress = null;

                if(urlstr != null){
                try {
                    Log.d("TAG1", "1");
                    URL url = new URL(urlstr);
                    Log.d("TAG1", url.getHost());
                    ipAddress = InetAddress.getByName(url.getHost());

                    Log.d("TAG1", "2");
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                }
                else {
                    try {
                        ipAddress = InetAddress.getByName(ipstr);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }
                // Resolution failed, so the thread ends with no message to the user.
                if(ipAddress == null){
                    s.close();
                    return;
                }

                DatagramPacket packet = new DatagramPacket(sendData, sendData.length, ipAddress, port);
                try {
                    s.setBroadcast(true);
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                try {
                    s.send(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Any reply longer than 1024 bytes is cut to that size, and getLength below gives
                // the bytes actually kept.
                byte[] recieveData = new byte[1024];
                DatagramPacket recievePacket = new DatagramPacket(recieveData, recieveData.length);
                try {
                    // Blocks until a datagram arrives or ten seconds pass without one.
                    s.setSoTimeout(10000);
                    s.receive(recievePacket);
                }catch (IOException e){
                    e.printStackTrace();
                    s.close();
                    return;
                }
                final String povracka = new String(recievePacket.getData(), 0, recievePacket.getLength());
                // post queues the text change onto the UI thread, the only thread allowed to
                // change views.
                porukatv.post(new Runnable() {
                    @Override
                    public void run() {
                        porukatv.setText(povracka);
                    }
                });
                s.close();
            }
        });
        polaznaNit.start();
    }

}
