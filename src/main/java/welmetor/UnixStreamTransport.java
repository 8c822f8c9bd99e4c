package welmetor;

import jnr.unixsocket.UnixSocketChannel;

public class UnixStreamTransport extends StreamTransport {

    public void init(UnixSocketChannel channel) {
        init(channel.socket(), "unix://", channel.getLocalSocketAddress(), channel.getRemoteSocketAddress());
    }
}
