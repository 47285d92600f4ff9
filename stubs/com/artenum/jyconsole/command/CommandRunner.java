// Stand-in for com.artenum.jyconsole.command.CommandRunner (Artenum JyConsole), which is not in a
// public Maven repository.
package com.artenum.jyconsole.command;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.python.core.Py;
import org.python.core.ThreadState;

import com.artenum.jyconsole.JyConsole;
import com.artenum.jyconsole.python.JInteractiveInterpreter;

/** Runs console input, one line after another, on a worker thread. */
public class CommandRunner {

    private ExecutorService worker = newWorker();
    private volatile JyConsole running;
    private volatile ThreadState state;

    /**
     * Queues a line for the console's interpreter. Lines collect in the interpreter's buffer
     * until they form a complete statement; the console is told whether more input is needed.
     */
    public synchronized void invokeLater(final JyConsole console, final String line) {
        worker.execute(new Runnable() {
            public void run() {
                state = Py.getThreadState();
                running = console;
                JInteractiveInterpreter interpreter = console.getPythonInterpreter();
                boolean more = false;
                try {
                    if (interpreter.buffer.length() > 0) {
                        interpreter.buffer.append("\n");
                    }
                    interpreter.buffer.append(line);
                    more = interpreter.runsource(interpreter.buffer.toString());
                } finally {
                    // also when an interrupt aborts the command
                    if (!more) {
                        interpreter.resetbuffer();
                    }
                    running = null;
                    console.commandDone(more);
                }
            }
        });
    }

    /** Aborts the running command, drops queued ones and starts a fresh worker. */
    public synchronized void reset() {
        stop();
        worker = newWorker();
    }

    /** Stops the worker for good, aborting the running command. */
    public synchronized void stop() {
        worker.shutdownNow();
        JyConsole console = running;
        if (console != null && console.getPythonInterpreter() != null) {
            console.getPythonInterpreter().interrupt(state);
        }
    }

    private static ExecutorService newWorker() {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "JyConsole command runner");
                t.setDaemon(true);
                return t;
            }
        });
    }
}
