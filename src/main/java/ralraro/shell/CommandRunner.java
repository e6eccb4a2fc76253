/*
 * Runs an external command on a worker thread with a deadline and returns its standard output as
 * one string. execute starts a CommandTask, waits for it up to the timeout and interrupts it if it
 * is still running. The task launches the process, drains stdout and stderr on two
 * StreamReaderThreads, waits for exit and stores the stdout text. Results pass between threads
 * only through the output fields, so null means no output was captured in time or a step failed.
 */
package ralraro.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CommandRunner extends Thread {

    public static String execute(String cmmand, long timeout) {
        return execute(cmmand, timeout, 1000);
    }

    public static String execute(String cmmand, long timeout, long join) {

        CommandTask ct = new CommandTask(cmmand, join);
        ct.start();

        try {
            // A timeout of 0 waits with no limit, and a negative one makes join throw
            // IllegalArgumentException out of this method.
            ct.join(timeout);
        } catch (InterruptedException e) {
            // do nothing...
        }

        if (ct.isAlive()) {
            // Interrupting a task blocked in waitFor ends it with exit code MIN_VALUE and a
            // destroyed process; the output read next is then null unless the task had already
            // stored it.
            ct.interrupt();
        }

        return ct.getOutput();
    }

    public static class CommandTask extends Thread {
        private Integer exitCode = 0;
        private String output = null;
        private String command = null;
        private long timeout = 1000;

        public CommandTask(String command, long timeout) {
            this.setCommand(command);
            this.setTimeout(timeout);
        }

        public String getCommand() {
            return this.command;
        }

        public void setTimeout(long timeout) {
            this.timeout = timeout;
        }

        public void setExitCode(Integer code) {
            this.exitCode = code;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public String getOutput() {
            return this.output;
        }

        public void setOutput(String output) {
            this.output = output;
        }

        @Override
        public void run() {
            int rv = 0;
            StreamReaderThread sr = null;
            Process ps = null;
            String out = null;
            Integer exitCode = null;

            do {
                try {
                    // Runtime.exec with one string splits it on whitespace and runs it directly,
                    // without a shell, so quoting, pipes and redirection are not interpreted.
                    ps = Runtime.getRuntime().exec(this.getCommand());

                    // get standard output to buffer...
                    sr = new StreamReaderThread(ps.getInputStream());
                    sr.start();
                    // stderr is read and discarded so the process cannot stall on a full error
                    // pipe.
                    new StreamReaderThread(ps.getErrorStream()).start();

                    rv = ps.waitFor();

                    try {
                        // After exit, this waits at most one second for stdout to be fully read;
                        // if reading is still unfinished, getOutput returns null.
                        sr.join(1000);
                    } catch (InterruptedException e) {
                        // ignore
                    }

                    if (sr.isAlive()) {
                        sr.interrupt();
                    }

                    out = sr.getOutput();

                    exitCode = Integer.valueOf(rv);
                    this.setExitCode(exitCode);
                    this.setOutput(out);
                    ps.destroy();

                } catch (IOException e) {
                    // A launch failure leaves output null and sets exit code MAX_VALUE.
                    this.setExitCode(Integer.valueOf(Integer.MAX_VALUE));
                } catch (java.lang.InterruptedException ex) {
                    this.setExitCode(Integer.valueOf(Integer.MIN_VALUE));
                    if (ps != null) {
                        ps.destroy();
                    }
                }
            } while (false);
        }
    }

    public static class StreamReaderThread extends Thread {
        private String output = null;
        private InputStream stream = null;

        public StreamReaderThread(InputStream sm) {
            this.setStream(sm);
        }

        public String getOutput() {
            return this.output;
        }

        public void setStream(InputStream stream) {
            this.stream = stream;
        }

        public void setOutput(String output) {
            this.output = output;
        }

        @Override
        public void run() {
            do {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();
                String str = null;

                try {
                    reader = new BufferedReader(new InputStreamReader(this.stream));
                    str = reader.readLine();

                    while (str != null) {
                        // Lines are joined without separators, so lines "a" and "b" become "ab".
                        sb.append(str);
                        str = reader.readLine();
                    }

                    reader.close();
                    this.setOutput(sb.toString());
                    break;
                } catch (Exception ex) {
                    // A read failure, such as a closed stream, sets output to null rather than to
                    // a partial string.
                    this.setOutput(null);
                    break;
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }
            } while (false);
        }
    }
}
