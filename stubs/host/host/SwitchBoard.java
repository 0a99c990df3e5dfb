/*
 * Stand-in for the switch board itself (a device, not rebuilt): it keeps the board's state (switch
 * states, an ON and an OFF schedule per switch, clock, the router it has joined) and answers each
 * command of PROTOCOL.md from that state. BoardTcpServer and BoardBle carry its frames.
 */
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SwitchBoard {
    private static final String UNSET_TIME = "00-00";
    private static final String NO_DAYS = "0,0,0,0,0,0,0";

    /** One schedule of a switch, ON or OFF. */
    static class Schedule {
        String date = "00-00-0000";
        String time = UNSET_TIME;
        String active = "0";
        String days = NO_DAYS;
    }

    final String[] states;
    final Schedule[][] schedules;
    /** The routers the board can see: SSID to password. */
    final Map<String, String> routers = new LinkedHashMap<>();
    /** The address the board gets when it joins a router. */
    final String addressOnRouter;
    String clock = "";
    String routerSsid = "";
    String routerIp = "0.0.0.0";
    /** Every command received, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** Command codes the board takes but does not answer, as a board that hangs would. */
    public final Set<String> silentCodes = new HashSet<>();

    public SwitchBoard(int switches, String addressOnRouter) {
        states = new String[switches];
        Arrays.fill(states, "0");
        schedules = new Schedule[switches][2];
        for (Schedule[] pair : schedules) {
            pair[0] = new Schedule();
            pair[1] = new Schedule();
        }
        this.addressOnRouter = addressOnRouter;
    }

    public SwitchBoard router(String ssid, String password) {
        routers.put(ssid, password);
        return this;
    }

    /** The board has joined this router before (a saved, router-linked board). */
    public SwitchBoard joined(String ssid) {
        routerSsid = ssid;
        routerIp = addressOnRouter;
        return this;
    }

    public synchronized String state(int pos) {
        return states[pos];
    }

    public synchronized String clock() {
        return clock;
    }

    public synchronized String routerIp() {
        return routerIp;
    }

    /** The ON (true) or OFF schedule of a switch as "time,active,days". */
    public synchronized String schedule(int sw, boolean on) {
        Schedule s = schedules[sw][on ? 0 : 1];
        return s.time + "," + s.active + "," + s.days;
    }

    /**
     * The reply to one command, or null when the board sends none.
     */
    public synchronized String answer(String command) {
        String cmd = command.trim();
        received.add(cmd);
        if (!cmd.endsWith("#")) {
            return null;
        }
        String body = cmd.substring(0, cmd.length() - 1);
        if (body.startsWith("+SB:")) {
            String[] f = body.substring(4).split(",");
            if (silentCodes.contains(f[0])) {
                return null;
            }
            return answerSb(f);
        }
        if (body.equals("+GET_IP")) {
            return "*IP:" + routerIp + "," + routerSsid + "#";
        }
        if (body.startsWith("+SSID=\"") && body.endsWith("\"")) {
            String[] cred = body.substring(7, body.length() - 1).split(",", 2);
            if (cred.length == 2 && cred[1].equals(routers.get(cred[0]))) {
                joined(cred[0]);
            }
            return null;
        }
        if (body.equals("+AVIL_NET")) {
            StringBuilder list = new StringBuilder("*N:");
            int n = 1;
            for (String ssid : routers.keySet()) {
                list.append('(').append(n++).append(',').append(ssid).append(')');
            }
            return list.append('#').toString();
        }
        return null;
    }

    private String answerSb(String[] f) {
        switch (f[0]) {
            case "4001":
                return "$$4001," + states.length + "," + String.join(",", states) + "#";
            case "4002":
                states[Integer.parseInt(f[1])] = f[2];
                return "$$4002," + f[1] + "," + f[2] + "#";
            case "4009":
                Arrays.fill(states, f[1]);
                return "$$4009," + f[1] + "#";
            case "4005": {
                int sw = Integer.parseInt(f[1]);
                Schedule on = schedules[sw][0];
                Schedule off = schedules[sw][1];
                return "$$4005," + sw + "," + states[sw] + "," + on.date + "," + on.time + "," + off.date + ","
                        + off.time + "," + on.active + "," + off.active + "," + on.days + "," + off.days + "#";
            }
            case "4003": {
                // +SB:4003,<sw>,<dd-MM-yyyy>,<HH:mm>,<1 ON/0 OFF>,<7 day flags>#
                Schedule s = schedules[Integer.parseInt(f[1])][f[4].equals("1") ? 0 : 1];
                s.date = f[2];
                s.time = f[3].replace(':', '-');
                s.active = "1";
                s.days = String.join(",", Arrays.copyOfRange(f, 5, 12));
                return "$$4003," + f[1] + "#";
            }
            case "4007":
                schedules[Integer.parseInt(f[1])][f[2].equals("1") ? 0 : 1].active = "0";
                return "$$4007," + f[1] + "," + f[2] + "#";
            case "4010":
                clock = f[1] + "," + f[2];
                return "$$4010#";
            default:
                return null;
        }
    }
}
