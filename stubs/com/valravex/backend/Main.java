package com.valravex.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend, which can't be had: one program serving on loopback the REST
 * API (HttpApi), the chat socket (ChatSocket) and the icons socket (IconsSocket), all answered from
 * the in-memory State, which starts with the companies and sponsored icons of companies.txt.
 * system/auth points the app at 127.0.0.1 and the two socket ports.
 *
 * From the command line: java com.valravex.backend.Main [httpPort [chatPort [iconsPort]]] (0 or
 * absent = a free port). In-process: String url = new Main(0, 0, 0).start(); ... stop(); the URL,
 * http://127.0.0.1:PORT/api/, is what the app's `app.api.url` system property takes.
 */
public class Main {

    private final int httpPort, chatPort, iconsPort;
    private HttpServer http;
    private ChatSocket chat;
    private IconsSocket icons;
    private ExecutorService executor;
    State state;

    public Main(int httpPort, int chatPort, int iconsPort) {
        this.httpPort = httpPort;
        this.chatPort = chatPort;
        this.iconsPort = iconsPort;
    }

    /** Starts the three listeners and returns the REST base URL. */
    public String start() throws IOException {
        state = new State();
        state.readCompanies();
        chat = new ChatSocket(state, chatPort);
        icons = new IconsSocket(state, iconsPort);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
        http.createContext("/api/", new HttpApi(state, chat, icons.port()));
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        return getBaseUrl();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() throws IOException {
        http.stop(0);
        executor.shutdownNow();
        chat.close();
        icons.close();
    }

    public static void main(String[] args) throws IOException {
        int[] ports = new int[3];
        for (int i = 0; i < args.length && i < 3; i++) ports[i] = Integer.parseInt(args[i]);
        Main main = new Main(ports[0], ports[1], ports[2]);
        String url = main.start();
        System.out.println("API " + url + " chat 127.0.0.1:" + main.chat.port() + " icons 127.0.0.1:" + main.icons.port());
    }
}
