package app.command;

import com.obreria.h5player.App;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A job of the cloud commands. Its arguments are the command's fields after the op: arg 0 is the
 * request id, arg 1 the op, the rest its parameters.
 */
public abstract class Task {
    public TaskCompletionListener resultListener;
    public TaskCompletionListener listener;
    private String[] args = new String[0];

    public abstract boolean execute();

    public abstract void cancel();

    public abstract Object getResult();

    public void setParams(String... args) {
        this.args = args == null ? new String[0] : args;
    }

    public void setArgs(String... args) {
        setParams(args);
    }

    /** The argument at index, or null past the end. */
    public String getParam(int index) {
        return index < args.length ? args[index] : null;
    }

    public String getArg(int index) {
        return getParam(index);
    }

    public String getRequestId() {
        return getParam(0);
    }

    public String getUploadUrl() {
        return getParam(2);
    }

    public void notifyListener(Task task, boolean success) {
        if (resultListener != null) {
            resultListener.onResult(task, success);
        }
        if (listener != null) {
            listener.onTaskFinished(task, success);
        }
    }

    public void notifyFinished(Task task, boolean success) {
        notifyListener(task, success);
    }

    public void finish(Task task, boolean success) {
        notifyListener(task, success);
    }

    /**
     * Sends a remote command's outcome to the server on the command channel as
     * "result>id>1|0>message>result"; runs without a request id send nothing.
     */
    public void report(String message, String result, boolean success) throws Exception {
        String id = getRequestId();
        InetSocketAddress address = App.getInstance().getSocketAddress();
        if (id == null || id.isEmpty() || address == null) {
            return;
        }
        byte[] buf = String.format("result>%s>%d>%s>%s", id, success ? 1 : 0, message, result)
                .getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(buf, buf.length, address));
        }
    }
}
