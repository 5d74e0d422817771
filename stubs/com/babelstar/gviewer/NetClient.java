/*
 * Stand-in for the CMSV6 client's network entry point (the client of a server that commands vehicle
 * devices): the client's start and end, the directory server's address, and the device file search.
 * The stand-in server holds no files: it answers a started search, with no files, a second later.
 */
package com.babelstar.gviewer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class NetClient {
    private static volatile boolean up;
    private static volatile String svrIP;
    private static volatile int svrPort;
    private static final AtomicLong lastHandle = new AtomicLong();
    /** Searches opened and not yet closed, by handle: true while started. */
    public static final Map<Long, Boolean> searches = new ConcurrentHashMap<>();
    private static final Map<Long, Long> startedAt = new ConcurrentHashMap<>();
    private static final long ANSWER_MS = 1000;

    public static void Initialize(String path) {
        up = true;
    }

    public static void UnInitialize() {
        up = false;
    }

    public static void SetDirSvr(String svrIP, String lanIP, int port, int lanPort) {
        NetClient.svrIP = svrIP;
        NetClient.svrPort = port;
    }

    /** A connection to the directory server, which serves the streams; fails when the client is down or has no server. */
    public static Socket connect() throws IOException {
        if (!up || svrIP == null) {
            throw new IOException("client down or no server");
        }
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(svrIP, svrPort), 5000);
        return socket;
    }

    public static long SFOpenSrchFile(String devIdno, int location, int fileType) {
        long handle = lastHandle.incrementAndGet();
        searches.put(handle, false);
        return handle;
    }

    public static int SFStartSearchFileEx(long handle, int year, int month, int day, int endYear, int endMonth, int endDay,
            int alarmType, int begTime, int endTime, int endSecond, int fileType, int chnMask, int recType, int chn,
            int location, int reserve1, int reserve2, int reserve3) {
        searches.replace(handle, true);
        startedAt.put(handle, System.currentTimeMillis());
        return 0;
    }

    /** 1: nothing yet, while the server has not answered; 100: the search is over (no files). */
    public static int SFGetSearchFile(long handle, byte[] xml, int length) {
        Long started = startedAt.get(handle);
        return started != null && System.currentTimeMillis() - started < ANSWER_MS ? 1 : 100;
    }

    public static int SFStopSearchFile(long handle) {
        searches.replace(handle, false);
        return 0;
    }

    public static int SFCloseSearchFile(long handle) {
        searches.remove(handle);
        startedAt.remove(handle);
        return 0;
    }
}
