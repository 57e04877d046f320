package com.valrito.phonemove.manager;

import com.valrito.phonemove.app.MyApp;
import com.valrito.phonemove.service.WifiServerService;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Waits on a port for one sender and receives its batch the same way WifiServerService does,
 * without progress reports.
 */
public class ListenThread extends Thread {

    private int port;

    public ListenThread(int port) {
        this.port = port;
    }

    /**
     * Serves exactly one connection. After the batch is read, or on any error, both sockets close
     * and the thread ends.
     */
    @Override
    public void run() {
        try {
            // If the port is already bound, this throws, and the thread only logs the error.
            ServerSocket serverSocket = new ServerSocket(port);
            Socket socket = serverSocket.accept();
            try {
                // With a null listener there are no progress or finish callbacks, but the contact
                // and calendar imports still run.
                WifiServerService.receive(MyApp.getInstance(), socket.getInputStream(), null);
            } finally {
                socket.close();
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
