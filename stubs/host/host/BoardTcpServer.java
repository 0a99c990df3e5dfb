/*
 * Stand-in for the switch board's Wi-Fi side (a device, not rebuilt): a TCP server on port 80 at
 * a loopback address that is a setting, taking several connections at once and answering each
 * command line with the SwitchBoard's reply, which ends in '#' with nothing after it. Once the
 * board has joined a router it also listens at the address it got there.
 */
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BoardTcpServer {
    public static final int PORT = 80;

    private final SwitchBoard board;
    private final String address;
    private final ServerSocket server;
    private BoardTcpServer onRouter;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    public BoardTcpServer(SwitchBoard board, String address) throws IOException {
        this.board = board;
        this.address = address;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(address), PORT));
        Thread accept = new Thread(this::acceptLoop, "board-" + address);
        accept.setDaemon(true);
        accept.start();
        followRouter();
    }

    /** Starts listening at the router address once the board has joined a router. */
    public synchronized void followRouter() throws IOException {
        String ip = board.routerIp();
        if (onRouter == null && !ip.equals("0.0.0.0") && !ip.equals(address)) {
            onRouter = new BoardTcpServer(board, ip);
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                clients.add(client);
                Thread t = new Thread(() -> serve(client), "board-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = client.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                String reply = board.answer(line);
                if (reply != null) {
                    out.write(reply.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    // a board takes a moment for each command, so two replies leave apart
                    Thread.sleep(10);
                }
                followRouter();
            }
        } catch (IOException | InterruptedException ignored) {
            // the app closed the link
        } finally {
            clients.remove(client);
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** How many links the app holds open to this address. */
    public int openLinks() {
        return clients.size();
    }

    public synchronized void stop() throws IOException {
        if (onRouter != null) {
            onRouter.stop();
        }
        server.close();
        for (Socket client : clients) {
            client.close();
        }
    }
}
