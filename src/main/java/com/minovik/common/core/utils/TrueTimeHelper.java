/*
 * Sends one SNTP request over UDP on a background thread and keeps the gap between the server's
 * clock and the device's in a shared volatile field. startNtpServerInit spawns the thread. sync
 * builds the 48-byte request, receives the reply into the same buffer and derives the offset.
 * readTimestamp turns the reply's transmit timestamp into Unix milliseconds.
 */
package com.minovik.common.core.utils;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Syncs the clock with an NTP server (SNTP, RFC 4330) once at start, in the background.
 * The server is the one {@link OkHttpClientUtil#server()} names when that setting is set, else
 * {@link #NTP_HOST}. A sync that fails leaves the device clock in use.
 */
public class TrueTimeHelper {
    private static final String TAG = "TrueTimeHelper";
    private static final String NTP_HOST = "time.android.com:123";
    /**
     * NTP counts seconds from 1900 and Unix time counts from 1970; this is the gap between them in
     * seconds.
     */
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    // Server time minus device time, in ms; 0 until a sync succeeds.
    private static volatile long sOffsetMs;

    public static void startNtpServerInit() {
        // Each call starts a new thread and a new sync, and whichever sync finishes last sets the
        // offset.
        new Thread(TrueTimeHelper::sync, TAG).start();
    }

    private static void sync() {
        String setting = OkHttpClientUtil.server();
        String server = setting != null ? setting : NTP_HOST;
        // The port is the text after the last colon; with no colon, colon is -1, substring throws,
        // and the catch logs the failure and leaves the offset as it was.
        int colon = server.lastIndexOf(':');
        try (DatagramSocket socket = new DatagramSocket()) {
            // Without a timeout, receive would block this thread for good when no reply comes;
            // after 5000 ms it throws and the sync counts as failed.
            socket.setSoTimeout(5000);
            byte[] buffer = new byte[48];
            buffer[0] = 0x1B; // no leap warning, version 3, client mode
            InetAddress address = InetAddress.getByName(server.substring(0, colon));
            int port = Integer.parseInt(server.substring(colon + 1));
            long sent = System.currentTimeMillis();
            socket.send(new DatagramPacket(buffer, buffer.length, address, port));
            // The reply is written over the request buffer, which is exactly one 48-byte packet.
            DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
            socket.receive(reply);
            long received = System.currentTimeMillis();
            // Bytes 40 to 47 of the reply hold the server's transmit timestamp.
            long serverMs = readTimestamp(buffer, 40);
            // Half the round trip is added as the reply's estimated travel time: sent 1000,
            // received 1100 and server time 5050 give 5050 + 50 - 1100 = 4000.
            sOffsetMs = serverMs + (received - sent) / 2 - received;
            Log.i(TAG, "time synced with " + server + ", offset " + sOffsetMs + " ms");
        } catch (Exception e) {
            Log.w(TAG, "time sync with " + server + " failed, the device clock stays in use", e);
        }
    }

    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = 0;
        long fraction = 0;
        for (int i = 0; i < 4; i++) {
            // Both fields are four big-endian bytes; masking with 0xFF stops negative bytes from
            // sign-extending into the result.
            seconds = (seconds << 8) | (buffer[offset + i] & 0xFF);
            fraction = (fraction << 8) | (buffer[offset + 4 + i] & 0xFF);
        }
        // The fraction counts units of 2^-32 s, so 0x80000000 gives 500 ms; it is below 2^32, so
        // multiplying it by 1000 still fits in a long.
        return (seconds - SECONDS_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
    }
}
