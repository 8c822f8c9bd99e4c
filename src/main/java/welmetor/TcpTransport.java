package welmetor;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class TcpTransport extends StreamTransport {

    public void init(SocketChannel channel) throws WelmeTorException {
        try {
            init(channel.socket(), "tcp://", channel.getLocalAddress(), channel.getRemoteAddress());
        } catch (IOException e) {
            // Address lookup failures reach callers as WelmeTorException, keeping only the message
            // text.
            throw new WelmeTorException("TcpTransport.init: " + e.getMessage());
        }
    }
}
