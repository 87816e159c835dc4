/* Stand-in for FFmpegKit: runs Debian's ffmpeg. */
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One numbered run of ffmpeg or ffprobe on a background thread. */
public abstract class AbstractSession {
    public enum State { CREATED, RUNNING, FAILED, COMPLETED }

    private static long nextId = 1;
    private static final Pattern ARGUMENT = Pattern.compile("(?:[^\\s\"']+|\"[^\"]*\"|'[^']*')+");
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"|'([^']*)'");
    /** The tag that the "level" log flag puts before each stderr message. */
    private static final Pattern LEVEL = Pattern.compile("\\[(panic|fatal|error|warning|info|verbose|debug|trace)\\] ");

    final long sessionId;
    /** The program and the options it is always run with. */
    private final List<String> program;
    private final List<String> arguments;
    private final LogCallback logCallback;
    private final int timeoutMs;
    private final StringBuilder logs = new StringBuilder();
    private final Date createTime = new Date();
    private Date startTime;
    private Date endTime;
    private volatile State state = State.CREATED;
    private ReturnCode returnCode;
    private String failStackTrace;
    private Process process;
    private boolean cancelled;

    AbstractSession(List<String> program, List<String> arguments, LogCallback logCallback, int timeoutMs) {
        synchronized (AbstractSession.class) {
            sessionId = nextId++;
        }
        this.program = program;
        this.arguments = arguments;
        this.logCallback = logCallback;
        this.timeoutMs = timeoutMs;
    }

    /** Splits a command into arguments as a shell would: blanks separate, quotes keep text together. */
    static List<String> parseArguments(String command) {
        List<String> out = new ArrayList<>();
        Matcher m = ARGUMENT.matcher(command);
        while (m.find()) {
            out.add(QUOTED.matcher(m.group()).replaceAll("$1$2"));
        }
        return out;
    }

    /** A line the program wrote to its standard output. */
    void onOutput(String line) {
        log(Log.Level.INFO, line);
    }

    abstract void complete();

    void start() {
        // Each session gets a new thread, so any number run at once; FFmpegKit queues sessions on
        // a pool of limited size.
        Thread thread = new Thread(this::run);
        thread.setDaemon(true);
        thread.start();
    }

    private void run() {
        startTime = new Date();
        state = State.RUNNING;
        try {
            // Turns on the "level" flag; a level the command sets itself keeps it.
            List<String> cmd = new ArrayList<>(program);
            boolean ownLevel = false;
            for (String arg : arguments) {
                boolean level = cmd.get(cmd.size() - 1).matches("-v|-loglevel");
                ownLevel |= level;
                cmd.add(level ? "level+" + arg : arg);
            }
            if (!ownLevel) {
                cmd.addAll(1, List.of("-loglevel", "+level"));
            }
            Process p;
            synchronized (this) {
                // Starts a separate ffmpeg or ffprobe found on the path, whereas FFmpegKit runs
                // its bundled library inside the app.
                p = process = new ProcessBuilder(cmd).start();
                if (cancelled) {
                    p.destroy();
                }
            }
            p.getOutputStream().close();
            Thread out = read(p.getInputStream(), this::onOutput);
            Thread err = read(p.getErrorStream(), line -> {
                Matcher m = LEVEL.matcher(line);
                boolean tagged = m.find();
                log(tagged ? Log.Level.valueOf(m.group(1).toUpperCase(Locale.ROOT)) : Log.Level.INFO,
                        tagged ? line.substring(0, m.start()) + line.substring(m.end()) : line);
            });
            int code = p.waitFor();
            // The process runs to its end; its output is then waited for at most timeoutMs (0: all of it).
            out.join(timeoutMs);
            err.join();
            synchronized (this) {
                returnCode = new ReturnCode(cancelled ? 255 : code);
            }
            state = State.COMPLETED;
        } catch (Exception e) {
            failStackTrace = android.util.Log.getStackTraceString(e);
            state = State.FAILED;
        }
        endTime = new Date();
        complete();
    }

    private static Thread read(InputStream in, Consumer<String> lines) {
        Thread thread = new Thread(() -> {
            try {
                new BufferedReader(new InputStreamReader(in)).lines().forEach(lines);
            } catch (UncheckedIOException ignored) {
                // the process was stopped
            }
        });
        thread.start();
        return thread;
    }

    synchronized void log(Log.Level level, String message) {
        logs.append(message).append('\n');
        if (logCallback != null) {
            logCallback.apply(new Log(sessionId, level, message));
        }
    }

    /** Stops the process; the session then ends with return code 255. */
    public synchronized void cancel() {
        if (returnCode == null) {
            cancelled = true;
            if (process != null) {
                process.destroy();
            }
        }
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getCommand() {
        return String.join(" ", arguments);
    }

    public State getState() {
        return state;
    }

    /** Null until the process has ended. */
    public synchronized ReturnCode getReturnCode() {
        return returnCode;
    }

    public String getFailStackTrace() {
        return failStackTrace;
    }

    /** Running time in milliseconds. */
    public long getDuration() {
        return endTime == null ? 0 : endTime.getTime() - startTime.getTime();
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public synchronized String getAllLogsAsString() {
        return logs.toString();
    }
}
