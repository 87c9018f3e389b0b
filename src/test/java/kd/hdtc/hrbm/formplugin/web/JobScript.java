package kd.hdtc.hrbm.formplugin.web;

import host.Runner;

/** Drives the runner from the tests, as a user's script does. */
public final class JobScript {

    private JobScript() {
    }

    /** Runs the commands one after another and returns what the host printed for them. */
    public static String run(String... lines) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(Runner.exec(line)).append('\n');
        }
        return out.toString();
    }
}
